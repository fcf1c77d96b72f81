/*
 * Exercises the settings screen as a user would: it taps preference rows in the list, works the
 * dialogs they open, and checks both the stored preferences and what the activity's settings
 * object reads back from them. open builds the activity and keeps its controller, which lets
 * comeBackAfter pause and stop the activity, backdate the last-usage time and then restart it.
 * That round trip is how the tests bring up the password lock. Every helper idles the main looper
 * after it acts, so posted clicks, dialogs and fragment commits have run before the assertions.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.common.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Preference keys read by the screens; the tests write them directly to set up state and read
     * them to check results.
     */
    private static final String PASSWORD = "pl.com.dalsalix.cbtemotionsdiary_PASSWORD";
    private static final String LAST_USAGE = "pl.com.dalsalix.cbtemotionsdiary_LAST_USAGE_TIME";

    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    /**
     * Must run before tap, comeBackAfter or passwordLock, because those use the controller and the
     * activity set here.
     */
    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the preference's row in the settings list, as a user does, and returns it. */
    private Preference tap(String key) {
        // The fragment hosting the preferences is looked up by its container id, so this assumes
        // open has placed it there.
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter rows = fragment.getPreferenceScreen().getRootAdapter();
        // The root adapter's positions exclude list headers while performItemClick expects
        // ListView positions, so the header count is added; if no row holds the preference,
        // nothing is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
            }
        }
        idle();
        return preference;
    }

    private static Dialog dialogOf(Preference preference) {
        // Valid only after the row was tapped, because a DialogPreference has no dialog until it
        // is shown.
        return ((DialogPreference) preference).getDialog();
    }

    private static void pressOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Leaves the screen and comes back to it, the last use having been that many seconds ago. */
    private void comeBackAfter(long seconds) {
        // Last use is written while the activity is stopped, so the restart sees the backdated
        // time; for example, 360 seconds places it six minutes before now.
        controller.pause().stop();
        prefs().edit().putLong(LAST_USAGE, DateUtils.getUnixTimeNow() - seconds).commit();
        controller.restart().resume();
        idle();
    }

    private DialogFragment passwordLock() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("passwordDialog");
    }

    @Test
    public void changedPreferenceIsReadBackBySettings() {
        open();

        Dialog periods = dialogOf(tap("default_period"));
        ((AlertDialog) periods).getListView().performItemClick(null, 3, 3);  // last 30 days
        idle();

        activity.getSettings().loadPreferences(activity);
        assertEquals(30, activity.getSettings().periodDays);
        assertEquals(3, activity.getSettings().periodIndex);
    }

    @Test
    public void chosenLanguageRenamesTheEmotions() {
        open();

        Dialog languages = dialogOf(tap("language"));
        ((AlertDialog) languages).getListView().performItemClick(null, 2, 2);  // Polski
        idle();

        activity.getSettings().loadPreferences(activity);
        // Once the Polish language is loaded, the dictionary maps emotion1 to its Polish display
        // name.
        assertEquals("Radość", DatabaseHelper.getInstance(activity).getEmotionsDictionary().keyOf("emotion1"));
    }

    /** Sets a password through the settings' password dialog. */
    private void setPassword(String password) {
        Dialog manage = dialogOf(tap(PASSWORD));
        // Choosing to use a password comes before typing, and both fields get the same text, so
        // the confirmation matches.
        manage.findViewById(R.id.radioUsePassword).performClick();
        ((EditText) manage.findViewById(R.id.newPasswordText)).setText(password);
        ((EditText) manage.findViewById(R.id.confirmPasswordText)).setText(password);
        pressOk(manage);
    }

    @Test
    public void setPasswordIsAskedForAfterTheTimeOutAndAWrongOneIsRefused() {
        open();
        setPassword("secret");
        // The password is stored exactly as typed under the password key.
        assertEquals("secret", prefs().getString(PASSWORD, ""));

        // Six minutes is beyond the five-minute default, so the lock must appear on resume.
        comeBackAfter(6 * 60);  // the default time-out is 5 minutes

        AlertDialog lock = (AlertDialog) passwordLock().getDialog();
        // The password field is taken by position as the first child of the dialog's custom frame.
        EditText typed = (EditText) ((ViewGroup) lock.findViewById(android.R.id.custom)).getChildAt(0);
        typed.setText("guess");
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong password keeps the lock open and shows the wrong-password toast; only the right
        // one dismisses it.
        assertTrue(lock.isShowing());
        assertEquals(activity.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());

        typed.setText("secret");
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(lock.isShowing());
    }

    @Test
    public void reopenedPasswordDialogChecksTheNewlySetPassword() {
        open();
        setPassword("secret");

        Dialog manage = dialogOf(tap(PASSWORD));
        manage.findViewById(R.id.radioDontUsePassword).performClick();
        ((EditText) manage.findViewById(R.id.oldPasswordText)).setText("secert");
        pressOk(manage);
        assertEquals("secret", prefs().getString(PASSWORD, ""));
    }

    @Test
    public void passwordIsAskedOnlyOnceTheChosenTimeOutHasPassed() {
        open();
        prefs().edit().putString(PASSWORD, "secret").commit();
        Dialog timeOut = dialogOf(tap("passwordTimeOut"));
        ((SeekBar) timeOut.findViewById(R.id.seek_bar)).setProgress(1);  // one minute
        pressOk(timeOut);
        assertEquals(60, prefs().getInt("passwordTimeOut", 0));

        // 50 seconds is under the 60-second time-out, so there is no lock; 70 seconds is over it,
        // so the lock dialog is added.
        comeBackAfter(50);
        assertNull(passwordLock());

        comeBackAfter(70);
        assertNotNull(passwordLock());
    }

    @Test
    public void topValueIsClampedToTheDialogRange() {
        // Written before open so the dialog starts from 150; the bar's maximum is 100, so the
        // progress clamps to 100, and pressing OK writes that value back.
        prefs().edit().putInt("rangeTop", 150).commit();
        open();

        Dialog top = dialogOf(tap("rangeTop"));
        SeekBar bar = top.findViewById(R.id.seek_bar);
        assertEquals(100, bar.getMax());
        assertEquals(100, bar.getProgress());
        pressOk(top);

        activity.getSettings().loadPreferences(activity);
        assertEquals(100, activity.getSettings().rangeTop);
    }

    @Test
    public void deletingAllDataEmptiesTheDiary() {
        open();
        DatabaseHelper database = DatabaseHelper.getInstance(activity);
        // Raw SQL puts one row each into the samples and events tables, so there is data for the
        // delete to remove.
        database.getWritableDb().execSQL("INSERT INTO EmotionSamples (time, emotion1) VALUES ('2024-05-10 12:00:00', 5)");
        database.getWritableDb().execSQL("INSERT INTO EventsSamples (time, thought_event) VALUES ('2024-05-10 12:00:00', 'exam')");

        pressOk(dialogOf(tap("delete_all_data")));

        assertEquals(0, database.countRows(null, null, database.getSamplesTableName()));
        assertEquals(0, database.countRows(null, null, database.getEventsTableName()));
        // The emotions table keeps its 9 rows; only samples and events are emptied, after which
        // the screen shows a toast and returns to Main.
        assertEquals(9, DatabaseUtils.queryNumEntries(database.getWritableDb(), database.getEmotionsTableName()));
        assertEquals(activity.getString(R.string.main_dataRemoved), ShadowToast.getTextOfLatestToast());
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
