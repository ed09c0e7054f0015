package com.baidu.location;

/*
 * Stand-in for the Baidu location SDK (no registry serves it): the called members only. Fixes
 * come from android.location.LocationManager (the device's last known or next fix) and
 * addresses from android.location.Geocoder.
 */
public class LocationClientOption {

    private boolean openGps;
    private String coorType = "gcj02";
    private int scanSpan;
    private String addrType = "";

    public void setOpenGps(boolean openGps) {
        // Never read here; the Baidu SDK uses GPS only when this is true.
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /**
     * Milliseconds between fixes; below 1000 means one fix only.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /**
     * "all" asks for the address with each fix.
     */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }
}
