/*
 * Shows a transparent, non-cancelable spinner dialog while an ad loads and locks the screen
 * orientation. It schedules removal after AdConfig.timeout milliseconds, and hideProgress
 * dismisses the dialog and releases the orientation.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

class ProgressOverlay {

    /**
     * Dialog from the latest showProgress; hideProgress dereferences it, so showProgress must run
     * first.
     */
    static Dialog progressDialog;

    private static void dismissAfterDelay(final long delay) {
        // 遅延タスクを登録する。
        Handler mainThreadHandler = new Handler();
        DialogCancelTask cancelTask = new DialogCancelTask();
        mainThreadHandler.postDelayed(cancelTask, delay);
    }

    /**
     * hideProgress プログレスバー未表示
     *
     * @param activity
     */
    static void hideProgress(Activity activity) {
        GoodAdUtils.log("プログレスバーを非表示にします。", LogLevel.INFO);
        progressDialog.setOnDismissListener(new DismissListener());
        progressDialog.dismiss();

        if (activity != null) {
            AdController.setOrientation(activity, false);
        }
    }

    /**
     * showProgress Progressバーの表示
     *
     * @param activity
     */
    static void showProgress(final Activity activity) {
        GoodAdUtils.log("プログレスバー表示をします。", LogLevel.INFO);

        progressDialog = new Dialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setFlags(0, FLAG_DIM_BEHIND) clears the dim flag, so the screen behind keeps its
        // brightness.
        progressDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ProgressBar progressBar = new ProgressBar(activity);
        progressDialog.setContentView(progressBar);
        progressDialog.show();

        dismissAfterDelay(AdConfig.timeout);

        if (activity != null) {
            AdController.setOrientation(activity, true);
        }
    }
}
