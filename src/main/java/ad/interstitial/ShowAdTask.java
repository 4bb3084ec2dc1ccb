/*
 * Runnable that brings the ad on screen. It sets the ad orientation, makes sure the fragment is
 * attached, and shows it in a transaction that is applied at once. It then focuses the fragment's
 * view and installs BackKeyListener and FocusChangeListener, both of which close the ad through
 * FullscreenAdManager.closeAd. Finally it counts the show, calls start() in the page and discards
 * the cache through deleteCacheFile; HideAdTask undoes the show and the listeners.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

/**
 * 広告Fragmentを表示するためのRunnableクラス
 *
 */
class ShowAdTask implements Runnable {
	private final AdFragment fragment;
	private final Activity activity;

	ShowAdTask(AdFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void run() {
		// A fragment detached from any activity cannot be shown, so the task returns without
		// changing anything.
		if (fragment.getActivity() == null) {
			return;
		}

		FragmentManager fragmentManager = activity.getFragmentManager();
		if (fragmentManager == null) {
			return;
		}

		//画面の向きを設定
		AdController.setOrientation(activity, true);

		// アクティビティへの追加
		AdFragment.addToActivity(activity);

		//Fragment表示
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		GoodAdUtils.log("Fragment表示", LogLevel.FRAGMENT);
		transaction.show(fragment);
		try {
			transaction.commit();
			fragmentManager.executePendingTransactions();
		} catch(Exception ex) {
			// On failure the method returns before focus and listeners are set, so neither Back
			// nor a focus loss can close this ad.
			AdFragment.dismissOnResume = true;
			GoodAdUtils.log("Fragment処理中(show)に問題発生.Fragment処理回避.Exception#getMessage=" + ex.getMessage(), LogLevel.WARN);
			return;
		}

		View view = fragment.getView();
		View rootView = view.getRootView();
		if (rootView != null) {
			rootView.bringToFront();
		}

		// The view must hold focus so that key events reach the Back listener and a later loss of
		// focus triggers FocusChangeListener.
		view.requestFocus();
		//KeyListener登録
		view.setOnKeyListener(new BackKeyListener(this, activity));
		//フォーカスイベントを取得
		view.setOnFocusChangeListener(new FocusChangeListener(this, activity));

		// Recorded only after the show transaction succeeded. The page script is then started, and
		// the cache is discarded so the same download is not shown again.
		AdSettings.recordShowCount(activity);

		//JS実行
		AdWebViewClient.executeScript(activity, "start();");

		//キャッシュを削除
		FullscreenAdManager.deleteCacheFile(activity);
		GoodAdUtils.log("キャッシュを削除", LogLevel.DEBUG);
	}

}
