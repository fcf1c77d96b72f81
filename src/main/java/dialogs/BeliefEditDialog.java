package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Shows the thought of a saved record with the belief in it on a long press and offers to edit
 * them. The host activity must implement Listener; the edit button asks it to open the thought
 * editor.
 */
public class BeliefEditDialog extends EntryEditDialog {
	private String count = "";

	public static BeliefEditDialog newInstance() {
		return new BeliefEditDialog();
	}

	public void setCount(String count) {
		this.count = count;
	}

	protected View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismiss();
			((Listener) getActivity()).openThoughtDialog(true, getTag());
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.field_edit_dialog, container, false);
		((TextView) view.findViewById(R.id.fieldDialogTitle)).setText(title);
		((TextView) view.findViewById(R.id.fieldDialogText)).setText(note);
		((TextView) view.findViewById(R.id.fieldDialogCount)).setText(count);
		((Button) view.findViewById(R.id.fieldDialogPositiveButton)).setOnClickListener(editListener);
		((Button) view.findViewById(R.id.fieldDialogNegativeButton)).setOnClickListener(cancelListener);
		return view;
	}

	public interface Listener {
		public void openThoughtDialog(boolean shortDescription, String tag);
	}
}
