/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package com.dalvevo.escape1;

import android.app.Application;

public class MainApplication extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

}
