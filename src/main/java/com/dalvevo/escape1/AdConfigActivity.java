/*
 * Holds six int flags that AdConfigLoader writes while it parses. On creation, after the parent's
 * onCreate, it starts that loader on a new thread.
 */
package com.dalvevo.escape1;

import android.os.Bundle;

public class AdConfigActivity extends ControlActivities {

	public int clearAdFlag;
	public int backAdFlag;
	public int foregroundAdFlag;
	public int rewardedVideoAdFlag;
	public int hintNoAdFlag;
	public int prologueAdFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadAdConfig();
	}

	/*
	 * Loads the ad configuration on a background thread.
	 */
	public void loadAdConfig() {
		new Thread(new AdConfigLoader(this)).start();
	}
}
