/*
 * Tracks conversions of apps promoted by ads. refreshCvList downloads the target package list and
 * marks each installed, not yet converted package as pending, and loadCvLists fills any missing
 * in-memory list from SharedPreferences. After a click, startTimer schedules a CvCheckTask every
 * 10 seconds for 30 minutes, and each tick runs sendConversions. That method starts one
 * SendConversionTask per installed pending package, and a successful send moves the package to the
 * converted list and saves both lists. checkCvAsync runs the same send from a background task, at
 * most once a day. The AdConfig maps and the Timer are process-wide state shared by all these
 * paths.
 */
package ad.interstitial;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

/**
 * Conversion計測に関するロギングを担当します。
 */
class ConversionTracker {

	/**
	 * Unix seconds at which the current check window closes; only startTimer sets it and only
	 * timer ticks compare against it, so it stays 0 until the first click.
	 */
	static int checkEndTime = 0;
	/**
	 * One Timer shared by the process. When a check window ends it is cancelled, which ends every
	 * scheduled check, and replaced, so later clicks' checks can still be scheduled.
	 */
	private static Timer timer = new Timer();

	/**
	 * CV送信用のURLを作成する。
	 * 
	 * @param activity
	 * @param cvs
	 */
	static String buildConversionUrl(Activity activity, String cvs) {
		// サーバーURL
		String url = AdSettings.getServerUrl();

		// コンバージョンURL
		url += "/iav1/cv?os=android";

		// 設定値を展開
		url += AdSettings.buildQueryString(activity);

		// コンバージョンURLのパラメータ
		url += "&cvs=" + cvs;

		// Example result: server URL + "/iav1/cv?os=android" + the shared query string +
		// "&cvs=com.example.app".
		return url;
	}

	/**
	 * [同期] 未CV計測のアプリをCVロギングするメソッドの本体になります。
	 * 
	 * @param activity
	 * @param isTimer
	 */
	static synchronized void sendConversions(Activity activity, boolean isTimer) {
		// Runs under the class lock, so timer ticks, the daily check and SendConversionTask's list
		// update do not interleave with one another.
		GoodAdUtils.log("CV計測:Start.", LogLevel.DEBUG);

		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return;
		}
		if (isTimer) {
			GoodAdUtils.log("CVチェック：" + checkEndTime + " <= "
					+ GoodAdUtils.toUnixSeconds(new Date()), LogLevel.DEBUG);
			// Example: a click at 1,000,000 sets 1,001,800, and the first tick at or after that
			// cancels the Timer and starts a fresh one. Non-timer calls skip this check.
			if (checkEndTime <= GoodAdUtils.toUnixSeconds(new Date())) {
				// CVチェック終了時刻を過ぎていたら計測を終了する。
				timer.cancel();
				timer = new Timer();
				GoodAdUtils.log("CVチェック終了時刻を過ぎているので終了", LogLevel.DEBUG);
				GoodAdUtils.log(checkEndTime + "", LogLevel.DEBUG);
				// cancel does not stop the tick that is already running, so this tick returns here
				// without sending.
				return;
			}
		}

		// イントールされたパッケージの一覧を取得する
		PackageManager packageManager = activity.getPackageManager();
		ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		try {
			// Any exception from the lookup or the cast ends the run without sending anything.
			appList = (ArrayList<ApplicationInfo>) packageManager
					.getInstalledApplications(0);
		} catch (Exception e) {
			GoodAdUtils.logDebug("インストール済みパッケージ情報取得に失敗したため終了");
			return;
		}

		// パッケージ一覧を繰り返してロギングする。
		for (ApplicationInfo app : appList) {
			// システムアプリは除外する。
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				continue;
			}

