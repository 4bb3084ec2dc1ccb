/*
 * Stand-in for the Google Mobile Ads SDK's CustomEventInterstitialListener, under the names the
 * adapters call: d() loaded, a(int) failed to load, f() opened, e() clicked, g() closed.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void d();

    void a(int errorCode);

    void f();

    void e();

    void g();
}
