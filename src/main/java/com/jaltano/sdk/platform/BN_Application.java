package com.jaltano.sdk.platform;

import android.app.Application;

import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Application base of the game: loads the channel implementation once per process, before any
 * platform call is made.
 */
public class BN_Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity starts, so the channel is loaded before any
        // platform call.
        YH_Common.loadChannel();
    }
}
