package ad.interstitial;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

class AdWebViewClient extends WebViewClient {
	
	static ResultCallback callback = null;

	private Activity getActivity(WebView view) {
		return GoodAdUtils.getActivityFromView(view);
	}
	
	static void clearCallback() {
		if (callback != null) {
			GoodAdUtils.log("CallBackの削除:Success.", LogLevel.DEBUG);
			callback = null;
		}
	}
	
	static void executeScript(Activity activity, String script) {
		if (activity == null || script == null) {
			GoodAdUtils.log("引数が異常です。", LogLevel.ERROR);
			return;
		}
		AdFragment fragment = AdFragment.getOrCreateFragment(activity, false);
		if (fragment == null) {
			GoodAdUtils.log("Fragmentがnullです。", LogLevel.ERROR);
			return;
		}
		WebView webView = fragment.webView;
		if (webView == null) {
			GoodAdUtils.log("webViewがnullです。", LogLevel.ERROR);
			return;
		}
		// Only API level 19 exactly uses evaluateJavascript; every other level loads a javascript:
		// URL.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript("javascript:" + script, null);
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}
	
	/**
	 * A second registration returns false and keeps the first callback until clearCallback or a
	 * finished page empties the slot.
	 */
	static boolean setCallback(ResultCallback cb) {
		if (callback == null) {
			GoodAdUtils.log("CallBackの登録:Success.", LogLevel.DEBUG);
			callback = cb;
			return true;
		} else {
			GoodAdUtils.log("CallBackの登録:Failed.", LogLevel.DEBUG);
			return false;
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		GoodAdUtils.log("onPageFinished:" + url, LogLevel.DEBUG);
		
		// javascriptの場合はスキップ
		if (url != null && (url.startsWith("javascript") || url.startsWith("JavaScript"))) {
			GoodAdUtils.logDebug("JavaScriptのため、onPageFinishedを回避");
			return;
		}
		
		// A blank page neither hides the overlay nor fires the callback.
		if ("about:blank".equals(url)) {
			return;
		}

		// The overlay restores the app's orientation before the callback's ad locks it again.
		if ("TRUE".equals(AdConfig.showGrayBack)) {
			ProgressOverlay.hideProgress(getActivity(view));
		}

		if (url != null) {
			// An ErrorThread state is left as it is; any other state becomes EndThread.
			if (FullscreenAdManager.displayState != DialogState.ErrorThread) {
				FullscreenAdManager.displayState = DialogState.EndThread;
			}

			// Js実行
			executeScript(getActivity(view), "alert(getDfpUuid());");
			
			// The callback always receives true here, and clearCallback runs even when none was
			// set.
			if (callback != null) {
				callback.onResult(getActivity(view), true);
			}
			clearCallback();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		super.shouldOverrideUrlLoading(view, url);
		GoodAdUtils.logDebug("shouldOverrideUrlLoading interstitial : url = " + url);
		
		// リンク
		if (url.startsWith("safety://click") || url.startsWith("safety://clickVideo")) {
			String params = null;
			try {
				// Drops the scheme up to its '?' ("safety://click?" or "safety://clickVideo?") and
				// the last character of the URL. A failure leaves params null.
				params = url.substring(url.startsWith("safety://clickVideo") ? 20 : 15, url.length() - 1);
			} catch (Exception e) {
				GoodAdUtils.log("Exception:" + e, LogLevel.ERROR);
			}
			// The decoded text is split on tab characters into parameters and is also passed whole
			// to LinkOpener.openLink.
			params = Uri.decode(params);
			HashMap<String, String> param = GoodAdUtils.parseQueryString(params, "\t");

			//Jsの呼び出し
			executeScript(getActivity(view), "click();");

			GoodAdUtils.log("lul = " + param.get("lul"), LogLevel.DEBUG);
			
			GoodAdUtils.logDebug("tab = " + Uri.encode("\t"));
			
			// Without an lul parameter, a click only runs the page's click script. With one, the
			// ad is closed first unless AdController.hasResultActivity is true, and a video click
			// also calls onVideoEvent.
			if (param.get("lul") != null) {
				if (!AdController.hasResultActivity(getActivity(view))) {
					executeScript(getActivity(view), "close();");
					FullscreenAdManager.closeAd(getActivity(view));
					if (url.startsWith("safety://clickVideo")) {
						if (AdManager.adListener != null) {
							AdManager.adListener.onVideoEvent();
						}
					}
				}

				// -DecodeLUL-
				String tag = Uri.decode(param.get("lul"));
				LinkOpener.openLink(getActivity(view), params, tag);
			}
		}

		// 閉じる
		if (url.startsWith("safety://close") && !url.startsWith("safety://closeVideo")) {
			executeScript(getActivity(view), "close();");
			FullscreenAdManager.closeAd(getActivity(view));
			GoodAdUtils.log("広告を閉じる", LogLevel.DEBUG);
		}

		// ビデオ広告を閉じる
		if (url.startsWith("safety://closeVideo")) {
			executeScript(getActivity(view), "close();");
			FullscreenAdManager.closeAd(getActivity(view));
			if (AdManager.adListener != null) {
				AdManager.adListener.onVideoEvent();
			}
			return true;
		}

		// ムービーの開始
		if (url.startsWith("safety://goodAdMovieStart")) {
			if (AdManager.adListener != null) {
				AdManager.adListener.onMovieStart();
			}
			return true;
		}

		// Every path returns true, so the WebView never loads a requested URL itself, and
		// unmatched URLs are ignored.
		return true;
	}
	
}
