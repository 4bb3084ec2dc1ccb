/*
 * Starts the given activity class from the stored activity through an explicit Intent; unlike
 * NamedActivityStarter it does not check the activity for null.
 */
package ad.interstitial;

import android.app.Activity;
import android.content.Intent;

class ClassIntentStarter implements Runnable {
    private final Activity activity;
    private final Class targetClass;

    ClassIntentStarter(Activity activity, Class targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, this.targetClass);
        this.activity.startActivity(intent);
    }
}
