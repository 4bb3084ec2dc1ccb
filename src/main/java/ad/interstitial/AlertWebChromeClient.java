/*
 * Intercepts JavaScript alert() calls from the ad WebView and shows no dialog; instead it stores
 * the alert text through AdSettings.saveDfpUuid and confirms the result.
 */
package ad.interstitial;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * アラートダイアログの制御用クラス
 *
 */
class AlertWebChromeClient extends WebChromeClient {
	private final Activity activity;

	/**
	 * アラートダイアログの制御用クラス
	 */
	AlertWebChromeClient(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
		AdSettings.saveDfpUuid(activity, message);
		result.confirm();

		// Returning true after confirm tells the WebView the alert was handled, so no dialog
		// appears and the page script resumes.
		return true;
	}
}
