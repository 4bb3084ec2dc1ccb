/*
 * Calls backhelp with a null argument on the activity held by the owning HintCloseTask.
 */
package com.dalvevo.escape1;

class BackHelpRunner implements Runnable {
	final ControlActivities.HintCloseTask owner;

	BackHelpRunner(ControlActivities.HintCloseTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activities.backhelp(null);
	}
}
