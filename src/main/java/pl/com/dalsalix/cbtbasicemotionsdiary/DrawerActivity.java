/*
 * Base for the diary's screens that builds the sliding navigation menu, locks the app behind a
 * password after idle time, and sends users to the licence purchase screen. onCreate loads licence
 * settings, shared preferences and the database, records first-usage and grace-end times once more
 * than seven days of data exist, and opens the buy screen once near the grace end. onStart shows
 * the password dialog when the stored last-usage time is older than the timeout, and
 * onUserInteraction and onPasswordVerified keep that time current. onResume rebuilds the drawer
 * each time. A tap stores its position and closes the drawer, and the close callback then opens
 * the matching screen, so selectedPosition carries the choice between those two events.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ActivityRegistry;
import app.common.DateUtils;
import common.ShareHelper;

import app.settings.AppSettings;
import app.settings.SettingsBase;

import dialogs.PasswordDialogFragment;

import tracking.ActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base activity with sliding menu, password lock and licence reminders.
 *
 */
public abstract class DrawerActivity extends AppCompatActivity implements PasswordDialogFragment.PasswordListener, SettingsBase.SettingsProvider, SettingsFragment.SharedPrefsProvider {
	/**
	 * Forwards taps on drawer rows to selectDrawerItem; the screen itself opens later, when the
	 * drawer finishes closing.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectDrawerItem(position);
		}
	}
	/**
	 * Renders each DrawerMenuItem into the given row layout, reusing recycled rows and inflating
	 * only when convertView is null.
	 */
	private class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuItem> {
		private Context context;
		private int layoutResId;
		private ArrayList<DrawerMenuItem> items;

