/*
 * Preference screen whose XML set depends on whether the host's settings grant trial access. The
 * host activity must implement both SettingsBase.SettingsProvider and SharedPrefsProvider. Both
 * onAttach overloads store the activity, and checkActivity throws IllegalStateException if either
 * interface is missing. Preferences are added in onActivityCreated, after attachment, because
 * addPreferences casts the stored activity.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import app.settings.SettingsBase;

public class SettingsFragment extends PreferenceFragment {

	public interface SharedPrefsProvider {
		SharedPreferences getSharedPrefs();
	}
	
	private Activity activity;

	protected void checkActivity(Activity activity) {
		if (!(activity instanceof SettingsBase.SettingsProvider )) {
			throw new IllegalStateException("Activity must implement the CommonValuesAbstract.getCommonValuesAbstract interface."); //$NON-NLS-1$
		}

		if (!(activity instanceof SettingsFragment.SharedPrefsProvider)) {
			throw new IllegalStateException("Activity must implement the getSharedPrefsInterface interface."); //$NON-NLS-1$
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		addPreferences();
	}

	public void addPreferences() {
		// The full-version set is the default. It is replaced by the free set only when
		// hasTrialAccess returns false for the host's shared preferences.
		int XMLset =  R.xml.preferences_full_version;
		if (!((SettingsBase.SettingsProvider)activity).getSettings().
				hasTrialAccess(((SharedPrefsProvider)activity).getSharedPrefs())) {
			XMLset = R.xml.preferences_free_version;
		}

		addPreferencesFromResource(XMLset);

    
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		this.activity = activity;
		
		checkActivity(activity);
	}

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context to Activity, so a non-activity host fails with ClassCastException
        // before checkActivity runs.
        activity = (Activity) context;

		checkActivity(activity);
	}

}
