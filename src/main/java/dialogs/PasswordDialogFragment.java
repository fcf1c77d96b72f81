package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Asks for the diary password. It closes only when the typed password matches the host's
 * getPassword(); the host, which must implement PasswordListener, is then told through
 * onPasswordVerified.
 */
public class PasswordDialogFragment extends DialogFragment {
	public interface PasswordListener {
		String getPassword();

		void onPasswordVerified(String password);
	}

	private EditText passwordInput;

	public static PasswordDialogFragment newInstance() {
		return new PasswordDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		passwordInput = new EditText(getActivity());
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.password_enter)
				.setView(passwordInput)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Replaces the button's default dismiss, so a wrong password keeps the dialog open.
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PasswordListener listener = (PasswordListener) getActivity();
				String password = passwordInput.getText().toString();
				if (password.equals(listener.getPassword())) {
					dismiss();
					listener.onPasswordVerified(password);
				} else {
					passwordInput.setText("");
					Toast.makeText(getActivity(), getString(R.string.password_wrong), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
