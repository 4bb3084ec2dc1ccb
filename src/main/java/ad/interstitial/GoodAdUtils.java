/*
 * Static helpers for the ad code. They cover storage under the "goodAD" SharedPreferences file,
 * HTTP GET fetching into a string or an app-private cache file, reading that cache back, small
 * conversions, and level-filtered logging. Both network helpers go through openConnection, which
 * hands back a connected HttpURLConnection only on status 200 and null otherwise; callers treat
 * null as failure. fetchUrlContent and saveCache are static synchronized, so they lock on the
 * class and never overlap. Every log call ends in logWithException, which checks
 * AdManager.logLevel before writing under tag "goodAd".
 */
package ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

/**
 * 汎用的なメソッドをまとめたクラス。
 * 外部使用目的ではなく、あくまでパッケージ内での使用に限定。
 */
class GoodAdUtils {

	/**
	 * 同期用のロックオブジェクト。
	 */
	static final Object lock = new Object();

	/**
	 * データディレクトリのパス。
	 */
	static final String dataPath = Environment.getDataDirectory().getPath();

	/**
	 * HTTP ステータスが 200 以外の場合のエラーへジャンプするための例外クラス。
	 */
	static class HttpStatusException extends Exception {}

	/**
	 * Date を UNIX 時間（秒）に変換する。null の場合は現在時刻を使用する。
	 */
	static int toUnixSeconds(Date date) {
		// Integer division truncates milliseconds, so 1,700,000,123,456 ms becomes 1,700,000,123
		// seconds; the cast to int then keeps that count as an int.
		final long msec;
		if (date == null) {
			msec = System.currentTimeMillis();
		} else {
			msec = date.getTime();
		}
		return (int)(msec / 1000L);
	}

	/**
	 * View クラスから Activity クラスを取得する。
	 */
	static Activity getActivityFromView(View view) {
    	if (view == null) {
    		return null;
    	}
    	return castToActivity(view.getContext());
    }

    /**
     * A failed cast throws ClassCastException, which is caught and turned into null; a null
     * argument casts to null without throwing, so callers always need a null check.
     */
    static Activity castToActivity(Object value) {
    	try {
    		return (Activity)value;
    	} catch (Throwable ignore) {
    		return null;
    	}
    }

    /**
     * アプリのバージョン名を取得します。
     * AndroidManifest で指定した、　android:versionName の値を取得します。
     * @param context コンテキスト
     * @return バージョン名
     */
    public static String getAppVersionName(Context context) {
    	// Stays empty if the package lookup throws NameNotFoundException, so callers get a string
    	// without a try block.
    	String ret ="";
    	final PackageManager pm = context.getPackageManager();

    	try {
    		final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
    		ret = packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		GoodAdUtils.log("バージョン情報関連の例外:" + e, LogLevel.ERROR);
    	}

    	return ret;
    }

