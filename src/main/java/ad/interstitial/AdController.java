/*
 * Decides whether to show an interstitial ad and then sends the user on to a stored result
 * Activity or to a dismiss step. showInterstitial saves the target class name in preferences. It
 * stops early on API levels below Honeycomb or when less than 5 MB of storage is free; otherwise
 * it hands a DisplayDecider to onAppStart. onAppStart registers that decider as the single
 * ResultCallback and starts MetaDataLoader, which loads settings off the UI thread and then calls
 * the decider with the outcome. The decider applies locale, config and limit checks and picks a
 * movie/fullscreen ad, a dialog ad, or navigateAfterAd. The static resultCallback and loadState
 * are shared by every call.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Surface;

import java.util.Calendar;
import java.util.Locale;

class AdController {
	/**
	 * Single callback slot. registerCallback refuses a second callback while this one is held. It
	 * is cleared after each loader run, or by the app-start reset in onAppStart.
	 */
	private static ResultCallback resultCallback = null;
	/**
	 * Guards against overlapping metadata loads. doInBackground sets it to StartThread while
	 * running and to EndThread afterwards.
	 */
	private static DialogState loadState = DialogState.UnKnown;
	static boolean conversionsSent = false;
	static ActivityCallback dismissCallback = null;

	/**
	 * Closes the ad fragment only if it is attached, then restores the orientation saved by
	 * setOrientation(true) or onAppStart. It then either starts the stored Activity by class name
	 * or runs the dismiss runner, both posted to the UI thread.
	 */
	static void navigateAfterAd(Activity activity) {
		GoodAdUtils.log("遷移先Activityがあれば遷移", LogLevel.DEBUG);

		if (activity == null) {
			GoodAdUtils.log("activityがnullの為中断しました。", LogLevel.ERROR);

			return;
		}

		Fragment adFragment = AdFragment.getOrCreateFragment(activity, false);

		if ((adFragment != null) && (adFragment.isAdded())) {
			AdFragment.closeAd(activity);
		}

		setOrientation(activity, false);

		String resultActivityClassName = GoodAdUtils.getStringPreference(activity, "resultActivityClassKey");

		// An empty name is what showInterstitial stores when it gets no resultActivityClass, so
		// the dismiss path runs instead.
		if (resultActivityClassName.length() > 0) {
			GoodAdUtils.log("activityの遷移を実行します。", LogLevel.INFO);

			activity.runOnUiThread(new NamedActivityStarter(activity, resultActivityClassName));
		} else {
			GoodAdUtils.log("callBackを実行します。", LogLevel.INFO);

			activity.runOnUiThread(new AdDismissRunner(activity));
		}
	}

	/**
	 * With lock true, pins the current orientation and saves the Activity's previous requested
	 * orientation. With lock false, reapplies that saved value. Example: landscape with rotation
	 * ROTATION_270 gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
	 */
	static void setOrientation(Activity activity, boolean lock) {
		if (activity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);

			return;
		}

		int requestedOrientation = 0;

		if (lock) {
			int orientation = getOrientation(activity, false);
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			boolean upsideDown = false;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// A rotation of 180° or 270° means the device is upside down. The reverse
				// orientations only exist from API 9.
				upsideDown = (rotation == Surface.ROTATION_180) || (rotation == Surface.ROTATION_270);
			}

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				requestedOrientation = upsideDown ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				requestedOrientation = upsideDown ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				requestedOrientation = orientation;
			}

			// Saved before the new value is applied, so a later unlock restores what the Activity
			// had requested before the lock.
			GoodAdUtils.setIntPreference(activity, "activityRequestedOrientationKey", activity.getRequestedOrientation());
		} else {
			requestedOrientation = GoodAdUtils.getIntPreference(activity, "activityRequestedOrientationKey");
		}

		activity.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Returns false and drops the new callback when one is already held, so onAppStart starts no
	 * second loader.
	 */
	private static boolean registerCallback(ResultCallback callback) {
		boolean registered = false;

		if (resultCallback == null) {
			GoodAdUtils.log("CallBackの登録:Success.", LogLevel.DEBUG);

			resultCallback = callback;
			registered = true;
		} else {
			GoodAdUtils.log("CallBackの登録:Failed.", LogLevel.DEBUG);
		}

		return registered;
	}

	private static void removeCallback() {
		if (resultCallback != null) {
			resultCallback = null;

			GoodAdUtils.log("CallBackの削除:Success.", LogLevel.DEBUG);
		}
	}

	/**
	 * The five flags are copied into a DisplayDecider and only take effect once metadata loading
	 * finishes.
	 */
	static void showInterstitial(Activity activity, Class<?> resultActivityClass, boolean ignoreLimits, boolean loading, boolean movieAllowed, boolean fullscreenAllowed, boolean dialogAllowed) {
		GoodAdUtils.log("showInterstitial()", LogLevel.DEBUG);

		FullscreenAdManager.cacheDeleted = false;
		dismissCallback = null;

		String resultActivityClassName = "";

		if (resultActivityClass != null) {
			resultActivityClassName = resultActivityClass.getName();
		}

		// Stored even when empty, so a target from an earlier call is not reused by
		// hasResultActivity or navigateAfterAd.
		GoodAdUtils.setStringPreference(activity, "resultActivityClassKey", resultActivityClassName);

		// No ad is shown here. The result Activity, if one was given, is started directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			GoodAdUtils.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogLevel.INFO);

			if ((resultActivityClass != null) && (activity != null)) {
				activity.runOnUiThread(new ClassIntentStarter(activity, resultActivityClass));
			}
		} else {
			long availableBytes = GoodAdUtils.getAvailableStorageBytes();

			// Integer division by 1048576 gives whole megabytes. For example, 5,242,879 bytes
			// becomes 4 and stops the ad, while 5,242,880 becomes 5 and passes.
			if (availableBytes / 1048576L < 5L) {
				GoodAdUtils.log("内部メモリーの総容量:" + availableBytes / 1048576L + "MByte。 容量不足のため広告表示を終了しました。" , LogLevel.WARN);

				if ((resultActivityClass != null) && (activity != null)) {
					activity.runOnUiThread(new ClassIntentLauncher(activity, resultActivityClass));
				}
			} else {
				DisplayDecider displayDecider = new DisplayDecider();

				displayDecider.ignoreLimits = ignoreLimits;
				displayDecider.loading = loading;
				displayDecider.movieAllowed = movieAllowed;
				displayDecider.fullscreenAllowed = fullscreenAllowed;
				displayDecider.dialogAllowed = dialogAllowed;

				// DisplayDecider is the callback, so its onResult runs on the UI thread after
				// MetaDataLoader finishes.
				onAppStart(activity, displayDecider);
			}
		}
	}

	/**
	 * Returns the configuration orientation, optionally overridden by AdConfig.rotation; any value
	 * other than LANDSCAPE or PORTRAIT keeps the configuration value. The result is also written
	 * to the activityOrientation preference as a side effect.
	 */
	static int getOrientation(Activity activity, boolean useConfigRotation) {
		if (activity == null) {
			GoodAdUtils.log("Activityがnullです", LogLevel.ERROR);

			return Configuration.ORIENTATION_UNDEFINED;
		}

		int orientation = activity.getResources().getConfiguration().orientation;

		if (useConfigRotation) {
			if ("LANDSCAPE".equals(AdConfig.rotation))
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			else if ("PORTRAIT".equals(AdConfig.rotation)) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}

		GoodAdUtils.setIntPreference(activity, "activityOrientation", orientation);

		GoodAdUtils.logDebug("activityOrientation = " + orientation);

		return orientation;
	}

	/**
	 * True when the last showInterstitial stored a non-empty class name.
	 */
	static boolean hasResultActivity(Activity activity) {
		boolean hasActivity = false;

		String resultActivityClassName = GoodAdUtils.getStringPreference(activity, "resultActivityClassKey");

		if (resultActivityClassName.length() > 0) {
			hasActivity = true;
		}

		return hasActivity;
	}

	/**
	 * The activity must not be null, since it is dereferenced at once. When the application info
	 * hash differs from the stored one, it clears all three callbacks, increments the launch count
	 * and saves the current requested orientation. It returns true only if a loader was started; a
	 * null or duplicate callback gives false.
	 */
	static boolean onAppStart(Activity activity, ResultCallback callback) {
		int appInfoHash = activity.getApplicationInfo().hashCode();

		if (appInfoHash != GoodAdUtils.getIntPreference(activity, "firstExecKey")) {
			GoodAdUtils.log("アプリの初期起動処理", LogLevel.DEBUG);
			removeCallback();
			DialogAdManager.clearCallback();
			FullscreenAdManager.unregisterCallback();
			AdConfig.execCount = (GoodAdUtils.getIntPreference(activity, "execCount") + 1);

			GoodAdUtils.log("アプリの起動回数：" + AdConfig.execCount, LogLevel.INFO);

			GoodAdUtils.setIntPreference(activity, "execCount", AdConfig.execCount);
			GoodAdUtils.setIntPreference(activity, "firstExecKey", appInfoHash);
			GoodAdUtils.setIntPreference(activity, "activityRequestedOrientationKey", activity.getRequestedOrientation());
		}

		boolean registered = false;

		if (callback != null) {
			registered = registerCallback(callback);
		}

		if (registered) {
			// MetaDataLoader is an inner class, so an AdController instance is created just to
			// construct it.
			new AdController().new MetaDataLoader().execute(activity);
		}

		return registered;
	}

	static void releaseCallback() {
		removeCallback();
	}

	/**
	 * The fullscreen/movie check runs first, so only one log line is written even if both kinds
	 * are showing.
	 */
	static boolean isAdShowing(Activity activity) {
		if (FullscreenAdManager.isAdShowing(activity)) {
			GoodAdUtils.log("動画・フルスクリーン広告を表示中です。", LogLevel.INFO);

			return true;
		}if (DialogAdManager.isDialogShowing()) {
			GoodAdUtils.log("Dialog広告を表示中です。", LogLevel.INFO);

			return true;
		}

		return false;
	}

	/**
	 * Flags are filled in by showInterstitial before this decider is registered.
	 */
	static class DisplayDecider implements ResultCallback {
		boolean ignoreLimits = false;
		boolean movieAllowed = false;
		boolean fullscreenAllowed = false;
		boolean dialogAllowed = false;
		boolean loading = false;

		@Override
		public void onResult(Activity activity, Object result) {
			// A null or false result, meaning the load failed or was skipped, leads to
			// navigateAfterAd with no ad.
			Boolean success = GoodAdUtils.castToBoolean(result);
			String localeName = Locale.getDefault().toString();

			if (activity == null) {
				GoodAdUtils.log("activityがnullのため中断しました。D", LogLevel.ERROR);

				return;
			}

			if ((success != null) && (success.booleanValue())) {
				// Any default locale other than ja_JP or ja skips ads entirely.
				if ((!"ja_JP".equals(localeName)) && (!"ja".equals(localeName))) {
					AdController.navigateAfterAd(activity);
				} else if ((!AdConfig.loaded) || (AdConfig.enabled)) {
					GoodAdUtils.log("配信有効判定", LogLevel.DEBUG);
					GoodAdUtils.log("available = " + Boolean.toString(AdConfig.loaded), LogLevel.INFO);
					GoodAdUtils.log("enabled = " + Boolean.toString(AdConfig.enabled), LogLevel.INFO);
					GoodAdUtils.log("loading = " + this.loading, LogLevel.INFO);

					// Each check below can only clear canShow, never set it. All checks still run
					// and log.
					boolean canShow = (AdConfig.loaded) && (AdConfig.enabled);


					GoodAdUtils.log("一時停止Ver.判定開始", LogLevel.DEBUG);
					if (AdConfig.pauseAppVersion != null) {
						if (GoodAdUtils.getAppVersionName(activity).equals(AdConfig.pauseAppVersion)) {
							GoodAdUtils.log("一時停止Ver.のため表示を中断しました。", LogLevel.INFO);

							canShow = false;
						}
					}

					// ignoreLimits skips the launch-count, frequency, daily-count, time-window and
					// weekday checks; the paused-version check above still applies.
					if (!this.ignoreLimits) {
						GoodAdUtils.log("起動回数判定開始", LogLevel.DEBUG);
						// A execCount of 0 skips the launch-count limit.
						if ((AdConfig.execCount != 0) && (AdConfig.execCount < AdConfig.minExecCount)) {
							GoodAdUtils.log("起動回数判定制限のため表示を中断しました。", LogLevel.INFO);

							canShow = false;
						}

						GoodAdUtils.log("フリクエンシー判定開始", LogLevel.DEBUG);
						// randomValue is an integer from 0 to 9999, and the ad passes only when it
						// is divisible by frequency. For example, frequency 3 passes 3,334 of
						// 10,000 values, about one in three.
						if (AdConfig.frequency != 0) {
							double randomValue = Math.floor(Math.random() * 10000.0D);

							if (randomValue % AdConfig.frequency != 0.0D) {
								GoodAdUtils.log("フリクエンシー制限のため表示を中断しました。", LogLevel.INFO);

								canShow = false;
							}
						}

						GoodAdUtils.log("表示回数判定開始", LogLevel.DEBUG);
						// A maxCount of 0 turns off the daily cap.
						if ((AdConfig.maxCount != 0) && (AdConfig.showCount >= AdConfig.maxCount)) {
							GoodAdUtils.log("一日の表示回数制限のため表示を中断しました。", LogLevel.INFO);

							canShow = false;
						}

						GoodAdUtils.log("時間判定開始", LogLevel.DEBUG);

						Calendar calendar = Calendar.getInstance();

						// 09:05 becomes "0905", which parses to 905.
						int time = calendar.get(Calendar.HOUR_OF_DAY);
						String timeText = "";
						if (time < 10) {
							timeText = timeText + 0;
						}

						timeText = timeText + time;

						time = calendar.get(Calendar.MINUTE);
						if (time < 10) {
							timeText = timeText + 0;
						}

						timeText = timeText + time;

						// current time as HHmm
						time = Integer.parseInt(timeText);


						boolean inFirstWindow = false;

						// A window counts only with a start of 0–2359 and an end of 1–2359. An
						// invalid first window always matches, while an invalid second window
						// never does. Example: 900–1800 at time 905 matches. A window whose start
						// is later than its end matches no time.
						if ((AdConfig.fromTime1 >= 0) && (AdConfig.fromTime1 <= 2359) && (AdConfig.toTime1 > 0) && (AdConfig.toTime1 <= 2359)) {
							inFirstWindow = (AdConfig.fromTime1 <= time) && (time <= AdConfig.toTime1);
						} else {
							inFirstWindow = true;
						}

						boolean inSecondWindow = false;

						if ((AdConfig.fromTime2 >= 0) && (AdConfig.fromTime2 <= 2359) && (AdConfig.toTime2 > 0) && (AdConfig.toTime2 <= 2359)) {
							inSecondWindow = (AdConfig.fromTime2 <= time) && (time <= AdConfig.toTime2);
						}

						if ((!inFirstWindow) && (!inSecondWindow)) {
							GoodAdUtils.log("表示時間帯制限のため表示を中断しました。", LogLevel.INFO);

							canShow = false;
						}

						GoodAdUtils.log("曜日判定開始", LogLevel.DEBUG);
						// Only the flag for today's weekday is checked, so a false flag blocks the
						// ad on that day alone.
						switch (calendar.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY:
							if (!AdConfig.sundayFlag) {
								GoodAdUtils.log("sundayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Sunday)", LogLevel.INFO);

								canShow = false;
							}
							break;
						case Calendar.MONDAY:
							if (!AdConfig.mondayFlag) {
								GoodAdUtils.log("mondayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Monday)", LogLevel.INFO);

								canShow = false;
							}
							break;
						case Calendar.TUESDAY:
							if (!AdConfig.tuesdayFlag) {
								GoodAdUtils.log("tuesdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(TuesDay)", LogLevel.INFO);

								canShow = false;
							}
							break;
						case Calendar.WEDNESDAY:
							if (!AdConfig.wednesdayFlag) {
								GoodAdUtils.log("wednesdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Wednesday)", LogLevel.INFO);

								canShow = false;
							}
							break;
						case Calendar.THURSDAY:
							if (!AdConfig.thursdayFlag) {
								GoodAdUtils.log("thursdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Thursday)", LogLevel.INFO);

								canShow = false;
							}
							break;
						case Calendar.FRIDAY:
							if (!AdConfig.fridayFlag) {
								GoodAdUtils.log("fridayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Friday)", LogLevel.INFO);

								canShow = false;
							}
							break;
						case Calendar.SATURDAY:
							if (!AdConfig.saturdayFlag) {
								GoodAdUtils.log("saturdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Saturday)", LogLevel.INFO);

								canShow = false;
							}
						}

					}


					// When showing is allowed, navigateAfterAd is not called here, even if no ad
					// type is chosen or an ad is already on screen.
					if (canShow) {
						if (!AdController.isAdShowing(activity)) {
							boolean showMovie = (this.movieAllowed) && (AdConfig.movieEnabled);
							boolean showFullscreen = (this.fullscreenAllowed) && (AdConfig.interstitialFlag);

							// Movie or fullscreen ads take priority over the dialog. dialogAllowed
							// is still passed on to FullscreenAdManager.
							if ((showMovie) || (showFullscreen)) {
								GoodAdUtils.log("動画・フルスクリーン広告を採用しました. SDK ver.20170116" + "[ movie = " + showMovie + ", fullscreen = " + showFullscreen + ". ]", LogLevel.WARN);

								FullscreenAdManager.showAd(activity, this.loading, showMovie, showFullscreen, this.dialogAllowed);
							} else if ((this.dialogAllowed) && (AdConfig.alertEnabled)) {
								GoodAdUtils.log("ダイアログ広告を採用しました. SDK ver.20170116", LogLevel.INFO);

								DialogAdManager.showDialogAd(activity);
							} else {
								GoodAdUtils.log("広告が採択されませんでした。", LogLevel.INFO);
							}
						} else {
							GoodAdUtils.log("広告を表示中のため、処理を中断しました。", LogLevel.INFO);
						}
					} else {
						AdController.navigateAfterAd(activity);
					}

					// Refreshes settings in the background after every decision in this branch.
					AdSettings.loadSettingsAsync(activity, true);
				} else {
					GoodAdUtils.log("設定データが有効ではない、もしくは表示が有効ではないため表示を中断しました。", LogLevel.WARN);

					AdController.navigateAfterAd(activity);
				}
			} else {
				AdController.navigateAfterAd(activity);
			}
		}
	}

	/**
	 * doInBackground runs on a worker thread; onPostExecute runs on the UI thread and delivers the
	 * result to resultCallback.
	 */
	private class MetaDataLoader extends AsyncTask<Activity, Integer, Activity> {
		Boolean loadSucceeded = false;

		private MetaDataLoader() {
		}

		@Override
		protected Activity doInBackground(Activity... activities) {
			GoodAdUtils.log("メタデータ読み込み関連処理:Start.", LogLevel.DEBUG);
			Activity activity = activities[0];

			// Returning null makes onPostExecute skip the callback, though it still releases it.
			if (AdController.loadState == DialogState.StartThread) {
				GoodAdUtils.log("多重起動防止のため、設定ファイル読み込み処理を中断しました。", LogLevel.WARN);

				return null;
			}

			AdController.loadState = DialogState.StartThread;

			boolean loaded = false;
			try
			{
				loaded = AdSettings.loadMetaData(activity);
			}
			catch (VerifyError error) {
				loaded = false;
			}

			if (!loaded) {
				GoodAdUtils.log("設定データの読み込みに失敗しました。", LogLevel.WARN);
			}

			this.loadSucceeded = loaded;

			// An ErrorThread state set during the load is kept rather than overwritten.
			if (AdController.loadState != DialogState.ErrorThread) {
				AdController.loadState = DialogState.EndThread;
			}

			GoodAdUtils.log("メタデータ読み込み関連処理:End.", LogLevel.DEBUG);

			return activity;
		}

		@Override
		protected void onPostExecute(Activity activity) {
			if ((activity != null) && (AdController.resultCallback != null)) {
				AdController.resultCallback.onResult(activity, this.loadSucceeded);
			}

			// Releases the callback after every run, whether it was called or not, so the next
			// onAppStart can register again.
			AdController.releaseCallback();
		}
	}
}
