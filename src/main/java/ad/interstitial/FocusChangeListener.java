/*
 * Focus listener that ShowAdTask installs on the ad fragment's view. When the view loses focus,
 * the ad is closed and control passes to AdController.navigateAfterAd, the same step showAd takes
 * when it cannot show an ad.
 */
package ad.interstitial;

import android.app.Activity;
import android.view.View;

/**
 * フォーカスが外れた時に広告表示を終了するためのリスナー
 *
 */
class FocusChangeListener implements View.OnFocusChangeListener {
	final ShowAdTask task;
	private final Activity activity;

	FocusChangeListener(ShowAdTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		GoodAdUtils.log("FocusChangeを確認しました。", LogLevel.INFO);
		if (!hasFocus) {
			//フォーカスが失われた時の処理
			GoodAdUtils.log("focusが外れたため、広告表示を終了します。", LogLevel.INFO);
			FullscreenAdManager.closeAd(activity);

			// Runs after closeAd, so navigation begins once the ad fragment has been hidden.
			AdController.navigateAfterAd(activity);
		}
	}
}
