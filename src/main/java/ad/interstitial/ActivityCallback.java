/*
 * Contract for code that receives an Activity to act on.
 */
package ad.interstitial;

import android.app.Activity;

public interface ActivityCallback {

    public void onActivity(Activity activity);
}
