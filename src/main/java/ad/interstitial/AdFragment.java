/*
 * Manages one shared full-screen ad fragment whose view is a WebView. The static entry points take
 * an Activity, find the shared instance, and post the real work to the activity's UI thread as
 * task objects. The static instance field is shared state: onCreateView and onResume set it,
 * onDestroyView clears it, and addToActivity replaces it with a fragment found under the
 * per-activity tag. The dismissOnResume flag links lifecycle callbacks: onStop raises it, and a
 * later onResume then closes the ad.
 */
package ad.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdFragment extends Fragment {
    /**
     * The single fragment that all static helpers use; it is null between onDestroyView and the
     * next onCreateView, onResume or tag lookup.
     */
    private static AdFragment instance = null;
    /**
     * Starts true and onStop sets it true again, so a resume after the fragment was stopped closes
     * the ad.
     */
    static boolean dismissOnResume = true;
    WebView webView = null;

    static AdFragment getOrCreateFragment(final Activity activity, final boolean orNew) {
        AdFragment fragment;
        // With orNew false and no instance, null is returned; hideAd takes this path, while
        // requireFragment passes true and always gets a fragment.
        if (orNew || instance != null) {
            if (instance == null) {
                instance = new AdFragment();
                GoodAdUtils.log("FMCommonAdFragmentの生成", LogLevel.FRAGMENT);
            } else {
                GoodAdUtils.log("FMCommonAdFragment、Fragmentを使いまわす", LogLevel.FRAGMENT);
            }

            fragment = instance;
        } else {
            fragment = null;
        }

        return fragment;
    }

    static void addToActivity(Activity activity) {
        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return;
        }

        String tag = getFragmentTag(activity);
        FragmentManager fm = activity.getFragmentManager();
        // The tag embeds the activity's hash code, so this lookup finds only a fragment added to
        // this same activity.
        AdFragment fragment = (AdFragment)fm.findFragmentByTag(tag);

        GoodAdUtils.log("addFragmentの実行:" + (fragment == null), LogLevel.FRAGMENT);

        if (fragment != null) {
            // A fragment found here replaces the shared instance, and its WebView, if already
            // built, is made visible again.
            instance = fragment;
            GoodAdUtils.log("fragment.isAdded = " + fragment.isAdded(), LogLevel.FRAGMENT);
            if (fragment.webView != null) {
                fragment.webView.setVisibility(View.VISIBLE);
            }
        } else {
            // Adding is posted to the UI thread, and the new fragment becomes the instance only
            // when its onCreateView runs.
            activity.runOnUiThread(new AddFragmentTask(fm, activity, tag));
        }
    }

    public static boolean shouldDismissOnResume() {
        return dismissOnResume;
    }

    @SuppressLint("SetJavaScriptEnabled")
    static WebView createWebView(Activity activity) {
        WebView adWebView = new WebView(activity);
        adWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // setMediaPlaybackRequiresUserGesture exists from API 17, so older devices skip it; on
        // newer ones ad media may play without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        adWebView.setBackgroundColor(Color.TRANSPARENT);
        adWebView.getSettings().setLoadWithOverviewMode(true);
        adWebView.getSettings().setUseWideViewPort(true);
        adWebView.getSettings().setJavaScriptEnabled(true);
        // No-cache mode together with clearCache below makes each load fetch ad content afresh
        // instead of reading the WebView cache.
        adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        adWebView.clearCache(true);
        adWebView.setVerticalScrollbarOverlay(true);
        adWebView.setFocusable(true);
        adWebView.setFocusableInTouchMode(true);
        adWebView.requestFocus(163);
        adWebView.setPadding(0, 0, 0, 0);
        adWebView.setWebChromeClient(new AlertWebChromeClient(activity));
        adWebView.setWebViewClient(new AdWebViewClient());
        return adWebView;
    }

    static String getFragmentTag(Activity activity) {
        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return "";
        }

        return "goodAdFMCommonAdFragment" + activity.hashCode();
    }

    static AdFragment requireFragment(Activity activity) {
        return getOrCreateFragment(activity, true);
    }

    static void hideAd(Activity activity) {
        GoodAdUtils.log("広告の非表示：Start.", LogLevel.DEBUG);

        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return;
        }

        AdFragment fragment = getOrCreateFragment(activity, false);
        AdController.setOrientation(activity, false);
        activity.runOnUiThread(new HideAdTask(fragment, activity));
    }

    static void closeAd(Activity activity) {
        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return;
        }

        activity.runOnUiThread(new RemoveFragmentTask(activity));
    }

    static void showAd(Activity activity) {
        if (activity == null) {
            GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);
            return;
        }

        // requireFragment creates the shared instance if none exists, so the show task always
        // receives a non-null fragment.
        AdFragment fragment = requireFragment(activity);
        activity.runOnUiThread(new ShowAdTask(fragment, activity));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        GoodAdUtils.log("onActivityCreated", LogLevel.FRAGMENT);
        super.onActivityCreated(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        GoodAdUtils.log("onAttach", LogLevel.FRAGMENT);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        GoodAdUtils.log("onCreate", LogLevel.FRAGMENT);
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoodAdUtils.log("onCreateView", LogLevel.FRAGMENT);
        Activity activity = getActivity();
        // Reassigning here makes a fragment that the framework recreated, for example after a
        // configuration change, the shared instance.
        instance = this;
        webView = createWebView(activity);
        webView.bringToFront();
        return webView;
    }

    @Override
    public void onDestroy() {
        GoodAdUtils.log("onDestroy", LogLevel.FRAGMENT);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        GoodAdUtils.log("onDestroyView", LogLevel.FRAGMENT);
        super.onDestroyView();
        // Cleared after super, so getOrCreateFragment with orNew false returns null once the view
        // is gone.
        instance = null;
    }

    @Override
    public void onDetach() {
        GoodAdUtils.log("onDetach", LogLevel.FRAGMENT);
        super.onDetach();
        AdController.navigateAfterAd(getActivity());
    }

    @Override
    public void onPause() {
        GoodAdUtils.log("onPause", LogLevel.FRAGMENT);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this fragment the shared instance again when it is null at resume, so later static
        // calls reach it.
        if (instance == null) {
            GoodAdUtils.log("Fragmentの付け直しを行いました。", LogLevel.FRAGMENT);
            instance = this;
        }

        GoodAdUtils.log("onResume", LogLevel.FRAGMENT);

        // True after any onStop, so returning from the background closes the ad, then checks
        // conversions and the update interval.
        if (dismissOnResume) {
            GoodAdUtils.log("広告がバックグラウンドに回っていたため、広告を閉じます。", LogLevel.INFO);
            FullscreenAdManager.closeAd(getActivity());
            ConversionTracker.checkCvAsync(getActivity());
            ConversionTracker.checkUpdateInterval(getActivity());
        }
    }

    @Override
    public void onStart() {
        GoodAdUtils.log("onStart", LogLevel.FRAGMENT);
        super.onStart();
    }

    @Override
    public void onStop() {
        GoodAdUtils.log("onStop", LogLevel.FRAGMENT);
        super.onStop();
        // Set after super.onStop so that the next onResume dismisses the ad.
        dismissOnResume = true;
    }
}
