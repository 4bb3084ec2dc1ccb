/*
 * Shows the game-clear logo and both its bars on the owning task's activity, blanks the message
 * text, then starts the end-bar animation once those views are visible.
 */
package com.dalvevo.escape1;

import android.view.View;

class GameClearDisplay implements Runnable {
	final ControlActivities.GameClearTask owner;

	GameClearDisplay(ControlActivities.GameClearTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activities.findViewById(R.id.logo_gameclear).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.logobarend).setVisibility(View.VISIBLE);
		owner.activities.findViewById(R.id.logobar2end).setVisibility(View.VISIBLE);
		owner.activities.messageView.setText("");
		owner.activities.startLogoBarEndAnimation();
	}
}
