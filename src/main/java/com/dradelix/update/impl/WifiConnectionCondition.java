/*
 * Blocks an update unless the device's active network is a connected Wi-Fi network. Only isBlocked
 * performs a live check and caches its result. isRetryable and checkBlocked just read that cached
 * result, so they reflect the last isBlocked call. Before any call the cache is false, and both of
 * them report true.
 */
package com.dradelix.update.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradelix.update.base.UpdateCondition;
import com.dradelix.update.model.UpdateInfo;
import com.dradelix.update.util.ActivityTracker;

public class WifiConnectionCondition implements UpdateCondition {

    private boolean lastResult;

    @Override
    public boolean isBlocked(UpdateInfo updateInfo) {
        lastResult = isWifiConnected();
        return !lastResult;
    }

    @Override
    public boolean isRetryable() {
        return !lastResult;
    }

    @Override
    public boolean checkBlocked() {
        return !lastResult;
    }

    private boolean isWifiConnected() {
        // Relies on ActivityTracker.init having run, so that an application context is available.
        ConnectivityManager connManager = (ConnectivityManager)
                ActivityTracker.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // A null active network means no connection, so it counts as not connected, as does any
        // network type other than Wi-Fi.
        return (activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI));
    }
}
