/*
 * Holds the SDK's settings and identifiers in static fields that the other classes read and write
 * directly, so every value is shared process-wide. applySettings copies a string map into these
 * fields, and it changes only the keys that are present. The map comes from either the bundled
 * properties file or the cached server response. Fields not yet set keep their defaults:
 * environment "REAL", timeout 5000, showGrayBack "FALSE", rotation "AUTO" and movieEnabled true.
 */
package ad.interstitial;

import java.util.HashMap;

class AdConfig {    // 設定ファイルを読み込んで保持する

    /**
     * AdSettings.getServerUrl picks the server from this value; any value that matches none of its
     * names, this default included, takes the last branch.
     */
    static String environment = "REAL";

    /**
     * Only a positive timeoutInterval replaces this, so zero or a negative number keeps the
     * previous timeout.
     */
    static int timeout = 5000;

    // 来場者固有ID
    static String uuid;

    // GoogleAdvertisingId
    static String advertisingId;
    static String idfa;

    // 広告サーバーID
    static String dfpUuid;

    // 広告表示
    static int showCount;
    /**
     * Compared with the exact, case-sensitive text "TRUE" before the progress overlay is hidden;
     * any other value leaves the overlay alone on those paths.
     */
    static String showGrayBack = "FALSE";
    static String rotation = "AUTO";
    static int execCount;

    // メタ関係
    static String accessKey;
    static int frequency;
    static String pauseAppVersion;
    static int minExecCount;                // 最小実行回数
    static int maxCount;                    // 広告最大表示回数
    static int fromTime1;                   // 広告表示可能開始時分1
    static int toTime1;                     // 広告表示可能終了時分1
    static int fromTime2;                   // 広告表示可能開始時分2
    static int toTime2;                     // 広告表示可能終了時分2
    static boolean mondayFlag;              // 広告表示可能曜日.月
    static boolean tuesdayFlag;             // 広告表示可能曜日.火
    static boolean wednesdayFlag;           // 広告表示可能曜日.水
    static boolean thursdayFlag;            // 広告表示可能曜日.木
    static boolean fridayFlag;              // 広告表示可能曜日.金
    static boolean saturdayFlag;            // 広告表示可能曜日.土
    static boolean sundayFlag;              // 広告表示可能曜日.日
    static boolean alertEnabled;            // インタースティシャル広告表示確認ダイアログ表示可否
    static boolean enabled;                 // 広告機能可否フラグ
    static boolean success;                 // 設定情報読込成功/失敗
    /**
     * Set by AdSettings.loadMetaData only after every step succeeds; while this is false, or
     * enabled is false, loadMetaData loads the server settings again.
     */
    static boolean loaded;                  // メタデータ読み込み済み
    static boolean interstitialFlag;
    static int mci;
    static int mfi;
    static boolean movieEnabled = true;      // 動画広告
    static boolean limitAdTracking;

    static HashMap<String, Object> convertedPackages = new HashMap<String, Object>();

    static HashMap<String, Object> unconvertedPackages = new HashMap<String, Object>();

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, and any other text sets
     * false. A number that fails Integer.parseInt throws, is logged, and stops every later key.
     * For example, with enabled=TRUE, maxCount=x and freq=3, enabled becomes true while maxCount
     * and freq keep their values.
     */
    static boolean applySettings(HashMap<String, String> data) {
        try {
            if (data.get("success") != null) {
                // 設定ファイル読込可否
                success = Boolean.parseBoolean(data.get("success"));
            }
            if (data.get("enabled") != null) {
                // 広告機能可否
                enabled = Boolean.parseBoolean(data.get("enabled"));
            }
            if (data.get("mondayF") != null) {
                // 広告月曜表示可否
                mondayFlag = Boolean.parseBoolean(data.get("mondayF"));
            }
            if (data.get("tuesdayF") != null) {
                // 広告火曜表示可否
                tuesdayFlag = Boolean.parseBoolean(data.get("tuesdayF"));
            }
            if (data.get("wednesdayF") != null) {
                // 広告水曜表示可否
                wednesdayFlag = Boolean.parseBoolean(data.get("wednesdayF"));
            }
            if (data.get("thursdayF") != null) {
                // 広告木曜表示可否
                thursdayFlag = Boolean.parseBoolean(data.get("thursdayF"));
            }
            if (data.get("fridayF") != null) {
                // 広告金曜表示可否
                fridayFlag = Boolean.parseBoolean(data.get("fridayF"));
            }
            if (data.get("saturdayF") != null) {
                // 広告土曜表示可否
                saturdayFlag = Boolean.parseBoolean(data.get("saturdayF"));
            }
            if (data.get("sundayF") != null) {
                // 広告日曜表示可否
                sundayFlag = Boolean.parseBoolean(data.get("sundayF"));
            }
            // The next getServerUrl call uses the new environment as given.
            if (data.get("env") != null) {
                environment = data.get("env");
            }
            if (data.get("mci") != null) {
                mci = Integer.parseInt(data.get("mci"));
            }
            if (data.get("mfi") != null) {
                mfi = Integer.parseInt(data.get("mfi"));
            }
            if (data.get("movieF") != null) {
                movieEnabled = Boolean.parseBoolean(data.get("movieF"));
            }
            if (data.get("isF") != null) {
                interstitialFlag = Boolean.parseBoolean(data.get("isF"));
            }
            if (data.get("alertF") != null) {
                alertEnabled = Boolean.parseBoolean(data.get("alertF"));
            }
            if (data.get("maxCount") != null) {
                // 広告最大表示回数
                maxCount = Integer.parseInt(data.get("maxCount"));
            }
            if (data.get("pauseAppVer") != null) {
                pauseAppVersion = data.get("pauseAppVer");
            }
            if (data.get("fromHHMM1") != null) {
                // 広告表示可能時間1(開始時間1)
                fromTime1 = Integer.parseInt(data.get("fromHHMM1"));
            }
            if (data.get("toHHMM1") != null) {
                // 広告表示可能時間1(終了時間1)
                toTime1 = Integer.parseInt(data.get("toHHMM1"));
            }
            if (data.get("fromHHMM2") != null) {
                // 広告表示可能時間2(開始時間2)
                fromTime2 = Integer.parseInt(data.get("fromHHMM2"));
            }
            if (data.get("toHHMM2") != null) {
                // 広告表示可能時間2(終了時間2)
                toTime2 = Integer.parseInt(data.get("toHHMM2"));
            }
            if (data.get("freq") != null) {
                frequency = Integer.parseInt(data.get("freq"));
            }
            if (data.get("minExecCount") != null) {
                minExecCount = Integer.parseInt(data.get("minExecCount"));
            }
            // Once accessKey is non-null, loadMetaData stops reading the properties file.
            if (data.get("sak") != null) {
                accessKey = data.get("sak");
            }
            if (data.get("timeoutInterval") != null) {
                int time = Integer.parseInt(data.get("timeoutInterval"));
                if(time  > 0) {
                    timeout = time;
                }
            }
            if (data.get("showGrayBack") != null) {
                String value = data.get("showGrayBack");
                // An empty value is ignored, so the previous showGrayBack stays.
                if(value != null && !value.isEmpty()) {
                    showGrayBack = value;
                }
            }
            if (data.get("rotation") != null) {
                rotation = data.get("rotation");
            }
        } catch (Exception e) {
            GoodAdUtils.logDebug("Exception:" + e);
        }
        // The result is true on every path, including after a caught exception.
        return true;
    }
}
