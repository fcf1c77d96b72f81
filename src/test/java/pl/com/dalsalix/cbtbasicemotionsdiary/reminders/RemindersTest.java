/*
 * Robolectric tests for the reminder chain. The reminder screen stores times in the default shared
 * preferences and sets an alarm. Firing that alarm makes its receiver queue a job for
 * ReminderService, whose work posts a notification that opens EmotionsInput. A boot broadcast sets
 * the alarms again from the stored preferences. Alarms are inspected through ShadowAlarmManager,
 * and expected times come from the real clock, so comparisons allow up to a minute of difference.
 * The static AlarmScheduler instance is cleared after each test.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import app.reminder.AlarmScheduler;
import dialogs.TimePickerFragment;
import pl.com.dalsalix.cbtbasicemotionsdiary.FreshDatabase;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;
import pl.com.dalsalix.cbtbasicemotionsdiary.emotions.EmotionsInput;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    @Rule public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Passed as given to scheduleReminders; the notification test shows it leads to EmotionsInput.
     */
    private static final String EMOTIONS_INPUT = "pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS";

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow lets tests read and fire scheduled alarms without waiting for them.
        alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    /** The scheduler keeps the first context it was given, which is one test's application. */
    @After
    public void dropScheduler() {
        // The field is named by string, so a rename of it fails only when this runs.
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
    }

    /** The app reads the real clock, so a time set to the minute from now is met within a minute. */
    private static void assertAbout(long expected, long actual) {
        // For example, a Calendar at 10:45:42 against an alarm at 10:45:00 differs by 42000 ms,
        // inside the 60000 ms allowed.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 60000L);
    }

    private static Calendar inMinutes(int minutes) {
        // Seconds and milliseconds of the current time are kept, which is why assertAbout allows
        // slack.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void changedTimesAreStoredAndTheAlarmIsSet() {
        ReminderManager manager = Robolectric.buildActivity(ReminderManager.class).setup().get();
        ViewGroup rows = manager.findViewById(R.id.button_layout);
        assertEquals(8, rows.getChildCount());  // 9:00, 13:00, 18:00, 21:00, each with its remove button
        for (int removed = 0; removed < 4; removed++) {
            rows = manager.findViewById(R.id.button_layout);
            // Each removal redraws the rows, so the layout is fetched again and index 1 is again
            // the first remaining time's remove button.
            rows.getChildAt(1).performClick();  // the first time's remove button
        }
        assertEquals(0, ((ViewGroup) manager.findViewById(R.id.button_layout)).getChildCount());

        // Thirty minutes ahead keeps the alarm later today.
        Calendar time = inMinutes(30);
        manager.findViewById(R.id.reminders_add).performClick();
        idle();
        // The picker is a platform fragment, found through getFragmentManager under the tag
        // "newReminder".
        TimePickerFragment picker = (TimePickerFragment) manager.getFragmentManager().findFragmentByTag("newReminder");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving writes the preferences and schedules the alarm that the assertions check.
        manager.findViewById(R.id.reminders_save).performClick();

        assertEquals(1, prefs().getInt("number_of_reminders", 0));
        // Each time is stored under keys ending in its position, here 0.
        assertEquals(time.get(Calendar.HOUR_OF_DAY), prefs().getInt("reminder_hour0", -1));
        assertEquals(time.get(Calendar.MINUTE), prefs().getInt("reminder_minute0", -1));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertAbout(time.getTimeInMillis(), next.getTriggerAtMs());
        // The alarm's PendingIntent is aimed at ReminderReceiver.
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void removingEveryTimeLeavesNoAlarm() {
        ReminderManager manager = Robolectric.buildActivity(ReminderManager.class).setup().get();
        for (int removed = 0; removed < 4; removed++) {
            ((ViewGroup) manager.findViewById(R.id.button_layout)).getChildAt(1).performClick();
        }
        manager.findViewById(R.id.reminders_save).performClick();

        // The default -1 tells a written 0 apart from a missing key.
        assertEquals(0, prefs().getInt("number_of_reminders", -1));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void firedReminderPostsTheNotificationOpeningTheEmotionsInput() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        reminders.add(new Reminder(13, 0));
        AlarmScheduler.getInstance(app).scheduleReminders(reminders, EMOTIONS_INPUT);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        // Firing sends the alarm's broadcast; idling delivers it, and the receiver schedules job 1
        // for ReminderService.
        alarms.fireAlarm(alarm);
        idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
        assertEquals(ReminderService.class.getName(), jobs.getPendingJob(1).getService().getClassName());

        // The job scheduler keeps no work, so the service gets the alarm's extras the receiver passes on.
        ReminderService service = Robolectric.setupService(ReminderService.class);
        // onHandleWork is called directly with the alarm intent's extras.
        service.onHandleWork(new Intent().putExtras(shadowOf(alarm.operation).getSavedIntent()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        assertEquals(EmotionsInput.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootSetsTheRemindersAgain() {
        Calendar time = inMinutes(30);
        // commit writes synchronously, so the values are in place before the boot broadcast is
        // handled.
        prefs().edit().putInt("number_of_reminders", 1)
                .putInt("reminder_hour0", time.get(Calendar.HOUR_OF_DAY))
                .putInt("reminder_minute0", time.get(Calendar.MINUTE)).commit();

        // Idling next delivers the broadcast to the boot receiver, which schedules from the stored
        // times.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertAbout(time.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void reminderPastTodaysTimeFallsTomorrow() {
        // One minute ago, so today's occurrence has already passed.
        Calendar time = inMinutes(-1);
        ArrayList<Reminder> reminders = new ArrayList<>();
        reminders.add(new Reminder(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));

        AlarmScheduler.getInstance(app).scheduleReminders(reminders, EMOTIONS_INPUT);

        // The expected trigger is the same clock time tomorrow; at 10:00:20, for example, a 09:59
        // reminder should fire near 09:59 the next day.
        time.add(Calendar.DAY_OF_MONTH, 1);
        assertAbout(time.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
