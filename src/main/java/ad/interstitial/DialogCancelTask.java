/*
 * When the progress dialog exists and is showing, makes it cancelable and hides it through
 * ProgressOverlay if showGrayBack is "TRUE"; otherwise does nothing.
 */
package ad.interstitial;

import android.app.Activity;

class DialogCancelTask implements Runnable{

    @Override
    public void run() {
        
        if(ProgressOverlay.progressDialog == null || (!ProgressOverlay.progressDialog.isShowing())) {
            return;
        }
        
        Activity activity = GoodAdUtils.castToActivity(ProgressOverlay.progressDialog.getContext());
        
        ProgressOverlay.progressDialog.setCancelable(true);
        
        if("TRUE".equals(AdConfig.showGrayBack)) {
            ProgressOverlay.hideProgress(activity);
        }
    }
}
