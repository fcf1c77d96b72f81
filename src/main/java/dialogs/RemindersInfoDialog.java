package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Tells about the daily reminders. The host, which must implement Listener, hears whether the user
 * keeps them (OK reschedules them) and whether the notice may stop showing.
 */
public class RemindersInfoDialog extends DialogFragment {
	public interface Listener {
		void onRemindersConfirmed(boolean reschedule, boolean dontShowAgain);
	}

	private String title = "";
	private String message = "";

	public static RemindersInfoDialog newInstance() {
		return new RemindersInfoDialog();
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
		final CheckBox dontShowAgain = new CheckBox(getActivity());
		dontShowAgain.setText(R.string.dont_show_again);
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setView(dontShowAgain)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onRemindersConfirmed(true, dontShowAgain.isChecked());
					}
				})
				.setNegativeButton(R.string.reminder_off, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onRemindersConfirmed(false, dontShowAgain.isChecked());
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
