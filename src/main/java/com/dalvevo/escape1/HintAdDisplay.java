/*
 * Opens the hint-ad overlay on the owning task's activity. It shows dummy_ad and sets hintad2 as
 * the alert's background before making the alert visible. It then reveals hintad_close and
 * hintad2_button.
 */
package com.dalvevo.escape1;

import android.util.Log;
import android.view.View;

class HintAdDisplay implements Runnable {
	final ControlActivities.HintAdTask owner;

	HintAdDisplay(ControlActivities.HintAdTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		{
			owner.activities.findViewById(R.id.dummy_ad).setVisibility(View.VISIBLE);
			owner.activities.findViewById(R.id.alert_hintad).setBackgroundResource(R.drawable.hintad2);
			owner.activities.findViewById(R.id.alert_hintad).setVisibility(View.VISIBLE);
            owner.activities.findViewById(R.id.hintad_close).setVisibility(View.VISIBLE);
            owner.activities.findViewById(R.id.hintad2_button).setVisibility(View.VISIBLE);

			Log.d("hintad gameover", "hintad android4.1over");
		}
	}
}
