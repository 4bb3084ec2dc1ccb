/*
 * Runs the escape game as one activity whose layout holds three panels, prologue, room and ending,
 * of which showLayout keeps one visible. Button handlers move the game on through gonext, which
 * posts showLayout for the next panel on the main-thread handler after closeDelay ms. Entering the
 * room starts a countdown that ends in game over, and entering the ending schedules a timed
 * reveal. Both go through the daemon Timer, whose UiTask subclasses hand their runnables to the UI
 * thread. The static ad settings decide whether interstitials and rewarded videos show, and
 * onDestroy cancels the timer, handler posts and countdown that these paths share.
 */
package com.dalvevo.escape1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import jp.maio.sdk.android.r;
import net.nend.android.NendAdRewardedVideo;
import net.nortavan.logpush.LPEnvironment;
import net.nortavan.logpush.LogPushManager;
import net.nortavan.logpush.LogPushParams;

/**
 * The game screen: prologue (currentLayout 0), room (1) and ending (2) in one layout, with the ads
 * and LogPush that the package's runnables and listeners reach through it.
 */
public class ControlActivities extends Activity {

	// Ad settings that AdConfigLoader fills from its XML tags; "0" means off.
	static String clearAd = "0";	// clear: interstitial in showClearAd
	static String backAd = "0";	// back: interstitial on the back key
	static String foregroundAd = "0";	// foreground: interstitial when the screen comes back
	static String rewardedVideoAd = "0";	// rewardedvideo: "1" plays maio, anything else nend
	static String hintNoAd = "0";	// hintnoad: the hint opens without the ad
	static String prologueAd = "0";	// prologuead: a rewarded video before leaving the prologue

	static final String MAIO_MEDIA_ID = "escape1-media";
	static final String MAIO_ZONE_ID = "escape1-zone";
	static final int NEND_SPOT_ID = 1;
	static final String NEND_API_KEY = "escape1-key";
	/**
	 * Length of the room countdown in seconds; showLayout multiplies it by 1000 for the timer's
	 * milliseconds.
	 */
	static final int BOMB_SECONDS = 60;

