package app.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

/**
 * Adds a mutable String label to AppCompatTextView. Null is never checked.
 */
public class LabeledView extends AppCompatTextView {
    private String label;

    public LabeledView(Context context, String label) {
        super(context);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
