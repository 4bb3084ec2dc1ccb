/*
 * Loads the SDK's settings and identifiers into AdConfig and keeps the server settings cached in a
 * local file. loadMetaData drives the sequence: it reads the properties file while accessKey is
 * unset, then fills the advertising ID, uuid and dfpUuid, refreshes today's show count and calls
 * loadSettings. loadSettings fetches from the server through fetchSettings, then applies the cache
 * file through loadSettingsCache. The request carries the AdConfig identifiers, so they must be
 * set before a fetch; a field still null is sent as the text "null". loadSettings and loadMetaData
 * share the class lock, so a background SettingsLoadTask load and loadMetaData never interleave.
 */
package ad.interstitial;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

class AdSettings {
	
	/**
	 * サーバーのURLを返却.
	 * @return String
	 */
	static String getServerUrl() {
		String url = "";

		// A value that matches none of these names, including the default "REAL", reaches the last
		// branch.
		if ("TEST".equals(AdConfig.environment)) {      // 本番テスト環境
			// サーバーの向き先
			url = "https://server.example/test";
		} else if ("ER".equals(AdConfig.environment)) { // 開発環境
			// サーバーの向き先
			url = "https://dev.server.example/ad-middle-server";
		} else if ("ER_TEST".equals(AdConfig.environment)) { // 開発環境テスト
			// サーバーの向き先
			url = "https://dev.server.example/ad-middle-server/test";
		} else if ("DEV".equals(AdConfig.environment)) { // ローカル環境
			// サーバーの向き先
			url = "http://192.168.11.122:8080/ad-middle-server";
		} else if ("DEV_TEST".equals(AdConfig.environment)) { // ローカル環境テスト
			// サーバーの向き先
			url = "http://192.168.11.122:8080/ad-middle-server/test";
		} else { // 本番環境
			// サーバーの向き先
			url = "https://server.example";
		}

		return url;
	}
	
