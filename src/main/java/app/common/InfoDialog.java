/*
 * Shows a title and note in a non-cancelable, untitled dialog with a single OK button. Callers set
 * title, note and type before showing; all three go into the saved state bundle and come back in
 * onCreate after recreation. OK dismisses the dialog and then reports to the hosting activity,
 * which must implement ActionListener.
 */
package app.common;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class InfoDialog extends resources.BaseDialogFragment {
	public static InfoDialog newInstance() {
		return new InfoDialog();
	}
	
	protected String title = "";
	
	protected String note = "";
	
	protected int type = 0;
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public interface ActionListener {
		public void onPrimaryAction();
		
		public void onSecondaryAction();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Only a recreated fragment gets a bundle; a fresh one keeps the values from the setters.
		if (savedInstanceState != null) {
			note = savedInstanceState.getString("DIALOG_NOTE");
			title = savedInstanceState.getString("DIALOG_TITLE");
			type = savedInstanceState.getInt("DIALOG_TYPE");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_import, container, false);
		getDialog().getWindow().setBackgroundDrawable(loadDrawable(R.drawable.inputnote));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches don't close it, so the user must press OK.
		getDialog().setCancelable(false);
		((TextView)view.findViewById(R.id.dialogtextview)).setText(title);
		view.findViewById(R.id.dialogOK).setOnClickListener(okListener);
		((TextView)view.findViewById(R.id.dialogedittext)).setText(note);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DIALOG_NOTE", note);
		outState.putString("DIALOG_TITLE", title);
		outState.putInt("DIALOG_TYPE", type);
	}

    protected View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// Throws ClassCastException if the host activity doesn't implement ActionListener.
        	ActionListener listener = (ActionListener)getActivity();
            dismiss();
            // Type 0, the default, triggers the secondary action and 1 the primary; any other
            // value only dismisses.
            switch(type) {
            case 0: listener.onSecondaryAction(); break;
            case 1: listener.onPrimaryAction(); break;
            }
        }
    };
}
