/*
 * Background work that turns a forwarded reminder into a notification. onHandleWork reads the
 * target activity key from the intent, and showNotification builds a notification whose tap opens
 * the activity mapped to that key in the registry. Below Android O it uses the compatibility
 * builder. From O on it posts on the "default" channel, which NotificationChannelContext creates.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import app.common.ActivityRegistry;
import app.settings.AppSettings;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class ReminderService extends JobIntentService {
    protected ActivityRegistry  config;
    protected AppSettings       settings;

    public static void enqueue(Context context, Intent work) {
        // Every enqueue uses the same job id, as JobIntentService requires for work on one service
        // class.
        enqueueWork(
                context.getApplicationContext(),
                ReminderService.class,
                1,
                work
        );
    }

    protected AppSettings createSettings() {
        return AppSettings.getInstance();
    }

    protected ActivityRegistry createConfig() {
        return ActivityRegistry.getInstance();
    }

    public ReminderService() {
        // create our instances
        settings = createSettings();
        config = createConfig();
    }

    void showNotification(String activityName, String dateTime) {
        settings.loadPreferences(this);
        Notification newMessageNotification;
        final NotificationManager mgr;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.topmenu_item2))
                    .setAutoCancel(true);

            // The key from the intent selects the activity class through the registry's map.
            Intent notifyIntent = new Intent(this, config.getClassesByKey().get(activityName));

            // Request code 0 with no flags means an equal intent gets back the same PendingIntent,
            // so repeated reminders for one target share it.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notifyIntent,
                    0
            );

            builder.setContentIntent(notifyPendingIntent);

            mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (mgr == null)
                return;

            newMessageNotification = builder.build();
        } else {
            // Building this context registers the channel before the builder refers to "default".
            NotificationChannelContext context = new NotificationChannelContext(this);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                    "default")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.topmenu_item2))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true);

            Intent notifyIntent = new Intent(this, config.getClassesByKey().get(activityName));

            PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notifyIntent,
                    0
            );

            builder.setContentIntent(notifyPendingIntent);

            mgr = context.getManager();

            newMessageNotification = builder.build();
        }

        // The fixed id 1 replaces a reminder notification that is still shown instead of adding a
        // second one.
        mgr.notify(1, newMessageNotification);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String activityClass = intent.getStringExtra(settings.reminderReceiverClass);
        // Falls back to the INPUT_EMOTIONS_HOLDER_CLASS key when the intent carries no target.
        if (activityClass == null)
            activityClass = "pl.com.dalsalix.cbtbasicemotionsdiary.INPUT_EMOTIONS_HOLDER_CLASS";
        showNotification(activityClass, intent.getStringExtra("REMINDER_SENT_TIME"));
    }
}
