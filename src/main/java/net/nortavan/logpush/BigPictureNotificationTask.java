/*
 * Fetches a picture over HTTP GET off the main thread, decodes it into a Bitmap, and then builds
 * and posts the notification for the message with that Bitmap. Any failure in fetching or decoding
 * yields a null Bitmap, so the notification is still posted, just as GCMHandler posts one with a
 * null Bitmap when there is no picture URL.
 */
package net.nortavan.logpush;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class BigPictureNotificationTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = BigPictureNotificationTask.class.getSimpleName();
    private final Context context;
    private final Intent intent;
    private final LPMessage message;

    public BigPictureNotificationTask(Context context, Intent intent, LPMessage message) {
        this.context = context;
        this.intent = intent;
        this.message = message;
    }

    /**
     * Downloads the big picture image.
     *
     * @param params URL of the big-picture.
     * @return Bitmap as BigPictureStyle. If something wrong then null.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        URL bpUrl;
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        Bitmap bigPicture = null;

        try {
            // Only the first argument is read; GCMHandler passes exactly one URL.
            bpUrl = new URL(params[0]);
            urlConnection = (HttpURLConnection) bpUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            input = urlConnection.getInputStream();

            // decodeStream returns null for data it cannot decode, which reaches onPostExecute the
            // same way as a failed download.
            bigPicture = BitmapFactory.decodeStream(input);
        } catch (MalformedURLException e) {
            Logger.user.e(TAG, params[0] + " is malformed.");
        } catch (Exception e) {
            Logger.user.w(TAG, "Failed to get BigPictureStyle image.", e);
        } finally {
            // Runs on success and failure alike, so the connection and stream are released before
            // the result is returned.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Logger.user.e(TAG, e);
                }
            }
        }
        return bigPicture;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread with the possibly null Bitmap.
        Notification notification = NotificationUtil.buildNotification(context, intent, message, result);
        NotificationUtil.notify(context, notification);
    }
}
