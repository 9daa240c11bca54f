/*
 * Gets a latitude and longitude from the GPS and network providers. startListening registers a
 * GpsListener and a NetworkListener for each enabled provider, and those listeners store their
 * latest fix and an OK flag here. loadLocation polls those fields once a second until a provider
 * yields non-zero coordinates or the pass limit runs out. getLocation rereads the winning
 * provider's fix, and stopListening unregisters both listeners, which also ends any polling still
 * in progress.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.renvozo.util.log.LogUtil;

public class LocationTools {
    /**
     * LocationTools 的日志 Tag
     */
    public static String TAG = "location";
    LocationManager m_LM;
    public boolean m_bGPS = false;
    public boolean m_bNetWork = false;
    /**
     * Provider whose fix loadLocation last accepted; getLocation uses it to pick which stored
     * location to read.
     */
    public String m_strProvider;

    /**
     * Result of loadLocation: [0] is a status (1 found, 0 none, -2 exception), [1] latitude, [2]
     * longitude. Every call returns this same instance, so an array a caller holds changes on the
     * next call.
     */
    double[] m_LocationData = {0.0d, 0.0d, 0.0d};
    /**
     * Set true by the listeners after their first fix and never reset in this class; loadLocation
     * accepts a provider's location only once its flag is true.
     */
    boolean m_bGPSOK = false;
    boolean m_bNetWorkOK = false;
    /**
     * True while the matching listener is registered; stopListening clears them, which ends
     * loadLocation's loop on its next pass.
     */
    boolean m_bGPSOKOnThread = false;
    boolean m_bNetWorkOKOnThread = false;
    Location m_LocalLocation;
    Location m_GPSLocation;
    Location m_NetWorkLocation;
    long m_LTime = 0;
    long m_LDistance = 0;
    int LOCATIONTIME = 10000;
    /**
     * 55 passes with a 1000 ms sleep after each, so loadLocation blocks for up to about 55 s.
     */
    int TIMEOUT = 55;
    private long LOCATIONTESTTIME = 1000;

    LocationListener m_GPSListener = new GpsListener(this);
    private LocationListener m_NetWorkListener = new NetworkListener(this);

    /**
     * Returns 1 if a listener was registered for at least one enabled provider, 0 if neither
     * provider is enabled, and -1 if any step throws; a throw after the GPS registration still
     * leaves the GPS listener registered.
     */
    public int startListening(Context mContext) {
        try {
            this.m_LM = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (this.m_LM.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                this.m_bGPS = true;
                this.m_LM.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, this.m_LTime,
                    this.m_LDistance, this.m_GPSListener);
                this.m_bGPSOKOnThread = true;
            }
            if (this.m_LM.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                this.m_bNetWork = true;
                this.m_LM.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, this.m_LTime,
                    this.m_LDistance, this.m_NetWorkListener);
                this.m_bNetWorkOKOnThread = true;
            }
            LogUtil.debug(TAG, "LocationTools->initial->canGPS=" + this.m_bGPS + " canNetwork=" + this.m_bNetWork);
            if (!this.m_bGPS && !this.m_bNetWork) {
                return 0;
            }
            return 1;
        } catch (Exception e) {
            LogUtil.error(e);
            return -1;
        }
    }

    /**
     * Each pass checks GPS before network, so GPS wins when both are ready on the same pass.
     * Example: if the GPS listener first fires 3.2 s in, the passes near 0, 1, 2 and 3 s find
     * nothing and the pass with iLoop 4 returns [1, lat, lon]. Because it sleeps, calling it on
     * the thread whose Looper delivers the listener callbacks keeps the OK flags from being set.
     */
    public double[] loadLocation() {
        LogUtil.debug(TAG, "LocationTools->loadLocation");
        try {
            // Clearing all three first means a call that finds nothing returns status 0, not the
            // previous coordinates.
            this.m_LocationData[0] = 0.0d;
            this.m_LocationData[1] = 0.0d;
            this.m_LocationData[2] = 0.0d;
            // Last-known fixes seed the fields but count only after the matching listener has
            // fired, and its callbacks overwrite them.
            if (this.m_bGPS) {
                this.m_GPSLocation = this.m_LM.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            }
            if (this.m_bNetWork) {
                this.m_NetWorkLocation = this.m_LM.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }
            int iLoop = 0;
            while (true) {
                // Gives up after TIMEOUT tries, one every LOCATIONTESTTIME ms, with status 0.
                if ((this.m_bGPSOKOnThread || this.m_bNetWorkOKOnThread) && iLoop < this.TIMEOUT) {
                    if (this.m_bGPSOK) {
                        // A coordinate of exactly 0.0 on either axis counts as no fix, so the pass
                        // moves on to the network check.
                        if (this.m_GPSLocation == null || this.m_GPSLocation.getLatitude() == 0.0d
                            || this.m_GPSLocation.getLongitude() == 0.0d) {
                            this.m_LocationData[0] = 0.0d;
                            LogUtil.debug(TAG, "loadLocation->GPS 无法获得经纬,time=" + (((long) iLoop) * this.LOCATIONTESTTIME) + "");
                        } else {
                            this.m_LocationData[0] = 1.0d;
                            this.m_LocationData[1] = this.m_GPSLocation.getLatitude();
                            this.m_LocationData[2] = this.m_GPSLocation.getLongitude();
                            LogUtil.debug(TAG, "LocationTools->loadLocation from GPS, time=" + (((long) iLoop) * this.LOCATIONTESTTIME) + "" + this.m_LocationData[0] + "," + this.m_LocationData[1] + "," + this.m_LocationData[2]);
                            this.m_strProvider = android.location.LocationManager.GPS_PROVIDER;
                            break;
                        }
                    }
                    if (this.m_bNetWorkOK) {
                        if (this.m_NetWorkLocation == null || this.m_NetWorkLocation.getLatitude() == 0.0d
                            || this.m_NetWorkLocation.getLongitude() == 0.0d) {
                            this.m_LocationData[0] = 0.0d;
                            LogUtil.debug(TAG, "loadLocation->Network 无法获得经纬,time=" + (((long) iLoop) * this.LOCATIONTESTTIME) + "");
                        } else {
                            this.m_LocationData[0] = 1.0d;
                            this.m_LocationData[1] = this.m_NetWorkLocation.getLatitude();
                            this.m_LocationData[2] = this.m_NetWorkLocation.getLongitude();
                            LogUtil.debug(TAG, "LocationTools->loadLocation from Network, time=" + (((long) iLoop) * this.LOCATIONTESTTIME) + "" + this.m_LocationData[0] + "," + this.m_LocationData[1] + "," + this.m_LocationData[2]);
                            this.m_strProvider = android.location.LocationManager.NETWORK_PROVIDER;
                            break;
                        }
                    }
                    Thread.sleep(this.LOCATIONTESTTIME);
                    iLoop++;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.error(e);
            this.m_LocationData[0] = -2.0d;
            LogUtil.debug(TAG, "loadLocation->获得经纬出现异常");
        }
        return this.m_LocationData;
    }

    /**
     * Non-blocking read that returns a new array in loadLocation's layout, with status 1 or 0. It
     * uses the listener's latest fix, which may be newer than the one loadLocation returned. If
     * m_strProvider is still null, m_LocalLocation keeps its earlier value.
     */
    public double[] getLocation() {
        String strWhereFrom = android.location.LocationManager.NETWORK_PROVIDER;
        double[] locationData = new double[3];
        if (android.location.LocationManager.NETWORK_PROVIDER.equals(this.m_strProvider)) {
            this.m_LocalLocation = this.m_NetWorkLocation;
        } else if (android.location.LocationManager.GPS_PROVIDER.equals(this.m_strProvider)) {
            this.m_LocalLocation = this.m_GPSLocation;
            strWhereFrom = android.location.LocationManager.GPS_PROVIDER;
        }
        if (this.m_LocalLocation == null || this.m_LocalLocation.getLatitude() == 0.0d || this.m_LocalLocation.getLongitude() == 0.0d) {
            locationData[0] = 0.0d;
            locationData[1] = 0.0d;
            locationData[2] = 0.0d;
        } else {
            locationData[0] = 1.0d;
            locationData[1] = this.m_LocalLocation.getLatitude();
            locationData[2] = this.m_LocalLocation.getLongitude();
            LogUtil.debug(TAG, "LocationTools->getLocation from " + strWhereFrom + ":" + locationData[0] + "," + locationData[1] + "," + locationData[2]);
        }
        return locationData;
    }

    /**
     * Only the registration flags are cleared; OK flags and stored locations remain, so
     * getLocation still returns the last fix.
     */
    public void stopListening() {
        LogUtil.debug(TAG, "LocationTools->finish");
        if (this.m_LM != null) {
            if (this.m_NetWorkListener != null) {
                this.m_LM.removeUpdates(this.m_NetWorkListener);
                this.m_bNetWorkOKOnThread = false;
            }
            if (this.m_GPSListener != null) {
                this.m_LM.removeUpdates(this.m_GPSListener);
                this.m_bGPSOKOnThread = false;
            }
        }
    }
}
