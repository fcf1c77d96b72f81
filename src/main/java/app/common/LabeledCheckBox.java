/*
 * A compat check box carrying an extra label string, given at construction and replaceable through
 * setLabel.
 */
package app.common;

import android.content.Context;

public class LabeledCheckBox extends android.support.v7.widget.AppCompatCheckBox {
	private String label;

	public LabeledCheckBox(Context context, String label) {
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
