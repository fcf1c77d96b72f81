package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.NamedCount;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Edits the thought and the belief in it together. The host activity must implement Listener;
 * on OK it gets the thought as the name and the belief as the count of a NamedCount, where
 * empty or non-numeric belief text counts as 0.
 */
public class ThoughtEditDialog extends EntryEditDialog {
	private String belief = "";
	private EditText thoughtText;
	private EditText beliefText;

	public static ThoughtEditDialog newInstance() {
		return new ThoughtEditDialog();
	}

	public void setBelief(String belief) {
		this.belief = belief;
	}

	/**
	 * Same as setBelief; the view screens call it by this name.
	 */
	public void setCount(String count) {
		setBelief(count);
	}

	protected View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			((Listener) getActivity()).fillThoughtFields(new NamedCount(thoughtText.getText().toString(),
					NamedCount.parseCount(beliefText.getText().toString().trim())), getTag());
			dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.thought_edit_dialog, container, false);
		((TextView) view.findViewById(R.id.thoughtDialogTitle)).setText(title);
		thoughtText = (EditText) view.findViewById(R.id.thoughtDialogText);
		thoughtText.setText(note);
		beliefText = (EditText) view.findViewById(R.id.thoughtDialogBelief);
		beliefText.setText(belief);
		((Button) view.findViewById(R.id.thoughtDialogPositiveButton)).setOnClickListener(saveListener);
		((Button) view.findViewById(R.id.thoughtDialogNegativeButton)).setOnClickListener(cancelListener);
		return view;
	}

	public interface Listener {
		public void fillThoughtFields(NamedCount thought, String tag);
	}
}
