/*
 * Stand-in for the Google Mobile Ads SDK's MediationRewardedVideoAdListener, under the names the
 * adapters call: g() initialized, d() loaded, a(int) failed to load, b() opened, c() video
 * started, e() clicked, f() left the app, h() closed, a(RewardItem) rewarded.
 */
package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.reward.RewardItem;

public interface MediationRewardedVideoAdListener {

    void g(MediationRewardedVideoAdAdapter adapter);

    void d(MediationRewardedVideoAdAdapter adapter);

    void a(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void b(MediationRewardedVideoAdAdapter adapter);

    void c(MediationRewardedVideoAdAdapter adapter);

    void e(MediationRewardedVideoAdAdapter adapter);

    void f(MediationRewardedVideoAdAdapter adapter);

    void h(MediationRewardedVideoAdAdapter adapter);

    void a(MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem);
}
