/*
 * Stand-in for Google Cloud Messaging's client (GoogleCloudMessaging), of which the library only
 * asks the type of a received intent: "gcm" for a message, the type the intent names for other
 * GCM intents (e.g. "deleted_messages"), null for intents that GCM did not deliver.
 */
package c.a.a.a.e;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    public String a(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
