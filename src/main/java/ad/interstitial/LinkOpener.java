/*
 * Handles a click on an ad link. It checks its inputs, sends the click log in the background,
 * starts the 30-minute conversion check and then asks the system to open the link. The click log
 * URL is built from fields parsed out of the tab-separated parameter string that the server
 * returned.
 */
package ad.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

class LinkOpener {
    /**
     * クリックログを送信し、遷移先URLを開く。
     *
     * @param activity
     * @param params 通信用キー・パスコード群
     * @param linkUrl 遷移先URL
     */
    static void openLink(Activity activity, String params, String linkUrl) {
        // All three inputs are required; a null stops the method before the click is logged or the
        // timer is started.
        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return;
        }

        if (params == null) {
            GoodAdUtils.log("パラメータ文字列がnullです。", LogLevel.ERROR);
            return;
        }

        if (linkUrl == null) {
            GoodAdUtils.log("linkUrlがnullです。", LogLevel.ERROR);
            return;
        }

        // クリックログを送信する。
        sendClick(activity, params, linkUrl);

        // CV計測のタイマーを起動する
        ConversionTracker.startTimer(activity);

        // The click log and the timer start before the link opens, so both run even if no app can
        // handle the URL.
        Uri uri = Uri.parse(linkUrl);
        GoodAdUtils.log("遷移先URL = " + uri.toString(), LogLevel.DEBUG);

        // ACTION_VIEW lets the system choose the handler. If none resolves, the link is only
        // logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GoodAdUtils.log("Exception:" + e, LogLevel.ERROR);
        }
    }

    /**
     * クリックログを送信する。
     *
     * @param activity
     * @param params 通信用キー・パスコード群
     * @param linkUrl 遷移先URL
     */
    static void sendClick(Activity activity, String params, String linkUrl) {
        if (activity == null || params == null) {
            GoodAdUtils.log("引数の値がnullです。", LogLevel.ERROR);
            return;
        }

        HashMap<String, String> map = GoodAdUtils
                .parseQueryString(params, "\t");

        // サーバーURLなど
        String url = AdSettings.getServerUrl();
        url += "/iav1/click?os=android";
        url += AdSettings.buildQueryString(activity);

        // dcul
        String dcul = Uri.encode(map.get("dcul"));
        // dcul and lul are URL-encoded because they hold URLs; the other values are appended as
        // received.
        url += "&dcul=" + dcul;

        // A key missing from params is appended as the literal text "null" by string
        // concatenation.
        url += "&cid=" + map.get("cid");
        url += "&ck=" + map.get("ck");
        url += "&ccrid=" + map.get("ccrid");
        url += "&pid=" + map.get("pid");
        url += "&ax=" + map.get("ax");

        // lul
        linkUrl = Uri.encode(linkUrl);
        url += "&lul=" + linkUrl;

        // 送信する
        new LinkOpener().new ClickLogTask().execute(activity, url);
    }

    /**
     * クリックのロギングを実際に行うタスク。
     */
    private class ClickLogTask extends AsyncTask<Object, Integer, Activity> {
        @Override
        protected Activity doInBackground(Object... params) {
            GoodAdUtils.log("クリックを送信:Start.", LogLevel.DEBUG);

            Activity activity = GoodAdUtils.castToActivity(params[0]);
            String url = GoodAdUtils.castToString(params[1]);

            if (url == null || activity == null) {
                GoodAdUtils.log("引数の値がnullです。", LogLevel.ERROR);
                return null;
            }

            // The response is ignored; the request is sent only so the server records the click.
            GoodAdUtils.fetchUrlContent(url);

            GoodAdUtils.log("クリックを送信:End.", LogLevel.DEBUG);
            // The returned Activity goes nowhere further, because this task defines no
            // onPostExecute.
            return activity;
        }
    }
}
