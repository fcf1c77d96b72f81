/*
 * Shows a non-cancelable dialog with a title and a note in one of two layouts, chosen by an int
 * type, and reports the user's choice back to the hosting activity. The host activity must
 * implement ProVersionDialogListener. onCreate casts the activity to read its settings, and each
 * click listener casts it again to call onProductSelected before dismissing. The setters fill
 * title, note and type before the dialog is shown. onSaveInstanceState and onCreate carry those
 * three values across recreation under fixed bundle keys.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import resources.BaseDialogFragment;
import app.settings.SettingsBase;

/**
 * Dialog fragment offering the pro version products.
 */
public class ProVersionDialog  extends BaseDialogFragment {

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface ProVersionDialogListener extends SettingsBase.SettingsProvider {
		/**
		 * wants is true with "product_2", "product_3" or "product_4" from a product button (or
		 * "product_0" for an unmatched id), and false with "NONE" from the cancel button.
		 */
		public void onProductSelected(boolean wants, String product);
	}

	static ProVersionDialog newInstance() {
		return new ProVersionDialog();
	}

	private String title = ""; //$NON-NLS-1$
	private String note = ""; //$NON-NLS-1$
	/**
	 * 0 shows only the cancel button, relabelled OK. 1 wires the three product buttons. Any other
	 * value leaves the inflated layout as it is, and no product listener is attached.
	 */
	private int type = 0;
	protected SettingsBase commonValues;

	protected void setNote(String note) {
		this.note = note;
	}

	protected void setTitle(String title) {
		this.title = title;
	}
	protected void setType(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);
		// Throws ClassCastException if the host activity does not implement
		// ProVersionDialogListener.
		commonValues = ((ProVersionDialogListener)getActivity()).getSettings();

		// Saved values replace whatever the setters stored, so these keys must match the ones
		// written in onSaveInstanceState.
		if (savedInstanceState != null) { //restore saved data in case of reactivation
			note = savedInstanceState.getString("DIALOG_NOTE"); //$NON-NLS-1$
			title = savedInstanceState.getString("DIALOG_TITLE"); //$NON-NLS-1$
			type = savedInstanceState.getInt("DIALOG_TYPE"); //$NON-NLS-1$
		}
		
	}

	/**
	 * Create the UI for the dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.info_proversion, container, false);

		Drawable d = loadDrawable(R.drawable.inputnote);
		
		getDialog().getWindow().setBackgroundDrawable(d);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back-press and outside taps cannot close the dialog, so it closes only through a button,
		// and each button reports a choice to the activity.
		getDialog().setCancelable(false);
		
		TextView tv = (TextView) v.findViewById(R.id.dialogtextview);
		tv.setText(title);

		switch (type) {
		case 0:
			// Type 0 is a plain notice: the second text and all product buttons are removed,
			// leaving the title, the note and one OK button.
			v.findViewById(R.id.dialogtextview1).setVisibility(View.GONE);
			Button hiddenButton = (Button) v.findViewById(R.id.dialogDownload2);
			hiddenButton.setVisibility(View.GONE);
			hiddenButton = (Button) v.findViewById(R.id.dialogDownload3);
			hiddenButton.setVisibility(View.GONE);
			hiddenButton = (Button) v.findViewById(R.id.dialogDownload4);
			hiddenButton.setVisibility(View.GONE);
			Button button = (Button) v.findViewById(R.id.dialogCancel);
			button.setText(getText(R.string.infopro_buttonOK));
			break;

		case 1:
			Button productButton = (Button) v.findViewById(R.id.dialogDownload2);
			productButton.setOnClickListener(productClickListener);
			productButton = (Button) v.findViewById(R.id.dialogDownload3);
			productButton.setOnClickListener(productClickListener);
			productButton = (Button) v.findViewById(R.id.dialogDownload4);
			productButton.setOnClickListener(productClickListener);
			break;
		}
		// Attached for every type, so in type 0 the OK button reports a refusal with "NONE".
		Button cancelButton = (Button) v.findViewById(R.id.dialogCancel);		
		cancelButton.setOnClickListener(cancelClickListener);

		tv = (TextView) v.findViewById(R.id.dialogedittext);
		tv.setText(note);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DIALOG_NOTE", note); //$NON-NLS-1$
		outState.putString("DIALOG_TITLE", title); //$NON-NLS-1$
		outState.putInt("DIALOG_TYPE", type); //$NON-NLS-1$
	}
	
	private View.OnClickListener productClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ProVersionDialogListener activity = 
					(ProVersionDialogListener) getActivity();

			// Fallback used only if the clicked view's id matches none of the three product
			// buttons.
			String product = "product_0";
			switch (v.getId()) {
			case R.id.dialogDownload2: {
				product = "product_2";
				break;
			}
			case R.id.dialogDownload3: {
				product = "product_3";
				break;
			}
			case R.id.dialogDownload4: {
				product = "product_4";
				break;
			}
			}
			// The activity is notified while the fragment is still attached; dismiss comes after,
			// because getActivity is needed first.
			activity.onProductSelected(true, product);

	        dismiss();

		}

	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ProVersionDialogListener activity = 
					(ProVersionDialogListener) getActivity();

			activity.onProductSelected(false, "NONE");

			dismiss();
		}

	};

}
