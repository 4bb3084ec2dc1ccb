/*
 * Reveals the game-over logo together with the bar_gotitle, bar_continue, twitter and ad3 views on
 * the owning task's activity; it only shows views and hides none.
 */
package com.dalvevo.escape1;

import android.view.View;

class GameOverLogosDisplay implements Runnable {
	final ControlActivities.GameOverLogosTask owner;

	GameOverLogosDisplay(ControlActivities.GameOverLogosTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activities.findViewById(R.id.logo_gameover).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.bar_gotitle).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.bar_continue).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.twitter).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.ad3).setVisibility(View.VISIBLE);
	}
}
