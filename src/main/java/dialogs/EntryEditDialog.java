package dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the edit dialogs shown with the support fragment manager: holds the title and the text
 * the dialog opens with. The cancel button closes the dialog and leaves the host's fields as they
 * were.
 */
public abstract class EntryEditDialog extends DialogFragment {
	protected String title = "";
	protected String note = "";

	protected View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismiss();
		}
	};

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.note = text;
	}

	/**
	 * Same as setText; the view screens call it by this name.
	 */
	public void setInitialText(String text) {
		setText(text);
	}
}
