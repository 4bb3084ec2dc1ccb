/*
 * Receives the outcome of an asynchronous step together with its Activity.
 */
package ad.interstitial;

import android.app.Activity;

interface ResultCallback {
    void onResult(Activity activity, Object result);
}
