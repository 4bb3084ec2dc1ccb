/*
 * Makes the logo_tobecontinued view visible on the owning ToBeContinuedTask's activity when run.
 */
package com.dalvevo.escape1;

import android.view.View;

class ToBeContinuedDisplay implements Runnable {
	final ControlActivities.ToBeContinuedTask owner;

	ToBeContinuedDisplay(ControlActivities.ToBeContinuedTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activities.findViewById(R.id.logo_tobecontinued).setVisibility(View.VISIBLE);
	}
}
