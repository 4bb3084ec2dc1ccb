package ad.interstitial;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;
import java.util.Locale;

/**
 * Single-slot controller: only one ResultCallback may be registered at a time, and it is dropped
 * after each metadata load finishes.
 */
class AdController2 {
	private static ResultCallback resultCallback = null;
	private static DialogState loadState = DialogState.UnKnown;
	static boolean adReady = false;
	static ActivityCallback pendingAd = null;

	/**
	 * Closes the ad fragment and restores the saved orientation before leaving. An empty
	 * "resultActivityClassKey" means there is no target activity, so the dismiss runner runs
	 * instead.
	 */
	static void navigateAfterAd(Activity paramActivity) {
		GoodAdUtils.log("遷移先Activityがあれば遷移", LogLevel.DEBUG);

		if (paramActivity == null) {
			GoodAdUtils.log("activityがnullの為中断しました。", LogLevel.ERROR);

			return;
		}

		Fragment localAdFragment = AdFragment.getOrCreateFragment(paramActivity, false);

		if ((localAdFragment != null) && (localAdFragment.isAdded())) {
			AdFragment.closeAd(paramActivity);
		}

		setOrientation(paramActivity, false);

		String str = GoodAdUtils.getStringPreference(paramActivity, "resultActivityClassKey");

		if (str.length() > 0) {
			GoodAdUtils.log("activityの遷移を実行します。", LogLevel.INFO);

			paramActivity.runOnUiThread(new NamedActivityStarter(paramActivity, str));
		} else {
			GoodAdUtils.log("callBackを実行します。", LogLevel.INFO);

			paramActivity.runOnUiThread(new AdDismissRunner(paramActivity));
		}
	}

	/**
	 * With true, locks the activity to its current orientation and saves the previous request.
	 * With false, restores that saved request.
	 */
	static void setOrientation(Activity paramActivity, boolean paramBoolean) {
		if (paramActivity == null) {
			GoodAdUtils.log("activityがnullです。", LogLevel.ERROR);

			return;
		}

		int i = 0;

		if (paramBoolean) {
			i = 0;

			// Configuration orientation: 2 is landscape and 1 is portrait.
			int j = getOrientation(paramActivity, false);
			int k = paramActivity.getWindowManager().getDefaultDisplay().getRotation();
			boolean bool = Build.VERSION.SDK_INT >= 9;
			int m = 0;

			if (bool) {
				// Rotation 2 or 3 (180° or 270°) means the device is upside down. The reverse
				// orientations only exist from API 9.
				m = (k == 2) || (k == 3) ? 1 : 0;
			}

			if (j == 2) {
				// 8 and 9 are the reverse landscape and reverse portrait requests. 0 and 1 are
				// plain landscape and portrait.
				i = m != 0 ? 8 : 0;
			} else if (j == 1) {
				i = m != 0 ? 9 : 1;
			} else {
				i = j;
			}

			// Saved so that a later call with false can put the original request back.
			GoodAdUtils.setIntPreference(paramActivity, "activityRequestedOrientationKey", paramActivity.getRequestedOrientation());
		} else {
			i = GoodAdUtils.getIntPreference(paramActivity, "activityRequestedOrientationKey");
		}

		paramActivity.setRequestedOrientation(i);
	}

	/**
	 * Fails if a callback is already held, so a second onAppStart before the load finishes starts
	 * no new load.
	 */
	private static boolean registerCallback(ResultCallback paramResultCallback) {
		boolean bool = false;

		if (resultCallback == null) {
			GoodAdUtils.log("CallBackの登録:Success.", LogLevel.DEBUG);

			resultCallback = paramResultCallback;
			bool = true;
		} else {
			GoodAdUtils.log("CallBackの登録:Failed.", LogLevel.DEBUG);

			bool = false;
		}

		return bool;
	}

	private static void removeCallback() {
		if (resultCallback != null) {
			resultCallback = null;

			GoodAdUtils.log("CallBackの削除:Success.", LogLevel.DEBUG);
		}
	}

