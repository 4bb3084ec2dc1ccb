/*
 * Keeps the device token in Preferences together with the settings and app state it was saved
 * under, so existsToken can tell whether the stored token still applies. saveTokenWithSettings
 * writes all six keys in one call, and SendTokenTask calls it after a successful registration
 * post. existsToken rejects the token when the app's last-modified time has changed, when 24 hours
 * have passed since saving, when the stored application id, environment or sender id differs from
 * the current settings, or when no token is stored.
 */
package net.nortavan.logpush;

import android.content.Context;

/**
 * Token のローカル保存とログ送信に必要な付帯情報の保存を行う
 */
final class TokenStore {
    private static final String TAG = TokenStore.class.getSimpleName();

    /**
     * 86,400,000 ms is exactly 24 hours.
     */
    public static final long TOKEN_INVALIDATION_MILLIS = 86400000L; // デバイストークンの無効とする期限(ms)

    private final Preferences pref;

    TokenStore(Context context) {
        pref = new Preferences(context);
    }

    /**
     * SharedPreferences に保存された Token を削除する
     */
    public void clearToken() {
        // Only the token key is removed and the other saved values stay. existsToken still returns
        // false afterwards because loadToken then gives null.
        pref.remove("token");
    }

    /**
     * 有効かつ保存されている Token が存在するかの判定
     */
    public boolean existsToken(Settings settings) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }

        // Example: a token saved at T is accepted up to T + 86,399,999 and rejected from T +
        // 86,400,000 on. With nothing saved, tokenSavedAt is −1, so the time check alone rejects,
        // and a stored id or environment that is null makes equals return false.
        if (ApplicationInfoUtil.getLastModified(settings.getContext().getApplicationInfo()) != this.loadAppLastModified()
                || System.currentTimeMillis() >= this.loadTokenSavedAt() + TOKEN_INVALIDATION_MILLIS
                || !settings.getApplicationId().equals(this.loadApplicationId())
                || !settings.getEnvironment().equals(this.loadEnvironment())
                || !settings.getSenderId().equals(this.loadSenderId())
                || loadToken() == null) {
            return false;
        }

        return true;
    }

    public long loadAppLastModified() {
        return pref.getLong("appLastModified", -1L);
    }

    public String loadApplicationId() {
        return pref.getString("applicationId");
    }

    public LPEnvironment loadEnvironment() {
        return pref.getEnum("environment", LPEnvironment.class);
    }

    public String loadSenderId() {
        return pref.getString("senderId");
    }

    public String loadToken() {
        return pref.getString("token");
    }

    public long loadTokenSavedAt() {
        return pref.getLong("tokenSavedAt", -1);
    }

    public void saveAppLastModified(long appLastModified) {
        pref.putLong("appLastModified", appLastModified);
    }

    public void saveApplicationId(String applicationId) {
        pref.putString("applicationId", applicationId);
    }

    public void saveEnvironment(LPEnvironment environment) {
        pref.putEnum("environment", environment);
    }

    public void saveSenderId(String senderId) {
        pref.putString("senderId", senderId);
        Logger.lib.i(TAG, "senderId saved: " + senderId);
    }

    public void saveToken(String token) {
        pref.putString("token", token);
        Logger.lib.i(TAG, "token saved");
    }

    public void saveTokenSavedAt(long tokenSavedAt) {
        pref.putLong("tokenSavedAt", tokenSavedAt);
    }

    /**
     * Both arguments are checked before any key is written. Each value then goes through its own
     * save call, with the token written last.
     */
    public void saveTokenWithSettings(String token, Settings settings) {
        if (token == null) {
            throw new NullPointerException("token");
        }

        if (settings == null) {
            throw new NullPointerException("settings");
        }

        saveAppLastModified(ApplicationInfoUtil.getLastModified(settings.getContext().getApplicationInfo()));
        saveTokenSavedAt(System.currentTimeMillis());
        saveApplicationId(settings.getApplicationId());
        saveEnvironment(settings.getEnvironment());
        saveSenderId(settings.getSenderId());
        saveToken(token);
    }
}