			String packageName = app.packageName;
			// Each pending package gets its own task. It leaves unconvertedPackages only after that
			// task gets a non-empty response.
			if (AdConfig.unconvertedPackages.get(packageName) != null) {
				// While a package stays pending, every tick launches another task for it.
				GoodAdUtils.log("CV送信:" + packageName, LogLevel.DEBUG);
				(new ConversionTracker()).new SendConversionTask()
						.execute(activity, packageName);
			}
		}
		GoodAdUtils.log("CV計測:End.", LogLevel.DEBUG);
	}

	/**
	 * [非同期] CV計測をロギングする。
	 * 
	 * @param activity
	 */
	static void checkCvAsync(Activity activity) {

		// Null is rejected before the task starts, so CheckUpdateTask receives a non-null Activity
		// from here.
		if (activity == null) {
			GoodAdUtils.log("activityがnullのため処理を中断しました。", LogLevel.ERROR);
			return;
		}

		(new ConversionTracker()).new CheckUpdateTask().execute(activity);
	}

	/**
	 * CVチェックの更新間隔の処理
	 * 
	 * @param activity
	 */
	static synchronized void checkUpdateInterval(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullのため処理を中断しました。", LogLevel.ERROR);
			return;
		}
		int lastTime = GoodAdUtils.getIntPreference(activity,
				"cvCheckUpdatedTimeThenBack");
		int current = GoodAdUtils.toUnixSeconds(new Date());

		// 前回のチェックから1日(86400秒)以上経過していれば計測する。
		if (lastTime + 86400L <= current) {
			// false bypasses the 30-minute window test, so this send runs even without a recent
			// click.
			sendConversions(activity, false);
			GoodAdUtils.setIntPreference(activity,
					"cvCheckUpdatedTimeThenBack", current);
		}
	}

	/**
	 * CVパラメータを読み込む。
	 * 一度readしたら、アプリが終了するまで使いまわし。
	 * 
	 * @param activity
	 */
	static boolean loadCvLists(Activity activity) {
		// The network refresh runs first, and the null checks below fill only a list it left
		// unset.
		refreshCvList(activity);

		// 保存済みのCVリストを読み込む
		if (AdConfig.convertedPackages == null) {
			AdConfig.convertedPackages = GoodAdUtils.mapFromKeys(GoodAdUtils
					.getStringListPreference(activity, "cvListKey"));
		}
		if (AdConfig.unconvertedPackages == null) {
			AdConfig.unconvertedPackages = GoodAdUtils.mapFromKeys(GoodAdUtils
					.getStringListPreference(activity, "nonCvListKey"));
		}
		// Returns true whether or not the refresh succeeded.
		return true;
	}

	/**
	 * CVパラメータのサービスと通信して、値を更新する。
	 * 
	 * @param activity
	 */
	static void refreshCvList(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return;
		}

		// Taken before the fetch, so the stored update time marks when the refresh began.
		int current = GoodAdUtils.toUnixSeconds(new Date());
		String url = buildUrlSchemeUrl(activity);
		String result = GoodAdUtils.fetchUrlContent(url);

		// Only a response starting with "success" is used; any other response, including null,
		// leaves both lists and the timestamp unchanged.
		if (result == null || !result.startsWith("success")) {
			GoodAdUtils.log("CVリストの取得文字列が異常です。", LogLevel.ERROR);
			return;
		}

		// 文字列のparse
		HashMap<String, Object> appsToTest = GoodAdUtils.mapFromCsv(result);

		// CVにできるけど、まだコンバージョンにしていないアプリの取得.
		AdConfig.unconvertedPackages.clear();
		// Converted packages are reread from preferences, so a package already sent is not marked
		// pending again.
		AdConfig.convertedPackages = GoodAdUtils.mapFromKeys(GoodAdUtils
				.getStringListPreference(activity, "cvListKey"));

		PackageManager packageManager = activity.getPackageManager();
		ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		try {
			appList = (ArrayList<ApplicationInfo>) packageManager
					.getInstalledApplications(0);
		} catch (Exception e) {
			GoodAdUtils.log("インストール済パッケージ情報の取得に失敗.スキップします.",
					LogLevel.ERROR);
			return;
		}

		// Unlike sendConversions, this loop does not filter out system apps.
		for (ApplicationInfo app : appList) {
			String packageName = app.packageName;
			// Example: the response lists com.a and com.b, com.a is installed and unconverted, and
			// com.b is not installed; only com.a becomes pending.
			if (appsToTest.get(packageName) != null
					&& AdConfig.convertedPackages.get(packageName) == null) {
				// CV対象のアプリ ＆＆
				// まだコンバージョンとなっていないアプリ
				GoodAdUtils.log("未CVPackage:" + packageName, LogLevel.DEBUG);
				AdConfig.unconvertedPackages.put(packageName, new Object());
			}
		}

		// Persists both lists, so loadCvLists in a later process can restore them without a
		// successful refresh.
		saveCvLists(activity);
		GoodAdUtils.setIntPreference(activity, "cvHashmapLastUpdatedTime",
				current);
	}

	/**
	 * タイマーの開始処理。 タイマーを起動して一定時間CV判定を行います。
	 * 
	 * @param activity
	 */
	static void startTimer(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return;
		}

		// timer is initialized at class load and only ever replaced, so this is always true.
		if (timer != null) {
			CvCheckTask timerTask = new CvCheckTask(activity);
			// 30分間のみタイマーを起動させる.
			checkEndTime = GoodAdUtils.toUnixSeconds(new Date()) + 30 * 60;
			try {
				// Delay 0 runs the first check at once. The catch only logs a scheduling failure,
				// such as one on a cancelled Timer, and does not retry.
				timer.scheduleAtFixedRate(timerTask, 0, 10 * 1000);
			} catch (Exception e) {
				GoodAdUtils.log("Timer例外を観測しました。", LogLevel.ERROR);
			}
		}
	}

	/**
	 * CVリストをサービスから取得するURLを作成する。
	 * 
	 * @param activity
	 */
	private static String buildUrlSchemeUrl(Activity activity) {
		// サーバーURL
		String url = AdSettings.getServerUrl();
		// コンバージョンURL
		url += "/iav1/cvurlscheme?os=android";
		// 設定値を展開
		url += AdSettings.buildQueryString(activity);
		return url;
	}

	/** CV計測結果を永続化する */
	private static void saveCvLists(Activity activity) {
		GoodAdUtils.log("SharedPreferencesの更新", LogLevel.DEBUG);

		// Each list is written only when it exists, under the same keys that loadCvLists reads.
		HashMap<String, Object> convertedPackages = AdConfig.convertedPackages;
		if (convertedPackages != null) {
			GoodAdUtils
					.setStringListPreference(activity, "cvListKey", GoodAdUtils
							.listFromSet(convertedPackages.keySet()));
		}

		HashMap<String, Object> unconvertedPackages = AdConfig.unconvertedPackages;
		if (unconvertedPackages != null) {
			GoodAdUtils.setStringListPreference(activity, "nonCvListKey",
					GoodAdUtils.listFromSet(unconvertedPackages.keySet()));
		}
	}

	/**
	 * CV計測とパラメータの更新時間を判定するタスク。
	 */
	private class CheckUpdateTask extends
			AsyncTask<Object, Integer, Activity> {

		@Override
		protected Activity doInBackground(Object... params) {
			// params[0] is the Activity from checkCvAsync; the returned Activity goes nowhere
			// further, because this task defines no onPostExecute.
			Activity activity = GoodAdUtils.castToActivity(params[0]);

			if (activity == null) {
				GoodAdUtils.log("activityがnullのため処理を中断しました", LogLevel.ERROR);
				return null;
			}

			// CV対象URLの更新間隔チェック
			checkUpdateInterval(activity);
			return activity;
		}
	}

	/**
	 * SendConversionTask CV計測のロギングタスク。
	 */
	private class SendConversionTask extends
			AsyncTask<Object, Integer, Activity> {
		@Override
		protected Activity doInBackground(Object... params) {
			GoodAdUtils.logDebug("CV送信:Start.");

			Activity activity = GoodAdUtils.castToActivity(params[0]);
			String packageName = GoodAdUtils.castToString(params[1]);

			if (activity == null || packageName == null) {
				return null;
			}

			String cvUrl = buildConversionUrl(activity, packageName);
			String result = GoodAdUtils.fetchUrlContent(cvUrl);
			GoodAdUtils.log("Conversion送信", LogLevel.DEBUG);

			// A null or empty response leaves the package pending, so a later tick or the daily
			// check sends it again.
			if (result == null || result.length() == 0) {
				// 送信に失敗.
				GoodAdUtils.logDebug("Conversion送信に失敗");
				return activity;
			}

			// 送信に成功した時の整理: under the class lock that the timer's sendConversions holds.
			synchronized (ConversionTracker.class) {
				AdConfig.convertedPackages.put(packageName, new Object());
				AdConfig.unconvertedPackages.remove(packageName);
				// Saving inside the lock writes both lists as they stand right after this one
				// change.
				saveCvLists(activity);
			}
			GoodAdUtils.log("CV送信:End.", LogLevel.DEBUG);

			return activity;
		}
	}
}
