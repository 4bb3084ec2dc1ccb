/*
 * On a true Boolean result, shows the ad fragment; any other result does nothing.
 */
package ad.interstitial;

import android.app.Activity;

class ShowAppCallback implements ResultCallback {

	@Override
	public void onResult(Activity activity, Object result) {
		Boolean success = GoodAdUtils.castToBoolean(result);
		if (success != null && success) {
			// 正常にチェックが終わったら次の処理に入る。
			AdFragment.showAd(activity);
		}
	}
}
