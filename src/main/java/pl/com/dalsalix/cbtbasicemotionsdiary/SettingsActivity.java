package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.os.Bundle;

/**
 * Settings screen. It hosts SettingsFragment, which takes the settings and the shared
 * preferences from this activity to choose between the full and the free preferences.
 */
public class SettingsActivity extends DrawerActivity implements SettingsFragment.SharedPrefsProvider {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.settings_container, new SettingsFragment()).commit();
		}
	}
}
