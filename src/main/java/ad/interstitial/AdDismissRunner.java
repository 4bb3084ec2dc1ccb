/*
 * Runs the shared AdController.dismissCallback on the stored activity, and does nothing if either
 * the activity or the callback is null.
 */
package ad.interstitial;

import android.app.Activity;

class AdDismissRunner implements Runnable {
    private final Activity activity;

    AdDismissRunner(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity != null && AdController.dismissCallback != null) {
            AdController.dismissCallback.onActivity(activity);
        }
    }
}
