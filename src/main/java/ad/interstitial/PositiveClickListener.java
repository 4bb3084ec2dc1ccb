/*
 * OK-button handler for the dialog ad: it opens the ad link with the stored server response as
 * click parameters.
 */
package ad.interstitial;

import android.app.Activity;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {

	final ShowDialogRunnable owner;
	private final String link;
	private final Activity activity;

	PositiveClickListener(ShowDialogRunnable owner, String link,
			Activity activity) {
		this.owner = owner;
		this.link = link;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GoodAdUtils.log("肯定が採択", LogLevel.DEBUG);
		// ここでlink処理
		if (link != null) {
			// The dialog is closed here only when no result Activity follows; if no link is set,
			// the button does nothing and the dialog stays open.
			if (!AdController.hasResultActivity(activity)) {
				// 次の画面に遷移しない場合のみ、自らDimissする。
				DialogAdManager.dismissDialog();
			}
			String result = DialogAdManager.getInstance().result;
			LinkOpener.openLink(activity, result, link);
		}
	}
}
