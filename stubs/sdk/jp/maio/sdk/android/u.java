/*
 * Stand-in for the maio SDK's listener interface, under the names the app calls: a() initialized,
 * a(String, boolean) can-show changed, a(String) ad opened, b(String) started, c(String) clicked,
 * d(String) closed, a(int, boolean, int, String) finished, a(f, String) failed.
 */
package jp.maio.sdk.android;

public interface u {

    void a();

    void a(String zoneId, boolean newValue);

    void a(String zoneId);

    void b(String zoneId);

    void c(String zoneId);

    void d(String zoneId);

    void a(int playTime, boolean skipped, int duration, String zoneId);

    void a(f reason, String zoneId);
}
