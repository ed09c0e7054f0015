package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK (a renderer no registry serves): the called members only. The
 * map keeps its state (centre, zoom, overlays, my-location data) and shows a plain view; no
 * tiles are drawn. Reverse geocoding hands on to android.location.Geocoder.
 */
public class Marker extends Overlay {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private android.os.Bundle extraInfo;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtraInfo(android.os.Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public android.os.Bundle getExtraInfo() {
        return extraInfo;
    }
}
