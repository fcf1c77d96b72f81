package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Tells about the author's other app, whose store page Main.openMarketPage opens. The host, which
 * must implement Listener, stores the "don't show again" box and hears which button was pressed.
 */
public class NewAppDialog extends DialogFragment {
	public interface Listener {
		void setDontShowNewAppDialog(boolean value);

		void onNewAppDialogAccepted();

		void onNewAppDialogDismissed();
	}

	/** Package of the other app, the one named in the password preference key. */
	public static final String newAppPackage = "pl.com.dalsalix.cbtemotionsdiary";

	private String title = "";
	private String message = "";

	public static NewAppDialog newInstance() {
		return new NewAppDialog();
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DIALOG_TITLE", title);
		outState.putString("DIALOG_MESSAGE", message);
	}
}
