/*
 * Handles a fired reminder alarm. It forwards the target-activity extra and the send time to
 * ReminderService as queued work, then asks the scheduler to set the reminders again. The extra's
 * key is the class name configured in settings, and the service reads it back with the same key.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import android.content.Context;
import android.content.Intent;

import app.common.ActivityRegistry;
import app.reminder.ReminderReceiverBase;
import app.settings.SettingsBase;

public class ReminderReceiver extends ReminderReceiverBase {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        ActivityRegistry config = getActivityRegistry();
        SettingsBase settings = getAppSettings();

        Intent service = new Intent(context, config.getReminderService());
        String receiverClassName = settings.reminderReceiverClass;
        service.putExtra(receiverClassName, intent.getStringExtra(receiverClassName));
        service.putExtra("REMINDER_SENT_TIME",
                intent.getStringExtra("REMINDER_SENT_TIME"));
        ReminderService.enqueue(context.getApplicationContext(), service);

        // schedule the reminders again
        scheduler.scheduleReminders(reminders, "pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS");
    }
}
