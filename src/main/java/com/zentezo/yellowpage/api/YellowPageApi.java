/*
 * Builds JSON-RPC 2.0 request bodies for a yellow-page service, posts them through
 * SecureHttpClient to the configured endpoint and returns the raw response text. Most requests use
 * the same envelope: jsonrpc, method, a params object with the SDK name, a fixed version, client
 * id and device id, plus an id that stays the same for the life of the instance. The
 * location-aware searches read coordinates from the shared preferences and pass them through
 * convertCoordinates. That method writes its results into the longitude and latitude fields, which
 * the caller reads right after. Several calls also cache the response to named files through
 * FileStorage, and every call overwrites lastResponse.
 */
package com.zentezo.yellowpage.api;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.FileStorage;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class YellowPageApi {

	/**
	 * The constructor overwrites this with a random int as text, which may be negative, e.g.
	 * "-42". Every JSON request except sendBiLog sends it as its id.
	 */
	private String requestId = "1";
	
	/**
	 * Holds the response of the most recent call. When a post throws inside a method's own try
	 * block, the earlier value stays.
	 */
	private String lastResponse;

	private String apiUrl = CommonConstants.jsonRpcUrl;

	private String deviceId;

	private YellowPageSharePreferences prefs;
 
	private static double PI = 3.14159265358979324;
	private SecureHttpClient client;

	/**
	 * Only convertCoordinates writes these, and the two search methods read them right after
	 * calling it.
	 */
	private double longitude, latitude;

	public YellowPageApi() {
		// The device id is read once, here. registerDevice sends it as endpointId, and most other
		// requests send it as device_id.
		this.deviceId = ApplicationUtils.getAppDeviceId(App.getContext());
		this.requestId = ""+(new Random()).nextInt();
	}

	// Shifts the stored coordinates by fixed offsets before they are sent to the server
	private void convertCoordinates(double lat, double lon){
		// Example: lat 0.006 and lon 0.0065 give x = y = 0. Then z = 0 and theta = -0.000003, so
		// both outputs become 0.
		double x = lon - 0.0065;
		double y = lat - 0.006;
		// Converts the shifted point to a radius and an angle, each with a small sine or cosine
		// correction. Converting back from polar form gives the new longitude and latitude.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
		longitude = z * Math.cos(theta);
		latitude = z * Math.sin(theta);
	}

	
	public final String fetchProvinces() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/base/provinceList");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			
			param.put("client_id", "4");
			param.put("device_id", this.deviceId);

			obj.put("params", param);
			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());
		
		// The province list is written to file on every call, whatever the response holds.
		FileStorage.getInstance(App.getContext()).writeFile("asp_yp_province.txt", this.lastResponse);
		
		return this.lastResponse;
	}

	public final String listByCatalog(String categoryId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/list");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");

			param.put("catalogId", categoryId);

			// Preferences store the city by name, and CityDao turns that name into the id sent as
			// cityId.
			param.put("cityId", CityDao.getInstance(App.getContext())
					.findCityIdByName(YellowPageSharePreferences.getInstance(App.getContext()).getCity()));

			param.put("client_id", "4");
			param.put("device_id", this.deviceId);

			obj.put("params", param);

			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());

		return this.lastResponse;
	}

	public final String queryByKey(String key, String city) {
		prefs = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/index/query");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			param.put("city", city);

			param.put("client_id", "4");
			param.put("device_id", this.deviceId);
			
			// rowCount is sent as the text "40", not as a number.
			param.put("rowCount", "40");
			
			// Coordinates are sent only when the searched city equals the located city. city must
			// not be null here, or equals throws NullPointerException.
			if(city.equals(prefs.getLocCity())){
				double _longitude = YellowPageSharePreferences.getInstance(App.getContext()).getLongitude();
				double _latitude = YellowPageSharePreferences.getInstance(App.getContext()).getLatitude();
				
				convertCoordinates(_latitude, _longitude);

				param.put("latitude", latitude+"");
				param.put("longitude", longitude+"");
			}
			
			
			param.put("key", key);

			obj.put("params", param);

			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the fetch methods, a JSON failure here returns null and sends nothing.
			return null;
		}

		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());
		
		return this.lastResponse;
	}

	
	public final String fetchIndex(String enableNumber, String city,
			String province) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/index");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			param.put("cityId", city);
			param.put("provinceId", province);

			param.put("client_id", "4");
			param.put("device_id", this.deviceId);

			param.put("loadType", enableNumber);

			obj.put("params", param);
			obj.put("id", this.requestId);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());

		// A null response, or one of 120 characters or fewer, is returned without caching, so it
		// never replaces an existing cache file.
		if(this.lastResponse == null || this.lastResponse.length() <= 120)
			return this.lastResponse;
		
		// loadType "1" selects the numbers cache file. Any other value, including null, writes the
		// index file.
		if("1".equals(enableNumber)) {
			FileStorage.getInstance(App.getContext()).writeFile("asp_yp_numbers.txt", this.lastResponse);
		} else {
			FileStorage.getInstance(App.getContext()).writeFile("asp_yp_index.txt", this.lastResponse);
		}
		
		return this.lastResponse;
	}
	
	public final String hybridSearch(String key, String city, String source, int offset, int page) {
		prefs = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/hybrid/query");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			param.put("city", city);

			param.put("client_id", "4");
			param.put("device_id", this.deviceId);
			
			param.put("rowCount", 40+"");
			
			param.put("source", source);
			
			// offset and y_page are added only when positive, so 0 or a negative value leaves the
			// key out of params.
			if(offset > 0){
				param.put("offset", offset+"");
			}
			
			if(page > 0){
				param.put("y_page", page+"");
			}
			
			
				// Unlike queryByKey, coordinates are sent for every city.
				double _longitude = YellowPageSharePreferences.getInstance(App.getContext()).getLongitude();
				double _latitude = YellowPageSharePreferences.getInstance(App.getContext()).getLatitude();
				
				convertCoordinates(_latitude, _longitude);

				param.put("latitude", latitude+"");
				param.put("longitude", longitude+"");
			
			param.put("key", key);
			obj.put("params", param);
			obj.put("id", this.requestId);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());

		// Every search result is written to search.txt, replacing the previous one.
		FileStorage.getInstance(App.getContext()).writeFile("search.txt", this.lastResponse);

		return this.lastResponse;
	}
	
	public final String sendBiLog(String content,
			String signature, String endpointId, String requstId, String mobileNum) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "log/sendbilog");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");

			param.put("client_id", "4");
			// device_id here comes from the caller's endpointId rather than the instance's
			// deviceId. The request id comes from the caller's requstId.
			param.put("device_id", endpointId);
		
			param.put("type", "yellowpage");

			param.put("signature", signature);

			String imei = ApplicationUtils.getDeviceId3(App.getContext());
			param.put("imei", imei);

			String imsi = ApplicationUtils.getImsi(App.getContext());
			param.put("imsi", imsi);

			param.put("fieldSeperatorChar", "|");

			param.put("mobile_num", mobileNum);

			// The log content is nested as log.content rather than placed directly in params.
			JSONObject logObj = new JSONObject();
			logObj.put("content", content);
			param.put("log", logObj);

			obj.put("params", param);

			obj.put("id", requstId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Exceptions from the post are caught. On failure the method returns lastResponse from an
		// earlier call, or null if there was none.
		try {
			this.lastResponse = new SecureHttpClient()
					.post(this.apiUrl, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.lastResponse;
	}
	
	public final String sendFormRequest(String url, String type, String crumb,
			String tk, String ypOrderId, String api, String action) {
		// Builds a form-encoded body and posts it with PlainHttpClient to the caller's url, not to
		// apiUrl. Values are appended as they are, and a null argument appears as the text "null",
		// because StringBuilder.append writes it that way.
		StringBuilder params = new StringBuilder();
		
		params.append("from=");
		params.append(CommonConstants.sdkName);

		params.append("&version=");
		params.append("1.0.8");

		params.append("&client_id=");
		params.append("4");

		params.append("&endpointId=");
		params.append(this.deviceId);

		params.append("&action=");
		params.append(action);

		params.append("&api=");
		params.append(api);

		params.append("&type=");
		params.append(type);

		params.append("&ypOrderId=");
		params.append(ypOrderId);

		params.append("&tk=");
		params.append(tk);

		params.append("&crumb=");
		params.append(crumb);

		PlainHttpClient phc = new PlainHttpClient();
		this.lastResponse = phc.post(url, params.toString());

		return this.lastResponse;
	}

	public final boolean registerDevice(Context context) {
		JSONObject obj = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			boolean registerSuccess = false;
			param.put("endpointId", deviceId);
			param.put("endpointType", "yellowpage");
			// The MAC, IMEI and IMSI come from the context passed in, while endpointId uses the
			// device id read at construction.
			param.put("mac", ApplicationUtils.getMacAddress2(context));
			param.put("channelId", CommonConstants.sdkName);
			
			param.put("producer", ApplicationUtils.getBrand());
			param.put("model", ApplicationUtils.getModel());
			
			param.put("version", "1.0.8");
			param.put("os_version", ApplicationUtils.getOsVersion());
			
			String imei = ApplicationUtils.getDeviceId3(context);
			param.put("imei", imei);
			param.put("client_id", "4");
			
			String imsi = ApplicationUtils.getImsi(context);
			param.put("imsi", imsi);
			
			obj.put("id", requestId);
			obj.put("jsonrpc", "2.0");
			obj.put("params", param);
			obj.put("method", "device/general/reg");
			
			// A failing post is caught here, so the checks below see the earlier lastResponse, or
			// null if there was none.
			try {
				this.lastResponse = new SecureHttpClient().post(this.apiUrl, obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Registration counts as successful only if the response is non-empty, has no "error"
			// substring anywhere, parses as JSON and has result "1". optString also matches a
			// numeric 1. Malformed JSON throws JSONException, which makes the method return false.
			if(!TextUtils.isEmpty(this.lastResponse)) {
				if(!this.lastResponse.contains("error")) {
					JSONObject res = new JSONObject(this.lastResponse);
					if("1".equals(res.optString("result", ""))) {
						registerSuccess = true;
					}
				}
			}
			
			return registerSuccess;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	

	public final String fetchCities(String provinceId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/base/cityList");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			param.put("provinceId", provinceId);
			param.put("client_id", "4");
			param.put("device_id", this.deviceId);

			obj.put("params", param);

			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());
		
		return this.lastResponse;
	}
	

	public final String getBalance(String msisdn, String sign) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "feixin/getBalance");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			param.put("client_id", "4");
			param.put("mobile", msisdn);
			param.put("device_id", this.deviceId);
			param.put("sign", sign);
				

			obj.put("params", param);
			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// As in sendBiLog, a failing post is caught and the previous lastResponse is returned.
		try {
			this.lastResponse = new SecureHttpClient().post(this.apiUrl, obj.toString());
				
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.lastResponse;
	}
	

	public final String fetchService(String serviceId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "yellowpage/service/get");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");

			param.put("serviceId", serviceId);

			param.put("client_id", "4");
			param.put("device_id", this.deviceId);

			obj.put("params", param);

			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());

		return this.lastResponse;
	}
	
	public final String getFlow(String msisdn, String sign) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "feixin/getFlow");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			param.put("client_id", "4");

			param.put("mobile", msisdn);
			param.put("device_id", this.deviceId);
			param.put("sign", sign);

			obj.put("params", param);
			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Same failure handling as getBalance: a thrown post leaves lastResponse unchanged, and
		// that earlier value is returned.
		try {
			this.lastResponse = new SecureHttpClient().post(
					this.apiUrl, obj.toString());
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.lastResponse;
	}
	
	public final String fetchActivities(String type) {
		prefs = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("method", "activity/getActivityList");

			JSONObject param = new JSONObject();
			param.put("from", CommonConstants.sdkName);
			param.put("version", "1.0.8");
			
			param.put("from_htxl", "");
			param.put("version_htxl", "");

			param.put("client_id", "4");
			param.put("device_id", this.deviceId);
			
			String activityIds = null;
			if(TextUtils.isEmpty(activityIds)) 
				param.put("activityIds", "");
			else
				param.put("activityIds", activityIds);
			
			param.put("status", type);
			// Uses the located province and city from preferences, not the chosen city that
			// listByCatalog reads.
			param.put("provname", ApplicationUtils.trimProvinceSuffix(prefs.getLocProvince()));
			param.put("cityname", ApplicationUtils.trimDistrictSuffix(prefs.getLocCity()));
			
			param.put("session", "");
			


			obj.put("params", param);
			obj.put("id", this.requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		client = new SecureHttpClient();
		this.lastResponse = client.post(this.apiUrl, obj.toString());

		// Only a non-empty response replaces ads.txt, so an empty or null reply keeps the earlier
		// cached list.
		if(!TextUtils.isEmpty(this.lastResponse)) {
			FileStorage.getInstance(App.getContext()).writeFile("ads.txt", this.lastResponse);
		}
		
		return this.lastResponse;
	}
}
