/*
 * Builds and shows the dialog ad on the UI thread from the manager's fetched response, or moves on
 * to the next step when there is no usable ad. The response is split into tab-separated fields for
 * title, body, button labels, link and an id stored through AdSettings. Button listeners are
 * attached after show(), because getButton returns the buttons only once the dialog is shown.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashMap;

class ShowDialogRunnable implements Runnable {
	final DialogAdManager.DialogCallback callback;
	private final Activity activity;

	ShowDialogRunnable(DialogAdManager.DialogCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		if (DialogAdManager.getInstance().result == null) {
			GoodAdUtils.log("結果の取得が異常です。", LogLevel.ERROR);
			AdController.navigateAfterAd(activity);
			return;
		}
		// An ad already on screen ends this run without navigating onward.
		if (AdController.isAdShowing(activity)) {
			GoodAdUtils.log("広告を表示中のため、ダイアログ広告の処理を中断しました。", LogLevel.WARN);
			return;
		}

		// 読み込んだ文字列を分解する。
		HashMap<String, String> values = GoodAdUtils.parseQueryString(
				DialogAdManager.getInstance().result, "\t");
		// Only an explicit success=false skips the dialog; a response without a success field goes
		// on to build it.
		if ("false".equals(values.get("success"))) {
			GoodAdUtils.log("表示できるダイアログ広告が無いため、ダイアログ表示の処理を中断しました。", LogLevel.INFO);
			AdController.navigateAfterAd(activity);
			return;
		}

		GoodAdUtils.log("Dialog広告の生成:Start.", LogLevel.DEBUG);

		// タイトル
		String dialogTitleStr = values.get("title");

		// メッセージ
		String dialogMessageStr = values.get("body");

		// dfpUUID
		AdSettings.saveDfpUuid(activity, values.get("dfpUuid"));

		// Without a body nothing is shown and the flow moves on; a missing title is allowed.
		if (dialogMessageStr == null) {
			GoodAdUtils.log("サーバーから受け取った文字列が異常です。", LogLevel.WARN);
			AdController.navigateAfterAd(activity);
		} else {
			// 改行を置き換える。
			String message = "";
			for (String line : dialogMessageStr.split("¥n")) {
				message += line + System.getProperty("line.separator");
			}
			dialogMessageStr = message;

			// 画面の向きを設定する。
			AdController.setOrientation(activity, true);

			// リンクURL
			String linkURL = values.get("lul");

			String okBtnStr = values.get("okBtn");
			String cancelBtnStr = values.get("cancelBtn");

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(dialogTitleStr);
			builder.setMessage(dialogMessageStr);
			// The listeners set after show() replace the default button handling, so a tap does
			// not dismiss the dialog automatically.
			builder.setPositiveButton(okBtnStr, null);
			builder.setNegativeButton(cancelBtnStr, null);
			DialogAdManager dialogAdManager = DialogAdManager.getInstance();
			// Stored on the manager so that later showDialogAd calls and both click listeners can
			// dismiss it.
			dialogAdManager.dialog = builder.create();
			AlertDialog dialog = dialogAdManager.dialog;
			dialog.show();

			// 表示回数をプラス1する
			AdSettings.recordShowCount(activity);

			// Positiveボタン
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setOnClickListener(
							new PositiveClickListener(this, linkURL, activity));

			// Negativeボタン
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
					.setOnClickListener(new NegativeClickListener(this, activity));

			GoodAdUtils.log("Dialog広告の生成:End.", LogLevel.DEBUG);
		}
	}
}
