/*
 * Notice dialog on MessageDialog's builder with one OK button. Pressing it casts the host activity
 * and passes true with the current message, which after recreation is the one restored from saved
 * state.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Shows the licence figures; its OK button reports back to the host, which must implement
 * LicenseInfoDialogListener.
 */
public class LicenseInfoDialog extends MessageDialog {
	public interface LicenseInfoDialogListener {
		/**
		 * From this dialog, result is always true.
		 */
		void onLicenseDialogResult(boolean result, String message);
	}

	public static LicenseInfoDialog newInstance() {
		return new LicenseInfoDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createBuilder(savedInstanceState)
				.setPositiveButton(R.string.infopro_buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((LicenseInfoDialogListener) getActivity()).onLicenseDialogResult(true, getMessage());
					}
				})
				.create();
	}
}
