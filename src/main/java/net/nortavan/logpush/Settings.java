/*
 * Immutable holder for the library's configuration: the application context, base URL, application
 * and sender ids, secret key, environment and two token listeners. The public constructor rejects
 * null for every field except the two listeners. The LogPushParams constructor takes the
 * application context from the params' activity and uses DEFAULT_BASE_URL when no base URL was
 * given. Tasks build endpoint URLs from getBaseUrl and open Preferences and TokenStore from
 * getContext. TokenStore compares the application id, sender id and environment against its saved
 * copies to decide whether a stored token still applies.
 */
package net.nortavan.logpush;

import android.content.Context;

final class Settings {
    /**
     * The LogPushParams constructor uses this when params has no base URL. Tasks append paths such
     * as "/device" directly to the base URL, so a base URL with a trailing slash would produce
     * "//".
     */
    public static final String DEFAULT_BASE_URL = "https://push-api.example";

    /**
     * When built from LogPushParams, this is the application context rather than the activity
     * itself.
     */
    private final Context context;
    private final String baseUrl;
    private final String applicationId;
    private final String secretKey;
    private final String senderId;

    private final LPEnvironment environment;

    /**
     * May be null, as may onErrorTokenListener; callers must check before invoking either.
     */
    private final OnGetTokenListener onGetTokenListener;
    private final OnErrorTokenListener onErrorTokenListener;

    public Settings(Context context,
                    String baseUrl,
                    String applicationId,
                    String secretKey,
                    String senderId,
                    LPEnvironment environment,
                    OnGetTokenListener onGetTokenListener,
                    OnErrorTokenListener onErrorTokenListener) {
        super();

        if (context == null) {
            throw new NullPointerException("context");
        }
        if (baseUrl == null) {
            throw new NullPointerException("baseUrl");
        }
        if (applicationId == null) {
            throw new NullPointerException("applicationId");
        }
        if (secretKey == null) {
            throw new NullPointerException("secretKey");
        }
        if (senderId == null) {
            throw new NullPointerException("senderId");
        }
        if (environment == null) {
            throw new NullPointerException("environment");
        }
        // onGetTokenListener nullable
        // onErrorTokenListener nullable

        this.context = context;
        this.baseUrl = baseUrl;
        this.applicationId = applicationId;
        this.secretKey = secretKey;
        this.senderId = senderId;
        this.environment = environment;
        this.onGetTokenListener = onGetTokenListener;
        this.onErrorTokenListener = onErrorTokenListener;
    }

    /**
     * params.getActivity() must return non-null, or this throws before any of the constructor's
     * checks run. Other missing required values fail in the public constructor's null checks.
     */
    Settings(LogPushParams params) {
        this(params.getActivity().getApplicationContext(),
                (params.getBaseUrl() == null) ? DEFAULT_BASE_URL : params.getBaseUrl(),
                params.getApplicationId(),
                params.getSecretKey(),
                params.getSenderId(),
                params.getEnvironment(),
                params.getOnGetTokenListener(),
                params.getOnErrorTokenListener());
    }

    public Context getContext() {
        return this.context;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public LPEnvironment getEnvironment() {
        return this.environment;
    }

    public OnGetTokenListener getOnGetTokenListener() {
        return this.onGetTokenListener;
    }

    public OnErrorTokenListener getOnErrorTokenListener() {
        return this.onErrorTokenListener;
    }

    /**
     * Null-safe comparison of all eight fields in declaration order, returning false at the first
     * field that differs. The null branches matter in practice only for the two optional
     * listeners.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Settings)) return false;
        final Settings other = (Settings) o;
        final Object this$context = this.getContext();
        final Object other$context = other.getContext();
        if (this$context == null ? other$context != null : !this$context.equals(other$context))
            return false;
        final Object this$baseUrl = this.getBaseUrl();
        final Object other$baseUrl = other.getBaseUrl();
        if (this$baseUrl == null ? other$baseUrl != null : !this$baseUrl.equals(other$baseUrl))
            return false;
        final Object this$applicationId = this.getApplicationId();
        final Object other$applicationId = other.getApplicationId();
        if (this$applicationId == null ? other$applicationId != null : !this$applicationId.equals(other$applicationId))
            return false;
        final Object this$secretKey = this.getSecretKey();
        final Object other$secretKey = other.getSecretKey();
        if (this$secretKey == null ? other$secretKey != null : !this$secretKey.equals(other$secretKey))
            return false;
        final Object this$senderId = this.getSenderId();
        final Object other$senderId = other.getSenderId();
        if (this$senderId == null ? other$senderId != null : !this$senderId.equals(other$senderId))
            return false;
        final Object this$environment = this.getEnvironment();
        final Object other$environment = other.getEnvironment();
        if (this$environment == null ? other$environment != null : !this$environment.equals(other$environment))
            return false;
        final Object this$onGetTokenListener = this.getOnGetTokenListener();
        final Object other$onGetTokenListener = other.getOnGetTokenListener();
        if (this$onGetTokenListener == null ? other$onGetTokenListener != null : !this$onGetTokenListener.equals(other$onGetTokenListener))
            return false;
        final Object this$onErrorTokenListener = this.getOnErrorTokenListener();
        final Object other$onErrorTokenListener = other.getOnErrorTokenListener();
        if (this$onErrorTokenListener == null ? other$onErrorTokenListener != null : !this$onErrorTokenListener.equals(other$onErrorTokenListener))
            return false;
        return true;
    }

    /**
     * Folds each field in as result = result * 59 + hash, using 43 for a null field, over the same
     * eight fields equals compares. Example with two fields a and b: (1 * 59 + h(a)) * 59 + h(b).
     * Overflow simply wraps, as int arithmetic does.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        final Object $context = this.getContext();
        result = result * PRIME + ($context == null ? 43 : $context.hashCode());
        final Object $baseUrl = this.getBaseUrl();
        result = result * PRIME + ($baseUrl == null ? 43 : $baseUrl.hashCode());
        final Object $applicationId = this.getApplicationId();
        result = result * PRIME + ($applicationId == null ? 43 : $applicationId.hashCode());
        final Object $secretKey = this.getSecretKey();
        result = result * PRIME + ($secretKey == null ? 43 : $secretKey.hashCode());
        final Object $senderId = this.getSenderId();
        result = result * PRIME + ($senderId == null ? 43 : $senderId.hashCode());
        final Object $environment = this.getEnvironment();
        result = result * PRIME + ($environment == null ? 43 : $environment.hashCode());
        final Object $onGetTokenListener = this.getOnGetTokenListener();
        result = result * PRIME + ($onGetTokenListener == null ? 43 : $onGetTokenListener.hashCode());
        final Object $onErrorTokenListener = this.getOnErrorTokenListener();
        result = result * PRIME + ($onErrorTokenListener == null ? 43 : $onErrorTokenListener.hashCode());
        return result;
    }

    /**
     * Concatenates all eight fields in declaration order; an absent listener prints as null.
     */
    public String toString() {
        return "Settings(context=" + this.getContext() + ", baseUrl=" + this.getBaseUrl() + ", applicationId=" + this.getApplicationId() + ", secretKey=" + this.getSecretKey() + ", senderId=" + this.getSenderId() + ", environment=" + this.getEnvironment() + ", onGetTokenListener=" + this.getOnGetTokenListener() + ", onErrorTokenListener=" + this.getOnErrorTokenListener() + ")";
    }
}
