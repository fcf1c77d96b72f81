package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Informs about the anonymous usage data; the host, which must implement Listener, hears whether
 * the user accepted or declined.
 */
public class StatsInfoDialog extends DialogFragment {
	public interface Listener {
		void onStatsInfoAccepted();

		void onStatsInfoDeclined();
	}

	private String title = "";
	private String message = "";

	public static StatsInfoDialog newInstance() {
		return new StatsInfoDialog();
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
		// Closes only through one of the two buttons, so the host always hears the answer.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.statsGotIt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onStatsInfoAccepted();
					}
				})
				.setNegativeButton(R.string.statsDecline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onStatsInfoDeclined();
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
