/*
 * Dialog dismiss listener whose callback does nothing.
 */
package ad.interstitial;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
