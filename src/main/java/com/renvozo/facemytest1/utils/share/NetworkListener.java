/*
 * Receives network-provider updates for a LocationTools and stores each fix and a ready flag in
 * its fields, where loadLocation and getLocation read them. The provider and status callbacks only
 * log.
 */
package com.renvozo.facemytest1.utils.share;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.renvozo.util.log.LogUtil;

class NetworkListener implements LocationListener {

    final LocationTools locationTools;

    NetworkListener(LocationTools locationTools) {
        this.locationTools = locationTools;
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.debug(LocationTools.TAG, "mNetWorkListener->onLocationChanged:" + location.getLatitude() + "," + location.getLongitude());
        // Until this first callback sets the flag, loadLocation ignores network locations,
        // including the last-known one it fetched itself, so readiness depends on a live update.
        this.locationTools.m_bNetWorkOK = true;
        this.locationTools.m_NetWorkLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        LogUtil.debug(LocationTools.TAG, "mNetWorkListener->onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String status) {
        LogUtil.debug(LocationTools.TAG, "mNetWorkListener->onStatusChanged");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        LogUtil.debug(LocationTools.TAG, "mNetWorkListener->onStatusChanged");
    }
}
