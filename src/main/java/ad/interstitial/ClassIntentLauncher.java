/*
 * When run, it starts the activity class given at construction, with the stored activity as the
 * Intent's context; neither value is checked for null.
 */
package ad.interstitial;

import android.app.Activity;
import android.content.Intent;

class ClassIntentLauncher implements Runnable {
    private final Activity activity;
    private final Class targetClass;

    ClassIntentLauncher(Activity activity, final Class targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);
    }
}
