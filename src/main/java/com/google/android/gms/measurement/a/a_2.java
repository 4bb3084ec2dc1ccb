/*
 * Wraps a Vf and forwards each call to it, returning the delegate's result unchanged. The two
 * static a factories obtain a Vf, either for the context alone or together with origin, app ids
 * and params, and return the a_2 that its a() yields. Method letters do not line up between the
 * two classes, so each forward has to be read individually.
 */
package com.google.android.gms.measurement.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import c.a.a.a.f.f.Vf;

import java.util.List;
import java.util.Map;

public class a_2 {
    private final Vf delegate;

    public a_2(Vf delegate) {
        this.delegate = delegate;
    }

    public static a_2 a(Context context) {
        return Vf.a(context).a();
    }

    /**
     * Same path as a(Context), with origin, the two app ids and params passed through to Vf.a.
     */
    public static a_2 a(Context context, String origin, String appId, String gmpAppId, Bundle params) {
        return Vf.a(context, origin, appId, gmpAppId, params).a();
    }

    public long a() {
        return delegate.d();
    }

    public List<Bundle> a(String origin, String prefix) {
        return delegate.a(origin, prefix);
    }

    public Map<String, Object> a(String origin, String prefix, boolean includeInternal) {
        return delegate.a(origin, prefix, includeInternal);
    }

    public void a(Activity activity, String screenName, String screenClassOverride) {
        delegate.a(activity, screenName, screenClassOverride);
    }

    /**
     * a(Bundle) and b(Bundle) share delegate.a(Bundle, boolean), with false here and true in b;
     * only b returns the resulting Bundle.
     */
    public void a(Bundle action) {
        delegate.a(action, false);
    }

    public void a(String adUnitId) {
        delegate.a(adUnitId);
    }

    /**
     * This overload maps to delegate.b, while b(String, String, Bundle) below maps to delegate.a.
     */
    public void a(String origin, String name, Bundle params) {
        delegate.b(origin, name, params);
    }

    public void a(String origin, String name, Object value) {
        delegate.a(origin, name, value);
    }

    public Bundle b(Bundle action) {
        return delegate.a(action, true);
    }

    public String b() {
        return delegate.g();
    }

    public void b(String adUnitId) {
        delegate.b(adUnitId);
    }

    /**
     * The three arguments go to delegate.a in the same order.
     */
    public void b(String name, String clearEventName, Bundle clearEventParams) {
        delegate.a(name, clearEventName, clearEventParams);
    }

    public int c(String origin) {
        return delegate.c(origin);
    }

    public String c() {
        return delegate.c();
    }

    public void c(Bundle property) {
        delegate.a(property);
    }

    /**
     * d, e and f forward to delegate f, e and b respectively.
     */
    public String d() {
        return delegate.f();
    }

    public String e() {
        return delegate.e();
    }

    public String f() {
        return delegate.b();
    }
}
