package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Tells about the daily reminders. The host, which must implement Listener, hears whether the user
 * keeps them (OK reschedules them) and whether the notice may stop showing.
 */
public class RemindersInfoDialog extends MessageDialog {
	public interface Listener {
		void onRemindersConfirmed(boolean reschedule, boolean dontShowAgain);
	}

	public static RemindersInfoDialog newInstance() {
		return new RemindersInfoDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CheckBox dontShowAgain = new CheckBox(getActivity());
		dontShowAgain.setText(R.string.dont_show_again);
		return createBuilder(savedInstanceState)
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
}
