package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK (a renderer no registry serves): the called members only. The
 * map keeps its state (centre, zoom, overlays, my-location data) and shows a plain view; no
 * tiles are drawn. Reverse geocoding hands on to android.location.Geocoder.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, Float.NaN);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom);
    }
}
