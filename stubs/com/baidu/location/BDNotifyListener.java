package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK (no registry serves it): the called members only. Fixes
 * come from android.location.LocationManager (the device's last known or next fix) and
 * addresses from android.location.Geocoder.
 */
public abstract class BDNotifyListener {

    public void onNotify(BDLocation location, float distance) {
    }
}
