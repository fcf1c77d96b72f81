package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import android.content.Context;
import android.content.Intent;

import app.reminder.ReminderReceiverBase;

/**
 * Sets the reminder alarm again once the device has booted.
 * AlarmScheduler enables this receiver only while reminders are scheduled.
 */
public class ReminderBootReceiver extends ReminderReceiverBase {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        scheduler.scheduleReminders(reminders, "pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS");
    }
}
