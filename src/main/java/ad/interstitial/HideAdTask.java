/*
 * Runnable that hides the ad fragment in a transaction and removes the key and focus listeners
 * that ShowAdTask put on its view, so Back and focus loss no longer close the ad. It does nothing
 * once the fragment is detached from its activity. Any failure is swallowed and recorded by
 * setting AdFragment.dismissOnResume to true.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

/**
 * 広告Fragmentを非表示にするためのRunnableクラス
 *
 */
class HideAdTask implements Runnable {
	private final AdFragment fragment;
	private final Activity activity;

	HideAdTask(AdFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (fragment != null && fragment.getActivity() != null) {
			FragmentManager fragmentManager = activity.getFragmentManager();
			if (fragmentManager != null) {
				try {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					GoodAdUtils.log("Fragment非表示", LogLevel.FRAGMENT);
					transaction.hide(fragment);
					transaction.commit();
					View view = fragment.getView();
					// The listeners are cleared after the commit but before
					// executePendingTransactions applies the hide.
					view.setOnKeyListener(null);
					view.setOnFocusChangeListener(null);
					fragmentManager.executePendingTransactions();
				} catch(Exception ex) {
					// An exception here can leave the hide or the listener removal unfinished;
					// only the flag records it.
					AdFragment.dismissOnResume = true;
					GoodAdUtils.log("Fragment処理中(hide)に問題発生.Fragment処理回避.Exception#getMessage=" + ex.getMessage(), LogLevel.WARN);
				}
			}
		}
	}
}
