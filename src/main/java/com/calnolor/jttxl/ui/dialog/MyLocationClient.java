/*
 * Takes one location fix from the Baidu location SDK and reports it to a listener as a JSON
 * string. startLocation creates the client and registers this object as its listener, then
 * configures and starts it on a new thread. onReceiveLocation sorts the fix's location type into a
 * status and a description. It builds JSON holding latitude, longitude, address, status and desc
 * and passes it to the listener. It then stops and releases the client, so a later fix needs
 * another startLocation call.
 */
package com.calnolor.jttxl.ui.dialog;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MyLocationClient implements BDLocationListener{
    private LocationClient locationClient;
    private IRecordLisener recordListener;

    public MyLocationClient(Context context) {
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        final StringBuffer sb = new StringBuffer(256);
        sb.append("<br/>纬度 : ");
        sb.append(bdLocation.getLatitude());
        sb.append("<br/>经度: ");
        sb.append(bdLocation.getLongitude());
        sb.append("<br/>地址: ");
        sb.append(bdLocation.getAddrStr());
        // Only the three listed error types switch the status to "error"; any other type reports
        // "success" with an empty desc.
        String status = "success";
        String desc = "";
        if (bdLocation.getLocType() == BDLocation.TypeServerError){
            status = "error";
            desc = "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因";
        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException){
            status = "error";
            desc = "网络不同导致定位失败，请检查网络是否通畅";
        }else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException){
            status = "error";
            desc = "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机";
        }
        // Example output:
        // {"latitude":39.9,"longitude":116.4,"address":...,"status":"success","desc":""}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("latitude", bdLocation.getLatitude());
        jsonObject.put("longitude", bdLocation.getLongitude());
        jsonObject.put("address", bdLocation.getAddrStr());
        jsonObject.put("status", status);
        jsonObject.put("desc", desc);
        if (recordListener != null)
            recordListener.onSuccess(jsonObject.toJSONString());
        // startLocation must have run first, since the client is dereferenced here, and clearing
        // it afterwards makes the next startLocation create a new client.
        locationClient.stop();
        locationClient = null;
    }

    public void startLocation(Context context){
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
        // Configuration and start run on a separate thread after the listener is registered, so
        // the fix is not missed.
        new Thread(new BaiduLocationThread()).start();
    }
    private void configureOption(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("gcj02");
        option.setScanSpan(0);
        option.setAddrType("all");//返回的定位结果包含地址信息
        locationClient.setLocOption(option);

    }
    class BaiduLocationThread implements Runnable {
        @Override
        public void run() {
            configureOption();
            locationClient.start();
        }
    }
    public void setRecordListener(IRecordLisener recordListener){
        this.recordListener = recordListener;
    }

}
