package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Shows the licence figures; its OK button reports back to the host, which must implement
 * LicenseInfoDialogListener.
 */
public class LicenseInfoDialog extends DialogFragment {
	public interface LicenseInfoDialogListener {
		void onLicenseDialogResult(boolean result, String message);
	}

	private String title = "";
	private String message = "";

	public static LicenseInfoDialog newInstance() {
		return new LicenseInfoDialog();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("DIALOG_TITLE");
			message = savedInstanceState.getString("DIALOG_MESSAGE");
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.infopro_buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((LicenseInfoDialogListener) getActivity()).onLicenseDialogResult(true, message);
					}
				})
				.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DIALOG_TITLE", title);
		outState.putString("DIALOG_MESSAGE", message);
	}
}
