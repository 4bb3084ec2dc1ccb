/*
 * Builds and shows the app's push notification from a message, taking the icon, accent color and
 * title from the host app's manifest metadata. buildNotification loads ApplicationInfo with
 * metadata once and hands it to getIcon, getTitle and getAccentColor, and each of these falls back
 * to a default when the info or its metadata is absent. A tap opens the package's launch activity
 * with the incoming intent's extras copied in. notify posts the finished notification.
 */
package net.nortavan.logpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

class NotificationUtil {
    /**
     * Every notification is posted under this one ID, so a later notify call replaces the earlier
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 0;

    public static final String ICON_KEY = "net.nortavan.logpush.icon";
    /**
     * Icon names given as strings are looked up in this order, so mipmap is tried before drawable.
     */
    public static final String[] ICON_DEF_TYPES = new String[] {"mipmap", "drawable"};
    public static final int DEFAULT_ICON = android.R.drawable.sym_def_app_icon;

    public static final String ALPHA_ONLY_ICON_KEY = "net.nortavan.logpush.icon.alphaOnly";
    public static final String DEFAULT_ALPHA_ONLY_RESOURCE = "lp_ic_alpha_only";

    public static final String ACCENT_COLOR_KEY = "net.nortavan.logpush.accent.color";

    /**
     * Resources.getIdentifier returns 0 when a name is not found, so 0 means "no resource"
     * throughout this class.
     */
    public static final int NO_RESOURCE = 0;
    private static final String TAG = NotificationUtil.class.getSimpleName();

