/*
 * Base broadcast receiver that, on each broadcast, loads the default shared preferences, the
 * shared AlarmScheduler and the stored reminder list into fields for subclasses.
 */
package app.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import app.common.ActivityRegistry;
import app.settings.AppSettings;

import java.util.ArrayList;

import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.Reminder;

/**
 * Reminders receiver base
 */
@SuppressWarnings("WeakerAccess")
public abstract class ReminderReceiverBase extends BroadcastReceiver {

    protected AppSettings getAppSettings() {
        return AppSettings.getInstance();
    }

    protected ActivityRegistry getActivityRegistry() {
        return ActivityRegistry.getInstance();
    }

    /**
     * onReceive obtains the scheduler through this method, so an override changes which scheduler
     * loads the reminders.
     */
    protected AlarmScheduler getScheduler(@NonNull Context context) {
        return AlarmScheduler.getInstance(context);
    }

    protected SharedPreferences prefs;

    protected ArrayList<Reminder> reminders;

    protected AlarmScheduler scheduler;

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        reminders = (scheduler = getScheduler(context)).loadReminders(prefs);
    }
}
