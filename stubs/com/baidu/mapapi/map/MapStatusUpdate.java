package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK (a renderer no registry serves): the called members only. The
 * map keeps its state (centre, zoom, overlays, my-location data) and shows a plain view; no
 * tiles are drawn. Reverse geocoding hands on to android.location.Geocoder.
 */
public class MapStatusUpdate {

    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
