/*
 * Connects the jp.maio.sdk.android classes to Google Mobile Ads mediation listeners through one
 * private singleton. The static methods forward to that instance: initialize passes it to r.a.
 * Each request passes its zone to r.d and records which listener to use and which ad kind was
 * asked for. The overrides of u then route events to the listener of the latest request, or drop
 * them when none matches.
 */
package com.dalvevo.escape1;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import jp.maio.sdk.android.f;
import jp.maio.sdk.android.r;
import jp.maio.sdk.android.u;

public class MaioManager implements u {

	/**
	 * Single shared instance, so only one adType and one set of listeners exist; each new request
	 * replaces the kind recorded by the previous one.
	 */
	private static final MaioManager INSTANCE = new MaioManager();

	/**
	 * Static and set only in a(); nothing here resets it to false.
	 */
	private static boolean initialized;

	private enum AdType {
		VIDEO,
		INTERSTITIAL
	}

	private class Reward implements RewardItem {

		private final String type;
		private final int amount;

		public Reward(String type, int amount) {
			this.type = type;
			this.amount = amount;
		}


		@Override
		public String getType() {
			return type;
		}

		@Override
		public int u() {
			return amount;
		}
	}

	private AdType adType;

	private CustomEventInterstitialListener interstitialListener;
	private MediationRewardedVideoAdListener rewardedVideoListener;
	private MediationRewardedVideoAdAdapter rewardedVideoAdapter;

	private MaioManager() {
	}

	public static void initialize(Context context, String mediaId) {
		// The context must be an Activity; any other Context fails the cast with
		// ClassCastException.
		INSTANCE.startMaio((Activity) context, mediaId);
	}

	public static void requestInterstitial(String zoneId, CustomEventInterstitialListener listener) {
		INSTANCE.prepareInterstitial(zoneId, listener);
	}

	public static void requestRewardedVideo(String zoneId, MediationRewardedVideoAdAdapter adapter,
											MediationRewardedVideoAdListener listener) {
		INSTANCE.prepareRewardedVideo(zoneId, adapter, listener);
	}

	private void startMaio(Activity activity, String mediaId) {
		r.a(activity, mediaId, this);
	}

	private void prepareInterstitial(String zoneId, CustomEventInterstitialListener listener) {
		r.d(zoneId);
		// Only adType is switched; a rewardedVideoListener from an earlier request stays stored
		// but is ignored, because isRewardedVideoReady also checks adType.
		this.interstitialListener = listener;
		adType = AdType.INTERSTITIAL;
	}

	private void prepareRewardedVideo(String zoneId, MediationRewardedVideoAdAdapter adapter, MediationRewardedVideoAdListener listener) {
		r.d(zoneId);
		this.rewardedVideoAdapter = adapter;
		this.rewardedVideoListener = listener;
		adType = AdType.VIDEO;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	private boolean isInterstitialReady() {
		// Both ready tests require adType to match, so at most one is true and the else-if order
		// in the handlers never changes which listener fires.
		return interstitialListener != null && adType == AdType.INTERSTITIAL;
	}

	private boolean isRewardedVideoReady() {
		return rewardedVideoListener != null && adType == AdType.VIDEO;
	}

	@Override
	public void a(String zoneId, boolean playable) {
	}

	@Override
	public void a() {
		// Set even when no request was made; the rewarded listener is notified only if the latest
		// request was a rewarded video.
		initialized = true;
		if (isRewardedVideoReady()) {
			rewardedVideoListener.g(rewardedVideoAdapter);
		}
	}

	@Override
	public void b(String zoneId) {
		if (isRewardedVideoReady()) {
			rewardedVideoListener.c(rewardedVideoAdapter);
		}
	}

	@Override
	public void c(String zoneId) {
		if (isRewardedVideoReady()) {
			rewardedVideoListener.e(rewardedVideoAdapter);
			rewardedVideoListener.f(rewardedVideoAdapter);
		} else if (isInterstitialReady()) {
			interstitialListener.e();
		}
	}

	@Override
	public void d(String zoneId) {
		if (isRewardedVideoReady()) {
			rewardedVideoListener.h(rewardedVideoAdapter);
		} else if (isInterstitialReady()) {
			interstitialListener.g();
		}
	}

	@Override
	public void a(int playTime, boolean skipped, int duration, String zoneId) {
		// A reward is issued only for unskipped playback of a rewarded video, always with type ""
		// and amount 1.
		if (!skipped) {
			if (isRewardedVideoReady()) {
				rewardedVideoListener.a(rewardedVideoAdapter, new Reward("", 1));
			}
		}
	}

	@Override
	public void a(f reason, String zoneId) {
	}

	@Override
	public void a(String zoneId) {

		if (isRewardedVideoReady()) {
			rewardedVideoListener.b(rewardedVideoAdapter);
		} else if (isInterstitialReady()) {
			interstitialListener.f();
		}
	}
}
