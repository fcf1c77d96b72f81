package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Informs before a task starts; its OK button tells the host, which must implement Callbacks, to
 * go on.
 */
public class CancelInfoDialog extends DialogFragment {
	public interface Callbacks {
		void onConfirmed();
	}

	private String title = "";
	private String message = "";

	public static CancelInfoDialog create() {
		return new CancelInfoDialog();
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
						((Callbacks) getActivity()).onConfirmed();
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
