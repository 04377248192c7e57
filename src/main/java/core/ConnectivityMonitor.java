/*
 * Reports whether the active network is connected, both on demand and as a StateFlow. The flow
 * starts from that on-demand answer, and default-network callbacks update it later.
 */
package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Tells whether the device is online, now and as a flow that the default network feeds.
 */
public final class ConnectivityMonitor {
    public final ConnectivityManager manager;
    public final MutableStateFlow<Boolean> online;

    public ConnectivityMonitor(Context context) {
        // The manager must be set first, because isOnline reads it in the very next line.
        manager = context.getSystemService(ConnectivityManager.class);
        online = StateFlowKt.MutableStateFlow(isOnline());
        // StateFlow drops a value equal to the current one, so repeated onAvailable calls reach
        // collectors only once.
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                online.setValue(true);
            }

            @Override
            public void onLost(Network network) {
                online.setValue(false);
            }
        });
    }

    public boolean isOnline() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as offline.
        return info != null && info.isConnected();
    }
}
