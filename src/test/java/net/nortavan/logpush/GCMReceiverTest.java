/*
 * Tests the push receiver under Robolectric: which intents make it post a notification, what the
 * plain and picture notifications hold, and how it forwards to receivers listed in its meta-data.
 * setUp resets the stub server and the forwarded list. It also gives the receiver's manifest entry
 * a list with an unknown class name first and Forwarded second. The test ends by removing the
 * application's meta-data and checking that a notification still appears.
 */
package net.nortavan.logpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {
    /** A receiver that the app names in GCMReceiver's meta-data. */
    public static class Forwarded extends BroadcastReceiver {
        /**
         * Static so the test can read intents given to any instance that gets created; setUp
         * empties it before each test.
         */
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        StubServer.start().reset();
        Forwarded.received.clear();
        PackageManager pm = app.getPackageManager();
        // Meta-data is filled in on the receiver's package-manager entry: the list is
        // comma-separated with a space, and its first name matches no class.
        ActivityInfo info = pm.getReceiverInfo(new ComponentName(app, GCMReceiver.class), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString(ReceiverHub.RECEIVERS_KEY, "no.such.Receiver, " + Forwarded.class.getName());
        shadowOf(pm).addOrUpdateReceiver(info);
    }

    private Intent message(String logpush) {
        // This is the GCM receive action; the push payload goes under the "logpush" extra.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("logpush", logpush);
    }

    @Test
    public void messagePostsNotificationAndIsForwarded() throws Exception {
        // Neither a different action nor a payload without "message" posts anything, so the count
        // stays at zero.
        new GCMReceiver().onReceive(app, new Intent("other").putExtra("logpush", "{\"push_token\":\"p\",\"message\":\"x\"}"));
        new GCMReceiver().onReceive(app, message("{\"push_token\":\"p\"}"));
        assertEquals(0, shadowOf(notifications).size());

        // A payload with only a message gives a text notification with no picture and the colour
        // 0xFFFF5722.
        new GCMReceiver().onReceive(app, message("{\"push_token\":\"p\",\"message\":\"Hello\"}"));
        Notification plain = shadowOf(notifications).getNotification(NotificationUtil.NOTIFICATION_ID);
        assertEquals("Hello", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(0xFFFF5722, plain.color);

        // The picture is fetched in the background, so the test polls with no clock advance until
        // the notification under the same id carries a picture.
        new GCMReceiver().onReceive(app, message("{\"push_token\":\"p\",\"message\":\"Look\","
                + "\"big_picture_url\":\"https://game-studio.example/push/picture.png\"}"));
        LogPushTest.waitFor(() -> shadowOf(notifications).getNotification(NotificationUtil.NOTIFICATION_ID)
                .extras.get(Notification.EXTRA_PICTURE) != null, 0);
        Notification picture = shadowOf(notifications).getNotification(NotificationUtil.NOTIFICATION_ID);
        // With a picture, the message moves to the summary text and a large icon is set.
        assertEquals("Look", picture.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(picture.getLargeIcon());

        // All four intents were forwarded, including the "other" action and the one with no
        // message; index 3 is the picture push.
        assertEquals(4, Forwarded.received.size());
        assertTrue(Forwarded.received.get(3).getStringExtra("logpush").contains("Look"));

        // an app with no meta-data at all still gets its notification
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Only the application's meta-data is emptied; the receiver's own entry set in setUp is
        // left as it was.
        info.applicationInfo.metaData = null;
        shadowOf(app.getPackageManager()).installPackage(info);
        new GCMReceiver().onReceive(app, message("{\"push_token\":\"p\",\"message\":\"Bare\"}"));
        Notification bare = shadowOf(notifications).getNotification(NotificationUtil.NOTIFICATION_ID);
        assertEquals("Bare", bare.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
