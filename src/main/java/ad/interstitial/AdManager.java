package ad.interstitial;

import android.app.Activity;

/**
 * <PRE>
 * 全画面広告などのViewを制御するクラスです。
 * 広告の表示/非表示や初期化などビューの制御を行います。
 *
 * </PRE>
 *
 * @ClassName AdManager
 */
public class AdManager {

    /**
     * 広告表示の成功/失敗を通知するリスナです。
     */
    public static AdListener adListener = null;
    static final LogLevel logLevel = LogLevel.WARN;


    /**
     * 広告を表示します。
     *
     * @param activity
     */
    public static void showAd(Activity activity) {
        // Defaults: no extension class, not command type, screen type, isTab and isPreload true,
        // isNext false.
        showAdFull(activity, null, false, true, true, true, false);
    }

    /**
     * 広告を表示します。
     * 全画面広告の拡張クラスを引数で渡します。
     *
     * @param activity
     * @param adClass
     * @param isPreload
     * @param isTabAd
     */
    public static void showAdWithFlags(Activity activity, Class<?> adClass,
                                       boolean isPreload, boolean isTabAd) {

        // Positional mapping: isPreload lands in showAdFull's isTab parameter, and isTabAd lands
        // in its isPreload parameter. Those reach the ad decision as movieAllowed and
        // fullscreenAllowed, which is the order GAADMediationAdapter passes its movie and
        // fullscreen flags in.
        showAdFull(activity, adClass, false, true, isPreload, isTabAd, false);
    }

    /**
     * 全画面広告を表示します。
     * 全画面広告の拡張クラス、コマンド型か画面タイプかの判定、次の画面に遷移するかetcを引数で渡します。
     *
     * @param activity
     * @param adClass
     * @param isCommand
     * @param isScreen
     * @param isTab
     * @param isPreload
     * @param isNext
     */
    public static void showAdFull(Activity activity, Class<?> adClass,
                                  boolean isCommand, boolean isScreen, boolean isTab,
                                  boolean isPreload, boolean isNext) {

        // 広告表示処理を行う
        AdController.showInterstitial(activity, adClass, isCommand, isScreen,
                isTab, isPreload, isNext);
    }
}
