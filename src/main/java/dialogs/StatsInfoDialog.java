package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Informs about the anonymous usage data; the host, which must implement Listener, hears whether
 * the user accepted or declined.
 */
public class StatsInfoDialog extends MessageDialog {
	public interface Listener {
		void onStatsInfoAccepted();

		void onStatsInfoDeclined();
	}

	public static StatsInfoDialog newInstance() {
		return new StatsInfoDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Closes only through one of the two buttons, so the host always hears the answer.
		setCancelable(false);
		return createBuilder(savedInstanceState)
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
}
