/*
 * Edits a note in a dialog: the inherited title and note fill the header and edit field. Save
 * hands the edited text to the host activity and dismisses, and Cancel uses the inherited cancel
 * listener.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class NoteInputDialog extends dialogs.EntryEditDialog {
	private EditText noteEditText;

	public static NoteInputDialog newInstance() {
		return new NoteInputDialog();
	}

	protected View.OnClickListener saveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			((Callback)getActivity()).onNoteSaved(noteEditText.getText().toString(), getTag());
			dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.emotion_management, container, false);
		((TextView)view.findViewById(R.id.inputNoteTitle)).setText(title);
		noteEditText = (EditText)view.findViewById(R.id.inputNoteText);
		noteEditText.setText(note);
		view.findViewById(R.id.inputNotePositiveButton).setOnClickListener(saveListener);
		view.findViewById(R.id.inputNoteNegativeButton).setOnClickListener(cancelListener);
		return view;
	}
	
	public interface Callback {
		public void onNoteSaved(String text, String tag);
	}
}
