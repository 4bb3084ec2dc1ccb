/*
 * Makes the gameoverbom view visible on the owning GameOverTask's activity when run.
 */
package com.dalvevo.escape1;

import android.view.View;

class GameOverDisplay implements Runnable {
	final ControlActivities.GameOverTask owner;

	GameOverDisplay(ControlActivities.GameOverTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activities.findViewById(R.id.gameoverbom).setVisibility(View.VISIBLE);
	}
}
