package com.google.android.gms.measurement.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import c.a.a.a.f.f.Vf;

import java.util.List;
import java.util.Map;

/**
 * Thin facade. Every method forwards to the wrapped Vf, so behaviour, threading and null handling
 * are all Vf's.
 */
public class a_2 {
    private final Vf a;

    public a_2(Vf delegate) {
        a = delegate;
    }

    public static a_2 a(Context context) {
        return Vf.a(context).a();
    }

    public static a_2 a(Context context, String first, String second, String third, Bundle bundle) {
        return Vf.a(context, first, second, third, bundle).a();
    }

    public long a() {
        return a.d();
    }

    public List<Bundle> a(String first, String second) {
        return a.a(first, second);
    }

    public Map<String, Object> a(String first, String second, boolean flag) {
        return a.a(first, second, flag);
    }

    public void a(Activity activity, String first, String second) {
        a.a(activity, first, second);
    }

    /**
     * Same Vf call as b(Bundle) but with false and the result dropped. b(Bundle) passes true and
     * returns the Bundle.
     */
    public void a(Bundle bundle) {
        a.a(bundle, false);
    }

    public void a(String value) {
        a.a(value);
    }

    /**
     * The two (String, String, Bundle) overloads cross over: a goes to Vf.b and b goes to Vf.a.
     * Keep that pairing when editing.
     */
    public void a(String first, String second, Bundle bundle) {
        a.b(first, second, bundle);
    }

    public void a(String first, String second, Object value) {
        a.a(first, second, value);
    }

    public Bundle b(Bundle bundle) {
        return a.a(bundle, true);
    }

    public String b() {
        return a.g();
    }

    public void b(String value) {
        a.b(value);
    }

    public void b(String first, String second, Bundle bundle) {
        a.a(first, second, bundle);
    }

    public int c(String value) {
        return a.c(value);
    }

    public String c() {
        return a.c();
    }

    public void c(Bundle bundle) {
        a.a(bundle);
    }

    public String d() {
        return a.f();
    }

    public String e() {
        return a.e();
    }

    public String f() {
        return a.b();
    }
}
