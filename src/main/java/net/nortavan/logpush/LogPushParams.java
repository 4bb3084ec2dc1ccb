/*
 * Carries the values LogPushManager.initialize needs. Lombok generates the getters, equals,
 * hashCode, toString and a builder. The handwritten constructor throws NullPointerException when
 * the activity, application ID, secret key, sender ID or environment is null. The base URL, custom
 * field handler and both token listeners may be null.
 */
package net.nortavan.logpush;

import android.app.Activity;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * LogPushの初期化に必要なデータを格納するためのパラメータクラスです。
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
public final class LogPushParams {
    /**
     * Activityインスタンスです。
     */
    private final Activity activity;
    /**
     * アプリケーションIDです。
     */
    private final String applicationId;
    /**
     * クライアントシークレットです。
     */
    private final String secretKey;
    /**
     * 送信者IDです。
     */
    private final String senderId;
    /**
     * デバイストークンを取得する送信元の環境を設定します。
     */
    private final LPEnvironment environment;
    /**
     * 初期化時にデバイスタグを設定するかどうかです。
     */
    private final boolean setDeviceTag = true;
    /**
     * カスタムBaseURLを設定します。
     */
    private final String baseUrl;
    /**
     * カスタムフィールドを加工するためのハンドラです。
     */
    private final CustomFieldHandler customFieldHandler;
    /**
     * トークンの取得に成功した際に呼ばれる関数を設定します。
     */
    private final OnGetTokenListener onGetTokenListener;
    /**
     * トークンの取得に失敗した際に呼ばれる関数を設定します。
     */
    private final OnErrorTokenListener onErrorTokenListener;

    /**
     * There is no parameter for setDeviceTag, which is final and initialized in its declaration,
     * so it stays true for every instance and LogPushManager always sets device tags.
     */
    LogPushParams(Activity activity, String applicationId, String secretKey,
                  String senderId, LPEnvironment environment, String baseUrl,
                  CustomFieldHandler customFieldHandler, OnGetTokenListener onGetTokenListener,
                  OnErrorTokenListener onErrorTokenListener
    ) {
        // Required fields are checked in declaration order, so when several are missing the
        // exception names the first one, for example activity before applicationId.
        if (activity == null) throw new NullPointerException("activity");
        if (applicationId == null) throw new NullPointerException("applicationId");
        if (secretKey == null) throw new NullPointerException("secretKey");
        if (senderId == null) throw new NullPointerException("senderId");
        if (environment == null) throw new NullPointerException("environment");
        this.activity = activity;
        this.applicationId = applicationId;
        this.secretKey = secretKey;
        this.senderId = senderId;
        this.environment = environment;
        // These four fields are stored without checks; the token listener runnables in
        // LogPushWithSettings skip a null listener.
        this.baseUrl = baseUrl;
        this.customFieldHandler = customFieldHandler;
        this.onGetTokenListener = onGetTokenListener;
        this.onErrorTokenListener = onErrorTokenListener;
    }

}