		private DrawerMenuAdapter(Context context, int layoutResId, ArrayList<DrawerMenuItem> objects) {
			super(context, layoutResId, objects);
			this.layoutResId = layoutResId;
			this.context = context;
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// The cast requires the adapter's context to be an AppCompatActivity; setupDrawer always passes
				// this activity.
				LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
				row = inflater.inflate(layoutResId, parent, false);
			}
			DrawerMenuItem item = items.get(position);
			// The row layout must contain views with these ids; every row, reused or new, gets
			// both icon and title rebound, so no stale content from a recycled row remains.
			ImageView imageViewIcon = (ImageView) row.findViewById(R.id.imageViewIcon);
			TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
			imageViewIcon.setImageResource(item.iconResId);
			textViewName.setText(item.title);
			return row;
		}
	}

	/**
	 * Icon and title pair for one drawer row; its index in buildDrawerItems is the position
	 * openScreen switches on.
	 */
	private class DrawerMenuItem {
		public int iconResId;

		public String title;
		DrawerMenuItem(int iconResId, String title) {
			this.iconResId = iconResId;
			this.title = title;
		}
	}
	/**
	 * Lookup of activity classes for the screens, shared by all subclasses.
	 */
	public static ActivityRegistry screens;
	/**
	 * Set to this activity in onCreate and used by getColorCompat, isNetworkAvailable and
	 * createShareHelper, so those rely on onCreate having run.
	 */
	protected Context context;
	// common for all screen database
	protected DatabaseHelper database;
	/**
	 * Default shared preferences holding the password, timeout, usage times and licence flags; the
	 * single editor below is reused by every method, each applying or committing after its puts.
	 */
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;
	// licence and settings
	protected SettingsBase licenceManager;
	/** True if navigation drawer is now draging or already opened. */
	protected boolean drawerOpen;
	/** Sliding menu for application */
	private DrawerLayout drawerLayout;
	/** Items inside sliding menu */
	private ListView drawerList;
	protected ActionBarDrawerToggle drawerToggle;

	/**
	 * Stops a second password dialog from opening; set when one is shown, cleared on verification,
	 * and saved under DIALOG_VISIBILITY so recreation does not show it twice.
	 */
	private boolean passwordDialogShown = false;

	/** Position chosen by user in sliding menu, opened when the menu closes; -1 if none */
	private int selectedPosition = -1;

	/**
	 * Open dialog which allow user to enter password.
	 *
	 * Dialog is opened only when a password is set, access is granted by settings,
	 * time from last user activity exceeds timeout set in preferences (or clock went back)
	 * and another password dialog is not already visible.
	 */
	private void showPasswordDialogIfExpired() {
		String password = getPassword();
		// The timeout defaults to 300 when unset and is compared with the difference of two
		// getUnixTimeNow readings.
		long timeOutSeconds = prefs.getInt("passwordTimeOut", 300);
		long lastUsage = prefs.getLong("pl.com.dalsalix.cbtemotionsdiary_LAST_USAGE_TIME", 0);
		long now = DateUtils.getUnixTimeNow();
		// Example: timeout 300, last usage 1000, now 1400 gives 400 > 300, so the dialog opens; a
		// never-stored last usage of 0 makes any later time count as expired, and a negative gap
		// means the clock went back.
		long timeOut = now - lastUsage;

		// An empty password means no lock; the dialog is made non-cancelable so it can only be
		// left by verifying.
		if (password.equals("") == false && licenceManager.hasTrialAccess(prefs) && (timeOut > timeOutSeconds || timeOut < 0) && passwordDialogShown == false) {
			DialogFragment passwordDialog = PasswordDialogFragment.newInstance();
			passwordDialog.setCancelable(false);
			passwordDialog.show(getSupportFragmentManager(), "passwordDialog");
			passwordDialogShown = true;
		}
	}

	@Override
	public SharedPreferences getSharedPrefs() {
		return prefs;
	}

	@Override
	public void onPasswordVerified(String password) {
		passwordDialogShown = false;
		// Restarting the usage clock here keeps the next onStart from reopening the dialog until
		// the timeout passes again.
		prefsEditor.putLong("pl.com.dalsalix.cbtemotionsdiary_LAST_USAGE_TIME", DateUtils.getUnixTimeNow());
		prefsEditor.commit();
	}
	/**
	 * Factory called once in onCreate; subclasses may override it, and the result is what
	 * getSettings returns.
	 */
	public SettingsBase createLicenceManager() {
		return AppSettings.getInstance();
	}
	@Override
	public SettingsBase getSettings() {
		return licenceManager;
	}

	/**
	 * Positions 0 to 9 of this list map one to one onto the cases of openScreen, so inserting or
	 * reordering a row shifts which screen every later row opens.
	 */
	protected ArrayList<DrawerMenuItem> buildDrawerItems() {
		ArrayList<DrawerMenuItem> result = new ArrayList<DrawerActivity.DrawerMenuItem>();
		result.add(new DrawerMenuItem(R.drawable.ic_inputevent1_light_holo, getResources().getString(R.string.topmenu_item13)));
		result.add(new DrawerMenuItem(R.drawable.ic_inputevent_light_holo, getResources().getString(R.string.topmenu_item15)));
		result.add(new DrawerMenuItem(R.drawable.ic_inputdata_light_holo, getResources().getString(R.string.topmenu_item2)));
		result.add(new DrawerMenuItem(R.drawable.ic_listevents_light_holo, getResources().getString(R.string.topmenu_item14)));
		result.add(new DrawerMenuItem(R.drawable.ic_chartchooser_light_holo, getResources().getString(R.string.topmenu_item4)));
		result.add(new DrawerMenuItem(R.drawable.ic_reportchooser_light_holo, getResources().getString(R.string.topmenu_item3)));
		result.add(new DrawerMenuItem(R.drawable.ic_menu_help_holo_light, getResources().getString(R.string.bottommenu_item4)));
		result.add(new DrawerMenuItem(R.drawable.ic_menu_settings_holo_light, getResources().getString(R.string.bottommenu_item3)));
		result.add(new DrawerMenuItem(R.drawable.ic_menu_share_holo_light, getResources().getString(R.string.bottommenu_item1)));
		result.add(new DrawerMenuItem(R.drawable.rate_star_big_off_holo_light, getResources().getString(R.string.bottommenu_item2)));
		return result;
	}
	protected ShareHelper createShareHelper() {
		return new ShareHelper(context);
	}
	/**
	 * Extract password from preferences
	 */
	@Override
	public String getPassword() {
		// Returns an empty string when no password is stored, which showPasswordDialogIfExpired
		// treats as no lock.
		return prefs.getString("pl.com.dalsalix.cbtemotionsdiary_PASSWORD", "");
	}
	protected ActivityRegistry createScreenLocator() {
		return ActivityRegistry.getInstance();
	}
	@SuppressWarnings("deprecation")
	protected int getColorCompat(int resId) {
		int result = 0;
		// Below API 23 the theme-less Resources.getColor is used; from 23 on ContextCompat
		// resolves the color against the context's theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			result = getResources().getColor(resId);
		} else {
			result = ContextCompat.getColor(context, resId);
		}
		return result;
	}
	/**
	 * @return instance of database representing underlying SQL database.
	 */
	protected DatabaseHelper openDatabase(Context context) {
		// Called once in onCreate to fill database; subclasses can override it to supply another
		// helper.
		return DatabaseHelper.getInstance(context);
	}

	/**
	 * Check If Network Available.
	 *
	 * @return true,
	 * 		if network available,
	 * 		false, if Network is Unavailable.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isAvailable = false;
		// Before Lollipop every NetworkInfo is scanned; from Lollipop each Network is looked up.
		// In both branches the first connected entry ends the scan, and an empty list leaves the
		// result false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
			for (NetworkInfo networkInfo : allNetworkInfo) {
				if (networkInfo.isConnected()) {
					isAvailable = true;
					break;
				}
			}
		} else {
			Network[] allNetworks = connectivityManager.getAllNetworks();
			for (Network network : allNetworks) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
				// Null when the network disconnected after it was listed.
				if (networkInfo != null && networkInfo.isConnected()) {
					isAvailable = true;
					break;
				}
			}
		}
		return isAvailable;
	}
	/**
	 * Override animation type.
	 */
	@Override
	public void onBackPressed() {
		// finish followed by overridePendingTransition applies the fade animation to leaving this
		// screen.
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's indicator in step with the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}
	/**
	 * 
	 * Load settings, preferences and database, start grace period and show licence alert near its end
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Stored in a static field, so each new instance replaces the registry that all subclasses
		// read through screens.
		screens = createScreenLocator();

		licenceManager = createLicenceManager();
		// Called again in onRestart so settings changed on another screen are reloaded when
		// returning.
		licenceManager.loadPreferences(context);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();

		if (savedInstanceState != null) {
			passwordDialogShown = savedInstanceState.getBoolean("DIALOG_VISIBILITY");
		}
		database = openDatabase(context);

		// -1 marks a grace period not yet started. Example: eight days of entries and no
		// first-usage time set first usage to now and grace end to now + 1209600 seconds (14 ×
		// 86400), unless a grace end was already stored.
		long firstUsageTime = prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_FIRST_USAGE_TIME", -1);
		int totalDays = database.countDays(null, null);

		if (totalDays > 7 && firstUsageTime == -1) {
			// more than a week of data and grace period not started yet
			long unixTimeNow = DateUtils.getUnixTimeNow();
			prefsEditor.putLong("pl.com.dalsalix.cbtbasicemotionsdiary_FIRST_USAGE_TIME", unixTimeNow);
			// start grace period, so from now user get additional 2 weeks to check application
			if (prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", 0) == 0) {
				prefsEditor.putLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME", unixTimeNow + 1209600L);
			}
			// apply writes asynchronously; the values are already visible to prefs for the
			// isNearGraceEnd check that follows.
			prefsEditor.apply();
		}
		// The flag is committed synchronously before the buy screen opens, so this alert appears
		// at most once, even if the activity is recreated.
		if (isNearGraceEnd() && prefs.getBoolean("pl.com.dalsalix.cbtbasicemotionsdiary_ALREADY_SHOWN_ALERT_ABOUT_LICENCE", false) == false) {
			prefsEditor.putBoolean("pl.com.dalsalix.cbtbasicemotionsdiary_ALREADY_SHOWN_ALERT_ABOUT_LICENCE", true);
			prefsEditor.commit();
			String message;
			String title = getString(R.string.infopro_title1);
			if (isNetworkAvailable()) {
				message = getString(R.string.infopro_message5);
			} else {
				message = getString(R.string.infopro_message12);
			}
			openBuyScreen(title, message);
		}
	}

	/**
	 * Menu bottom creation from resources.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bottom, menu);
		return true;
	}
	/**
	 * Start next screen provided by user.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// The toggle gets first chance at the item; when it consumes it, no screen opens.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		/* Handle item selection */
		switch (item.getItemId()) {
			// Pie chart: without trial access the buy screen opens instead; otherwise the maxima
			// of both sample tables over the last periodDays are summed, and the chart opens only
			// if that total is non-zero.
			case R.id.topmenu_item6:
				if (licenceManager.hasTrialAccess(prefs) == false) {
					String message;
					String title;
					if (isNetworkAvailable()) {
						title = getString(R.string.infopro_title);
						message = getString(R.string.infopro_message1);
					} else {
						title = getString(R.string.infopro_title5);
						message = getString(R.string.infopro_message11);
					}
					openBuyScreen(title, message);
					return true;
				}
			    String endDate = DateUtils.getTodayDate();
				String startDate = DateUtils.getDateDaysAgo(licenceManager.periodDays);

				// A null map counts as zero. Example: emotion maxima 3 and 2 with no events total
				// 5, so the chart opens; a total of 0 shows the no-data toast and stays here.
				HashMap<String, Float> emoSum = database.getAggregatedEmotions("max", startDate, endDate, "EmotionSamples");
				float emotionsMaxSum = 0;
				if (emoSum != null) {
					for (Float one : emoSum.values()) {
						emotionsMaxSum += one;
					}
				}
				HashMap<String, Float> eveSum = database.getAggregatedEmotions("max", startDate, endDate, "EventsSamples");
				float eventsMaxSum = 0;
				if (eveSum != null) {
					for (Float one : eveSum.values()) {
						eventsMaxSum += one;
					}
				}
				if ((emotionsMaxSum + eventsMaxSum) == 0) {
					Toast.makeText(getBaseContext(), getString(R.string.topmenu_noDataForDefaultPeriod), Toast.LENGTH_LONG).show();
					return true;
				}
				intent = new Intent(this, screens.getPieChart());
				break;
			// Line chart: same licence and data checks as the pie chart, reusing the variables
			// declared in that case.
			case R.id.topmenu_item7:
				if (licenceManager.hasTrialAccess(prefs) == false) {
					String message;
					String title;
					if (isNetworkAvailable()) {
						title = getString(R.string.infopro_title);
						message = getString(R.string.infopro_message1);
					} else {
						title = getString(R.string.infopro_title5);
						message = getString(R.string.infopro_message11);
					}
					openBuyScreen(title, message);
					return true;
				}
				endDate = DateUtils.getTodayDate();
				startDate = DateUtils.getDateDaysAgo(licenceManager.periodDays);
				emoSum = database.getAggregatedEmotions("max", startDate, endDate, "EmotionSamples");
				emotionsMaxSum = 0;
				if (emoSum != null) {
					for (Float one : emoSum.values()) {
						emotionsMaxSum += one;
					}
				}
				eveSum = database.getAggregatedEmotions("max", startDate, endDate, "EventsSamples");
				eventsMaxSum = 0;
				if (eveSum != null) {
					for (Float one : eveSum.values()) {
						eventsMaxSum += one;
					}
				}
				if ((emotionsMaxSum + eventsMaxSum) == 0) {
					Toast.makeText(getBaseContext(), getString(R.string.topmenu_noDataForDefaultPeriod), Toast.LENGTH_LONG).show();
					return true;
				}
				intent = new Intent(this, screens.getLineChart());
				break;
			// The home button opens the main screen, since disableDrawerToggle leaves the toggle
			// not consuming it.
			case android.R.id.home:
				intent = new Intent(this, screens.getMain());
				break;
			case R.id.bottommenu_item4:
				intent = new Intent(this, screens.getHelp());
				break;
			default:
				// Unknown items go to the framework and skip the shared startActivity below.
				return super.onOptionsItemSelected(item);
		}
		// Reached only by cases that set intent; every other branch has already returned.
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		return true;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// reload settings from preferences
		licenceManager.loadPreferences(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Drawer, adapter and toggle are rebuilt on every resume, so drawerToggle exists only
		// after the first onResume; syncState then matches the indicator to the drawer's state.
		setupDrawer();
		drawerToggle.syncState();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("DIALOG_VISIBILITY", passwordDialogShown);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onActivityStop in onStop so the tracker sees each visible period.
		ActivityTracker.getInstance(this).onActivityStart(this);

		// Checked on every start, so returning to any subclass screen after the timeout asks for
		// the password.
		showPasswordDialogIfExpired();
	}
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.getInstance(this).onActivityStop(this);
	}
	/**
	 * Called whenever user performs an interaction with the device.
	 * <p>
	 * Refreshes last usage time, but only while password timeout has not passed yet.
	 *
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		long timeOut = prefs.getInt("passwordTimeOut", 300);
		long lastUsageTime = prefs.getLong("pl.com.dalsalix.cbtemotionsdiary_LAST_USAGE_TIME", 0);
		long now = DateUtils.getUnixTimeNow();
		// Refreshes only inside the timeout, so an expired time stays expired for the next
		// onStart. Example: timeout 300, last 1000: at 1200 it becomes 1200, at 1400 it stays
		// 1000.
		if ((now - lastUsageTime) < timeOut) {
			prefsEditor.putLong("pl.com.dalsalix.cbtemotionsdiary_LAST_USAGE_TIME", now);
			prefsEditor.apply();
		}
	}
	/**
	 * @return true during the last week of grace period
	 */
	protected boolean isNearGraceEnd() {
		// Example: with grace end E, returns true only for now strictly between E − 604800 (seven
		// days in seconds) and E; false before first usage is recorded.
		long firstUsageTime = prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_FIRST_USAGE_TIME", -1);
		if (firstUsageTime == -1) {
			return false;
		}
		// grace period lasts two weeks by default
		long endOfGraceTime = prefs.getLong("pl.com.dalsalix.cbtbasicemotionsdiary_END_OF_GRACE_TIME",
				firstUsageTime + 1209600L);
		long now = DateUtils.getUnixTimeNow();
		return ( (now > endOfGraceTime - 604800L) && (now < endOfGraceTime));
	}

	protected void setupDrawer() {
		/**
		 * Create sliding menu for application
		 */
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Sets the shade drawn over the content while the drawer is open.
		drawerLayout.setScrimColor(getColorCompat(R.color.EmotionDiaryBackgroundShadow));
		drawerList = (ListView) findViewById(R.id.left_drawer);
		DrawerMenuAdapter drawerAdapter = new DrawerMenuAdapter(this, R.layout.drawer_list_item, buildDrawerItems());
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The anonymous toggle keeps drawerOpen current: dragging or settling set it true, and a
		// full close sets it false.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				drawerOpen = false;
				// Rebuilds the options menu after drawerOpen changes.
				invalidateOptionsMenu();
				// item selected and check is visible now, so open screen provided by user
				openScreen(selectedPosition);
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				drawerOpen = true;
				// Brings the list above the content and relayouts so it is drawn on top while
				// open.
				drawerList.bringToFront();
				drawerLayout.requestLayout();
				invalidateOptionsMenu();
			}
			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				if (newState == DrawerLayout.STATE_SETTLING) {
					// sliding in or out
					drawerOpen = true;
				}
				if (newState == DrawerLayout.STATE_DRAGGING) {
					// user itself slide to open menu
					drawerOpen = true;
				}
			}
		};
		// Registered so the toggle receives the drawer events above; disableDrawerToggle then
		// turns off its indicator.
		drawerLayout.addDrawerListener(drawerToggle);
		disableDrawerToggle();
	}
	/**
	 * Open screen chosen in sliding menu
	 * @param selectedPosition position clicked in slide menu
	 */
	protected void openScreen(int selectedPosition) {
		Intent intent = null;
		// Position -1, present when the drawer closes without a tap, matches no case and only
		// resets the field.
		switch (selectedPosition) {
			case 0:	// menu-general-eventinput
				intent = new Intent(this, screens.getEventInput());
				startActivity(intent);
				break;
			case 1:	// menu-general-thoughtinput
				intent = new Intent(this, screens.getThoughtInput());
				startActivity(intent);
				break;
			case 2:	// menu-general-emotionsinput
				intent = new Intent(this, screens.getEmotionsInput());
				startActivity(intent);
				break;
			case 3:	// menu-general-listevents
				// The list opens only if the events table has rows; otherwise a toast is shown and
				// no screen starts.
				if (database.countRows(null, null, database.getEventsTableName()) <= 0) {
			    	Toast.makeText(getBaseContext(), getString(R.string.main_empty_database), Toast.LENGTH_LONG).show();
					break;
				}
				intent = new Intent(this, screens.getListEventsThoughts());
				startActivity(intent);
				break;
			case 4:	// menu-general-chartchooser
				// The chart chooser sums maxima with null bounds on both tables and shows the
				// empty-database toast when the total is zero.
				HashMap<String, Float> emoSum = database.getAggregatedEmotions("max", null, null, "EmotionSamples");
				float emotionsMaxSum = 0;
				if (emoSum != null) {
					for (Float one : emoSum.values()) {
						emotionsMaxSum += one;
					}
				}
				HashMap<String, Float> eveSum = database.getAggregatedEmotions("max", null, null, "EventsSamples");
				float eventsMaxSum = 0;
				if (eveSum != null) {
					for (Float one : eveSum.values()) {
						eventsMaxSum += one;
					}
				}
				if ((emotionsMaxSum + eventsMaxSum) == 0) {
			    	Toast.makeText(getBaseContext(), getString(R.string.main_empty_database), Toast.LENGTH_LONG).show();
					break;
				}
				intent = new Intent(this, screens.getChartPeriodChooser());
				startActivity(intent);
				break;
			case 5:	// menu-general-reportchooser
				// Reports need at least one recorded day.
				if (database.countDays(null, null) <= 0) {
			    	Toast.makeText(getBaseContext(), getString(R.string.main_empty_database), Toast.LENGTH_LONG).show();
					break;
				}
				intent = new Intent(this, screens.getReport());
				startActivity(intent);
				break;
			case 6:	// menu-handybook
				intent = new Intent(this, screens.getHelp());
				startActivity(intent);
				break;
			case 7:	// menu-settings
				intent = new Intent(this, screens.getSettingsActivity());
				startActivity(intent);
				break;
			case 8: // menu-share
				// Share and rate are handed to ShareHelper rather than started here as a screen.
				ShareHelper shareHelper = createShareHelper();
				shareHelper.share();
				break;
			case 9: // menu-rate
				ShareHelper shareHelper2 = createShareHelper();
				shareHelper2.rate();
				break;
		}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Reset so a later close without a tap opens nothing.
		this.selectedPosition = -1;
	}
	protected void disableDrawerToggle() {
		drawerToggle.setDrawerIndicatorEnabled(false);
	}
	protected void selectDrawerItem(int position) {
		selectedPosition = position;
		// Checks the row and closes the drawer; openScreen runs from onDrawerClosed once the close
		// completes.
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);
	}
	public void openBuyScreen(String title, String message) {
		// Title and message travel to the buy screen as extras under these keys.
		Intent intent = new Intent(this, screens.getBuyLicense());
		intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_TITLE", title);
		intent.putExtra("pl.com.dalsalix.cbtbasicemotionsdiary_BUY_MESSAGE", message);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
