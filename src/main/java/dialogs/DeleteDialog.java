package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Asks before a record is deleted. The host activity must implement Listener; it gets true when
 * the user confirms and false when the user declines.
 */
public class DeleteDialog extends DialogFragment {

	public static DeleteDialog newInstance() {
		return new DeleteDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.deleteevent_title)
				.setMessage(R.string.deleteevent_question)
				.setPositiveButton(R.string.viewevent_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onDeleteConfirmed(true);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onDeleteConfirmed(false);
					}
				})
				.create();
	}

	public interface Listener {
		public void onDeleteConfirmed(boolean confirmed);
	}
}