	int newAppUrlFlag;
	/**
	 * openNewApp ignores taps while this is still null.
	 */
	String newAppUrl;
	TextView messageView;
	ImageView imageView;
	Bitmap bitmap;
	InterstitialAd interstitialAd;
	AdView adView;
	NendAdRewardedVideo nendAdRewardedVideo;
	/**
	 * When true, the next onRestart skips its foreground interstitial and clears the flag, so it
	 * covers a single return.
	 */
	boolean noAdRestore;
	/**
	 * True only while a prologue video is wanted, so that leaving the prologue is left to the
	 * video's listener.
	 */
	boolean rewardPending;
	int closeDelay = 500;
	/**
	 * 0, 1 or 2, as last passed to showLayout; gonext adds one to it to pick the next panel.
	 */
	int currentLayout;
	/**
	 * Runs on a daemon thread, so its tasks must not touch views; each one posts its work through
	 * UiTask.
	 */
	final Timer timer = new Timer(true);
	/**
	 * Bound to the main looper, so gonext's runnables run on the UI thread; onDestroy removes any
	 * that are still pending.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The running room countdown, replaced on each showLayout call and null until the room is
	 * first entered.
	 */
	CountDownTimer bomb;
	/**
	 * The pending automatic close of the hint, replaced by openHint and cancelled by backhelp.
	 */
	HintCloseTask hintClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);
		// Found before showLayout(0), which writes the prologue text into it.
		messageView = (TextView) findViewById(R.id.message);
		showLayout(0);
		new Thread(new AppUrlFetcher(this)).start();
		new Thread(new ImageLoader(this)).start();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(new ClosedAdListener(this));
		interstitialAd.a(new AdRequest.Builder().a());
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new FailedAdListener(this));
		// Called only after the listener is set, so a failed load reaches FailedAdListener.
		reloadAdView();
		r.a(this, MAIO_MEDIA_ID, new MaioListener(this));
		nendAdRewardedVideo = new NendAdRewardedVideo(this, NEND_SPOT_ID, NEND_API_KEY);
		nendAdRewardedVideo.setAdListener(new NendListener(this));
		// With no connected network nothing is loaded here, so the nend branch of
		// showRewardedVideo later finds no loaded video.
		loadRewardedAdIfOnline();

		LogPushManager.initialize(LogPushParams.builder().activity(this)
				.applicationId(getString(R.string.logpush_application_id))
				.secretKey(getString(R.string.logpush_secret_key))
				.senderId(getString(R.string.logpush_sender_id))
				.environment(LPEnvironment.Production).build());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogPushManager.getLogPush().onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A leave caused by a video ad brings no foreground ad; the flag is spent here.
		if (noAdRestore) {
			noAdRestore = false;
		} else if (!"0".equals(foregroundAd)) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		if (!"0".equals(backAd)) {
			interstitialAd.show();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer drops its scheduled tasks, and the handler call drops pending
		// gonext posts. Cancelling bomb stops ticks that would keep writing to messageView.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		if (bomb != null) {
			bomb.cancel();
		}
		super.onDestroy();
	}

	void showLayout(int layout) {
		currentLayout = layout;
		findViewById(R.id.prologue).setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.room).setVisibility(layout == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.ending).setVisibility(layout == 2 ? View.VISIBLE : View.GONE);
		// The old countdown is cancelled on every switch, so continueGame restarts the room at the
		// full count instead of running two timers.
		if (bomb != null) {
			bomb.cancel();
		}
		if (layout == 0) {
			messageView.setText(R.string.prologue1);
		} else if (layout == 1) {
			// Clearing the game-over panel's children means a retried room starts without the
			// previous loss on screen.
			hideChildren(R.id.gameover);
			bomb = new CountDownTimer(BOMB_SECONDS * 1000L, 1000) {
				@Override
				public void onTick(long left) {
					// Rounds up to whole seconds: 59,500 ms left shows 60 and 500 ms shows 1, so
					// ticks run from 60 down to 1 and onFinish writes the 0.
					messageView.setText(getString(R.string.bomb, (int) ((left + 999) / 1000)));
				}

				@Override
				public void onFinish() {
					messageView.setText(getString(R.string.bomb, 0));
					// GameOverTask fires at once and GameOverLogosTask one second later, both
					// through the timer thread.
					timer.schedule(new GameOverTask(ControlActivities.this), 0);
					timer.schedule(new GameOverLogosTask(ControlActivities.this), 1000);
				}
			}.start();
		} else {
			// The ending's children start hidden, and the four tasks below follow 500 ms apart,
			// from 500 to 2000 ms.
			hideChildren(R.id.ending);
			timer.schedule(new GameClearTask(this), 500);
			timer.schedule(new GameEndTextTask(this), 1000);
			timer.schedule(new EndingAdTask(this), 1500);
			timer.schedule(new ToBeContinuedTask(this), 2000);
		}
	}

	private void hideChildren(int id) {
		ViewGroup group = (ViewGroup) findViewById(id);
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/** Moves on from the given layout to the next one, closeDelay ms later. */
	void gonext(final int layout) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// From the prologue (0) this enters the room (1), and from the room the ending
				// (2).
				showLayout(layout + 1);
			}
		}, closeDelay);
	}

	public void prologueNext(View view) {
		rewardPending = !"0".equals(prologueAd);
		// The video's listener moves on; without a video the prologue is left at once.
		if (!rewardPending || !showRewardedVideo()) {
			// Reached when no video is wanted or none could be shown, so the flag is cleared and
			// the prologue is left now.
			rewardPending = false;
			gonext(currentLayout);
		}
	}

	public void escape(View view) {
		gonext(currentLayout);
	}

	public void continueGame(View view) {
		// Re-enters the room, which clears the game-over panel and restarts the countdown.
		showLayout(1);
	}

	public void gotitle(View view) {
		showLayout(0);
	}

	public void openNewApp(View view) {
		if (newAppUrl != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newAppUrl)));
		}
	}

	public void hint(View view) {
		// Any value other than "0" opens the hint at once, without the ad.
		if (!"0".equals(hintNoAd)) {
			openHint();
		} else {
			// Scheduled at zero delay, so the alert is handled through UiTask on the UI thread.
			timer.schedule(new HintAdTask(this), 0);
		}
	}

	/** The hint-ad alert's button: its video's close opens the hint. */
	public void hintAd(View view) {
		// The result is dropped, so when no video is ready the tap does nothing.
		showRewardedVideo();
	}

	/** Shows the rewarded video that rewardedVideoAd picks; false when none is ready. */
	boolean showRewardedVideo() {
		// Only "1" picks the maio zone; every other value, "0" included, uses nend.
		if ("1".equals(rewardedVideoAd)) {
			if (!r.c(MAIO_ZONE_ID)) {
				return false;
			}
			r.d(MAIO_ZONE_ID);
		} else {
			if (!nendAdRewardedVideo.isLoaded()) {
				return false;
			}
			nendAdRewardedVideo.showAd(this);
		}
		return true;
	}

	void openHint() {
		findViewById(R.id.hint).setVisibility(View.VISIBLE);
		// A close still pending from an earlier open is cancelled, so a reopened hint stays up the
		// full 3000 ms.
		if (hintClose != null) {
			hintClose.cancel();
		}
		hintClose = new HintCloseTask(this);
		timer.schedule(hintClose, 3000);
	}

	/** Closes the hint-ad alert. */
	void checkHintNoAd() {
		findViewById(R.id.dummy_ad).setVisibility(View.GONE);
		findViewById(R.id.alert_hintad).setVisibility(View.GONE);
		findViewById(R.id.hintad_close).setVisibility(View.GONE);
		findViewById(R.id.hintad2_button).setVisibility(View.GONE);
	}

	/** Closes the hint and the hint-ad alert. */
	public void backhelp(View view) {
		if (hintClose != null) {
			hintClose.cancel();
		}
		findViewById(R.id.hint).setVisibility(View.GONE);
		checkHintNoAd();
	}

	void showClearAd() {
		if (!"0".equals(clearAd)) {
			interstitialAd.show();
		}
	}

	void startLogoBarEndAnimation() {
		for (int id : new int[] {R.id.logobarend, R.id.logobar2end}) {
			// Each view gets its own animation, fading from fully transparent to opaque over one
			// second.
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(1000);
			findViewById(id).startAnimation(fadeIn);
		}
	}

	void reloadAdView() {
		adView.a(new AdRequest.Builder().a());
	}

	void loadRewardedAdIfOnline() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so both checks are
		// needed.
		if (info != null && info.isConnected()) {
			nendAdRewardedVideo.loadAd();
		}
	}

	/** A TimerTask that posts its runnable on the UI thread. */
	abstract static class UiTask extends TimerTask {
		final ControlActivities activities;

		UiTask(ControlActivities activities) {
			this.activities = activities;
		}

		/**
		 * Built on the timer thread when the task fires, then handed to the UI thread by run().
		 */
		abstract Runnable runnable();

		@Override
		public void run() {
			activities.runOnUiThread(runnable());
		}
	}

	/**
	 * Runs BackHelpRunner; openHint schedules it 3000 ms ahead.
	 */
	static class HintCloseTask extends UiTask {
		HintCloseTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new BackHelpRunner(this);
		}
	}

	/**
	 * Runs HintAdDisplay; hint schedules it when hintNoAd is "0".
	 */
	static class HintAdTask extends UiTask {
		HintAdTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new HintAdDisplay(this);
		}
	}

	/**
	 * Runs GameOverLogosDisplay, one second after the countdown ends.
	 */
	static class GameOverLogosTask extends UiTask {
		GameOverLogosTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new GameOverLogosDisplay(this);
		}
	}

	static class GameOverTask extends UiTask {
		GameOverTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new GameOverDisplay(this);
		}
	}

	/**
	 * Runs GameClearDisplay, the first ending step, 500 ms after the ending is entered.
	 */
	static class GameClearTask extends UiTask {
		GameClearTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new GameClearDisplay(this);
		}
	}

	static class GameEndTextTask extends UiTask {
		GameEndTextTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new GameEndTextSetter(this);
		}
	}

	static class EndingAdTask extends UiTask {
		EndingAdTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new EndingAdDisplay(this);
		}
	}

	static class ToBeContinuedTask extends UiTask {
		ToBeContinuedTask(ControlActivities activities) {
			super(activities);
		}

		@Override
		Runnable runnable() {
			return new ToBeContinuedDisplay(this);
		}
	}
}
