package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Shows a field of a saved record on a long press and offers to edit it. The host activity must
 * implement Listener; the edit button hands it this fragment's tag, which tells it the editor to
 * open.
 */
public class FieldEditDialog extends EntryEditDialog {

	public static FieldEditDialog newInstance() {
		return new FieldEditDialog();
	}

	protected View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismiss();
			((Listener) getActivity()).openFieldEditor(true, getTag());
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.field_edit_dialog, container, false);
		((TextView) view.findViewById(R.id.fieldDialogTitle)).setText(title);
		((TextView) view.findViewById(R.id.fieldDialogText)).setText(note);
		((Button) view.findViewById(R.id.fieldDialogPositiveButton)).setOnClickListener(editListener);
		((Button) view.findViewById(R.id.fieldDialogNegativeButton)).setOnClickListener(cancelListener);
		return view;
	}

	public interface Listener {
		public boolean openFieldEditor(boolean shortText, String tag);
	}
}
