package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Edits one text field. The host activity must implement Listener; on OK it gets the text with
 * this fragment's tag, which tells it the field to fill.
 */
public class InputDialog extends EntryEditDialog {
	private EditText inputText;

	public static InputDialog newInstance() {
		return new InputDialog();
	}

	protected View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			((Listener) getActivity()).setFieldText(inputText.getText().toString(), getTag());
			dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.input_dialog, container, false);
		((TextView) view.findViewById(R.id.inputDialogTitle)).setText(title);
		inputText = (EditText) view.findViewById(R.id.inputDialogText);
		inputText.setText(note);
		((Button) view.findViewById(R.id.inputDialogPositiveButton)).setOnClickListener(saveListener);
		((Button) view.findViewById(R.id.inputDialogNegativeButton)).setOnClickListener(cancelListener);
		return view;
	}

	public interface Listener {
		public boolean setFieldText(String text, String tag);
	}
}
