package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Informs before a task starts; its OK button tells the host, which must implement Callbacks, to
 * go on.
 */
public class CancelInfoDialog extends MessageDialog {
	public interface Callbacks {
		void onConfirmed();
	}

	public static CancelInfoDialog create() {
		return new CancelInfoDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createBuilder(savedInstanceState)
				.setPositiveButton(R.string.infopro_buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Callbacks) getActivity()).onConfirmed();
					}
				})
				.create();
	}
}
