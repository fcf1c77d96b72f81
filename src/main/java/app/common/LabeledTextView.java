/*
 * An image button carrying a label string, which stays null until setLabel is called.
 */
package app.common;

import android.content.Context;

public class LabeledTextView extends android.support.v7.widget.AppCompatImageButton {
	private String label;

	public LabeledTextView(Context context) {
		super(context);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
