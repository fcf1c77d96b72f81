/*
 * Schedules and cancels the reminder alarm and turns the boot, time-change and upgrade receivers
 * on or off to match. loadReminders reads reminder times from shared preferences.
 * scheduleReminders picks the nearest future time among them and sets one alarm for it, carrying
 * the notification text and the planned send time as extras. One shared instance, built with the
 * application context, ActivityRegistry and AppSettings, serves every caller through getInstance.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import app.common.ActivityRegistry;
import app.common.DateUtils;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;

import pl.com.dalsalix.cbtbasicemotionsdiary.reminders.Reminder;

/**
 * Reminders alarm scheduler.
 */
@SuppressWarnings("WeakerAccess")
public class AlarmScheduler {

    private AlarmScheduler() { }

    @SuppressWarnings({"TypeMayBeWeakened"})
    public static AlarmScheduler getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new InstanceHolder(context);
        }
        return instance.instance;
    }

    private static InstanceHolder instance;

    private PackageManager getPackageManager(@NonNull Context context) {
        return context.getPackageManager();
    }

    protected ActivityRegistry registry;

    protected AppSettings appSettings;

    protected Context context;

    /**
     * Applies the same state to all three receivers; DONT_KILL_APP keeps the process alive while
     * the setting changes.
     */
    private void setReceiversEnabled(boolean on) {
        PackageManager pm = getPackageManager(context);
        int state = on ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(new ComponentName(context, registry.getReminderBootReceiver()),
                state, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, registry.getReminderTimeChangeReceiver()),
                state, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, registry.getReminderUpgradeReceiver()),
                state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancel all reminders which are still active
     *
     * @param reminders Reminders to cancel
     */
    public void cancelReminders(@NonNull ArrayList<Reminder> reminders) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            int count = reminders.size();
            for (int i = 0; i < count; i++) {
                // Index i targets the pending intent with request code i, while scheduleReminders
                // registers under request code 0. An empty list cancels nothing but still disables
                // the receivers.
                Intent notificationIntent = new Intent(context, registry.getReminderReceiver());
                am.cancel(PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            setReceiversEnabled(false);
        }
    }

    public void cancelAllReminders() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent notificationIntent = new Intent(context, registry.getReminderReceiver());
            // Request code 0 and the same receiver component match the pending intent that
            // scheduleReminders creates. Extras are not part of that match, so the alarm is found
            // whatever its text.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(sender);
            setReceiversEnabled(false);
        }
    }

    /**
     * Load reminders from preferences
     *
     * @return Reminders list
     */
    public ArrayList<Reminder> loadReminders(@NonNull SharedPreferences prefs) {
        ArrayList<Reminder> reminders = new ArrayList<>();
        // A missing count gives an empty list, and a missing hour or minute defaults that entry to
        // 12:00; the first entry uses keys reminder_hour0 and reminder_minute0.
        int count = prefs.getInt("number_of_reminders", 0);
        for (int index = 0; index < count; ++index) {
            int hour = prefs.getInt("reminder_hour" + String.valueOf(index), 12);
            int min = prefs.getInt("reminder_minute" + String.valueOf(index), 0);
            reminders.add(new Reminder(hour, min));
        }
        return reminders;
    }

    /**
     * Start outstanding reminders
     */
    public void scheduleReminders(@NonNull ArrayList<Reminder> reminders, String notificationText) {
        long nowMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);

        ArrayList<Long> triggerTimes = new ArrayList<>();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An empty list has no trigger, so no alarm is set.
        if (am != null && !reminders.isEmpty()) {
            //set time and collect possible reminder triggers
            for (int i = 0; i < reminders.size(); ++i) {
                // Only hour and minute are replaced, so each trigger keeps today's date and the
                // current seconds and milliseconds; at 14:30:20, an 18:00 reminder becomes today
                // 18:00:20 and tomorrow 18:00:20.
                calendar.set(Calendar.HOUR_OF_DAY, reminders.get(i).getHour());
                calendar.set(Calendar.MINUTE, reminders.get(i).getMinute());
                long triggerTime = calendar.getTimeInMillis();
                triggerTimes.add(triggerTime);                                       //add today's trigger time
                triggerTimes.add(triggerTime + AlarmManager.INTERVAL_DAY);    //add tomorrow's trigger time
            }

            //find the nearest future trigger
            long smallestDiff = 86401000L;     //one day plus one second
            // At 14:30 with reminders at 09:00 and 18:00, the diffs are -5.5 h, +18.5 h, +3.5 h
            // and +27.5 h; only positives below the start value count, so 3.5 h wins. Some
            // candidate always qualifies, because when today's time is not ahead, tomorrow's is at
            // most one day ahead.
            for (int i = 0; i < triggerTimes.size(); ++i) {
                long diff = triggerTimes.get(i) - nowMillis;
                if (diff > 0 && diff < smallestDiff) {
                    smallestDiff = diff;
                }
            }

            //create next notification
            long triggerTime = nowMillis + smallestDiff;
            Intent notificationIntent = new Intent(context, registry.getReminderReceiver());
            notificationIntent.putExtra(appSettings.reminderReceiverClass, notificationText);
            calendar.setTimeInMillis(triggerTime);
            notificationIntent.putExtra("REMINDER_SENT_TIME",
                    DateUtils.formatIsoDateTime(calendar.getTimeInMillis() / 1000L));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing pending intent and
            // replaces its extras. An alarm set with that same pending intent replaces the earlier
            // one, so this method keeps one reminder alarm pending.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //set send actions for android versions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //before KitKat set() is exact
                am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // The window opens five minutes before the trigger and lasts ten minutes, so
                // delivery lands within five minutes either side.
                long triggerMargin = 5 * 60 * 1000L;
                am.setWindow(AlarmManager.RTC_WAKEUP,
                        triggerTime - triggerMargin, 2 * triggerMargin, sender);
            } else {
                // This alarm also fires while the device is in Doze idle.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, sender);
            }
            if (!reminders.isEmpty()) {
                // The boot, time-change and upgrade receivers are enabled only after an alarm has
                // been set.
                setReceiversEnabled(true);
            }
        }
    }

    private static class InstanceHolder {
        private AlarmScheduler instance = new AlarmScheduler();

        InstanceHolder(@NonNull Context context) {
            instance.registry = ActivityRegistry.getInstance();
            instance.appSettings = AppSettings.getInstance();
            // Storing the application context keeps the long-lived singleton from referencing a
            // caller's activity.
            instance.context = context.getApplicationContext();
        }
    }
}
