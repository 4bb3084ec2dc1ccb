/*
 * Fans one broadcast out to several receivers listed in this receiver's own manifest metadata. On
 * every onReceive it reads the comma-separated class names under RECEIVERS_KEY and builds a fresh
 * instance of each through its no-argument constructor. It then calls them in listed order with
 * the same context and intent. A class that cannot be loaded or constructed is skipped, and a
 * RuntimeException from one receiver does not stop the others.
 */
package net.nortavan.logpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ReceiverHub represents a receiver for BroadcastReceiver to use BroadcastReceiver easily
 */
public class ReceiverHub extends BroadcastReceiver {
    /**
     * Key that contains the comma-separated class names of BroadcastReceiver implementations as String
     */
    public static final String RECEIVERS_KEY = "net.nortavan.logpush.ReceiverHub.RECEIVERS";

    private static final String TAG = ReceiverHub.class.getSimpleName();

    /**
     * Entries are trimmed and blank ones dropped, so "a.B, ,c.D," yields two receivers. A null
     * string yields an empty list.
     */
    private static List<BroadcastReceiver> getBroadcastReceivers(String receiversMetaData) {
        List<BroadcastReceiver> list = new ArrayList<>();
        if (receiversMetaData != null) {
            String[] classNames = receiversMetaData.split(",");
            for (String className : classNames) {
                BroadcastReceiver receiver = instantiateReceiver(className);
                if (receiver != null) {
                    list.add(receiver);
                }
            }
        }
        return list;
    }

    private static BroadcastReceiver instantiateReceiver(String className) {
        className = className.trim();
        if (className.length() > 0) {
            try {
                // Any failure is logged and yields null, whether the class is unknown, has no
                // accessible no-argument constructor or is not a BroadcastReceiver.
                return (BroadcastReceiver) Class.forName(className).newInstance();
            } catch (Exception e) {
                Logger.user.e(TAG, e);
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // getClass() gives the runtime class, so a subclass registered in the manifest reads its
        // own metadata entry.
        ComponentName componentName = new ComponentName(context, getClass());
        try {
            ActivityInfo activityInfo =
                    packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            String receiversMetaData = null;
            if (activityInfo.metaData != null) {
                receiversMetaData = activityInfo.metaData.getString(RECEIVERS_KEY);
            }
            List<BroadcastReceiver> receivers = getBroadcastReceivers(receiversMetaData);
            for (BroadcastReceiver r : receivers) {
                try {
                    r.onReceive(context, intent);
                } catch (RuntimeException e) {
                    Logger.user.e(TAG, e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.user.e(TAG, e);
        }
    }
}
