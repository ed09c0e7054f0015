package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK (a renderer no registry serves): the called members only. The
 * map keeps its state (centre, zoom, overlays, my-location data) and shows a plain view; no
 * tiles are drawn. Reverse geocoding hands on to android.location.Geocoder.
 */
public class MapPoi {

    private final String name;
    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
