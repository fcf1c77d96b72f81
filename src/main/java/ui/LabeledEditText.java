package ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;

/**
 * Input field that carries the name of the emotion it holds; the label is never shown.
 */
public class LabeledEditText extends AppCompatEditText {
	private String label;

	public LabeledEditText(Context context, String label) {
		super(context);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
