/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem: the reward's type and its amount, u().
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int u();
}
