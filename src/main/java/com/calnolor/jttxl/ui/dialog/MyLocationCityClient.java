/*
 * Takes one location fix from the Baidu location SDK and resolves its coordinates to a street
 * address. It asks Baidu's geocoder web service for the address on a new thread and passes the
 * result to the registered listener. The static reverseGeocode can also be called on its own. It
 * returns the formatted address, an empty string when the answer has none, or null on failure, so
 * the listener may receive any of these. After delivery the worker thread stops and drops the
 * location client, which ends the request after a single fix. BaiduLocationThread applies the
 * options before starting the client.
 */
package com.calnolor.jttxl.ui.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MyLocationCityClient implements BDLocationListener {
    private LocationClient locationClient; //baidu定位服务
    /**
     * Read from the worker thread when the address is ready, so it must be set before the fix
     * arrives.
     */
    private IRecordLisener recordListener;
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        final StringBuffer sb = new StringBuffer(256);
        sb.append("<br/>纬度 : ");
        sb.append(bdLocation.getLatitude());
        sb.append("<br/>经度: ");
        sb.append(bdLocation.getLongitude());
        sb.append("<br/>地址: ");
        sb.append(bdLocation.getAddrStr());
        // 定位失败类型在此不作处理
        if (bdLocation.getLocType() == BDLocation.TypeServerError){
        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException){
        }else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException){
        }
        // The coordinates are turned into strings and captured as finals for the worker thread,
        // e.g. a latitude of 39.9 becomes "39.9".
        final String latitude = bdLocation.getLatitude() + "";
        final String longitude = bdLocation.getLongitude() + "";
        // The blocking HTTP lookup runs here so that it stays off the thread that delivers the
        // fix.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (recordListener != null)
                    recordListener.onSuccess(reverseGeocode(latitude, longitude));
                // Stopping after delivery ends the session once the address has been handed on.
                if (locationClient != null) {
                    locationClient.stop();
                    locationClient = null;
                }
            }
        }).start();

    }
    /**
     * 根据经纬度获取地址信息
     * @param lat 纬度
     * @param lng 经度
     * @return 地址，未解析到时为空字符串，请求失败时为 null
     */
    public static String reverseGeocode(String lat, String lng){
        // Stays empty unless the JSON answer holds result.formatted_address.
        String address = "";
        // The location parameter is latitude first, then longitude: "39.9" and "116.4" give
        // location=39.9,116.4.
        String url = String.format("https://api.map.baidu.com/geocoder?location=%s,%s&output=json&src=%s",lat,lng,"example_app");
        URL myURL = null;
        try{
            myURL = new URL(url);
        }catch(MalformedURLException e){
            e.printStackTrace();
            // A bad URL returns null, the same as the other failures.
            return null;
        }
        URLConnection httpsConn;
        try{
            httpsConn = myURL.openConnection();
            if (httpsConn != null){
                InputStreamReader insr = new InputStreamReader(httpsConn.getInputStream(),"UTF-8");
                BufferedReader br = new BufferedReader(insr);
                // The JSON answer may span several lines, so all of it is read.
                StringBuilder data = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null){
                    data.append(line);
                }
                JSONObject json = JSON.parseObject(data.toString());
                // Both the parsed object and its result member are checked, so a body without a
                // result member leaves the address empty instead of failing.
                JSONObject result = json == null ? null : json.getJSONObject("result");
                if (result != null && result.getString("formatted_address") != null){
                    address = result.getString("formatted_address");
                }
                insr.close();
            }
        }catch(IOException | JSONException e){
            e.printStackTrace();
            // A network or read failure, or an answer that is not JSON, returns null, so callers
            // can tell it apart from an unresolved empty address.
            address = null;
        }
        return address;
    }

    private void configureOption(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("gcj02");
        // A scan span of 0 asks for a single fix instead of periodic updates.
        option.setScanSpan(0);
        option.setAddrType("all");//返回的定位结果包含地址信息
        locationClient.setLocOption(option);

    }
    class BaiduLocationThread implements Runnable {
        @Override
        public void run() {
            // Options are set before start so that the first request already uses them.
            configureOption();
            locationClient.start();
        }
    }
    /**
     * Set this before the fix arrives, otherwise the address is not delivered.
     */
    public void setRecordListener(IRecordLisener recordListener){
        this.recordListener = recordListener;
    }

}