    /**
     * Throws NullPointerException for a null context, intent or message, while picture may be
     * null. A missing ApplicationInfo is tolerated: the icon falls back to the platform default,
     * the title becomes empty and no accent color is set.
     */
    static Notification buildNotification(Context context, Intent intent, LPMessage msg, Bitmap picture) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (intent == null) {
            throw new NullPointerException("intent");
        }
        if (msg == null) {
            throw new NullPointerException("message");
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled in. Without it the icon
            // and color keys would never be found.
            appInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
            Logger.lib.d(TAG, "Can't get ApplicationInfo", e);
        }
        int iconResource = getIcon(appInfo, context);
        CharSequence title = getTitle(packageManager, appInfo);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(iconResource)
                .setContentTitle(title)
                .setContentText(msg.getMessage())
                .setTicker(msg.getMessage())
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        Integer accentColor = getAccentColor(appInfo);
        if (accentColor != null) {
            builder.setColor(accentColor);
        }
        // When there is no launch activity, the null PendingIntent leaves the notification without
        // a tap action instead of failing the build.
        PendingIntent pendingIntent = createPendingIntent(context, intent);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        // Without a picture the expanded view shows the full message text. With a picture it shows
        // the image, uses the message as the summary and reuses the same bitmap as the large icon.
        if (picture == null) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(msg.getMessage())
                    .setBigContentTitle(title));
        } else {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(picture)
                    .setSummaryText(msg.getMessage()))
                    .setLargeIcon(picture);
        }
        return builder.build();
    }

    private static PendingIntent createPendingIntent(Context context, Intent intent) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        // Targets the app's launch activity, not the component the incoming intent names. Only the
        // incoming intent's extras are carried over.
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            Logger.user.e(TAG, "getLaunchIntentForPackage(" + context.getPackageName() +
                    ") returns null. Please set a main activity for android.intent.category.INFO " +
                    "or android.intent.category.LAUNCHER in AndroidManifest.xml.");
            return null;
        }
        // putExtras copies every extra of the incoming intent into the launch intent and
        // overwrites keys that both share.
        launchIntent.putExtras(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for the app, and
        // each build replaces its extras with the newest ones.
        return PendingIntent.getActivity(
                context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static int findIdentifier(Resources resources, String resourceName,
                                      String[] defTypes, String packageName) {
        if (resources == null) {
            throw new NullPointerException("resources");
        }
        if (resourceName == null) {
            throw new NullPointerException("name");
        }
        if (defTypes == null) {
            throw new NullPointerException("defTypes");
        }
        if (packageName == null) {
            throw new NullPointerException("defPackage");
        }
        // Returns the ID for the first type that resolves. If the name exists as both mipmap and
        // drawable, the mipmap ID is returned.
        for (String defType : defTypes) {
            int resId = resources.getIdentifier(resourceName, defType, packageName);
            if (resId != NO_RESOURCE) {
                return resId;
            }
        }
        return NO_RESOURCE;
    }

    private static Integer getAccentColor(ApplicationInfo appInfo) {
        if ((appInfo == null) || (appInfo.metaData == null)) {
            return null;
        }
        // An Integer value is used directly as the color. A String goes through Color.parseColor,
        // so an unparseable string or any other value type yields null and the builder keeps its
        // default color.
        if (appInfo.metaData.containsKey(ACCENT_COLOR_KEY)) {
            Object value = appInfo.metaData.get(ACCENT_COLOR_KEY);
            if (value instanceof Integer) {
                return (Integer) value;
            } else if (value instanceof String) {
                try {
                    return Color.parseColor((String) value);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static int getIcon(ApplicationInfo appInfo, Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // Precedence from lowest to highest is the platform default, the app's own icon, then the
        // icon metadata key. When the alpha condition below holds, an alpha-only icon from its
        // metadata key, or else a resource named lp_ic_alpha_only, overrides all of them.
        int icon = DEFAULT_ICON;
        if (appInfo != null) {
            Resources resources = context.getResources();
            int hubbleIcon = getResourceIdFromMetaData(appInfo.metaData, appInfo.packageName, resources, ICON_DEF_TYPES, ICON_KEY);
            if (hubbleIcon != NO_RESOURCE) {
                icon = hubbleIcon;
            } else if (appInfo.icon != NO_RESOURCE) {
                icon = appInfo.icon;
            }
            // Both the device and the app's targetSdkVersion must be at least Lollipop. A Lollipop
            // device running an app that targets an older level keeps the full-color icon.
            boolean isSdkSupportedAlpha = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            boolean isTargetSdkSupportedAlpha = (appInfo.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP);
            if (isSdkSupportedAlpha && isTargetSdkSupportedAlpha) {
                int alphaOnlyIcon = getResourceIdFromMetaData(appInfo.metaData, appInfo.packageName, resources, ICON_DEF_TYPES, ALPHA_ONLY_ICON_KEY);
                if (alphaOnlyIcon != NO_RESOURCE) {
                    icon = alphaOnlyIcon;
                } else {
                    int defaultAlphaOnlyIcon = findIdentifier(resources, DEFAULT_ALPHA_ONLY_RESOURCE, ICON_DEF_TYPES, appInfo.packageName);
                    if (defaultAlphaOnlyIcon != NO_RESOURCE) {
                        icon = defaultAlphaOnlyIcon;
                    }
                }
            }
        }
        return icon;
    }

    /**
     * A null bundle returns NO_RESOURCE before the other arguments are checked, so null arguments
     * throw only when metadata exists.
     */
    private static int getResourceIdFromMetaData(Bundle metaData, String packageName, Resources resources, String[] defTypes, String key) {
        if (metaData == null) {
            return NO_RESOURCE;
        }
        if (packageName == null) {
            throw new NullPointerException("packageName");
        }
        if (resources == null) {
            throw new NullPointerException("resources");
        }
        if (defTypes == null) {
            throw new NullPointerException("defTypes");
        }
        if (key == null) {
            throw new NullPointerException("metaDataKey");
        }

        Object resourceValue = metaData.get(key);

        int resourceId = NO_RESOURCE;
        // An Integer is taken as a resource ID without checking that it exists. A String is
        // resolved by name through findIdentifier. A missing key or any other type leaves
        // NO_RESOURCE.
        if (resourceValue instanceof Integer) {
            // resourceValue as int
            resourceId = (int) resourceValue;
        } else if (resourceValue instanceof String) {
            // resourceValue as string resource parameter
            resourceId = findIdentifier(resources, (String) resourceValue, defTypes, packageName);
        }
        return resourceId;
    }

    private static CharSequence getTitle(PackageManager packageManager, ApplicationInfo appInfo) {
        if (packageManager == null) {
            throw new NullPointerException("manager");
        }
        CharSequence title;
        if (appInfo != null) {
            CharSequence label = packageManager.getApplicationLabel(appInfo);
            title = (label != null) ? label : "";
        } else {
            title = "";
        }
        return title;
    }

    static void notify(Context context, Notification notification) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager, or a RuntimeException thrown by notify, is only logged,
        // so the caller never sees the failure.
        if (manager != null) {
            try {
                manager.notify(NOTIFICATION_ID, notification);
            } catch (RuntimeException e) {
                Logger.user.e(TAG, e);
            }
        } else {
            Logger.user.w(TAG, "Failed to get NotificationManager");
        }
    }
}
