/*
 * Cancel-button handler for the dialog ad: it closes the dialog, releases the locked screen
 * orientation and continues through AdController.navigateAfterAd.
 */
package ad.interstitial;

import android.app.Activity;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {

	final ShowDialogRunnable owner;
	private final Activity activity;

	NegativeClickListener(ShowDialogRunnable owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GoodAdUtils.log("否定が採択", LogLevel.DEBUG);
		DialogAdManager.dismissDialog();

		// 画面の向きを戻す。
		AdController.setOrientation(activity, false);

		// 次の処理を続ける。
		AdController.navigateAfterAd(activity);
	}
}