	/**
	 * 広告の表示回数をカウントし保存.
	 * @param activity Activity
	 */
	static void recordShowCount(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです", LogLevel.ERROR);
			return;
		}
		// Reading through getShowCount resets a count left from an earlier day before the
		// increment. A stored 3 from today becomes 4, while a stored 3 with a different saved day
		// becomes 0 and then 1.
		AdConfig.showCount = getShowCount(activity);
		AdConfig.showCount++;
		GoodAdUtils.log("本日の広告表示回数:" + AdConfig.showCount, LogLevel.INFO);
		GoodAdUtils.setIntPreference(activity, "showCount", AdConfig.showCount);
	}
	
	/**
	 * DfpUuidを設定/保存.
	 * @param activity Activity
	 * @param dfpUuid String
	 */
	static void saveDfpUuid(Activity activity, String dfpUuid) {
		if(activity == null) {
			GoodAdUtils.log("activityがnullです", LogLevel.ERROR);
			return;
		}
		// A null or empty id is only logged, so the previous field value and the saved preference
		// stay in place.
		if (dfpUuid != null && dfpUuid.length() != 0) {
			AdConfig.dfpUuid = dfpUuid;
			GoodAdUtils.setStringPreference(activity, "dfpUuid", dfpUuid);
		} else {
			GoodAdUtils.log("広告サーバーIDが取得できませんでした。", LogLevel.DEBUG);
		}
	}

	/**
	 * 中間サーバーから設定データを読み込み.
	 * @param activity Activity
	 * @return boolean
	 */
	static synchronized boolean loadSettings(Activity activity, boolean fetch) {
		// activity must not be null, since it is used before any check. Three cases decide the
		// fetch: a missing cache file always fetches, an existing one fetches only when fetch is
		// true, and otherwise the cached settings are used as they are.
		File interstitialCacheMetaFile = activity.getFileStreamPath("interstitialCache.meta.dat");
		// キャッシュファイルが存在しなければ
		if (interstitialCacheMetaFile != null && !interstitialCacheMetaFile.exists()) {
			// 直接中間サーバーから設定データを読み込んでキャッシュを保存.
			GoodAdUtils.log("中間サーバーから設定データを読み込みます。", LogLevel.INFO);
			fetchSettings(activity);
		} else {
			if (fetch) {
				// 設定データを最新に更新する.
				GoodAdUtils.log("中間サーバーから設定データを読み直します。", LogLevel.INFO);
				fetchSettings(activity);
			}
		}
		
		loadSettingsCache(activity);
		
		// 広告機能が無効で再読み込みでない場合のみ取得する
		boolean load = false;
		// A second fetch runs only when the applied settings leave the feature disabled and this
		// is not a refresh. On a first run with no cache and enabled=false, the server is
		// therefore asked twice. That fetch's result decides the return value, and the cache it
		// saves is read on a later load.
		if (!AdConfig.enabled) {
			if (!fetch) {
				load = true;
			}
		}
		
		if (load) {
			if (!fetchSettings(activity)) {
				GoodAdUtils.log("中間サーバーから設定データの取得に失敗しました。", LogLevel.WARN);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 設定ファイルを読み込み非同期呼び出し.
	 * @param activity Activity
	 * @param fetch boolean
	 */
	static void loadSettingsAsync(Activity activity, boolean fetch) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return;
		}
		// SettingsLoadTask is an inner class, so it needs an AdSettings instance. execute returns
		// at once and the load runs in the background, fetching from the server when fetch is true.
		new AdSettings().new SettingsLoadTask(fetch).execute(activity);
		GoodAdUtils.log("設定データをリロードします。", LogLevel.INFO);
	}
	
	/**
	 * サーバーURL用のQueryStringを取得.
	 * @param activity Activity
	 * @return String
	 */
	static String buildQueryString(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return null;
		}
		// The string begins with "&" so it can follow "?os=android" in buildSettingsUrl.
		// Identifier fields are appended without encoding; only the app version, OS level and
		// Build fields go through Uri.encode.
		String query = "";
		query = query + "&sak=" + AdConfig.accessKey;
		query = query + "&uuid=" + AdConfig.uuid;
		query = query + "&advid=" + AdConfig.advertisingId;
		query = query + "&idfa=" + AdConfig.idfa;
		query = query + "&dfpUuid=" + AdConfig.dfpUuid;
		query = query + "&mci=" + AdConfig.mci;
		query = query + "&mfi=" + AdConfig.mfi;
		query = query + "&sdkver=2.0";
		query = query + "&appver=" + Uri.encode(GoodAdUtils.getAppVersionName(activity));
		query = query + "&osver=" + Uri.encode(Integer.toString(Build.VERSION.SDK_INT));

		GoodAdUtils.log("Build.DEVICE = " + Build.DEVICE, LogLevel.DEBUG);
		query = query + "&device=" + Uri.encode(Build.DEVICE);
		
		GoodAdUtils.log("Build.HARDWARE = " + Build.HARDWARE, LogLevel.DEBUG);
		query = query + "&hardware=" + Uri.encode(Build.HARDWARE);

		GoodAdUtils.log("Build.MODEL = " + Build.MODEL, LogLevel.DEBUG);
		query = query + "&model=" + Uri.encode(Build.MODEL);
		
		GoodAdUtils.log("Build.PRODUCT = " + Build.PRODUCT, LogLevel.DEBUG);
		query = query + "&product=" + Uri.encode(Build.PRODUCT);
		return query;
	}
	
	/**
	 * 中間サーバーから設定データを直接読み込みキャッシュを保存.
	 * @param activity Activity
	 * @return boolean
	 */
	static boolean fetchSettings(Activity activity) {
		if(activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
			return false;
		}
		// 最終アップデート時間を保持
		int lastUpdate = GoodAdUtils.toUnixSeconds(new Date());
		// The update time was taken just above, before the request, so the saved time marks when
		// the fetch began.
		String url = buildSettingsUrl(activity);
		
		// Only when saveCache reports success are the update time stored and the conversions
		// handled. Otherwise false is returned and the preference keeps its old time.
		if (GoodAdUtils.saveCache(url, "interstitialCache.meta.dat", activity)) {
			GoodAdUtils.log("中間サーバーから設定データの取得に成功しました。", LogLevel.INFO);
			GoodAdUtils.setIntPreference(activity, "settingLastUpdatedTime", lastUpdate);
			GoodAdUtils.log("設定データの保存:Success.", LogLevel.DEBUG);
			GoodAdUtils.log("cvpを読み込みます。", LogLevel.INFO);
			// cvpの取得
			if (!ConversionTracker.loadCvLists(activity)) {
				GoodAdUtils.log("cvpの読み込みに失敗しました", LogLevel.ERROR);
			}
			
			// Conversions are sent only on the first successful fetch while conversionsSent is
			// false. Setting the flag stops later fetches from sending again.
			if (!AdController.conversionsSent) {
				GoodAdUtils.log("cvpのチェックを実行します。", LogLevel.INFO);
				ConversionTracker.sendConversions(activity, false);
				AdController.conversionsSent = true;
			}
			return true;
		}
		GoodAdUtils.log("設定データの保存に失敗しました。", LogLevel.ERROR);
		return false;
	}
	
	/**
	 * サーバーへ送信するURL.
	 * @param activity Activity
	 * @return String
	 */
	static String buildSettingsUrl(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです", LogLevel.ERROR);
			return null;
		}
		// The result is the server root, the path /iav1/settings and the os=android parameter,
		// followed by the query string, whose leading & joins them.
		String baseUrl = getServerUrl()+ "/iav1/settings";
		
		String url = baseUrl + "?os=android";

		url += buildQueryString(activity);
		return url;
	}
	
	/**
	 * 広告の本日の表示回数を取得.
	 * @param activity Activity
	 * @return int
	 */
	static int getShowCount(Activity activity) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです", LogLevel.ERROR);
			return 0;
		}
		int nowCount = GoodAdUtils.getIntPreference(activity, "showCount");
		String lastDay = GoodAdUtils.getStringPreference(activity, "showCountLastUpdatedDay");

		// The day is formatted as yyyyMMdd in the device's default time zone. A stored day that
		// differs, or no stored day, resets both preferences and gives 0.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		
		if (!today.equals(lastDay)) {
			GoodAdUtils.log("日の表示回数をリセットしました。", LogLevel.INFO);
			GoodAdUtils.setIntPreference(activity, "showCount", 0);
			GoodAdUtils.setStringPreference(activity, "showCountLastUpdatedDay", today);
			nowCount = 0;
		}
		return nowCount;
	}
	
	/**
	 * UUID生成.
	 * @param activity Activity
	 */
	static void generateUuid(Activity activity) {
		
		// The random UUID is not saved, so with no stored dfpUuid each new process gets a
		// different uuid, while a stored one gives the same hash every time.
		String uuid = GoodAdUtils.getStringPreference(activity, "dfpUuid");
		// The id is the hash of the saved dfpUuid, or of a random UUID when none is saved.
		if (uuid == null || uuid.length() <= 0) {
			uuid = UUID.randomUUID().toString();
		}
		uuid = GoodAdUtils.sha256Hex(uuid);
		AdConfig.uuid = uuid;
		
		GoodAdUtils.log("UUID = " + uuid, LogLevel.DEBUG);
	}
	
	/**
	 * AdvertisingIDを読み込み、AdConfigへ保存する
	 * @param activity Activity
	 * @return boolean
	 */
	static boolean loadAdvertisingId(Activity activity) {
		try {
			// getAdvertisingIdInfo throws IllegalStateException when called on the main thread.
			// That exception, like the others caught below, makes the method return false.
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getBaseContext());
				
			GoodAdUtils.log("androidAdvertisingId:" + AdConfig.advertisingId, LogLevel.DEBUG);
			AdConfig.limitAdTracking = info.isLimitAdTrackingEnabled();
			GoodAdUtils.log("isLimitAdTrackingEnabled:" + Boolean.toString(AdConfig.limitAdTracking), LogLevel.DEBUG);
				
			// When tracking is limited, advertisingId and idfa keep their previous values (null on
			// a first call), yet true is returned. Because advertisingId stays null, loadMetaData
			// tries again on each call.
			if (!AdConfig.limitAdTracking) {
				AdConfig.advertisingId = GoodAdUtils.sha256Hex(info.getId());
				AdConfig.idfa = info.getId();
			} else {
				GoodAdUtils.log("トラッキング制限のため、AdvertisingIdの取得を中断しました。", LogLevel.INFO);
			}
			return true;
		} catch (GooglePlayServicesRepairableException e) {
			GoodAdUtils.log("GooglePlayServicesRepairableException:" + e, LogLevel.ERROR);
		} catch (IllegalStateException e) {
			GoodAdUtils.log("IllegalStateException:" + e, LogLevel.ERROR);
		} catch (IOException e) {
			GoodAdUtils.log("IOException:" + e, LogLevel.ERROR);
		} catch (GooglePlayServicesNotAvailableException e) {
			GoodAdUtils.log("GooglePlayServicesNotAvailableException:" + e, LogLevel.ERROR);
		} catch (Exception e) {
			GoodAdUtils.log("Exception:" + e, LogLevel.ERROR);
		}
		return false;
	}

	/**
	 * 設定ファイルを読み込む
	 * @param activity Activity
	 * @return boolean
	 */
	static boolean loadPropertiesFile(Activity activity) {
		HashMap<String, String> propSettings = new HashMap<String, String>();
		AssetManager assetManager = activity.getResources().getAssets();
		BufferedReader reader = null;
		try {
			InputStream input = assetManager.open("goodADSDK.properties");
			reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while ((line = reader.readLine()) != null) {
				// Only the text before the first and second '=' is kept, so a value containing '='
				// is cut short. A line with no '=', such as a blank or comment line, is skipped.
				String[] keyValue = line.split("=");
				if (keyValue.length > 1) {
					propSettings.put(keyValue[0], keyValue[1]);
				}
				GoodAdUtils.logDebug(line);
			}
		} catch (Exception e) {
			GoodAdUtils.log("設定データの読み込みで異常処理です。：" + e, LogLevel.ERROR);
			// A read failure returns false before anything is applied, so no key from the file
			// takes effect.
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				GoodAdUtils.log("設定データの読み込みで異常処理です。：" + e, LogLevel.ERROR);
				// A close failure also returns false, even after every line was read, and the
				// collected settings are then not applied.
				return false;
			}
		}
		// On a first loadMetaData call, the server cache is applied after this, so a key present
		// in both ends with the cache's value.
		AdConfig.applySettings(propSettings);
		return true;
	}

	/**
	 * 設定保存ファイルを読み込む
	 * @param activity Activity
	 */
	static void loadSettingsCache(Activity activity) {
		HashMap<String, String> fileSettings = new HashMap<String, String>();
		GoodAdUtils.log("設定保存ファイルの読み込み:Start.", LogLevel.DEBUG);
		
		// Because newlines are removed rather than turned into separators, entries must be
		// comma-separated: the lines a=1 and b=2 would join as a=1b=2 and parse as one entry.
		String cacheStr = GoodAdUtils.readFileContent(activity, "interstitialCache.meta.dat");
		GoodAdUtils.log("キャッシュファイルの内容:" + cacheStr, LogLevel.DEBUG);
		
		// 改行をサーバーから送信されたローカルファイルの文字列の書式に整形
		cacheStr = cacheStr.replaceAll("(\r\n)", "\n");
		// 改行削除(テキストの間に空白行などが入るのを防ぐ)
		cacheStr = cacheStr.replaceAll("\n", "");
		// 項目と項目の区切り文字はカンマ
		fileSettings = GoodAdUtils.parseQueryString(cacheStr, ",");
		AdConfig.applySettings(fileSettings);
		GoodAdUtils.log("設定保存ファイルの読み込み:End.", LogLevel.DEBUG);
	}

	/**
	 * 広告表示に必要な初期設定を読み込み.
	 * @param activity Activity
	 * @return boolean
	 */
	static synchronized boolean loadMetaData(Activity activity) {
		// Each of the first four steps runs only while its field is unset, so later calls skip the
		// file and identifier work.
		GoodAdUtils.logDebug("メタファイル読み込み:Start.");
		// 設定ファイルの読み込み
		if (AdConfig.accessKey == null) {
			GoodAdUtils.log("設定ファイルを読み込みます。", LogLevel.INFO);
			if (!loadPropertiesFile(activity)) {
				return false;
			}
		}
		// advertisingIdの取得
		if (AdConfig.advertisingId == null) {
			GoodAdUtils.log("AdvertisingIdを読み込みます。", LogLevel.INFO);
			loadAdvertisingId(activity);
		}
		// UUIDの設定
		if (AdConfig.uuid == null) {
			GoodAdUtils.log("保存データを読み込みます。", LogLevel.INFO);
			generateUuid(activity);
		}
		// DfpUUIDの設定
		if (AdConfig.dfpUuid == null) {
			GoodAdUtils.log("impsIdを読み込みます。", LogLevel.INFO);
			restoreDfpUuid(activity);
		}
		// 広告表示回数を格納
		AdConfig.showCount = getShowCount(activity);

		// Server settings load on the first call and again on every call while the feature is
		// disabled.
		if (!AdConfig.loaded || !AdConfig.enabled) {
			GoodAdUtils.log("中間サーバー設定を読み込みます。", LogLevel.INFO);
			if (!loadSettings(activity, false)) {
				return false;
			}
		}

		GoodAdUtils.log("メタファイル読み込み:End.", LogLevel.DEBUG);
		// loaded becomes true only when no step above returned false.
		AdConfig.loaded = true;
		return true;
	}
	
	/**
	 * DfpUuidを保存データから復元.
	 */
	static void restoreDfpUuid(Activity activity) {
		if (activity == null) {
			return;
		}
		// Only a non-empty saved id replaces the field; otherwise dfpUuid stays null and the next
		// loadMetaData call tries again.
		String dfpUuid = GoodAdUtils.getStringPreference(activity, "dfpUuid");
		GoodAdUtils.log("保存されていたimpsId = " + dfpUuid, LogLevel.DEBUG);
		if (dfpUuid != null && dfpUuid.length() > 0) {
			AdConfig.dfpUuid = dfpUuid;
		}
	}

	/**
	 * 設定ファイル読み込み非同期タスク.
	 */
	private class SettingsLoadTask extends AsyncTask<Activity, Integer, Activity> {
		/**
		 * Fixed at construction and passed to loadSettings on the AsyncTask worker thread.
		 */
		private final boolean fetch;

		SettingsLoadTask(boolean fetch) {
			this.fetch = fetch;
		}

		@Override protected Activity doInBackground(Activity... params) {
			// The result of the load is not checked; failures show only in the log.
			Activity activity = GoodAdUtils.castToActivity(params[0]);
			// A null activity, whether passed in or produced by castToActivity, ends the task
			// before loadSettings, whose first line needs a non-null activity.
			if (activity == null) {
				GoodAdUtils.log("activityがnullのため、中間サーバー設定読み込み処理を中断しました。", LogLevel.ERROR);
				return null;
			}
			AdSettings.loadSettings(activity, fetch);
			return activity;
		}
	}
}
