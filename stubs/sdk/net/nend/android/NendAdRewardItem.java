/*
 * Stand-in for the nend SDK's reward item, handed to onRewarded.
 */
package net.nend.android;

public class NendAdRewardItem {
}
