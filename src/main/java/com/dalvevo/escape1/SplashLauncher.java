package com.dalvevo.escape1;

import android.content.Intent;

class SplashLauncher implements Runnable {
	final SplashActivity activity;

	SplashLauncher(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, ControlActivities.class);
		activity.startActivity(intent);
		// Zero animation ids make the switch instant. finish() removes the splash, so Back does
		// not return to it.
		activity.overridePendingTransition(0, 0);
		activity.finish();
	}
}
