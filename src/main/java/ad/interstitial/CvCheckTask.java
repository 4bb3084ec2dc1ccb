/*
 * A TimerTask that, on each scheduled tick, runs a window-bounded conversion send for the Activity
 * it was built with.
 */
package ad.interstitial;

import android.app.Activity;

import java.util.TimerTask;

/**
 * CV計測を行うタイマータスクです。
 */
class CvCheckTask extends TimerTask {

	private final Activity activity;

	/**
	 * CV計測タイマータスクを初期化する。
	 * 
	 * @param activity
	 */
	CvCheckTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// CV計測のタイマーイベントを処理する。
		ConversionTracker.sendConversions(activity, true);
	}
}
