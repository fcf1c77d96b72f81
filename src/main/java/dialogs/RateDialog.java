package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Asks the user to rate the app. The host activity must implement Listener; it gets 0 for rate
 * now, 1 for later and 2 for never.
 */
public class RateDialog extends DialogFragment {

	public static RateDialog newInstance() {
		return new RateDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, choice(0))
				.setNeutralButton(R.string.rate_later, choice(1))
				.setNegativeButton(R.string.rate_never, choice(2))
				.create();
	}

	private DialogInterface.OnClickListener choice(final int choice) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Listener) getActivity()).onRateChoice(choice);
			}
		};
	}

	public interface Listener {
		public void onRateChoice(int choice);
	}
}
