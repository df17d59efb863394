/*
 * Reports whether the device has an active network that is in the connected state, using the
 * ConnectivityManager taken from the held Context; both a missing manager and no active network
 * count as offline.
 */
package com.ixlaria.airflightschedulepro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, from the ConnectivityManager's active network.
 */
public class ConnectionFinder {
    private Context context;

    public ConnectionFinder(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