	/**
	 * The five flags map in order to ignoreLimits, loading, movieAllowed, fullscreenAllowed and
	 * dialogAllowed.
	 */
	static void showInterstitial2(Activity paramActivity, Class<?> paramClass, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5) {
		GoodAdUtils.log("showInterstitial()", LogLevel.DEBUG);

		AdManager2.cacheDeleted = false;
		pendingAd = null;

		String str = "";

		if (paramClass != null) {
			str = paramClass.getName();
		}

		// Stored even when empty, so a target from an earlier call never survives.
		GoodAdUtils.setStringPreference(paramActivity, "resultActivityClassKey", str);

		if (Build.VERSION.SDK_INT < 11) {
			GoodAdUtils.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogLevel.INFO);

			if ((paramClass != null) && (paramActivity != null)) {
				paramActivity.runOnUiThread(new ClassIntentStarter(paramActivity, paramClass));
			}
		} else {
			long l2 = GoodAdUtils.getAvailableStorageBytes();

			// Integer division truncates, so 5,242,879 bytes gives 4 MB and the ad is skipped.
			if (l2 / 1048576L < 5L) {
				GoodAdUtils.log("内部メモリーの総容量:" + l2 / 1048576L + "MByte。 容量不足のため広告表示を終了しました。" , LogLevel.WARN);

				if ((paramClass != null) && (paramActivity != null)) {
					paramActivity.runOnUiThread(new ClassIntentLauncher(paramActivity, paramClass));
				}
			} else {
				DisplayDecider localDisplayDecider = new DisplayDecider();

				localDisplayDecider.ignoreLimits = paramBoolean1;
				localDisplayDecider.loading = paramBoolean2;
				localDisplayDecider.movieAllowed = paramBoolean3;
				localDisplayDecider.fullscreenAllowed = paramBoolean4;
				localDisplayDecider.dialogAllowed = paramBoolean5;

				onAppStart(paramActivity, localDisplayDecider);
			}
		}
	}

	/**
	 * With true, AdConfig.rotation can override the real orientation. The result is always saved
	 * under "activityOrientation".
	 */
	static int getOrientation(Activity paramActivity, boolean paramBoolean) {
		if (paramActivity == null) {
			GoodAdUtils.log("Activityがnullです", LogLevel.ERROR);

			return 0;
		}

		int i = paramActivity.getResources().getConfiguration().orientation;

		if (paramBoolean) {
			if ("LANDSCAPE".equals(AdConfig.rotation))
				i = 2;
			else if ("PORTRAIT".equals(AdConfig.rotation)) {
				i = 1;
			}
		}

		GoodAdUtils.setIntPreference(paramActivity, "activityOrientation", i);

		GoodAdUtils.logDebug("activityOrientation = " + i);

		return i;
	}

	static boolean hasResultActivity(Activity paramActivity) {
		boolean bool = false;

		String str = GoodAdUtils.getStringPreference(paramActivity, "resultActivityClassKey");

		if (str.length() > 0) {
			bool = true;
		}

		return bool;
	}

	static boolean onAppStart(Activity paramActivity, ResultCallback paramResultCallback) {
		// A hash different from the stored one is treated as a new launch. That resets every
		// callback and bumps execCount by one.
		int i = paramActivity.getApplicationInfo().hashCode();

		if (i != GoodAdUtils.getIntPreference(paramActivity, "firstExecKey")) {
			GoodAdUtils.log("アプリの初期起動処理", LogLevel.DEBUG);
			removeCallback();
			DialogAdManager.clearCallback();
			AdManager2.unregisterCallback();
			AdConfig.reservedCount = (GoodAdUtils.getIntPreference(paramActivity, "execCount") + 1);

			GoodAdUtils.log("アプリの起動回数：" + AdConfig.reservedCount, LogLevel.INFO);

			GoodAdUtils.setIntPreference(paramActivity, "execCount", AdConfig.reservedCount);
			GoodAdUtils.setIntPreference(paramActivity, "firstExecKey", i);
			GoodAdUtils.setIntPreference(paramActivity, "activityRequestedOrientationKey", paramActivity.getRequestedOrientation());
		}

		boolean bool = false;

		if (paramResultCallback != null) {
			bool = registerCallback(paramResultCallback);
		}

		if (bool) {
			// MetaDataLoader is an inner class, so it needs an outer instance.
			new AdController2().new MetaDataLoader().execute(new Activity[] { paramActivity });
		}

		return bool;
	}

	static void releaseCallback() {
		removeCallback();
	}

	static boolean isAdShowing(Activity paramActivity) {
		if (AdManager2.isAdShowing(paramActivity)) {
			GoodAdUtils.log("動画・フルスクリーン広告を表示中です。", LogLevel.INFO);

			return true;
		}if (DialogAdManager.isDialogShowing()) {
			GoodAdUtils.log("Dialog広告を表示中です。", LogLevel.INFO);

			return true;
		}

		return false;
	}

	static class DisplayDecider implements ResultCallback {
		boolean ignoreLimits = false;
		boolean movieAllowed = false;
		boolean fullscreenAllowed = false;
		boolean dialogAllowed = false;
		boolean loading = false;

		@Override
		public void onResult(Activity paramActivity, Object paramObject) {
			Boolean localBoolean = GoodAdUtils.castToBoolean(paramObject);
			String str = Locale.getDefault().toString();

			if (paramActivity == null) {
				GoodAdUtils.log("activityがnullのため中断しました。D", LogLevel.ERROR);

				return;
			}

			// A false or non-Boolean result means the load failed, so no ad is shown and
			// navigation goes straight on.
			if ((localBoolean != null) && (localBoolean.booleanValue())) {
				// Only the "ja_JP" and "ja" locales can see ads.
				if ((!"ja_JP".equals(str)) && (!"ja".equals(str))) {
					AdController2.navigateAfterAd(paramActivity);
				} else if ((!AdConfig.loaded) || (AdConfig.enabled)) {
					GoodAdUtils.log("配信有効判定", LogLevel.DEBUG);
					GoodAdUtils.log("available = " + Boolean.toString(AdConfig.loaded), LogLevel.INFO);
					GoodAdUtils.log("enabled = " + Boolean.toString(AdConfig.enabled), LogLevel.INFO);
					GoodAdUtils.log("loading = " + this.loading, LogLevel.INFO);

					// Each check below can only clear i, never set it. All checks still run and
					// log.
					int i = (AdConfig.loaded) && (AdConfig.enabled) ? 1 : 0;


					GoodAdUtils.log("一時停止Ver.判定開始", LogLevel.DEBUG);
					if (AdConfig.pauseAppVersion != null) {
						String localObject = GoodAdUtils.getAppVersionName(paramActivity);

						if (localObject.equals(AdConfig.pauseAppVersion)) {
							GoodAdUtils.log("一時停止Ver.のため表示を中断しました。", LogLevel.INFO);

							i = 0;
						}
					}

					if (!this.ignoreLimits) {
						GoodAdUtils.log("起動回数判定開始", LogLevel.DEBUG);
						// A reservedCount of 0 skips the launch-count limit.
						if ((AdConfig.reservedCount != 0) && (AdConfig.reservedCount < AdConfig.minExecCount)) {
							GoodAdUtils.log("起動回数判定制限のため表示を中断しました。", LogLevel.INFO);

							i = 0;
						}

						GoodAdUtils.log("フリクエンシー判定開始", LogLevel.DEBUG);
						if (AdConfig.frequency != 0) {
							// Draws an integer from 0 to 9999 and shows only multiples of
							// frequency. For example, frequency 3 passes 3334 of the 10000 values.
							double d = Math.floor(Math.random() * 10000.0D);

							if (d % AdConfig.frequency != 0.0D) {
								GoodAdUtils.log("フリクエンシー制限のため表示を中断しました。", LogLevel.INFO);

								i = 0;
							}
						}

						GoodAdUtils.log("表示回数判定開始", LogLevel.DEBUG);
						// A maxCount of 0 means no daily limit.
						if ((AdConfig.maxCount != 0) && (AdConfig.showCount >= AdConfig.maxCount)) {
							GoodAdUtils.log("一日の表示回数制限のため表示を中断しました。", LogLevel.INFO);

							i = 0;
						}

						GoodAdUtils.log("時間判定開始", LogLevel.DEBUG);

						Calendar localCalendar = Calendar.getInstance();

						// 11 and 12 are HOUR_OF_DAY and MINUTE. 09:05 becomes "0905", which parses
						// to 905.
						int j = localCalendar.get(11);
						String str1 = "";
						if (j < 10) {
							str1 = str1 + 0;
						}

						str1 = str1 + j;

						j = localCalendar.get(12);
						if (j < 10) {
							str1 = str1 + 0;
						}

						str1 = str1 + j;

						// current time as HHmm
						j = Integer.parseInt(str1);


						int k = 0;

						// Bounds are inclusive, and a window with from greater than to never
						// matches. An invalid first window counts as always open.
						if ((AdConfig.fromTime1 >= 0) && (AdConfig.fromTime1 <= 2359) && (AdConfig.toTime1 > 0) && (AdConfig.toTime1 <= 2359)) {
							k = (AdConfig.fromTime1 <= j) && (j <= AdConfig.toTime1) ? 1 : 0;
						} else {
							k = 1;
						}

						int m = 0;

						// An invalid second window counts as closed, so it only narrows nothing
						// and adds a span when valid.
						if ((AdConfig.fromTime2 >= 0) && (AdConfig.fromTime2 <= 2359) && (AdConfig.toTime2 > 0) && (AdConfig.toTime2 <= 2359)) {
							m = (AdConfig.fromTime2 <= j) && (j <= AdConfig.toTime2) ? 1 : 0;
						}

						if ((k == 0) && (m == 0)) {
							GoodAdUtils.log("表示時間帯制限のため表示を中断しました。", LogLevel.INFO);

							i = 0;
						}

						GoodAdUtils.log("曜日判定開始", LogLevel.DEBUG);
						// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
						switch (localCalendar.get(7)) {
						case 1:
							if (!AdConfig.sundayFlag) {
								GoodAdUtils.log("sundayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Sunday)", LogLevel.INFO);

								i = 0;
							}
							break;
						case 2:
							if (!AdConfig.mondayFlag) {
								GoodAdUtils.log("mondayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Monday)", LogLevel.INFO);

								i = 0;
							}
							break;
						case 3:
							if (!AdConfig.tuesdayFlag) {
								GoodAdUtils.log("tuesdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(TuesDay)", LogLevel.INFO);

								i = 0;
							}
							break;
						case 4:
							if (!AdConfig.wednesdayFlag) {
								GoodAdUtils.log("wednesdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Wednesday)", LogLevel.INFO);

								i = 0;
							}
							break;
						case 5:
							if (!AdConfig.thursdayFlag) {
								GoodAdUtils.log("thursdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Thursday)", LogLevel.INFO);

								i = 0;
							}
							break;
						case 6:
							if (!AdConfig.fridayFlag) {
								GoodAdUtils.log("fridayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Friday)", LogLevel.INFO);

								i = 0;
							}
							break;
						case 7:
							if (!AdConfig.saturdayFlag) {
								GoodAdUtils.log("saturdayF:false", LogLevel.DEBUG);

								GoodAdUtils.log("曜日制限のため表示を中断しました。(Saturday)", LogLevel.INFO);

								i = 0;
							}
						}

					}


					if (i != 0) {
						if (!AdController2.isAdShowing(paramActivity)) {
							boolean bool1 = (this.movieAllowed) && (AdConfig.movieEnabled);
							boolean bool2 = (this.fullscreenAllowed) && (AdConfig.interstitialFlag);

							// Movie or fullscreen ads take priority over the dialog. dialogAllowed
							// is still passed on to AdManager2.
							if ((bool1) || (bool2)) {
								GoodAdUtils.log("動画・フルスクリーン広告を採用しました. SDK ver.20170116" + "[ movie = " + bool1 + ", fullscreen = " + bool2 + ". ]", LogLevel.WARN);

								AdManager2.showAd(paramActivity, this.loading, bool1, bool2, this.dialogAllowed);
							} else if ((this.dialogAllowed) && (AdConfig.alertEnabled)) {
								GoodAdUtils.log("ダイアログ広告を採用しました. SDK ver.20170116", LogLevel.INFO);

								DialogAdManager.showDialogAd(paramActivity);
							} else {
								GoodAdUtils.log("広告が採択されませんでした。", LogLevel.INFO);
							}
						} else {
							GoodAdUtils.log("広告を表示中のため、処理を中断しました。", LogLevel.INFO);
						}
					} else {
						AdController2.navigateAfterAd(paramActivity);
					}

					// Settings are refreshed after every decision in this branch, whether or not
					// an ad was shown.
					AdSettings.loadSettingsAsync(paramActivity, true);
				} else {
					GoodAdUtils.log("設定データが有効ではない、もしくは表示が有効ではないため表示を中断しました。", LogLevel.WARN);

					AdController2.navigateAfterAd(paramActivity);
				}
			} else {
				AdController2.navigateAfterAd(paramActivity);
			}
		}
	}

	private class MetaDataLoader extends AsyncTask<Activity, Integer, Activity> {
		Boolean loadSucceeded = Boolean.valueOf(false);

		private MetaDataLoader() {
		}

		@Override
		protected Activity doInBackground(Activity... paramVarArgs) {
			GoodAdUtils.log("メタデータ読み込み関連処理:Start.", LogLevel.DEBUG);
			Activity activity = null;

			activity = GoodAdUtils.castToActivity(paramVarArgs[0]);

			// Skips the load while another one is running. A null return still releases the
			// callback in onPostExecute.
			if (AdController2.loadState == DialogState.StartThread) {
				GoodAdUtils.log("多重起動防止のため、設定ファイル読み込み処理を中断しました。", LogLevel.WARN);

				return null;
			}

			AdController2.loadState = DialogState.StartThread;

			boolean bool = false;
			try
			{
				bool = AdSettings.loadMetaData(activity);
			}
			catch (VerifyError localVerifyError) {
				bool = false;
			}

			if (!bool) {
				bool = false;

				GoodAdUtils.log("設定データの読み込みに失敗しました。", LogLevel.WARN);
			} else {
				bool = true;
			}

			this.loadSucceeded = Boolean.valueOf(bool);

			// Keeps an ErrorThread state set during the load instead of overwriting it.
			if (AdController2.loadState != DialogState.ErrorThread) {
				AdController2.loadState = DialogState.EndThread;
			}

			GoodAdUtils.log("メタデータ読み込み関連処理:End.", LogLevel.DEBUG);

			return activity;
		}

		@Override
		protected void onPostExecute(Activity paramActivity) {
			// The callback is invoked at most once per load and is then cleared, even when it was
			// not invoked.
			if ((paramActivity != null) && (AdController2.resultCallback != null)) {
				AdController2.resultCallback.onResult(paramActivity, this.loadSucceeded);
			}

			AdController2.releaseCallback();
		}
	}
}
