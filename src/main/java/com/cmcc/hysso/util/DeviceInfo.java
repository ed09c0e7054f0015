/*
 * Static helpers that read device, network, location and SIM details from Android system services,
 * from shell reads of /proc and /sys files, and by reflection on SubscriptionManager. The SIM
 * methods are layered. getSimInfoList builds one SubscriptionInfo per active subscription on API
 * 22 and up, or falls back to the single getImsi value. getSimIds joins their IMSIs with commas,
 * and getSimCount, getSimCarrier, getDataSimSlot, getDataSimId, getDefaultDataSimSlot and
 * isSimReady parse that string. The class holds no fields, so every call queries the system again.
 * Dual-SIM slot numbers are 1-based, 0 means a single SIM and -1 means none or unknown.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.cmcc.hysso.request.SubscriptionInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

	/**
	 * Returns 1 when there is no active network or it is not available, 4 when the active network
	 * is TYPE_MOBILE, and 2 for any other type such as Wi-Fi.
	 */
	public static int getNetworkType(Context context){
		int result= 1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if(networkInfo != null && networkInfo.isAvailable()){
			if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
				Logger.debug("mobNetInfoActivity getExtraInfo "+ networkInfo.getExtraInfo());
				result =4; //mobile network
			}else{
				result = 2; //non-mobile network
			}
		}else{
			result=1;	//none
		}
		return result;
	}
	
	/**
	 * Maps a SIM index to a carrier number: 1, 2 or 3 for the first CarrierUtils IMSI check that
	 * matches, in that order. It returns -1 for a negative index, when no IMSI is known, or when
	 * no check matches.
	 */
	public static int getSimCarrier(Context context,int simid) {
		int operator = -1;
		String imsi = getSimIds(context);
		if(simid >=0 &&!TextUtils.isEmpty(imsi)){
			String[] imsis = imsi.split(",");
			// Index 0 is accepted only when there is at most one IMSI, and a positive index must
			// not exceed the IMSI count. Example: with "a,b", simid 2 reads imsis[1], while simid
			// 0 leaves operator at -1.
			if(imsis.length>=simid && (imsis.length <=1 || simid !=0)){
				// simid 0 stands for the only SIM
				int index = simid == 0 ? 0 : simid - 1;
				if(CarrierUtils.isCmccImsi(imsis[index])){
					operator = 1;
				}else if(CarrierUtils.isUnicomImsi(imsis[index])){
					operator = 2;
				}else if(CarrierUtils.isTelecomImsi(imsis[index])){
					operator = 3;
				}
			}
		}
		return operator;
	}
	
	/**
	 * Runs cat on /proc/cpuinfo and scans at most 99 lines for the first line containing "Serial".
	 * If the output ends, no such line is found, or the command fails, the preset default is
	 * returned.
	 */
	public static String getCpuSerial() {
		String str = "", strCPU = "", cpuAddress = "0000000000000000";
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str != null) {
					if (str.indexOf("Serial") > -1) {
						// When the line has no colon, indexOf gives -1 and adding 1 makes the
						// start 0, so the whole line is kept.
						strCPU = str.substring(str.indexOf(":") + 1, str.length());
						cpuAddress = strCPU.trim();
						break;
					}
				} else {
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return cpuAddress;
	}
	
	/**
	 * Returns a short carrier code for the first of the three CarrierUtils checks that matches, or
	 * the literal "UNKOWN" for an empty or unmatched IMSI; callers comparing against it need that
	 * exact text. The context argument is not used.
	 */
	public static String getOperatorName(Context context,String imsi) {
		String operator = null;
		if(TextUtils.isEmpty(imsi)){
			operator = "UNKOWN";
		}else if (CarrierUtils.isCmccImsi(imsi)) {
			operator = "CMCC";
		} else if (CarrierUtils.isUnicomImsi(imsi)) {
			operator = "CUCC";
		} else if (CarrierUtils.isTelecomImsi(imsi)) {
			operator = "CTCC";
		} else {
			operator = "UNKOWN";
		}
		return operator;
	}
	
	public static String getSdkVersion(){
		// Uses the deprecated string field; getSdkInt returns the same API level as an int.
		return android.os.Build.VERSION.SDK;
	}
	
	/**
	 * Applies the same availability test as getNetworkType but returns a boolean, and logs when no
	 * usable network exists.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			Logger.info("network is inavailabe");
		} else {
			result = true;
		}
		return result;
	}
	
	public static int getSdkInt(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Looks up getMobileDataEnabled on the manager's runtime class by reflection and invokes it.
	 * Any failure logs a warning and yields false, so false does not prove that mobile data is
	 * off.
	 */
	public static boolean isMobileDataEnabled(Context context){
		boolean state = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> conMgrClass = conManager.getClass();
			Method method = conMgrClass.getDeclaredMethod("getMobileDataEnabled");
			if (method != null) {
				method.setAccessible(true);
				state = (Boolean) method.invoke(conManager);
			}
		} catch (Exception e) {
			Logger.warn(" reflect getMobileDataEnabled method throw exception, return false");
			e.printStackTrace();
		}
		return state;
	}
	
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	 
	/**
	 * A SIM counts as ready when the telephony state is SIM_STATE_READY. Otherwise it counts as
	 * ready only when getSimIds still finds at least one IMSI.
	 */
	@SuppressWarnings({ "deprecation" })
	public static boolean isSimReady(Context context){
		boolean result = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY){
			result = true;
		}else {
			result = !TextUtils.isEmpty(getSimIds(context));
		}
		return result;
	}
	
	/**
	 * 唯一标识设备
	 */
	public static String getDeviceUniqueId(Context context) {
		// ANDROID_ID is kept only when it is exactly 16 characters and passes
		// CommonUtil2.isValidPattern. Otherwise it is replaced by the middle 16 hex digits of its
		// MD5. A null or empty ID hashes to an empty string, so the fixed fallback is used, and
		// the result is therefore always 16 characters long.
		String deviceId = getAndroidId(context);
		if (TextUtils.isEmpty(deviceId) || deviceId.length() != 16 ||!CommonUtil2.isValidPattern(deviceId)) {
			deviceId = Md5Util.getMd5Half(deviceId);
			if (TextUtils.isEmpty(deviceId)){
				deviceId = "0000000000000000";
			}
		}
		return deviceId;
	}
	
	public static String getAndroidId(Context context){
		return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
	}
	
	/**
	 * 获取设备ID
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * Runs cat on the wlan0 address file and returns its first line trimmed. Returns null when
	 * there is no output or the command throws; the context argument is unused.
	 */
	public static String getWlanMac(Context context) {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			@SuppressWarnings("resource")
			LineNumberReader input = new LineNumberReader(ir);
			// The body runs only once: the first read either returns a line and breaks, or sets
			// str to null, which ends the loop.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}

	/**
	 * 获取SIM 卡的序列号，要求有READ_PHONE_STATE 权限
	 */
	public static String getSimSerialNumber2(Context context) {
		String simsn = null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		simsn = telephonyManager.getSimSerialNumber();
		return simsn;
	}

	/**
	 * 获取基站ID
	 */
	public static String getCellId(Context context) {
		String cellId = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = telephonyManager.getCellLocation();
		// Only GSM locations carry these IDs, so any other CellLocation subtype is handled like no
		// location.
		GsmCellLocation gc = location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
		// Like getLac, a missing cell location is checked; here it yields an empty string.
		if (gc == null) {
			return cellId;
		}
		// getCid reports -1 when the ID is unknown, which becomes the string "-1".
		cellId = gc.getCid() + "";
		return cellId;
	}
	
	public static String getLac(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = telephonyManager.getCellLocation();
		GsmCellLocation gc = location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
		// Unlike getCellId, a failure here returns null, after logging a warning under the ERROR
		// tag.
		if(gc==null){
			Logger.warnWithTag("ERROR", "\u83b7\u53d6\u57fa\u7ad9\u4fe1\u606f\u5931\u8d25");
			return null;
		}
		int lac = gc.getLac();
		return lac+ "";
	}

	public static String getMccMnc(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getNetworkOperator();
		CellLocation gc = telephonyManager.getCellLocation();
		// A null cell location returns null before the operator string is examined, even when the
		// operator is known.
		if (gc == null) {
			Logger.warnWithTag("ERROR", "\u83b7\u53d6\u57fa\u7ad9\u4fe1\u606f\u5931\u8d25");
			return null;
		}
		String mccMnc;
		// getNetworkOperator gives the MCC followed by the MNC, so dropping the first three
		// characters leaves only the MNC; for example "12345" yields "45". Values shorter than
		// five characters give an empty string.
		if (operator == null || operator.length() < 5) {
			mccMnc = "";
		} else {
			mccMnc = operator.substring(3);
		}
		return mccMnc;
	}

	/**
	 * 获取当前连接wifi的SSID名
	 */
	public static String getWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getSSID wraps a UTF-8 network name in double quotes, so callers comparing names may need
		// to strip them.
		return wifiInfo.getSSID();
	}
	/**
	 * 获取wifi的BSSID
	 */
	public static String getWifiBssid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getBSSID();
	}
	
	/**
	 * Uses only the last cached fix and never requests a new one. It asks the GPS provider when
	 * that provider is enabled, otherwise the network provider, and returns "latitude,longitude"
	 * or an empty string.
	 */
	public static String getLocation(Context context){
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String positionMsg="";
		if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Location location2 = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);  
		    if(location2 != null){  
		        Logger.debug("GPS latitude: " + location2.getLatitude());  
		        Logger.debug("GPS longitude: " + location2.getLongitude());    
		         
		        positionMsg = location2.getLatitude() + "";  
		        positionMsg = positionMsg + ",";  
		        positionMsg = positionMsg + location2.getLongitude();
		    }else{
		    	// With GPS enabled but no cached fix, the result stays empty and the network
		    	// provider is not tried.
		    	positionMsg = "";
		    }
		}else if(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
			if(location != null){  
				Logger.debug("NETWORK latitude: " + location.getLatitude());  
		        Logger.debug("NETWORK longitude: " + location.getLongitude());  
		        positionMsg = location.getLatitude() + "";  
		        positionMsg = positionMsg + ",";  
		        positionMsg = positionMsg + location.getLongitude(); 
			}
		}
		return positionMsg;
	}

	
	/** 获取sim的 IMSI */
    public static String getImsi(Context context) {
        String imsi = null;
        // Any exception, such as a missing phone-state permission, is logged and leaves the result
        // null.
        try{
        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        	imsi = telephonyManager.getSubscriberId();
        }catch(Exception e){
        	Logger.error("++++ permission for reading phone state is not granted...");
        }
        return imsi;
    }
    
    /**
     * Joins the IMSI of each getSimInfoList entry with commas and drops the trailing comma. Two
     * SIMs give "imsiA,imsiB"; no SIM gives an empty string.
     */
    public static String getSimIds(Context context){
    	String ids = "";
    	List<SubscriptionInfo> infos = getSimInfoList(context);
    	Logger.info(" SimInfos "+infos.toString());
    	for(int i=0; i< infos.size();i++){
    		ids+=infos.get(i).getImsi()+",";
    	}
    	if(ids.length() >0){
    		ids = ids.substring(0, ids.length()-1);
    	}
    	return ids;
    }
    
    /**
     * 返回当前手机的所有sim卡信息
     */
    public static List<SubscriptionInfo> getSimInfoList(Context context){
    	 List<SubscriptionInfo> infos = new ArrayList<SubscriptionInfo>();
    	 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         try {
	        // On API 22 and up, reflection reaches SubscriptionManager. from(context) returns the
	        // manager, getActiveSubscriptionInfoList returns the active subscriptions, and
	        // TelephonyManager.getSubscriberId(int) returns the IMSI for each subscription ID.
	        if(getSdkInt() >=22){
	                Class<?> subscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
	                Method fromMethod = subscriptionManagerClz.getMethod("from",new Class<?>[]{Context.class});
	                Object subscriptionManager = fromMethod.invoke(null, context);
	                Method getActiveSubs = subscriptionManager.getClass().getMethod("getActiveSubscriptionInfoList");
	                List<?> subInfos = (List<?>) getActiveSubs.invoke(subscriptionManager);
	                // A null list returns the empty list at once, which also skips the single-IMSI
	                // fallback below.
	                if(subInfos == null) return infos;
	                for(Object obj:subInfos){
	                	SubscriptionInfo info = new SubscriptionInfo();
	                	int subId =  (Integer) obj.getClass().getMethod("getSubscriptionId").invoke(obj);
	                	info.setSubId(""+subId);
	                	Method getSubImsi = telephonyManager.getClass().getMethod("getSubscriberId",int.class);
	                	String imsi = (String) getSubImsi.invoke(telephonyManager, subId);
	                	// Concatenating with "" turns a null IMSI into the text "null", so the
	                	// entry is still added and appears in getSimIds.
	                	info.setImsi(imsi+"");
	                	infos.add(info);
	                }
	        }
        } catch (Exception ex1) {
        	Logger.error("++++ permission for reading phone state is not granted...");
        }
        // Below API 22, or when nothing was found, the getImsi value becomes a single entry with
        // subscription ID "0"; an empty IMSI leaves the list empty.
        if(infos.size() <=0){
    		 String imsi = getImsi(context);
    		 if(!TextUtils.isEmpty(imsi)){
    			 SubscriptionInfo info = new SubscriptionInfo();
    			 info.setSubId("0");
    			 info.setImsi(imsi);
    			 infos.add(info);
    		 }
    	 }
    	return infos;
    }
    
    /**
     * Counts SIMs from the joined IMSI string: 0 when it is empty, 1 when it has no comma, and 2
     * for any comma, so three IMSIs also report 2.
     */
    public static int getSimCount(Context context){
    	int count =0;
    	String imsi = getSimIds(context);
    	if(TextUtils.isEmpty(imsi)){
    		count = 0;
    	}else if(!imsi.contains(",")){
    		count = 1;
    	}else{
    		count =2;
    	}
    	return count;
    }
    
    /**
     * 获取数据业务卡id
     * @return -1 无卡
     * 		  0 一张卡
     * 		  1 双卡，卡1作为数据业务卡
     * 		  2 双卡，卡2为数据业务卡
     */
    public static int getDataSimSlot(Context context){
    	int simId =-1;
    	String imsi = getSimIds(context);
    	if(TextUtils.isEmpty(imsi)){
    		simId = -1;
    	}else if(!imsi.contains(",")){
    		simId =0;
    	}else{
    		// With two or more IMSIs, a positive system default data slot wins. Otherwise
    		// CarrierUtils.getSimSlotType decides: its value 3 maps to slot 1, -1 keeps the result
    		// at -1, and any other value is used unchanged.
    		int mobileNetworkSimId = getDefaultDataSimSlot(context);
    		Logger.debug("getMobileNetworkSimId "+mobileNetworkSimId);
    		if(mobileNetworkSimId >0){
    			Logger.info("data sms prefer net sim , simId "+mobileNetworkSimId);
    			simId = mobileNetworkSimId;;
    		}else{
    			int carrier = CarrierUtils.getSimSlotType(context);
    			if(carrier == 3){
    				simId = 1;
    			}else if(carrier != -1){
    				simId = carrier;
    			}
    		}
    	}
    	return simId;
    }
    
    /**
     * 只返回中国移动数据业务卡id
     */
    public static int getDataSimId(Context context){
    	// Returns the default data slot only when that slot's IMSI passes CarrierUtils.isCmccImsi,
    	// and -1 otherwise. For slot 0 the whole joined string is checked; for slot n, the n-th
    	// comma-separated IMSI is checked.
    	int simId = -1;
    	String imsi = getSimIds(context);
    	int mobileNetworkSimId = getDefaultDataSimSlot(context);
		Logger.debug("getMobileNetworkSimId "+mobileNetworkSimId);
		if(mobileNetworkSimId ==0){
			if(CarrierUtils.isCmccImsi(imsi)){
				simId = mobileNetworkSimId;
			}
		}else if(mobileNetworkSimId >0){
			String[] imsis = imsi.split(",");
			if(CarrierUtils.isCmccImsi(imsis[mobileNetworkSimId -1])){
				simId = mobileNetworkSimId;
			}
		}
    	return simId;
    }
    
    
    /**
     * 获取系统默认数据业务卡索引号
     */
    public static int getDefaultDataSimSlot(Context context){
    	int simSlot = -1;
    	String imsi = getSimIds(context);
    	if(TextUtils.isEmpty(imsi)){
    		simSlot = -1;
    	}else if(!imsi.contains(",")){
    		simSlot = 0;
    	}else{
    		if(getSdkInt() >=22){ //android 5.1以上手机
    			try{
    				Class<?> subscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
    				Method fromMethod = subscriptionManagerClz.getMethod("from",new Class<?>[]{Context.class});
    				Object subscriptionManager = fromMethod.invoke(null, context);
    				// The getter is chosen by name: getDefaultDataSubscriptionId above API 23, and
    				// getDefaultDataSubId on API 22 and 23.
    				Method getDefaultSub = subscriptionManager.getClass().getMethod(getSdkInt()> 23?"getDefaultDataSubscriptionId":"getDefaultDataSubId");
    				int subId = (Integer) getDefaultSub.invoke(subscriptionManager);
    				Method getActiveSubs = subscriptionManager.getClass().getMethod("getActiveSubscriptionInfoList");
        			List<?> subInfos = (List<?>) getActiveSubs.invoke(subscriptionManager);
        			for(Object obj:subInfos){
        				int curSubId =  (Integer) obj.getClass().getMethod("getSubscriptionId").invoke(obj);
        				if(curSubId ==subId){
        					int slot = (Integer) obj.getClass().getMethod("getSimSlotIndex").invoke(obj);
        					// getSimSlotIndex is 0-based, so adding 1 gives the 1-based slot used
        					// in this class; slot index 1 becomes 2.
        					simSlot = slot+1;
        					break;
        				}
        			}
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}else{
    			// Dual SIM below API 22 gives -1, because the system default cannot be read there.
    			simSlot =-1;
    		}
    	}
    	return simSlot;
    }
    
    /**
     * 获取默认数据业务卡IMSI
     */
    public static String getDataSubscriberId(Context context){
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String dataImsi = null;
		try{
			// On API 22 and up, returns the IMSI of the active subscription whose ID equals the
			// default data subscription ID. Below API 22, returns the single getSubscriberId
			// value. The result is null when the list is null, nothing matches, or any step
			// throws.
			if(getSdkInt() >=22){//android 5.1以上
				Class<?> subscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
				Method fromMethod = subscriptionManagerClz.getMethod("from",new Class<?>[]{Context.class});
				Object subscriptionManager = fromMethod.invoke(null, context);
				Method getDefaultSub = subscriptionManager.getClass().getMethod(getSdkInt()> 23?"getDefaultDataSubscriptionId":"getDefaultDataSubId");
				int subId = (Integer) getDefaultSub.invoke(subscriptionManager);
				Method getActiveSubs = subscriptionManager.getClass().getMethod("getActiveSubscriptionInfoList");
    			List<?> subInfos = (List<?>) getActiveSubs.invoke(subscriptionManager);
    			if(subInfos == null) return null;
	            for(Object obj:subInfos){
	                int curSubId =  (Integer) obj.getClass().getMethod("getSubscriptionId").invoke(obj);
	                if(curSubId ==subId){
	                	Method getSubImsi = telephonyManager.getClass().getMethod("getSubscriberId",int.class);
	                    Object imsi = getSubImsi.invoke(telephonyManager, curSubId);
	                    dataImsi = (String) imsi;
	                    break;
	                }
	            }
			}else{
				dataImsi = telephonyManager.getSubscriberId();
			}
		}catch(Exception e){
			// Exceptions print a full stack trace on API 22 and up, but below it they are logged
			// only as a permission warning.
			if(getSdkInt() >=22){
				e.printStackTrace();
			}else{
				Logger.warn("read phone state privilidge is not granted... ");
			}
		}
		return dataImsi;
    }
}
