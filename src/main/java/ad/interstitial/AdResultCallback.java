/*
 * Handles the result of an ad check by showing a fullscreen ad on success. Otherwise it hides the
 * gray-back overlay, may fall back once to a dialog ad after a cache deletion, and otherwise moves
 * to the next step.
 */
package ad.interstitial;

import android.app.Activity;

class AdResultCallback implements ResultCallback {
	private final boolean allowDialog;
	
	AdResultCallback(boolean allowDialog) {
		this.allowDialog = allowDialog;
	}
	
	@Override
	public void onResult(Activity activity, Object result) {
		Boolean success = GoodAdUtils.castToBoolean(result);

		// チェックが成功した場合は広告を表示する。
		if (success != null && success) {
			if (FullscreenAdManager.displayAd(activity)) {
				// 広告を表示できた場合は、本処理を終了する。
				return;
			}
		}

		// ここまで来た場合は広告が無かった場合である。
		if ("TRUE".equals(AdConfig.showGrayBack)) {
			// プログレスバーを非表示にする
			ProgressOverlay.hideProgress(activity);
		}

		// The flag is reset before the fallback, so the dialog path needs another deletion to run
		// again.
		if (FullscreenAdManager.cacheDeleted) {
			FullscreenAdManager.cacheDeleted = false;
			GoodAdUtils.log("NO_AD です！", LogLevel.INFO);

			// ダイアログ広告を表示する
			if (allowDialog && AdConfig.alertEnabled) {
				GoodAdUtils.log("ダイアログ広告を読み込みます。", LogLevel.INFO);
				DialogAdManager.showDialogAd(activity);
				return;
			}
		}

		// 次の処理へ
		AdController.navigateAfterAd(activity);
	}
}
