/*
 * Stand-in for the maio SDK's reason for a failure.
 */
package jp.maio.sdk.android;

public enum f {
    NETWORK
}
