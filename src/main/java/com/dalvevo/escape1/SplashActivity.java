/*
 * Shows the splash layout, then posts a SplashLauncher 2000 ms later through a Handler on the
 * creating thread's looper.
 */
package com.dalvevo.escape1;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);



        new Handler().postDelayed(new SplashLauncher(this), 2000);

    }

}
