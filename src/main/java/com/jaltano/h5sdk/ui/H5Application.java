/*
 * Application subclass whose onCreate only runs BN_Application's startup, adding nothing.
 */
package com.jaltano.h5sdk.ui;

import com.jaltano.sdk.platform.BN_Application;

public class H5Application extends BN_Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
