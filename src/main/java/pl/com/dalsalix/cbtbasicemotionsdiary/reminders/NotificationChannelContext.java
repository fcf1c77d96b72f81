/*
 * Wraps a context to provide the notification manager and make sure the "default" channel exists
 * before notifications are posted on it. The channel is held in a static field, so it is built and
 * registered once per process, while each instance looks up its manager lazily.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public class NotificationChannelContext extends ContextWrapper
{
    private NotificationManager manager;
    private static NotificationChannel channel = null;

    public NotificationChannelContext(Context base) {
        super(base);
        if (channel == null) {
            channel = new NotificationChannel(
                    "default",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getManager().createNotificationChannel(channel);
        }
    }

    protected NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
