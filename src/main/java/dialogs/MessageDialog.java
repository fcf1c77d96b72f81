package dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the notice dialogs: a title and a message, kept across recreation; subclasses add their
 * buttons to the builder.
 */
public abstract class MessageDialog extends DialogFragment {
	private String title = "";
	private String message = "";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	protected String getMessage() {
		return message;
	}

	protected AlertDialog.Builder createBuilder(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("DIALOG_TITLE");
			message = savedInstanceState.getString("DIALOG_MESSAGE");
		}
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DIALOG_TITLE", title);
		outState.putString("DIALOG_MESSAGE", message);
	}
}
