/*
 * Runnable that attaches the ad fragment to the activity's content container in a hidden state, so
 * a later show transaction only has to reveal it. The transaction is committed and then flushed
 * with executePendingTransactions, so the fragment is attached before run returns.
 * AdFragment.dismissOnResume records the outcome: it is false once the commit succeeds and true if
 * any step throws.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * アクティビティにFragmentを追加するためのクラス
 *
 */
class AddFragmentTask implements Runnable {
	private final FragmentManager fragmentManager;
	private final Activity activity;
	private final String fragmentTag;

	/**
	 * アクティビティにFragmentを追加するためのクラス
	 * @param fragmentManager
	 * @param activity
	 * @param fragmentTag
	 */
	AddFragmentTask(FragmentManager fragmentManager, Activity activity, String fragmentTag) {
		this.fragmentManager = fragmentManager;
		this.activity = activity;
		this.fragmentTag = fragmentTag;
	}

	@Override
	public void run() {
		GoodAdUtils.log("FMCommonAdFragmentのcontentへの追加:Start.", LogLevel.DEBUG);
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment fragment = AdFragment.requireFragment(activity);
			// Skipping add for a fragment that is already attached avoids adding the same instance
			// twice; the hide below runs in either case.
			if (!fragment.isAdded()) {
				transaction.add(android.R.id.content, fragment, fragmentTag);
			}
			transaction.hide(fragment);
			transaction.commit();
			// Cleared before the flush, so an exception thrown by executePendingTransactions still
			// ends with the flag set to true in the catch.
			AdFragment.dismissOnResume = false;
			fragmentManager.executePendingTransactions();
		} catch(Exception ex) {
			// A failed transaction, such as a commit after the activity saved its state, is
			// swallowed here and only leaves this flag set.
			AdFragment.dismissOnResume = true;
			GoodAdUtils.log("Fragment処理中(addFragment)に問題発生.Fragment処理回避.Exception#getMessage=" + ex.getMessage(), LogLevel.WARN);
		}
		GoodAdUtils.log("FMCommonAdFragmentの追加:End.", LogLevel.DEBUG);
	}
}
