/*
 * Reports whether the device has an active connection and whether Wi-Fi or mobile networks are
 * connected, using Android's ConnectivityManager. The instance getters return flags cached by the
 * last updateConnectivityStatus call, so they read false until it runs. The static helpers build a
 * fresh instance and refresh it on each call.
 */
package com.renlenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Connectivity {
    private Context m_context;

    private boolean m_bConnected;

    private boolean m_bConnectedToWifi;

    private boolean m_bConnectedTo3g;

    public Connectivity(Context context) {
        this.m_context = context;
    }

    /**
     * Overall status comes from the active network, while Wi-Fi and mobile status come from
     * per-type queries, so more than one flag can be true at once.
     */
    public void updateConnectivityStatus() {
        ConnectivityManager connMngr = (ConnectivityManager) this.m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMngr.getActiveNetworkInfo();

        m_bConnected = networkInfo != null && networkInfo.isConnected();
        NetworkInfo wifiInfo = connMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        m_bConnectedToWifi = wifiInfo != null && wifiInfo.isConnected();
        networkInfo = connMngr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        m_bConnectedTo3g = networkInfo != null && networkInfo.isConnected();
    }

    public boolean isConnected() {
        return m_bConnected;
    }

    public boolean isConnectedToWifi() {
        return m_bConnectedToWifi;
    }

    public boolean isConnectedTo3g() {
        return m_bConnectedTo3g;
    }

    /**
     * True for an active connection that is not Wi-Fi, for example mobile only.
     */
    public boolean isConnectedNoWifi() {
        return (m_bConnected && !m_bConnectedToWifi);
    }

    public static boolean isConnected(Context rContext) {
        return getUpdatedConnectivity(rContext).isConnected();
    }

    public static boolean isConnectedToWifi(Context rContext) {
        return getUpdatedConnectivity(rContext).isConnectedToWifi();
    }

    public static boolean isConnectedTo3g(Context rContext) {
        return getUpdatedConnectivity(rContext).isConnectedTo3g();
    }

    public static boolean isConnectedNoWifi(Context rContext) {
        return getUpdatedConnectivity(rContext).isConnectedNoWifi();
    }

    /**
     * A new instance per call, so each static check queries the system afresh.
     */
    private static Connectivity getUpdatedConnectivity(Context rContext) {
        Connectivity retval = new Connectivity(rContext);
        retval.updateConnectivityStatus();
        return retval;
    }
}
