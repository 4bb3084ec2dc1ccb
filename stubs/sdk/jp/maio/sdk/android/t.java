/*
 * Stand-in for the maio SDK's listener class that an app extends.
 */
package jp.maio.sdk.android;

public abstract class t implements u {
}
