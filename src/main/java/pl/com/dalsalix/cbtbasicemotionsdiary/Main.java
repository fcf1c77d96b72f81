/*
 * Serves as the app's home screen. Menu buttons launch the input, report, chart and list screens,
 * and some of them show a toast instead when the database holds nothing to display. On creation it
 * may show up to three dialogs (reminders info, data-collection info and a new-app announcement).
 * Each dialog is guarded by a preference that records the user's answer and by an instance flag
 * that prevents a second copy after recreation. The flags go into the saved state and are read
 * back in onCreate before the show methods run. The dialog callbacks write preferences, reschedule
 * reminders, open the store page or close the activity.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.common.AdBannerActivity;

import dialogs.NewAppDialog;
import dialogs.RemindersInfoDialog;
import dialogs.StatsInfoDialog;
import dialogs.WhatsNewDialog;

import app.reminder.AlarmScheduler;

import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.NotificationChannelContext;
import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.Reminder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity launching other application's Activities.
 * <p>
 * On startup it displays dialogs informing about reminders, data collection and a new app.
 * <p>
 * An OnClick event handler for the menu buttons is located here as well.
 *
 */
public class Main extends AdBannerActivity 
        implements WhatsNewDialog.Listener,
                   RemindersInfoDialog.Listener,
                   StatsInfoDialog.Listener, 
                   NewAppDialog.Listener
{
    /**
     * These flags mark a dialog as already shown during this activity's life. They are saved with
     * the instance state because the fragment manager restores open dialog fragments itself, so
     * showing the dialog again would add a duplicate.
     */
    private boolean whatsNewDialogVisible = false;
    /**
     * Prefix of the per-version preference key built in setWhatsNewSeen.
     */
    private String whatsNewScreenKey = "WHATS_NEW_SCREEN";
    private boolean remindersDialogVisible = false;
    private boolean newAppDialogShown = false;
    private boolean collectDataDialogVisible = false;
    
    protected AlarmScheduler createReminderHelper()
    {
        return AlarmScheduler.getInstance(context);
    }

    protected void restoreDialogState(Bundle savedInstanceState)
    {
        whatsNewDialogVisible = savedInstanceState.getBoolean("WHATS_NEW_DIALOG_VISIBLE");
        remindersDialogVisible = savedInstanceState.getBoolean("SHOW_REMINDERS_DIALOG_VISIBLE"); 
        collectDataDialogVisible = savedInstanceState.getBoolean("COLLECT_DATA_DIALOG_VISIBLE");
        // This bundle key has the same name as a preference, but it lives only in the saved state
        // and is separate from the stored preference.
        newAppDialogShown = savedInstanceState.getBoolean("DONT_SHOW_NEW_APP_DIALOG");
    }

    public void openMarketPage()
    {
        // Tries the store app's market: scheme first, then the https store page, and shows a toast
        // only when neither can be handled.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri link = Uri.parse("market://details?id=" + NewAppDialog.newAppPackage);
        intent.setData(link);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e1)
        {
            //Alternative way
            link = Uri.parse("https://play.google.com/store/apps/details?id=" + NewAppDialog.newAppPackage);
            intent.setData(link);

            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e2)
            {
                Toast.makeText(context, context.getString(R.string.marketing_noGooglePlayInstalled), Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showStatsInfoDialog()
    {
        // Shown until the user accepts, which stores GOT_IT_ON_DIALOG as true; declining leaves it
        // false, so the dialog returns on a later start.
        if(!collectDataDialogVisible && !prefs.getBoolean("GOT_IT_ON_DIALOG", false))
        {
            StatsInfoDialog dialog = StatsInfoDialog.newInstance();
            dialog.setTitle(getString(R.string.statsInfoTitle));
            dialog.setMessage(getString(R.string.statsAnonymousDataInfo) + " " + getString(R.string.statsDontUseInfo));
            dialog.show(getSupportFragmentManager(), "COLLECT_DATA_INFO");
            collectDataDialogVisible = true;
        }
    }

    protected void showNewAppDialog()
    {
        // Requires both conditions: the dialog has not been shown in this activity instance, and
        // it has not been turned off in preferences.
        if(!newAppDialogShown && !prefs.getBoolean("DONT_SHOW_NEW_APP_DIALOG", false))
        {
            NewAppDialog newDialog = NewAppDialog.newInstance();
            newDialog.setTitle(getString(R.string.newAppTitle));
            newDialog.setMessage(getString(R.string.newAppInfo1));
            newDialog.setCancelable(false);
            newDialog.show(getSupportFragmentManager(), "NEW_APP_INFO");
            newAppDialogShown = true;
        }
    }

    @Override
    public void onNewAppDialogDismissed()
    {
        newAppDialogShown = false;
    }

    /**
     * For a new installation it disables 'don't show me again' for the new app dialog.
     */
    protected void checkStartupDialogs()
    {
        // Until the stats dialog is accepted, the new-app dialog stays allowed. Once it is
        // accepted, a missing flag is stored as true, which hides the new-app dialog, while a flag
        // that already exists is kept. Example: accepted with the key absent gives true, so
        // nothing is shown.
        if(!prefs.getBoolean("GOT_IT_ON_DIALOG", false))
        {
            setDontShowNewAppDialog(false);
        }else
        {
            if(!prefs.contains("DONT_SHOW_NEW_APP_DIALOG"))
            {
                setDontShowNewAppDialog(true);
            }
        }
        // Runs after the preference is settled; apply updates the in-memory value at once, so
        // showNewAppDialog reads the new value.
        showNewAppDialog();
    }

    protected void showRemindersDialog(String title, String message)
    {
        if(!remindersDialogVisible)
        {
            // Skipped from then on once onRemindersConfirmed stores the don't-show flag.
            if (!prefs.getBoolean("pl.com.dalsalix.cbtbasicemotionsdiary.REMINDERS_DONT_SHOW_INFO", false))
            {
                // Set before showing, so a recreated activity restores true and does not add a
                // second copy.
                remindersDialogVisible = true;
                RemindersInfoDialog dialog = RemindersInfoDialog.newInstance();
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "REMINDERS_INFO");
            }
        }
    }

    @Override
    public void setDontShowNewAppDialog(boolean value)
    {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("DONT_SHOW_NEW_APP_DIALOG", value);
        prefsEditor.apply();
    }

    @Override
    public void onStatsInfoDeclined()
    {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("GOT_IT_ON_DIALOG", false);
        prefsEditor.apply();
        collectDataDialogVisible = false;
        // Declining closes the activity. GOT_IT_ON_DIALOG stays false, so the dialog asks again on
        // the next start.
        finish();
    }

    @Override
    public void setWhatsNewSeen(boolean seen)
    {
        prefsEditor = prefs.edit();
        PackageInfo info = null;
        try
        {
             // Package info supplies the version name and code that make the key specific to each
             // release.
             info = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        if(info != null)
        {
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            
            // Example: version name 2.1 with code 21 gives WHATS_NEW_SCREEN2.1_21, so each release
            // has its own seen flag. If the lookup failed, info is null and nothing is written.
            String key = whatsNewScreenKey + versionName + "_" + String.valueOf(versionCode);
            
            prefsEditor.putBoolean(key, seen);
            prefsEditor.apply();
        }        
    }

    @Override
    public void onNewAppDialogAccepted()
    {
        newAppDialogShown = false;
        // Clears the flag and sends the user to the store listing through openMarketPage.
        openMarketPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Notification channels exist only from API 26, so the channel setup is skipped on older
        // versions.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            new NotificationChannelContext(this);
        }

        setContentView(R.layout.main);

        // On recreation the saved flags are loaded first, so the show calls below skip dialogs
        // that the fragment manager brings back.
        if(savedInstanceState != null)
        {
            restoreDialogState(savedInstanceState);
        }else
        {
            boolean wasInUse = prefs.getBoolean("pl.com.dalsalix.cbtbasicemotionsdiary.WAS_IN_USE_BEFORE", false);
        }
        // Called in this order on every creation; each show method decides from its flag and its
        // preference whether to appear.
        showRemindersDialog(getString(R.string.reminder_title), getString(R.string.reminder_message));
        showStatsInfoDialog();
        checkStartupDialogs();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Inflates the layout again each time the activity comes back from the stopped state.
        setContentView(R.layout.main);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WHATS_NEW_DIALOG_VISIBLE", whatsNewDialogVisible);
        outState.putBoolean("SHOW_REMINDERS_DIALOG_VISIBLE", remindersDialogVisible);
        outState.putBoolean("COLLECT_DATA_DIALOG_VISIBLE", collectDataDialogVisible);
        outState.putBoolean("DONT_SHOW_NEW_APP_DIALOG", newAppDialogShown);
    }

    @Override
    public void onRemindersConfirmed(boolean reschedule, boolean dontShowAgain)
    {
        // A local editor; the field prefsEditor is not used here.
        SharedPreferences.Editor editor = prefs.edit();
        // Nothing is persisted unless dontShowAgain is set, so without it the dialog returns on
        // the next creation.
        if(dontShowAgain)
        {
            if(reschedule)
            {
                AlarmScheduler helper = createReminderHelper();
                ArrayList<Reminder> reminders = helper.loadReminders(prefs);
                // Saved reminders are loaded before every existing alarm is cancelled, and then
                // the loaded list is scheduled again with this key passed to the scheduler.
                helper.cancelAllReminders();
                helper.scheduleReminders(reminders, "pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS");
            }
            editor.putBoolean("pl.com.dalsalix.cbtbasicemotionsdiary.REMINDERS_DONT_SHOW_INFO", true);
            editor.apply();
        }
    }

    @Override
    protected void disableDrawerToggle()
    {
        // Keeps the drawer indicator enabled on this screen.
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    /*Start the activity belonging to the pressed menu button*/
    public void sendMessage(View view) {

        Intent intent = null;

        // Each button id maps to a screen class from screens. Ids not listed here throw, so a new
        // button needs its own case.
        switch ( view.getId() ) {
            case R.id.main_button1:
                intent = new Intent(this, screens.getEventInput());
                break;
            case R.id.main_button2:
                // The report opens only when at least one day of data is recorded.
                int count = database.countDays(null, null);
                if (count <= 0)
                {
                    Toast.makeText(getBaseContext(), getString(R.string.main_empty_database), Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    intent = new Intent(this, screens.getReport());
                }
                break;
            case R.id.main_button4:
                intent = new Intent(this, screens.getThoughtInput());
                break;
            case R.id.main_button3:
                // Sums the per-emotion max values from both sample tables, and the chart opens
                // only when the total is non-zero. Example: emotions {a:0, b:0} with a null events
                // map give 0, so a toast is shown instead.
                HashMap<String, Float> eStats = database.getAggregatedEmotions("max", null, null, "EmotionSamples");
                float emotionsMaxSum = 0.0f;
                if(eStats != null) {
                    for (float value : eStats.values()) {
                        emotionsMaxSum += value;
                    }
                }

                HashMap<String, Float> evStats = database.getAggregatedEmotions("max", null, null, "EventsSamples");
                float eventsMaxSum = 0.0f;
                if(evStats != null)
                {
                    for (float value : evStats.values()) {
                        eventsMaxSum += value;
                    }
                }

                if(emotionsMaxSum + eventsMaxSum == 0.0f)
                {
                    Toast.makeText(getBaseContext(), getString(R.string.main_empty_database), Toast.LENGTH_LONG).show();
                    return;
                }else
                {
                    intent = new Intent(this, screens.getChartPeriodChooser());
                }
                break;
            case R.id.main_button5:
                intent = new Intent(this, screens.getEmotionsInput());
                break;
            case R.id.main_button6:
                // The list opens only when the events table has at least one row.
                int countE = database.countRows(null, null, database.getEventsTableName());
                if (countE <= 0)
                {
                    Toast.makeText(getBaseContext(), getString(R.string.main_empty_database), Toast.LENGTH_LONG).show();
                    return;
                }else{
                    intent = new Intent(this, screens.getListEventsThoughts());
                }
                break;
            default:
                throw new RuntimeException("Unknow button ID");
        }

        // Fade animations replace the default transition for every screen launched here.
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onStatsInfoAccepted()
    {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("GOT_IT_ON_DIALOG", true);
        // Accepting also sets WAS_IN_USE_BEFORE, the preference onCreate reads on a fresh start.
        prefsEditor.putBoolean("pl.com.dalsalix.cbtbasicemotionsdiary.WAS_IN_USE_BEFORE", true);
        prefsEditor.apply();
        collectDataDialogVisible = false;
    }
}