	/** SHA-256でハッシュ値を取得します。
	 * SHA-256アルゴリズムを使ってハッシュ値を作成する
	 * @param text 対象の文字列
	 * @return ハッシュ値
	 */
	static String sha256Hex(String text) {
		// Each digest byte is masked with 0xff to read it as unsigned, then padded to two hex
		// digits. For example, byte -1 becomes "ff" and byte 10 becomes "a", padded to "0a". The
		// 32-byte SHA-256 digest therefore always yields 64 lowercase hex characters. The input is
		// encoded with the platform default charset.
		StringBuffer sb = new StringBuffer();
		MessageDigest md = null;
		try {
		  md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
		  System.out.println("指定された暗号化アルゴリズムがありません");
		}
		// テキストをハッシュ化
		md.update(text.getBytes());

		// ハッシュ値を取得
		byte[] digest = md.digest();
		for (int i=0;i<digest.length;i++) {
		  String hex = Integer.toHexString(digest[i] & 0xff);
		  if (hex.length()==1) sb.append('0');
		  sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * SharedPreferences から JSONArray として StringList を取得する。
	 * @param key 関連付けられたキー
	 * @return StringList
	 */
	static ArrayList<String> getStringListPreference(Activity activity, String key) {
		final ArrayList<String> idArray = new ArrayList<>();
		if (activity == null) {
			log("Activityがnullです。", LogLevel.ERROR);
			return idArray;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return idArray;
		}

		try {
			final SharedPreferences sp = activity.getSharedPreferences(
					"goodAD", Context.MODE_MULTI_PROCESS);
			// The default "" means a missing key yields an empty list. Any JSON error is caught
			// below, and the list keeps whatever was added before the failure.
			final String idListStr = sp.getString(key, "");
			if (idListStr.length() != 0) {
				final JSONArray jsonIdListArray = new JSONArray(idListStr);
				for (int i = 0; i < jsonIdListArray.length(); i++) {
					idArray.add(jsonIdListArray.getString(i));
				}
			}
		} catch (Exception e) {
			log("Exception:" + e, LogLevel.ERROR);
		}

		return idArray;
	}

	/**
	 * set の要素をそのまま含んだ、　ArrayList を返します。
	 * @param hashSet hashSet
	 * @return 要素をコピーした ArrayList
	 */
	static ArrayList<String> listFromSet(Set<String> hashSet) {
		// Element order follows the set's own iteration order, which a HashSet does not fix.
		final ArrayList<String> ret = new ArrayList<>();
		if (hashSet == null) return ret;

		for (String member : hashSet) {
			ret.add(member);
		}
		return ret;
	}

	/**
	 * URL クエリーから HashMap を作成する。
	 * @param targetUrl 対象のクエリ
	 * @param delimiter 区切り文字
	 * @return 連想配列
	 */
	static HashMap<String, String> parseQueryString(String targetUrl, String delimiter) {
		final HashMap<String, String> map = new HashMap<>();
		log("HashMap作成:Start.", LogLevel.DEBUG);

		if (targetUrl != null && delimiter != null) {
			log("baseとなるQuery文字列 :" + targetUrl, LogLevel.DEBUG);
			// The delimiter goes to String.split, so it is a regular expression: "&" works as is,
			// but "|" or "." would split on every character. Splitting each part on "=" with limit
			// 2 keeps later "=" signs in the value. For example, "a=1&b=x=y&c" gives {a=1, b=x=y},
			// and "c" is dropped because it has no "=".
			final String[] eles = targetUrl.split(delimiter);
			for (String e : eles) {
				final String[] params = e.split("=", 2);
				if (params.length > 1) {
					// 有効な結合のあるもののみセットする。
					map.put(params[0], params[1]);
				}
			}
			log("HashMap作成:End.", LogLevel.DEBUG);
		} else {
			log("引数が異常です。", LogLevel.ERROR);
		}

		return map;
	}

	/**
	 * リストの各要素をキーとし、　値なしオブジェクトをセットした HashMap を返します。
	 * 値のかわりのオブジェクトは何でもよく、　単にキーの存在を確認するのみで、　キーに関連した値が不要な場合に使用します。
	 * @param list String からなるリストを対象に取ります。
	 * @return キーに対して、　値のないオブジェクトをセットした HashMap
	 */
	static HashMap<String, Object> mapFromKeys(ArrayList<String> list) {
		// Only the keys matter; duplicate list entries collapse into one key, and each value is a
		// fresh placeholder object.
		final HashMap<String, Object> ret = new HashMap<>();
		if (list == null) return ret;
		for (String id : list) {
			ret.put(id, new Object());
		}
		return ret;
	}

	/**
	 * ストレージの空き容量を取得します。
	 * 値の単位は、　バイトです。
	 * @return バイト単位の空き容量
	 */
	public static long getAvailableStorageBytes() {
		// -1 signals that the data directory path was unavailable.
		long ret = -1;

		if (dataPath != null) {
			final StatFs stat = new StatFs(dataPath);
			// The long getters exist from API 18 (JELLY_BEAN_MR2); older devices use the int
			// variants. The product is computed in long, so 1,000,000 free blocks of 4096 bytes
			// gives 4,096,000,000.
			long blockSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					? stat.getBlockSizeLong() : stat.getBlockSize();
			long availableBlocks = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
			ret = availableBlocks * blockSize;
		}

		return ret;
	}

	/**
	 * 与えたオブジェクトの型変換を実施し、 型変換に失敗した場合には false を返します。
	 * @param value 変換対象のオブジェクト
	 * @return 変換後の Boolean
	 */
	static Boolean castToBoolean(Object value) {
		// A non-Boolean value leaves the default false. A null argument casts successfully, so the
		// result is then null, not false.
		Boolean ret = false;

		try {
			ret = (Boolean)value;
		} catch (Throwable ignore) {}

		return ret;
	}

	/**
	 * ネットワークからコンテンツを取得し、　空行を除いて連結した文字列を返す。
	 * @param urlStr 取得先
	 * @return 取得した文字列（失敗時は空文字列）
	 */
	 synchronized static String fetchUrlContent(String urlStr) {
		// Non-empty lines are joined with no separator, so a body "a\n\nb" comes back as "ab". On
		// any failure, including a non-200 status, the result is "". The finally block disconnects
		// and closes again even after the normal path has already done so.
		log("GetQueryString:Start.", LogLevel.DEBUG);
		log("取得先:" + urlStr, LogLevel.DEBUG);
		String content = "";
		HttpURLConnection http = null;
		BufferedReader in = null;

		try {
			http = openConnection(urlStr);
			if (http != null) {
				final StringBuilder sb = new StringBuilder();
				in = new BufferedReader(new InputStreamReader(http.getInputStream()));
				// 読む
				for(;;) {
					String line = in.readLine();
					if(line == null) {
						// 読み終わり
						in.close();
						break;
					}
					if(line.length() > 0) { // 空行は無視
						sb.append(line);
					} else {
						continue;
					}
				}
				content = sb.toString();
				http.disconnect(); // コネクションを切る
				log("結果の取得完了", LogLevel.DEBUG);
			} else {
				log("通信エラーによる異常終了です。", LogLevel.ERROR);
			}
		} catch (Exception e) {
			log("Exception:" + e, LogLevel.ERROR);
		} finally {
			if (http != null) {
				http.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
					log("異常終了しました。", LogLevel.ERROR);
				}
			}
		}

		log("取得した文字列 = " + content, LogLevel.DEBUG);
		return content;
	}

	/**
	 * A missing key also yields false, so an absent flag reads the same as a stored false.
	 */
	static boolean getBooleanPreference(Activity activity, String key) {
		boolean ret = false;

		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return ret;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return ret;
		}

		final SharedPreferences sp = activity.getSharedPreferences(
				"goodAD", Context.MODE_MULTI_PROCESS);
		ret = sp.getBoolean(key, false);

		return ret;
	}

