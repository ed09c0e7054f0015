package com.baidu.mapapi;

import android.content.Context;

/*
 * Stand-in for the Baidu map SDK (a renderer no registry serves): the called members only. The
 * map keeps its state (centre, zoom, overlays, my-location data) and shows a plain view; no
 * tiles are drawn. Reverse geocoding hands on to android.location.Geocoder.
 */
public class SDKInitializer {

    private static Context appContext;

    /**
     * Only keeps the context; the Baidu SDK also loads its engine and checks the key.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
