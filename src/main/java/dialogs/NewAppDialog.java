package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Tells about the author's other app, whose store page Main.openMarketPage opens. The host, which
 * must implement Listener, stores the "don't show again" box and hears which button was pressed.
 */
public class NewAppDialog extends MessageDialog {
	public interface Listener {
		void setDontShowNewAppDialog(boolean value);

		void onNewAppDialogAccepted();

		void onNewAppDialogDismissed();
	}

	/** Package of the other app, the one named in the password preference key. */
	public static final String newAppPackage = "pl.com.dalsalix.cbtemotionsdiary";

	public static NewAppDialog newInstance() {
		return new NewAppDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CheckBox dontShowAgain = new CheckBox(getActivity());
		dontShowAgain.setText(R.string.dont_show_again);
		return createBuilder(savedInstanceState)
				.setView(dontShowAgain)
				.setPositiveButton(R.string.newAppGo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Listener listener = (Listener) getActivity();
						listener.setDontShowNewAppDialog(dontShowAgain.isChecked());
						listener.onNewAppDialogAccepted();
					}
				})
				.setNegativeButton(R.string.newAppLater, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Listener listener = (Listener) getActivity();
						listener.setDontShowNewAppDialog(dontShowAgain.isChecked());
						listener.onNewAppDialogDismissed();
					}
				})
				.create();
	}
}
