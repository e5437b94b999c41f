package com.dradelix.app.global;

import com.dradelix.stubs.keystore.AndroidKeyStoreStandIn;

/**
 * The Application Robolectric starts for the tests (it picks Test + the manifest's class by name):
 * the real one, after the keystore stand-in the device would provide.
 */
public class TestDradelixApplication extends DradelixApplication {

    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        super.onCreate();
    }
}
