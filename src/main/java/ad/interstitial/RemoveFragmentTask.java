/*
 * Runnable that detaches the ad fragment from the activity when it is attached and applies the
 * removal at once with executePendingTransactions. A fragment that was never added is only logged,
 * and that path returns before the closing log. Exceptions from the lookup or the transaction are
 * swallowed and set AdFragment.dismissOnResume to true.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * アクティビティからFragmentを削除するためのクラス
 *
 */
class RemoveFragmentTask implements Runnable {
	private final Activity activity;

	/**
	 * アクティビティからFragmentを削除するためのクラス
	 * @param activity
	 */
	RemoveFragmentTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		GoodAdUtils.log("FMCommonAdFragmentの削除:Start.", LogLevel.DEBUG);
		try {
			FragmentManager fragmentManager = activity.getFragmentManager();
			Fragment fragment = AdFragment.requireFragment(activity);
			if (fragment.isAdded()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
				// Flushing applies the removal before run returns, so isAdded is already false for
				// later callers.
				fragmentManager.executePendingTransactions();
			} else {
				GoodAdUtils.log("広告表示枠がaddされていないため、対象のremoveを中断しました。", LogLevel.WARN);
				return;
			}
		} catch(Exception ex) {
			AdFragment.dismissOnResume = true;
			GoodAdUtils.log("Fragment処理中に問題発生(removeFragment).Fragment処理回避.Exception#getMessage=" + ex.getMessage(), LogLevel.WARN);
		}

		GoodAdUtils.log("FMCommonAdFragmentの削除:End.", LogLevel.DEBUG);
	}
}
