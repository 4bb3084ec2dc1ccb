/*
 * Key listener that ShowAdTask installs on the ad fragment's view. The Back key closes the ad
 * through FullscreenAdManager.closeAd and is consumed, while every other key passes on to normal
 * dispatch.
 */
package ad.interstitial;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Backキーが押された時にFragment終了処理を実施するためのリスナー
 *
 */
class BackKeyListener implements View.OnKeyListener {
	final ShowAdTask task;
	private final Activity activity;

	/**
	 * Backキーが押された時にFragment終了処理を実施するためのリスナ
	 * @param task
	 * @param activity
	 */
	BackKeyListener(ShowAdTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		GoodAdUtils.log("ボタンが押下されました。:" + keyCode, LogLevel.INFO);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoodAdUtils.log("BACKボタンが押下されました。", LogLevel.INFO);
			//Back押下時の処理
			FullscreenAdManager.closeAd(activity);
			// Consuming the Back event keeps the activity's own Back handling from also running
			// while the ad is open.
			return true;
		}
		// Returning false leaves keys other than Back to the view's normal handling.
		return false;
	}
}
