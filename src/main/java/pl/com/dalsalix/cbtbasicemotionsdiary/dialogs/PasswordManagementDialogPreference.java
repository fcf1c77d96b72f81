/*
 * Settings dialog that turns the app password on or off or changes it. The password is kept in the
 * default shared preferences, where an empty string means no password. Each time the dialog opens,
 * onBindDialogView reads the stored password, sets the radio buttons and shows the fitting fields;
 * the radio listener then updates usePassword and the fields. On OK, validateNewPassword picks the
 * value to store from the stored password and the chosen mode, and onDialogClosed writes it. When
 * a check fails, an error dialog appears and the stored password is written back unchanged.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.preference.DialogPreference;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class PasswordManagementDialogPreference extends DialogPreference {

	/**
	 * Mode chosen with the radio buttons; set from the stored password each time the dialog is
	 * bound.
	 */
	private boolean usePassword;
	/**
	 * Kept for building error dialogs and reading strings after the settings dialog has closed.
	 */
	private Context context;
    private String oldPassword;
    
    private RadioGroup passwordModeGroup;
    private TextView oldPasswordTitle;
    private EditText oldPasswordInput;
    private TextView newPasswordTitle;
    private EditText newPasswordInput;
    private TextView confirmPasswordTitle;
    private EditText confirmPasswordInput;
	
   
	public PasswordManagementDialogPreference(Context context,
											  AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		setDialogLayoutResource(R.layout.manage_password);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
 
		setDialogIcon(null);
		
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read here and again in onBindDialogView each time the dialog opens. It drives which
        // fields are shown and how input is checked.
        oldPassword = sharedPreferences.getString("pl.com.dalsalix.cbtemotionsdiary_PASSWORD", "");
	}
	
	public PasswordManagementDialogPreference(Context context, AttributeSet attrs, int defStyle)
	{
	    this(context, attrs);
	} 
	
	private void showErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.password_accept), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Hidden fields are also disabled, and GONE takes them out of the layout so the dialog
	 * shrinks.
	 */
	private void setPasswordFieldsVisible(boolean isOldPswVisible, boolean isNewPswVisible, boolean isConfirmPswVisible) {
		if (isOldPswVisible) {
			oldPasswordTitle.setVisibility(TextView.VISIBLE);	
			oldPasswordInput.setEnabled(true);
			oldPasswordInput.setVisibility(EditText.VISIBLE);			
		} else {
			oldPasswordTitle.setVisibility(TextView.GONE);
			oldPasswordInput.setEnabled(false);
			oldPasswordInput.setVisibility(EditText.GONE);
		}
		if (isNewPswVisible) {
			newPasswordTitle.setVisibility(TextView.VISIBLE);	
			newPasswordInput.setEnabled(true);
			newPasswordInput.setVisibility(EditText.VISIBLE);			
		} else {
			newPasswordTitle.setVisibility(TextView.GONE);
			newPasswordInput.setEnabled(false);
			newPasswordInput.setVisibility(EditText.GONE);
		}
		if (isConfirmPswVisible) {
			confirmPasswordTitle.setVisibility(TextView.VISIBLE);	
			confirmPasswordInput.setEnabled(true);
			confirmPasswordInput.setVisibility(EditText.VISIBLE);			
		} else {
			confirmPasswordTitle.setVisibility(TextView.GONE);
			confirmPasswordInput.setEnabled(false);
			confirmPasswordInput.setVisibility(EditText.GONE);
		}
	}
	
	
	/**
	 * Returns the password to store for each of the four combinations of stored password and
	 * chosen mode. Checks run in order: old password, then new against confirmation, then
	 * emptiness. So an empty new field with a non-empty confirmation reports a mismatch.
	 */
	private String validateNewPassword() {
		// No password before and none wanted: the empty string is stored and the password stays
		// off.
		if (oldPassword.equals("") && usePassword == false) {
			return "";
		} else if (oldPassword.equals("") && usePassword==true) {
			String newPassword = newPasswordInput.getText().toString();
			String confirmedPassword = confirmPasswordInput.getText().toString();
			 		
			if (!confirmedPassword.equals(newPassword)) {
				showErrorDialog(context.getString(R.string.password_setting_problem), 
								context.getString(R.string.password_new_and_confirmed_mismatch));
			} else if (confirmedPassword.equals("")) {
				showErrorDialog(context.getString(R.string.password_setting_problem), 
						context.getString(R.string.password_empty_new));
			} else {
				return newPassword;
			}
		} else if (!oldPassword.equals("") && usePassword==false) {
			String oldPasswordInputed = oldPasswordInput.getText().toString();
			
	   		if (!oldPasswordInputed.equals(oldPassword)) {  
	   			showErrorDialog(context.getString(R.string.password_setting_problem), 
	   							context.getString(R.string.password_wrong_old));
			} else {
				return "";
			}
		} else if (!oldPassword.equals("") && usePassword) {
			String oldPasswordInputed = oldPasswordInput.getText().toString();
			String newPassword = newPasswordInput.getText().toString();
			String confirmedPassword = confirmPasswordInput.getText().toString();
						
			if (!oldPasswordInputed.equals(oldPassword)) {  
		   			showErrorDialog(context.getString(R.string.password_setting_problem), 
		   							context.getString(R.string.password_wrong_old));
			} else {
				if (!confirmedPassword.equals(newPassword)) {  
	   				showErrorDialog(context.getString(R.string.password_setting_problem), 
	   								context.getString(R.string.password_new_and_confirmed_mismatch));
				} else if (confirmedPassword.equals("")) {
					showErrorDialog(context.getString(R.string.password_setting_problem), 
									context.getString(R.string.password_empty_new));  	
				} else {
					return newPassword;
				}
			}
		}
		// Every failed check falls through to here, so the stored password stays as it was. With
		// abc stored and a wrong old entry when removing, abc is written back.
		return oldPassword;
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
	    passwordModeGroup = (RadioGroup)view.findViewById(R.id.radioPassword);
	    RadioButton radioBtnUsePassword = (RadioButton)view.findViewById(R.id.radioUsePassword);
	    RadioButton radioBtnDontUsePassword = (RadioButton)view.findViewById(R.id.radioDontUsePassword);
	      
	    oldPasswordTitle = (TextView)view.findViewById(R.id.oldPasswordTitle);
	    oldPasswordInput = (EditText)view.findViewById(R.id.oldPasswordText);
	    newPasswordTitle = (TextView)view.findViewById(R.id.newPasswordTitle);
	    newPasswordInput = (EditText)view.findViewById(R.id.newPasswordText);
	    confirmPasswordTitle = (TextView)view.findViewById(R.id.confirmPasswordTitle);
	    confirmPasswordInput = (EditText)view.findViewById(R.id.confirmPasswordText);
	      
	    // Re-read on every opening, since the last save may have changed it.
	    oldPassword = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pl.com.dalsalix.cbtemotionsdiary_PASSWORD", "");
	    usePassword = !oldPassword.equals("");
	    radioBtnUsePassword.setChecked(usePassword);
	    radioBtnDontUsePassword.setChecked(!usePassword);
	      
	    // With a password stored, all three fields show at first, the same layout the listener
	    // uses when a password is kept.
	    if (usePassword)
	    { 	
	      setPasswordFieldsVisible(true, true, true);
	    }
	    else
	    {
	      setPasswordFieldsVisible(false, false, false);
	    }
	      
	    passwordModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {  
	          if (group != passwordModeGroup) {
	        	  return;
	          }
	          if (checkedId == R.id.radioUsePassword) {
	        	  usePassword = true;
	        	  
	        	  // A first password needs only the new and confirm fields.
	        	  if (oldPassword.equals("")) {
	        		  setPasswordFieldsVisible(false, true, true);
	        	  } else if (!oldPassword.equals("")) {
	        		  setPasswordFieldsVisible(true, true, true);
	        	  }
	          } else if (checkedId == R.id.radioDontUsePassword) {
	        	  usePassword = false;
	        	  
	        	  if (oldPassword.equals("")) {
	        		  setPasswordFieldsVisible(false, false, false);
	        	  } else if (!oldPassword.equals("")) {
	        		  setPasswordFieldsVisible(true, false, false);
	        	  }
	          }
	        }
	    });
	}
	

	@Override
	 protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);	
		// The value is written on every OK, even after a failed check; in that case it is the
		// unchanged old password.
		if (positiveResult) {
			
			String password = validateNewPassword();
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
	        editor.putString("pl.com.dalsalix.cbtemotionsdiary_PASSWORD", password);
	        // apply saves in the background, so the call returns before the write reaches storage.
	        editor.apply();
		}
	}

}
