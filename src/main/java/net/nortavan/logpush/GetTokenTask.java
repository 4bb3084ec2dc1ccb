/*
 * Retryable task that yields a push token. attempt returns the stored token when TokenStore holds
 * one for these settings. Otherwise it asks a_2 for a token with the sender ID, queues a
 * SendTokenTask on the handler, and returns the token. An IOException is rethrown as
 * RetryableException, and the finish and give-up hooks forward to optional callbacks.
 */
package net.nortavan.logpush;

import android.content.Context;

import com.google.android.gms.iid.a_2;

import java.io.IOException;

final class GetTokenTask extends RetryableTask<String> {
    private static final String TAG = GetTokenTask.class.getSimpleName();
    private final Function1<String, Void> onFinishedFunc;
    private final Function1<Throwable, Void> onGiveUpFunc;
    private final Settings settings;

    GetTokenTask(Settings settings) {
        this(settings, null, null);
        if (settings == null) {
            throw new NullPointerException("settings");
        }
    }

    GetTokenTask(Settings settings, Function1<String, Void> onFinishedFunc, Function1<Throwable, Void> onGiveUpFunc) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        this.settings = settings;
        this.onFinishedFunc = onFinishedFunc;
        this.onGiveUpFunc = onGiveUpFunc;
    }

    @Override
    public String attempt(RichHandler handler) throws RetryableException {
        try {
            Context context = settings.getContext();
            String gcmSenderId = settings.getSenderId();
            TokenStore tokenStore = new TokenStore(context);
            // The check takes the settings, so a token stored under other settings leads to a
            // fresh request.
            if (tokenStore.existsToken(settings)) {
                Logger.lib.v(TAG, "Token for " + settings + " is found. Skipped to try to ask GCM.");
                return tokenStore.loadToken();
            } else {
                String token = getGCMToken(context, gcmSenderId);
                // The new token is not saved here; it goes to SendTokenTask together with the
                // TokenStore.
                handler.postRetryableTask(new SendTokenTask(tokenStore, settings, token));
                return token;
            }
        } catch (IOException e) {
            Logger.lib.i(TAG, "Failed to getToken()", e);
            // Only IOException becomes a RetryableException; other exceptions propagate as they
            // are.
            throw new RetryableException(e);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    void onFinished(String result) {
        // Both callbacks are null when the one-argument constructor is used, which makes these
        // hooks do nothing.
        if (this.onFinishedFunc != null) {
            onFinishedFunc.apply(result);
        }
    }

    @Override
    void onGiveUp(Throwable t) {
        if (this.onGiveUpFunc != null) {
            onGiveUpFunc.apply(t);
        }
    }

    private static String getGCMToken(Context context, String gcmSenderId) throws IOException {
        Logger.lib.v(TAG, "Start getToken()");
        a_2 instanceID = a_2.a(context);
        String token = instanceID.a(gcmSenderId, "GCM");
        Logger.lib.d(TAG, "Got token from InstanceID: " + token);
        return token;
    }
}
