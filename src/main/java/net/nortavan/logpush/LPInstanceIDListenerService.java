/*
 * When the token refreshes, logs the stored token and clears it, so GetTokenTask finds none for
 * its settings and requests a new one.
 */
package net.nortavan.logpush;

import com.google.android.gms.iid.b_2;

@SuppressWarnings("WeakerAccess")
public class LPInstanceIDListenerService extends b_2 {
    private static final String TAG = LPInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        TokenStore tokenStore = new TokenStore(this);
        String oldToken = tokenStore.loadToken();
        Logger.lib.i(TAG, "Token will be cleared. Current token: " + oldToken);
        tokenStore.clearToken();
    }
}
