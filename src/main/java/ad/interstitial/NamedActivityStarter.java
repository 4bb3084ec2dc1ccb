/*
 * Resolves a class from its name, starts it as an activity, then clears the resultActivityClassKey
 * preference.
 */
package ad.interstitial;

import android.app.Activity;
import android.content.Intent;

class NamedActivityStarter implements Runnable {
    private final Activity activity;
    private final String className;

    NamedActivityStarter(Activity activity, String className) {
        this.activity = activity;
        this.className = className;
    }

    @Override
    public void run() {
        Class targetClass = null;
        if (this.activity != null) {
            try {
                // An unknown name is logged at debug level and leaves targetClass null, so nothing
                // is started.
                targetClass = Class.forName(this.className);
            } catch (ClassNotFoundException e) {
                GoodAdUtils.logDebug("Exception:" + e);
            }

            if (targetClass != null) {
                Intent intent = new Intent(this.activity, targetClass);
                this.activity.startActivity(intent);
            }
        }

        // Runs even when the activity is null or the class was not found.
        GoodAdUtils.setStringPreference(this.activity, "resultActivityClassKey", "");
    }
}
