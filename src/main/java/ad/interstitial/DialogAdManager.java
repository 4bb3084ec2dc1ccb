/*
 * Drives the dialog ad through a lazily created singleton. showDialogAd refuses while an ad is on
 * screen, dismisses any dialog still showing, registers a DialogCallback and starts
 * LoadDialogTask, which fetches the ad text into result in the background. onPostExecute passes
 * the success flag to the callback, whose runnable builds the AlertDialog on the UI thread, and
 * then clears the callback. A registered callback blocks new requests until it is cleared, so only
 * one fetch is in progress at a time, and state guards the same thing inside the task.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

class DialogAdManager {

    // シングルトン
    private static DialogAdManager instance = null;

    /**
     * Progress of the current fetch; while it is StartThread, a further doInBackground returns
     * null at once.
     */
    private DialogState state = DialogState.UnKnown;
    /**
     * Non-null while a fetch is pending; registerCallback sets it and onPostExecute clears it
     * after each fetch.
     */
    private ResultCallback callback = null;

    /**
     * Raw tab-separated response of the last fetch, read by ShowDialogRunnable and
     * PositiveClickListener; it is null after a failed fetch.
     */
    String result = null;
    /**
     * The dialog last built by ShowDialogRunnable, kept here so later requests and the button
     * listeners can dismiss it.
     */
    AlertDialog dialog = null;

    static DialogAdManager getInstance() {
        if (instance == null) {
            instance = new DialogAdManager();
        }
        return instance;
    }

    static void showDialogAd(Activity activity) {
        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return;
        }
        if (AdController.isAdShowing(activity)) {
            // 広告を表示中の場合はNGとする。
            GoodAdUtils.log("広告を表示中のため、ダイアログ広告の処理を中断しました。", LogLevel.WARN);
            return;
        }
        AlertDialog dialog = getInstance().dialog;
        // A dialog still on screen from an earlier request is closed first, and a failure to
        // dismiss it is ignored.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        // Registration fails while an earlier request's callback is still registered, and this
        // request is then dropped.
        if (!registerCallback(new DialogCallback())) {
            return;
        }

        // 広告サーバーにアクセスしてデータを取得。
        getInstance().new LoadDialogTask().execute(activity);
    }

    private static boolean registerCallback(ResultCallback callback) {
        if (getInstance().callback == null) {
            // コールバックが存在しない場合、コールバックを登録する。
            GoodAdUtils.logDebug("CallBackの登録:Success.");
            getInstance().callback = callback;
            return true;
        } else {
            // 既に存在する場合はNGとする。
            GoodAdUtils.logDebug("CallBackの登録:Failed.");
            return false;
        }
    }

    static void dismissDialog() {
        AlertDialog dialog = getInstance().dialog;
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    static boolean isDialogShowing() {
        AlertDialog dialog = getInstance().dialog;
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        return true;
    }

    static void clearCallback() {
        if (getInstance().callback != null) {
            getInstance().callback = null;
            GoodAdUtils.log("CallBackの削除:Success.", LogLevel.DEBUG);
        }
    }

    /**
     * Called on the main thread from onPostExecute. A false or non-Boolean result ends the flow
     * here without navigating onward.
     */
    static class DialogCallback implements ResultCallback {

        @Override
        public void onResult(Activity activity, Object result) {
            Boolean success = GoodAdUtils.castToBoolean(result);
            if (success == null || (success == false)) {
                // 広告として不正ならば終了する。
                return;
            }
            ShowDialogRunnable runnable = new ShowDialogRunnable(this, activity);
            // onResult already runs on the main thread, so runOnUiThread runs the runnable
            // immediately.
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * ダイアログ広告を受け取るタスクです。
     */
    private class LoadDialogTask extends AsyncTask<Activity, Integer, Activity> {
        /**
         * Starts false and becomes true only when this task ends with a non-null result.
         */
        Boolean success = false;

        private String buildUrl(Activity activity) {
            // サーバーURL
            String url = AdSettings.getServerUrl();

            // パス
            url += "/iav1/dialogue?os=android";

            // クエリ文字列を追加する。
            url += AdSettings.buildQueryString(activity);

            return url;
        }

        @Override
        protected synchronized Activity doInBackground(Activity... activities) {
            GoodAdUtils.log("ダイアログ広告用データ取得:Start.", LogLevel.DEBUG);
            Activity activity = null;

            try {
                // A task that finds a fetch already running returns null, so its onPostExecute
                // does not invoke the callback.
                if (state == DialogState.StartThread) {
                    // 既に取得スレッドが実行中の場合は、再度実行しない。
                    GoodAdUtils
                            .log("多重起動防止のため、ダイアログ広告情報読み込み処理を中断します。",
                                    LogLevel.WARN);
                    return null;
                }
                state = DialogState.StartThread;
                activity = GoodAdUtils.castToActivity(activities[0]);
                String url = buildUrl(activity);
                result = GoodAdUtils.fetchUrlContent(url);
            } catch (Exception e) {
                // ErrorThread makes the check below skip EndThread, so the state records the
                // failure.
                state = DialogState.ErrorThread;
                result = null;
                GoodAdUtils.logDebug("Exception:" + e);
            }

            if (state != DialogState.ErrorThread) {
                state = DialogState.EndThread;
            }

            // result is the manager's shared field; a failed attempt empties it, so only this
            // attempt's answer counts as success.
            if (result != null) {
                success = true;
            }

            // デバッグ用
            GoodAdUtils.log("ダイアログ広告用データ取得:End.", LogLevel.DEBUG);
            // Null when the fetch was skipped; otherwise the Activity from params, even when the
            // fetch failed.
            return activity;
        }

        @Override
        protected void onPostExecute(Activity activity) {
            if (activity != null && callback != null) {
                callback.onResult(activity, success);
            }
            // The callback is cleared whether or not it ran, which lets the next showDialogAd
            // register again.
            clearCallback();
        }
    }
}
