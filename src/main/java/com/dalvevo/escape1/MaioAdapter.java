/*
 * Serves rewarded-video and interstitial mediation requests through MaioManager. Each entry point
 * parses the server parameter with parseConfig, which fills mediaId and a zone id for the rewarded
 * or the interstitial side. MaioManager is then initialized with mediaId only while isInitialized
 * reports false. loadAd and requestInterstitialAd check their zone id with r.c and call the stored
 * listener's success or ERROR_CODE_NO_FILL method. showVideo and showInterstitial hand the stored
 * zone id and listener to MaioManager, and mediaId is shared by both sides, so the last parse
 * wins.
 */
package com.dalvevo.escape1;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MaioAdapter implements MediationRewardedVideoAdAdapter, CustomEventInterstitial {
    private MediationRewardedVideoAdListener rewardListener;
    private CustomEventInterstitialListener interstitialListener;

    private String mediaId;
    private String rewardZoneId;
    private String interstitialZoneId;

    /**
     * Expects JSON such as {"mediaId":"m1","zoneId":"z1"}; optString yields an empty string for a
     * missing key, so JSON without zoneId leaves the chosen zone id empty rather than null.
     */
    private void parseConfig(String serverParameter, boolean forRewardAd) {
        try {
            JSONObject jsonObject = new JSONObject(serverParameter);
            mediaId = jsonObject.optString("mediaId");
            if (forRewardAd) {
                rewardZoneId = jsonObject.optString("zoneId");
            } else {
                interstitialZoneId = jsonObject.optString("zoneId");
            }
        } catch (JSONException exception) {
            Log.w("MaioAdapter Error", "json\u304b\u3089mediaid/zoneId \u53d6\u5f97\u3067\u304d\u306a\u304b\u3063\u305f");
            // When the parameter is not JSON, the whole string becomes mediaId and both zone ids
            // keep their earlier values, which may still be null.
            mediaId = serverParameter;
        }
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameter, Bundle mediationExtras) {
        rewardListener = listener;
        // serverParameter must hold a "parameter" entry, and once isInitialized reports true a
        // later mediaId is not passed to MaioManager.initialize again.
        parseConfig(serverParameter.getString("parameter"), true);
        if (!MaioManager.isInitialized()) {
            MaioManager.initialize(context, mediaId);
        }
    }
    @Override
    public boolean isInitialized() {
        return MaioManager.isInitialized();
    }
    @Override
    public void showVideo() {
        MaioManager.requestRewardedVideo(rewardZoneId, this, rewardListener);
    }
    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameter, Bundle mediationExtras) {
        // Returns without calling any listener while MaioManager is uninitialized, so the caller
        // is told neither success nor failure.
        if (!MaioManager.isInitialized()) {
            return;
        }
        parseConfig(serverParameter.getString("parameter"), true);
        // Each listener call is skipped while initialize has not yet stored a rewardListener.
        if (jp.maio.sdk.android.r.c(rewardZoneId)) {
            if (rewardListener != null) {
                rewardListener.d(this);
            }
        } else {
            if (rewardListener != null) {
                rewardListener.a(this, AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }
    @Override
    public void onDestroy() {
    }
    @Override
    public void onPause() {
    }
    @Override
    public void onResume() {
    }
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener mListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle extras) {
        interstitialListener = mListener;
        parseConfig(serverParameter, false);
        if (!MaioManager.isInitialized()) {
            MaioManager.initialize(context, mediaId);
        }

        // Unlike loadAd, this path initializes MaioManager itself and checks the interstitial zone
        // id immediately afterwards.
        if (jp.maio.sdk.android.r.c(interstitialZoneId)) {
            if (interstitialListener != null) {
                interstitialListener.d();
            }
        } else {
            if (interstitialListener != null) {
                interstitialListener.a(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }
    @Override
    public void showInterstitial() {
        MaioManager.requestInterstitial(interstitialZoneId, interstitialListener);
    }
}
