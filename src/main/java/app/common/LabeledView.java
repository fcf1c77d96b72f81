package app.common;

import android.content.Context;
import android.support.v7.widget.y_2;

/**
 * Adds a mutable String label to y_2. Null is never checked.
 */
public class LabeledView extends y_2 {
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
