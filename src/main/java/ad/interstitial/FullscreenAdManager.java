/*
 * Coordinates an interstitial ad. showAd checks that the ad fragment and its WebView are ready;
 * showAdInternal then registers a single result callback and looks for an orientation-specific
 * cache file. CacheLoadTask downloads the ad HTML off the UI thread with fetchCache and hands the
 * activity to that callback. Later, displayAd picks a file with getCacheFilePath and loads it into
 * the WebView through loadCache, and closeAd hides the fragment and blanks the WebView. The static
 * state fields and the one pending callback are shared by every call, and fetchCache and loadCache
 * serialize on GoodAdUtils.lock.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

/**
 * Static manager to arrange all check and request action
 *
 */
class FullscreenAdManager {

	//非同期用キャッシュダウンロード状況保持用
	static DialogState cacheState = DialogState.UnKnown;

	//非同期用表示状況保持用
	static DialogState displayState = DialogState.UnKnown;

	/**
	 * キャッシュが削除された際に利用されるフラグ
	 */
	static boolean cacheDeleted = false;

	/**
	 * コールバック実行用のインターフェース
	 */
	private static ResultCallback callback = null;

	/**
	 * Non-static inner task, so it needs a FullscreenAdManager instance. It runs fetchCache off the
	 * UI thread, then gives the activity and cacheUsed to the registered callback.
	 */
	private class CacheLoadTask extends AsyncTask<Object, Integer, Activity> {

		//キャッシュを読み込めたかどうか
		Boolean cacheUsed = false;

		/**
		 * Runs on the UI thread. A null activity means doInBackground stopped at the StartThread
		 * guard, so the callback is skipped, but it is unregistered in every case so the next
		 * showAdInternal can register a new one.
		 */
		@Override
		protected void onPostExecute(Activity activity) {
			if (activity != null) {
				if (callback != null) {
					callback.onResult(activity ,cacheUsed);
				}
			}
			//コールバックを解除
			unregisterCallback();
		}

		@Override
		protected Activity doInBackground(Object... params) {
			GoodAdUtils.logDebug("広告キャッシュ取得処理:Start");

			//ブロッキング
			if (cacheState == DialogState.StartThread) {
				GoodAdUtils.log("多重起動防止のため、処理を終了します。", LogLevel.WARN);
				return null;
			}

			// Indexes 0 to 3 must match the argument order passed to execute in fetchCacheAsync:
			// activity, movieDistributionFlag, isDistributionFlag, useCache.
			Activity activity = GoodAdUtils.castToActivity(params[0]);
			boolean movieDistributionFlag = GoodAdUtils.castToBoolean(params[1]);
			boolean isDistributionFlag = GoodAdUtils.castToBoolean(params[2]);
			boolean useCache = GoodAdUtils.castToBoolean(params[3]);
			if (useCache) {
				GoodAdUtils.log("過去のキャッシュがあるため使用", LogLevel.WARN);
				// An orientation-specific cache file already exists, so no download is made and
				// the callback is told that the cache was used.
				cacheUsed = true;
			} else {
				// fetchCache returns false when the download fails or the server answers NO_AD.
				cacheUsed = fetchCache(activity, movieDistributionFlag, isDistributionFlag);
			}
			return activity;
		}
	}

	/**
	 * 広告キャッシュ取得処理
	 * fetchCache動作後に、fetchCacheAsync内部でコールバックが実行される。
	 * @param activity
	 * @param movieDistributionFlag
	 * @param isDistributionFlag
	 * @param useCache
	 */
	static void fetchCacheAsync(Activity activity,boolean movieDistributionFlag, boolean isDistributionFlag, boolean useCache) {
		// The instance has no fields of its own; a new task is created on every call because an
		// AsyncTask can be executed only once.
		FullscreenAdManager manager = new FullscreenAdManager();
		CacheLoadTask loadTask = manager.new CacheLoadTask();
		loadTask.execute(activity, movieDistributionFlag, isDistributionFlag, useCache);
	}

