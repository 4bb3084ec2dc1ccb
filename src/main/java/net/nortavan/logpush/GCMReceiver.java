/*
 * Receives push broadcasts. A registration intent carrying the unregistered extra clears the
 * stored token. Any other intent is classified through a_2, and the gcm type is parsed into an
 * LPMessage and shown through GCMHandler. Runtime errors are logged so that the parent receiver's
 * onReceive still runs for every intent.
 */
package net.nortavan.logpush;

import android.content.Context;
import android.content.Intent;

import c.a.a.a.e.a_2;

@SuppressWarnings("WeakerAccess")
public class GCMReceiver extends ReceiverHub {
    public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String TAG = GCMReceiver.class.getSimpleName();
    public static final String UNREGISTERED = "unregistered";

    private void handleRegistrationIntent(Context context, Intent intent) {
        // Only the extra's presence matters; its value is never read.
        if (intent.getStringExtra(UNREGISTERED) != null) {
            TokenStore tokenStore = new TokenStore(context);
            Logger.lib.i(TAG, "Received unregistered. Token will be cleared.");
            tokenStore.clearToken();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (REGISTRATION_ACTION.equals(intent.getAction())) {
            handleRegistrationIntent(context, intent);
        } else {
            try {
                a_2 messaging = a_2.a(context);
                String messageType = messaging.a(intent);
                // A null type means the intent did not come from GCM.
                if (messageType != null) {
                    switch (messageType) {
                        case "gcm":
                            Logger.lib.v(TAG, "intent:" + intent.getExtras());
                            LPMessage message = LPMessage.parse(intent);
                            // A parsed message may lack text, since parse only requires
                            // push_token; such messages show nothing.
                            if (message != null && message.getMessage() != null) {
                                GCMHandler handler = new GCMHandler();
                                handler.showNotification(context, intent, message);
                            }
                            break;

                        default:
                            Logger.lib.v(TAG, "Unhandled GCM messageType: " + messageType);
                            break;
                    }
                } else {
                    Logger.lib.v(TAG, "Non GCM message");
                }
            } catch (RuntimeException e) {
                // Swallowing the error here keeps the super call below from being skipped.
                Logger.user.e(TAG, e);
            }
        }
        super.onReceive(context, intent);
    }
}
