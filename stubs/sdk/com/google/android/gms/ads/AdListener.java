/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an ad makes, a() when it
 * closes and a(int) when a load fails, under the names the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void a(int errorCode) {
    }
}