	/**
	 * 広告のキャッシュをロードし、表示する。
	 * @param activity
	 * @param loading
	 * @param movieDistributionFlag
	 * @param isDistributionFlag
	 * @param dialogAllowed
	 */
	synchronized static void showAd(final Activity activity, final boolean loading, final boolean movieDistributionFlag, final boolean isDistributionFlag, final boolean dialogAllowed) {
		// Because the method is synchronized on the class, concurrent calls enter one at a time,
		// and a null activity ends the call before any fragment work.
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return;
		}

		/*
		 * 多重起動処理回避
		 */
		if (AdController.isAdShowing(activity)) {
			// An ad that is already added, visible and not pending dismissal blocks a second show.
			GoodAdUtils.log("広告を表示中なので処理を中断しました。", LogLevel.WARN);
			return;
		}

		//アクティビティに対してFragmentを紐付け
		AdFragment.addToActivity(activity);
		GoodAdUtils.log("広告の準備と表示を開始します。(loading = " + loading + ")", LogLevel.INFO);

		// When the fragment is not attached to this very activity, or its WebView already holds a
		// page, no ad is requested and navigation continues as if an ad had ended.
		if(isFragmentReady(activity)){
			// 準備完了
			showAdInternal(activity,movieDistributionFlag,isDistributionFlag,dialogAllowed);
		} else {
			AdController.navigateAfterAd(activity);
		}
	}

	/**
	 * コールバックを設定し、キャッシュファイルの有無を確認してから広告キャッシュ取得処理を開始する。
	 * @param activity
	 * @param movieDistributionFlag
	 * @param isDistributionFlag
	 * @param dialogAllowed
	 */
	private static void showAdInternal(Activity activity, boolean movieDistributionFlag, boolean isDistributionFlag, boolean dialogAllowed) {
		GoodAdUtils.log("広告表示", LogLevel.INFO);

		/*
		 * ロード中アニメーションの表示
		 */
		if ("TRUE".equals(AdConfig.showGrayBack)) {
			ProgressOverlay.showProgress(activity);
		}

		// ShowAppCallback is replaced on every show, so the WebView client reports to the callback
		// of the latest request.
		AdWebViewClient.setCallback(new ShowAppCallback());

		/*
		 * ロード完了時の実行処理設定
		 */
		registerCallback(new AdResultCallback(dialogAllowed));

		//Cache File存在チェックを実施
		boolean cacheFileExist = false;
		// Taken once and used for both file checks below.
		int currentOrientation = AdController.getOrientation(activity, true);

		try {
			// Portrait accepts only interstitialCache.1.html and landscape only
			// interstitialCache.2.html, and an empty file counts as absent; any other orientation
			// value leaves the flag false, which makes CacheLoadTask download.
			if (activity.getFileStreamPath("interstitialCache.1.html").exists() && activity.getFileStreamPath("interstitialCache.1.html").length() > 0 && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				cacheFileExist = true;
			}
			if (activity.getFileStreamPath("interstitialCache.2.html").exists() && activity.getFileStreamPath("interstitialCache.2.html").length() > 0 && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				cacheFileExist = true;
			}
		} catch(Exception ex) {
			// On an exception the flag keeps the value reached so far, so a false value still
			// leads to a download.
			GoodAdUtils.log("キャッシュ確認時の例外です:" + ex, LogLevel.ERROR);
		}

		// The result goes to whichever callback is registered when onPostExecute runs; if the slot
		// was already taken, registerCallback kept the earlier one and ignored the
		// AdResultCallback created above.
		fetchCacheAsync(activity, movieDistributionFlag, isDistributionFlag, cacheFileExist);
	}

	/**
	 * キャッシュファイル名として引数を使ってキャッシュを読み込み
	 */
	static boolean loadCache(Activity activity, String fileName){
		GoodAdUtils.logDebug("loadCache:Start.");
		// Shares GoodAdUtils.lock with fetchCache, so a page load never overlaps a cache download.
		synchronized (GoodAdUtils.lock) {

			String logMessage = "";
			LogLevel logLevel = null;
			AdFragment adFragment = AdFragment.getOrCreateFragment(activity, false);
			if(adFragment != null && adFragment.webView != null){

				// isWebViewReady refuses a WebView that already shows a page other than
				// about:blank, so a second load is skipped until closeAd blanks it.
				if (isWebViewReady(activity)) {
					adFragment.webView.loadUrl("file://" + fileName);
					logMessage = "file://" + fileName;
					logLevel = LogLevel.DEBUG;
				} else {
					logMessage = "webViewへの多重読み込みです。";
					logLevel = LogLevel.WARN;
				}
			} else {
				logMessage = "WebViewもしくはFragmentがnullです。";
				logLevel = LogLevel.WARN;
			}
			GoodAdUtils.log(logMessage, logLevel);
		}
		GoodAdUtils.logDebug("loadCache:End.");
		// The method returns true even when the load was skipped, so the return value does not
		// show whether a page was loaded.
		return true;
	}

	/**
	 * 広告用キャッシュ作成処理
	 * @param activity
	 * @param movieDistributionFlag
	 * @param isDistributionFlag
     * @return
     */
	static boolean fetchCache(Activity activity, boolean movieDistributionFlag, boolean isDistributionFlag) {
		GoodAdUtils.log("広告キャッシュの取得:Start.", LogLevel.DEBUG);
		boolean result = false;
		synchronized (GoodAdUtils.lock) {
			String addUrl ="";
			// Landscape requests screenId 1. Every other orientation value requests screenId 2.
			if(AdController.getOrientation(activity, true) == Configuration.ORIENTATION_LANDSCAPE) {
				// Example: a landscape device gives buildUrl a screenId of 1; buildUrl already
				// appends &screenId=1 when the activity is not null, and the same pair is appended
				// again here.
				addUrl = buildUrl(activity, 1, movieDistributionFlag,isDistributionFlag) + "&screenId=1";
			} else {
				addUrl = buildUrl(activity, 2, movieDistributionFlag,isDistributionFlag) + "&screenId=2";
			}

			// When the cacheFileEnabled preference is true, the download is skipped and counted as
			// a success, so cacheState becomes EndThread without new data.
			boolean cacheFileEnabled = GoodAdUtils.getBooleanPreference(activity, "cacheFileEnabled");
			if (cacheFileEnabled == false) {
				result = GoodAdUtils.saveCache(addUrl, "adTmpCache.html", activity);

			} else {
				GoodAdUtils.log("既にキャッシュ取得済みのため、取得を回避しました。(TMP_CACHE_FILE_NAME)", LogLevel.INFO);
				result = true;
			}
			if (result == true) {
				GoodAdUtils.log("ADのキャッシュに成功しました。", LogLevel.INFO);

				GoodAdUtils.log("Cache取得元 URL: " + addUrl, LogLevel.DEBUG);
				// cacheState changes only on success; on a failure it keeps its previous value.
				cacheState = DialogState.EndThread;
			} else {
				//キャッシュの失敗の場合に、コールバック実行
				if (AdManager.adListener != null) {
					// The listener hears only about failures; success is reported through the
					// return value and the registered callback.
					AdManager.adListener.onCacheFailed();
				}
			}
		}
		GoodAdUtils.log("広告キャッシュの取得:End.", LogLevel.DEBUG);
		return result;
	}

	/**
	 * One callback slot. Registration succeeds only when the slot is empty, so a second call
	 * before unregisterCallback returns false and leaves the first callback in place.
	 */
	static boolean registerCallback(ResultCallback newCallback) {
		boolean registered = false;

		if (callback == null) {
			GoodAdUtils.log("CallBackの登録:Success.", LogLevel.DEBUG);
			callback = newCallback;
			registered = true;
		} else {
			GoodAdUtils.log("CallBackの登録:Failed.", LogLevel.DEBUG);
		}

		return registered;
	}

	static void unregisterCallback() {
		if (callback != null) {
			GoodAdUtils.log("CallBackの削除:Success.", LogLevel.DEBUG);
			callback = null;
		}
	}

	/**
	 * キャッシュファイルを削除する
	 * @param activity
	 *
	 */
	static void deleteCacheFile(Activity activity) {

		// Reset on every call; nothing in this method sets it to true.
		cacheDeleted = false;
		if (activity == null) {
			GoodAdUtils.log("activityがnullです", LogLevel.ERROR);
		} else {
			// Only one branch runs: the temporary download is deleted if it exists, and otherwise
			// cleanup is left to CacheFileCleaner.clearCache.
			if (activity.getFileStreamPath("adTmpCache.html").exists()) {
				GoodAdUtils.log("削除 Cache File=" + activity.getFileStreamPath("adTmpCache.html").getAbsolutePath(), LogLevel.INFO);
				activity.getFileStreamPath("adTmpCache.html").delete();
			} else {
				CacheFileCleaner.clearCache(activity);
			}
		}
	}

	static void closeAd(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return;
		}
		AdFragment adFragment = AdFragment.getOrCreateFragment(activity, false);
		//Fragment経由でない場合でも広告終了処理はできるようにFragmentを取得する
		if (adFragment == null) {
			// Falls back to a lookup by tag when getOrCreateFragment, called with false, returns
			// no fragment.
			String tag = AdFragment.getFragmentTag(activity);
			FragmentManager manager = activity.getFragmentManager();
			adFragment = (AdFragment)manager.findFragmentByTag(tag);
		}

		if (adFragment != null) {
			if (adFragment.webView != null) {
				adFragment.webView.setVisibility(View.INVISIBLE);
			}
			// Passing false here is the counterpart of the setOrientation(activity, true) call
			// that ShowAdTask makes before showing.
			AdController.setOrientation(activity, false);

			AdFragment.hideAd(activity);
			AdFragment.dismissOnResume = false;

			if (adFragment != null && adFragment.webView != null) {
				//空URLを読み込む
				GoodAdUtils.log("BLANKの読み込み", LogLevel.DEBUG);
				// Loading about:blank gives the WebView an original URL that isWebViewReady
				// accepts, so the next loadCache or showAd can proceed.
				adFragment.webView.loadUrl("about:blank");
			}
			return;
		}
		// Reached only when neither lookup finds the fragment.
		GoodAdUtils.log("closeAd : 既に広告終了処理が行われていた為、処理を中断しました。", LogLevel.WARN);
	}

	/**
	 * キャッシュファイル取得
	 * @param activity
     * @return
     */
	static String getCacheFilePath(Activity activity) {

		GoodAdUtils.log("getCacheFilePath:Start.", LogLevel.DEBUG);

		String cacheFilePath = null;

		int currentOrientation = AdController.getOrientation(activity, true);

		try {
			// The orientation cannot be both portrait and landscape, so at most one of these
			// checks matches; for any other value only the adTmpCache.html fallback can supply a
			// path.
			if(activity.getFileStreamPath("interstitialCache.1.html").exists() && activity.getFileStreamPath("interstitialCache.1.html").length() > 0 && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				cacheFilePath = activity.getFileStreamPath("interstitialCache.1.html").getPath();
			}

			if(activity.getFileStreamPath("interstitialCache.2.html").exists() && activity.getFileStreamPath("interstitialCache.2.html").length() > 0  && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				cacheFilePath = activity.getFileStreamPath("interstitialCache.2.html").getPath();
			}
			//削除対象のキャッシュ画面種別を設定
			CacheFileCleaner.cacheOrientation = currentOrientation;

			// CacheFileCleaner.cacheOrientation was already set to the current orientation, even if
			// this adTmpCache.html fallback is chosen.
			if ((cacheFilePath == null || cacheFilePath.isEmpty()) && activity.getFileStreamPath("adTmpCache.html").exists()) {
				cacheFilePath = activity.getFileStreamPath("adTmpCache.html").getPath();
			}
		} catch(Exception ex) {
			// On an exception, the path found up to that point, possibly null, is returned.
			GoodAdUtils.log("キャッシュ読込み時の例外です:" + ex, LogLevel.ERROR);
		}
		GoodAdUtils.logDebug("getCacheFilePath:End.");
		// Null when no file qualifies, which displayAd reports as having no ad to show.
		return cacheFilePath;
	}

	static boolean isAdShowing(Activity activity){

		boolean result = false;
		AdFragment currentFragment = AdFragment.getOrCreateFragment(activity, false);
		//Fragment経由でない場合でも広告終了処理はできるようにFragmentを取得する
		if (currentFragment == null) {
			String tag = AdFragment.getFragmentTag(activity);
			FragmentManager manager = activity.getFragmentManager();
			currentFragment = (AdFragment)manager.findFragmentByTag(tag);
		}

		// All four conditions must hold; a pending dismiss-on-resume counts as not showing even if
		// the fragment is visible.
		if (currentFragment != null
				&& currentFragment.isAdded()
				&& currentFragment.isVisible()
				&& !AdFragment.shouldDismissOnResume()) {
			result = true;
		}

		return result;
	}

	/**
	 * 処理実行前の最終かくにん
	 * @param activity
	 * @return
	 */
	static boolean isFragmentReady(Activity activity){
		String logMessage = "";
		LogLevel logLevel = null;
		if (activity == null) {
			logMessage = "activityがnullです。";
			logLevel = LogLevel.ERROR;
		} else {
			Fragment targetFragment = AdFragment.requireFragment(activity);

			if (targetFragment != null) {
				if (targetFragment.isAdded()) {
					// The activities are compared by hashCode, so a fragment still held by a
					// different activity object is rejected.
					if (targetFragment.getActivity() != null && targetFragment.getActivity().hashCode() == activity.hashCode()){
						if (isWebViewReady(activity)) {
							return true;
						} else {
							logMessage = "webview error";
							logLevel = LogLevel.ERROR;
						}
					} else {
						logMessage = "fragment different";
						logLevel = LogLevel.ERROR;
					}
				} else {
					logMessage = "fragment no added";
					logLevel = LogLevel.ERROR;
				}
			} else {
				logMessage = "fragmentがnullです。";
				logLevel = LogLevel.ERROR;
			}
		}

		GoodAdUtils.log(logMessage, logLevel);
		return false;
	}

	/**
	 * キャッシュファイルを取り出して表示
	 * @param activity
	 * @return
     */
	static boolean displayAd(Activity activity) {

		String logMessage = "";
		LogLevel logLevel = null;

		GoodAdUtils.log("広告を表示:Start.", LogLevel.DEBUG);

		Fragment fragment = AdFragment.requireFragment(activity);

		boolean retVal = false;

		// Only a hidden fragment is loaded, because a visible one means an ad is already on
		// screen.
		if (fragment != null && !fragment.isVisible()) {
			//多重起動防止で、表示の途中で何回も処理を取られないようにするため
			if (displayState == DialogState.StartThread) {
				// displayState blocks reentry while a load is in progress and is set back to
				// EndThread after every attempt, whether or not a file was found.
				logMessage = "広告反映処理の多重起動を回避しました。";
				logLevel = LogLevel.WARN;
			} else {
				displayState = DialogState.StartThread;

				String cacheFile = null;
				if (activity != null) {
					cacheFile = getCacheFilePath(activity);
				}
				if (cacheFile != null) {
					loadCache(activity, cacheFile);
					// True means a load was requested, not that the page has finished loading.
					retVal = true;
				} else {
					GoodAdUtils.log("表示できる広告がありません。", LogLevel.WARN);
				}
				displayState = DialogState.EndThread;
				logMessage = "広告を表示:End.";
				logLevel = LogLevel.DEBUG;
			}
		} else {
			//表示対象がない場合
			logMessage = "広告がない、もしくは表示中のため終了しました。";
			logLevel = LogLevel.WARN;
		}
		GoodAdUtils.log(logMessage, logLevel);
		return retVal;
	}

	/**
	 * 広告取得用URLの作成
	 * @param activity
	 * @param screenId
	 * @param movieDistributionFlag
	 * @param isDistributionFlag
	 * @return
     */
	static String buildUrl(Activity activity, int screenId, boolean movieDistributionFlag, boolean isDistributionFlag) {
		// Example with flags false and true on a 1080 by 1920 screen with scaledDensity 3.0: the
		// server URL, then
		// /iav1/fullscreen?os=android&movieDistributionFlag=false&isDistributionFlag=true, the
		// AdSettings query string, then &screenId, &density=3.0, &width=1080 and the adjusted
		// &height.
		String url = "" + AdSettings.getServerUrl();
		url += "/iav1/fullscreen?os=android&movieDistributionFlag=" + movieDistributionFlag + "&isDistributionFlag=" + isDistributionFlag;

		url += AdSettings.buildQueryString(activity);

		if (activity != null) {
			// Without an activity, no screen, size or density parameters are appended.
			url += "&screenId=" + screenId;

			int width = 0;
			int height = 0;
			float density = 0;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;
			// scaledDensity includes the user's font scale, so it can differ from the plain
			// display density.
			density = metrics.scaledDensity;
			url += "&density=" + density;
			GoodAdUtils.logDebug("density = " + density);

			GoodAdUtils.log("width = " + width, LogLevel.DEBUG);
			GoodAdUtils.log("height = " + height, LogLevel.DEBUG);
			url += "&width=" + width;

			try {
				Rect contentArea = new Rect();
				Window window = activity.getWindow();

				//ステータスバー除外
				window.getDecorView().getWindowVisibleDisplayFrame(contentArea);

				//StatusBarHeightの編集
				int top = contentArea.top;
				// Example: heightPixels 1920, a visible frame top of 72 and a content view top of
				// 0 give a height of 1848; each subtraction is made only for a positive value.
				if (top > 0) {
					height = height - top;
				}

				int top2 = window.findViewById(android.R.id.content).getTop();
				if (top2 > 0) {
					height = height - top2;
				}

			} catch(Exception e) {
				// If measuring throws, height keeps the subtractions already made, so it is at
				// most heightPixels.
				GoodAdUtils.logDebug("Exception:" + e);
			}
			url += "&height=" + height;
		}
		return url;
	}

	/**
	 * Returns true only when the fragment's WebView has no original URL or shows about:blank,
	 * meaning it is free for a new load; a WebView showing any other page returns false without
	 * logging.
	 */
	private static boolean isWebViewReady(Activity activity) {
		String logMessage = "";
		LogLevel logLevel = null;
		if (activity == null) {
			logMessage = "activityがnullです。";
			logLevel = LogLevel.ERROR;
		} else {
			AdFragment adFragment = AdFragment.getOrCreateFragment(activity, false);
			if (adFragment == null) {
				logMessage = "Fragmentがnullです。";
				logLevel = LogLevel.ERROR;
			} else {
				WebView webView = adFragment.webView;
				if (webView != null) {
					String webViewURL = webView.getOriginalUrl();
					if (webViewURL == null) {
						return true;
					} else if ("about:blank".equals(adFragment.webView.getOriginalUrl())) {
						//過去に設定された値がクリアされている場合
						return true;
					}
					return false;
				} else {
					logMessage = "WebViewがnullです。";
					logLevel = LogLevel.ERROR;
				}
			}
		}

		GoodAdUtils.log(logMessage, logLevel);
		return false;
	}
}
