/*
 * Set as AdManager.adListener, an implementation gets onCacheFailed from fetchCache when saving
 * the ad cache fails.
 */
package ad.interstitial;

/**
 * 広告の動画イベントとキャッシュ取得失敗を通知するリスナです。
 */
public interface AdListener {

    public void onVideoEvent();

    public void onMovieStart();

    public void onCacheFailed();
}
