/*
 * Posts the notification for a parsed message. A message with a picture URL goes to
 * BigPictureNotificationTask, which posts after its download; one without a URL is built and
 * posted at once with a null Bitmap.
 */
package net.nortavan.logpush;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

final class GCMHandler {

    void showNotification(Context context, Intent intent, LPMessage message) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (intent == null) {
            throw new NullPointerException("intent");
        }
        if (message == null) {
            throw new NullPointerException("message");
        }

        String bigPictureImageUrl = message.getBigPictureUrl();
        // Any non-null URL takes the download path, so this call returns before the notification
        // is posted.
        if (bigPictureImageUrl != null) {
            AsyncTask<String, Void, Bitmap> task = new BigPictureNotificationTask(context, intent, message);
            task.execute(bigPictureImageUrl);
        } else {
            Notification notification = NotificationUtil.buildNotification(context, intent, message, null);
            NotificationUtil.notify(context, notification);
        }
    }
}
