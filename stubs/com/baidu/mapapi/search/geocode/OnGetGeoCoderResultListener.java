package com.baidu.mapapi.search.geocode;

/*
 * Stand-in for the Baidu map SDK (a renderer no registry serves): the called members only. The
 * map keeps its state (centre, zoom, overlays, my-location data) and shows a plain view; no
 * tiles are drawn. Reverse geocoding hands on to android.location.Geocoder.
 */
public interface OnGetGeoCoderResultListener {

    /**
     * This stub's GeoCoder has no forward lookup, so this is never called, unlike Baidu's
     * GeoCoder.
     */
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