	/**
	 * Returns 0 when the activity is null or the key is absent; the key itself is passed through
	 * without a null check.
	 */
	static int getIntPreference(Activity activity, String key) {
		int ret = 0;

		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return ret;
		}

		final SharedPreferences sp = activity.getSharedPreferences(
				"goodAD", Context.MODE_MULTI_PROCESS);
		ret = sp.getInt(key, 0);

		return ret;
	}

	/**
	 * Follows redirects, sends Build.DEVICE as the User-Agent, and uses AdConfig.timeout for both
	 * connect and read. A non-200 status is thrown as HttpStatusException so it shares the
	 * catch-and-disconnect path. Every failure returns null, so the caller never receives an
	 * unconnected or error-status connection.
	 */
	private static HttpURLConnection openConnection(String urlStr) {
		HttpURLConnection httpCon = null;
		int status = 0;

		try {
			final URL url = new URL(urlStr);
			httpCon = (HttpURLConnection)url.openConnection();
			httpCon.setInstanceFollowRedirects(true);
			httpCon.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
			log("Build.DEVICE = " + Build.DEVICE, LogLevel.DEBUG);
			httpCon.setRequestProperty("User-Agent", Build.DEVICE);
			httpCon.setConnectTimeout(AdConfig.timeout);
			httpCon.setReadTimeout(AdConfig.timeout);
			httpCon.setRequestMethod("GET");
			httpCon.connect();
			status = httpCon.getResponseCode();
			logDebug("HttpStatusCode = " + status);
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException();
			}
		} catch (HttpStatusException e) {
			log("HTTPStatusが200以外の為(" + status + ")、例外：" + e, LogLevel.ERROR);
			if (httpCon != null) {
				httpCon.disconnect();
				httpCon = null;
			}
		} catch (MalformedURLException e) {
			log("getHttpURLConnection URLの例外:" + e, LogLevel.ERROR);
			if (httpCon != null) {
				httpCon.disconnect();
				httpCon = null;
			}
		} catch (IOException e) {
			log("Exception:" + e, LogLevel.ERROR);
			if (httpCon != null) {
				httpCon.disconnect();
				httpCon = null;
			}
		} catch (Exception e) {
			log("getHttpURLConnection 想定外の例外:" + e, LogLevel.ERROR);
			if (httpCon != null) {
				httpCon.disconnect();
				httpCon = null;
			}
		}

		return httpCon;
	}

	/**
	 * URL 指定した先のコンテンツをキャッシュとして保存する。
	 * コンテンツの取得先 URL と、　保存先のファイルパス名を指定します。
	 * @param urlStr 取得先 URL
	 * @param filePath 保存先ファイルパス
	 * @return true : 正常、 false : エラー
	 */
	synchronized static boolean saveCache(String urlStr, String filePath, Activity activity) {
		// err starts false, and any failure sets it. That includes a null connection, a stream or
		// file exception, a close failure, or the no-ad marker line.
		boolean err = false;
		HttpURLConnection http = null;
		BufferedWriter out = null;
		BufferedReader in = null;
		log("Save Cache : Start", LogLevel.DEBUG);
		log("取得先:" + urlStr, LogLevel.DEBUG);

		try {
			http = openConnection(urlStr);

			if (http == null) {
				err = true;
				log("通信エラーによる異常終了です。", LogLevel.ERROR);
			} else {
				final StringBuilder sb = new StringBuilder();
				in = new BufferedReader(new InputStreamReader(http.getInputStream()));
				// 読む
				for (;;) {
					// Unlike fetchUrlContent, non-empty lines are stored with a trailing "\n", so
					// the cached file keeps its line structure minus blank lines.
					final String line = in.readLine();
					if (line == null) {
						// 読み終わり
						break;
					}
					if (line.length() > 0) {
						// 空行ではない場合のみ有効とする。
						if (line != null && line.startsWith("<!-- NO_AD -->")) {
							// On the no-ad marker, the loop stops and
							// FullscreenAdManager.cacheDeleted is raised. The lines read before
							// the marker are still written to the file below, and the method
							// returns false.
							log("空広告と判断しました。", LogLevel.INFO);
							err = true;
							FullscreenAdManager.cacheDeleted = true;
							break;
						}
						sb.append(line);
						sb.append("\n");
					} else {
						continue;
					}
				}
				// Reader and connection are released before the file is opened; the finally block
				// repeats both, and repeating them does not throw.
				in.close();
				http.disconnect(); // コネクションを切る

				// ファイルを開く: only after the whole answer was read, so a failed read keeps the
				// earlier cache file as it was.
				out = new BufferedWriter(new OutputStreamWriter(
						activity.openFileOutput(filePath,
								Context.MODE_PRIVATE)));

				// ファイルに書き込み
				out.write(sb.toString());
				// openFileOutput with MODE_PRIVATE replaces any earlier file content instead of
				// appending. Flush and close push the text out before success is logged.
				out.flush();
				out.close();
				sb.setLength(0);
				log("キャッシュへ書き出し完了", LogLevel.DEBUG);
			}
		} catch (FileNotFoundException e) {
			err = true;
			log("キャッシュへ書き出しでファイル未検出の例外：" + e, LogLevel.ERROR);
		} catch (IOException e) {
			err = true;
			log("キャッシュへ書き出しで例外：" + e, LogLevel.ERROR);
		} catch (Exception e) {
			err = true;
			log("キャッシュへ書き出しで想定外の例外：" + e, LogLevel.ERROR);
		} finally {
			// A failure while closing either stream in the finally block also marks the call as
			// failed.
			if (out != null) {
				try {
					out.close();
				} catch (Throwable e) {
					log("out キャッシュファイルの異常終了です。" + e, LogLevel.ERROR);
					err = true;
				}
			}
			if (http != null) {
				http.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
					log("in キャッシュファイルの異常終了です。", LogLevel.ERROR);
					err = true;
				}
			}
		}

		log("Save Cache : End", LogLevel.DEBUG);
		return !err;
	}

	static void setIntPreference(Activity activity, String key, int value) {
		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return;
		}

		final SharedPreferences sp = activity.getSharedPreferences(
				"goodAD", Context.MODE_MULTI_PROCESS);
		// commit() writes synchronously and blocks the caller until the write finishes; its
		// boolean result is not checked.
		sp.edit().putInt(key, value).commit();
    }

	/**
	 * 与えたオブジェクトの型変換を実施し、　型変換に失敗した場合には null を返します。
	 * @param value 変換対象のオブジェクト
	 * @return 変換後の文字列
	 */
	static String castToString(Object value) {
		// Mirrors castToBoolean but falls back to null, so a non-String value and a null value
		// look the same to the caller.
		String ret = null;

		try {
			ret = (String)value;
		} catch (Throwable ignore) {}

		return ret;
	}

	static void setStringPreference(Activity activity, String key, String string) {
		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return;
		}
		// A null value returns early, so the stored value for the key stays unchanged.
		if (string == null) {
			log("stringがnullです。", LogLevel.ERROR);
			return;
		}

		final SharedPreferences sp = activity.getSharedPreferences(
				"goodAD", Context.MODE_MULTI_PROCESS);
		sp.edit().putString(key, string).commit();
    }

	/**
	 * カンマ区切りの文字列から HashMap を作成します。
	 * 値の要素自体には意味がなく、　単にキーの存在確認のみが目的です。
	 * @param csv カンマ区切り文字列
	 * @return 作成した連想配列
	 */
	static HashMap<String, Object> mapFromCsv(String csv) {
		// Used for membership checks only. "a,b,a" gives the two keys a and b, each mapped to a
		// placeholder object.
		final HashMap<String, Object> ret = new HashMap<>();
		if (csv == null) return ret;
		for (String id : csv.split(",")) {
			ret.put(id, new Object());
		}
		return ret;
	}

	static void setBooleanPreference(Activity activity, String key, boolean value) {
		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return;
		}

		final SharedPreferences sp = activity.getSharedPreferences(
				"goodAD", Context.MODE_MULTI_PROCESS);
		// Same synchronous commit as the other setters; failures are not reported.
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 関連付けられた SharedPreferences から文字列を取得する。
	 * @param key 設定する場合に使用したキー
	 * @return 文字列
	 */
	static String getStringPreference(Activity activity, String key) {
		String ret = "";

		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return ret;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return ret;
		}

		final SharedPreferences sp = activity.getSharedPreferences(
				"goodAD", Context.MODE_MULTI_PROCESS);
		// Returns "" for a missing key, just as for a null activity or key.
		ret = sp.getString(key, "");
		return ret;
	}

	/**
	 * 固定の要素を連結した文字列を返します。
	 * @return 連結した文字列
	 */
	static String buildTagString() {
		// Always returns the fixed text "1-2-5".
		String ret = "";
		ret += "1-";
		ret += "2-";
		ret += "" + 5;

		return ret;
	}

	static void log(String msg, LogLevel level) {
		// Passes null as the throwable, so no stack trace is attached.
		logWithException(msg, level, null);
	}

	static void logDebug(String msg) {
		log(msg, LogLevel.DEBUG);
	}

	/**
	 * JSONArray としてフォーマットされた Stringlist を関連付けられた SharedPreferences へ設定する。
	 * @param key 設定したい SharedPreferences に関連付けられたキー
	 * @param arrayList 設定する文字列配列
	 * @return true : 正常、 false : エラー
	 */
	static boolean setStringListPreference(Activity activity, String key, ArrayList<String> arrayList) {
		// new JSONArray(arrayList).toString() yields text like ["a","b"], the form
		// getStringListPreference parses back. Returns true once commit() has been called, without
		// checking its result. Exceptions are logged at debug level and give false.
		boolean ret = false;

		if (activity == null) {
			log("activityがnullです。", LogLevel.ERROR);
			return false;
		}
		if (key == null) {
			log("keyがnullです。", LogLevel.ERROR);
			return false;
		}
		if (arrayList == null) {
			log("arrayListがnullです。", LogLevel.ERROR);
			return false;
		}

		try {
			final JSONArray jsonIdListArray = new JSONArray(arrayList);
			final SharedPreferences sp = activity.getSharedPreferences(
					"goodAD", Context.MODE_MULTI_PROCESS);
			sp.edit().putString(key, jsonIdListArray.toString()).commit();
			ret = true;
		} catch (Exception e) {
			logDebug("Exception:" + e);
		}

		return ret;
	}

	/**
	 * Each level writes only when the matching AdManager.logLevel predicate allows it. INFO is
	 * written with Log.v, and FRAGMENT goes to Log.d under its own predicate. The throwable may be
	 * null.
	 */
	static void logWithException(String msg, LogLevel level, Exception e) {
		switch (level) {
			case DEBUG:
				if (AdManager.logLevel.isDebugLevel()) {
			        Log.d("goodAd", msg, e);
				}
		        break;

			case INFO:
				if (AdManager.logLevel.isInfoLevel()) {
			        Log.v("goodAd", msg, e);
				}
		        break;

			case WARN:
		        if (AdManager.logLevel.isWarnLevel()) {
			        Log.w("goodAd", msg, e);
				}
		        break;

			case ERROR:
				if (AdManager.logLevel.isErrorLevel()) {
			        Log.e("goodAd", msg, e);
				}
		        break;

			case FRAGMENT:
				if (AdManager.logLevel.isFragmentLevel()) {
			        Log.d("goodAd", msg, e);
				}
		        break;

			default: break;
		}
	}

	/**
	 * キャッシュファイルからコンテンツを読み込む。
	 * @return ファイルから読み込んだ文字列
	 */
	static String readFileContent(Activity activity, String filePath) {
		// Sizes the buffer from available() and fills it in one read. The bytes are decoded with
		// the default charset. Any open or read failure is logged, and "" is returned.
		String ret = "";
		FileInputStream fis = null;

		try {
			fis = activity.openFileInput(filePath);
			final byte[] buf = new byte[fis.available()];
			fis.read(buf);
			ret = new String(buf);
		} catch(FileNotFoundException e){
			log("ファイルが見つかりません。:" + e, LogLevel.ERROR);
        } catch (IOException e) {
			log("ファイルを開けません。:" + e, LogLevel.ERROR);
		} catch (Exception e) {
			log("異常処理です。:" + e, LogLevel.ERROR);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				log("Exception:" + e, LogLevel.ERROR);
			}
		}

		return ret;
	}
}
