/*
 * Reports whether the device has an active, connected network. It asks the system
 * ConnectivityManager through the AppController instance, so that application must already be
 * created.
 */
package it.mtl.tifomolfetta.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.mtl.tifomolfetta.app.AppController;

public class ConnectionReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
