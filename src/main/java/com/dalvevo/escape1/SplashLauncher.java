package com.dalvevo.escape1;

import android.content.Intent;

class SplashLauncher implements Runnable {
	final SplashActivity activity;

	SplashLauncher(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, AdConfigActivity.class);
		// A push's extras reach the game screen, where LogPush reads the launching intent.
		intent.putExtras(activity.getIntent());
		activity.startActivity(intent);
		// Zero animation ids make the switch instant. finish() removes the splash, so Back does
		// not return to it.
		activity.overridePendingTransition(0, 0);
		activity.finish();
	}
}
