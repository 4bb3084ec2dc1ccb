/*
 * Replaces the activity's message text with the gameend1 string resource when run.
 */
package com.dalvevo.escape1;

class GameEndTextSetter implements Runnable {
	final ControlActivities.GameEndTextTask owner;

	GameEndTextSetter(ControlActivities.GameEndTextTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activities.messageView.setText(R.string.gameend1);
	}
}
