/*
 * Connects the JavaScript of a WebView page to native phone features: contacts, dialing, text
 * sharing, balance SMS, location, city choice, region lookup by phone number and an Alipay order
 * flow. Requests arrive as Messages on the handler, where the what code picks a handler method and
 * obj carries a JSON string. Each answer is sent back by loading javaScriptCallBack(code, json)
 * into the WebView, using the request's code and ActionID. Steps that wait on a permission, an
 * activity result, a location fix, a dialog or the background order request keep the pending
 * ActionID, number or order in fields, and the matching callback answers later.
 */
package com.zentezo.yellowpage.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.ProvinceDao;
import com.zentezo.yellowpage.entity.FlowOrderEntity;
import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.location.Location;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.location.LocationUtils.LocationCallBack;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.ChooseCityActivity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.parser.DataParser;
import com.zentezo.yellowpage.pay.BrowserCallback;
import com.zentezo.yellowpage.pay.PaymentSubmitter;
import com.zentezo.yellowpage.view.CenterToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserHandle implements BrowserCallback, LocationCallBack {
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread creating this object,
	 * so the object must be built on a thread with a Looper, normally the UI thread; every request
	 * and the internal codes 1000 and 1001 then run there.
	 */
	public Handler handler = new JsRequestHandler(this);
	private static final String logTag = BrowserHandle.class.getSimpleName();

	private Context context;
	private WebView webView;

	/**
	 * State of the picked contact: written by onContactPicked and PhoneChoiceListener, then read
	 * by sendContactInfo when the user chooses one of several numbers.
	 */
	String phone = null;
	String contactName = null;
	String contactId = null;
	private LocationUtils locationUtils;

	/**
	 * Static, so all instances share it and each new request overwrites it; deferred answers
	 * (permission results, location, activity results, payment status) carry the most recent
	 * request's ActionID.
	 */
	private static String actionId = "";
	/**
	 * Static like actionId; holds the number across a permission request so the 103 and 106
	 * branches of onRequestPermissionsResult can finish the lookup or the call.
	 */
	private static String phoneNumber = "";
	/**
	 * Set by FlowOrderRequest on a worker thread and consumed by submitOrder on the handler
	 * thread; orderId comes from handlePayOrder.
	 */
	FlowOrderEntity flowOrder;
	String orderId;

	public BrowserHandle(Context context, WebView webview) {
		this.context = context;
		this.webView = webview;
	}

	/**
	 * Leaves context and webView null, so every reply sent through the webView field is skipped;
	 * sendErrorCallback takes its own WebView.
	 */
	public BrowserHandle() {
	}

	/**
	 * The method code is quoted as a JS string and results is inserted as a raw object literal, so
	 * it must be valid JSON text such as a JSONObject's toString().
	 */
	private void callJsCallback(int method, String results) {
		if (webView == null)
			return;

		final String url = "javascript:javaScriptCallBack('" + method + "',"
				+ results + ")";

		webView.loadUrl(url);
	}

	/**
	 * Returns null while READ_CONTACTS is not yet granted. The request uses code 103, and once
	 * granted, onRequestPermissionsResult repeats the lookup with the stored phoneNumber.
	 */
	private String queryContactNameWithPermission(String phoneNumber) {
		String name = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								(H5Activity) context,
								new String[] { Manifest.permission.READ_CONTACTS },
								103);

			} else {
				name = queryContactName(phoneNumber);
			}
		} else {
			name = queryContactName(phoneNumber);
		}
		return name;
	}

	/**
	 * 查詢手機號對应的联系人姓名
	 */
	private String queryContactName(String phoneNumber) {
		String contactName = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			// PhoneLookup's filter URI matches the number in its stored formats; projection order
			// matters because the name is read by column index 2, which is DISPLAY_NAME.
			Cursor cursor = App
					.getContext()
					.getContentResolver()
					.query(Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							phoneNumber),
							// 查询的字段
							new String[] { ContactsContract.PhoneLookup._ID,
									ContactsContract.PhoneLookup.NUMBER,
									ContactsContract.PhoneLookup.DISPLAY_NAME,
									ContactsContract.PhoneLookup.TYPE,
									ContactsContract.PhoneLookup.LABEL },
					null, null, null);
			if (cursor.getCount() != 0 && cursor.getCount() > 0) {
				cursor.moveToFirst();
				contactName = cursor.getString(2);
			}
			cursor.close();
		}
		return contactName;
	}

	/**
	 * Runs on message 1000 after FlowOrderRequest finishes. A missing parsed order or a failed
	 * prepareOrder answers code 1 on callback 26. Otherwise payment starts, and no reply is sent
	 * here; later status comes through onStatus on the same callback.
	 */
	final void submitOrder() {
		try {
			JSONObject jso = new JSONObject();
			jso.put("ActionID", actionId);
			if (flowOrder != null) {
				flowOrder.setOrderId(orderId);

				PaymentSubmitter paymentSubmitter = new PaymentSubmitter(
						context, this);
				if (paymentSubmitter.prepareOrder(flowOrder)) {
					paymentSubmitter.startPay();
				} else {
					jso.put("code", "1");
					callJsCallback(26, jso.toString());
				}
			} else {
				jso.put("code", "1");
				callJsCallback(26, jso.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void shareText(String summary) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, summary);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	/**
	 * Clears actionId, so the contact reply from onContactPicked always carries an empty ActionID;
	 * the picker result returns to the activity under request code 1011.
	 */
	private void pickContact() {
		actionId = "";
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		((H5Activity) context).startActivityForResult(intent, 1011);
	}

	/**
	 * Answers callback 5. The JSON must have at least two keys: with fewer, the second next()
	 * throws, the catch absorbs it and no reply is sent.
	 */
	final void handleContactQuery(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();

		try {
			JSONObject jso = new JSONObject(json);
			Iterator<String> iterator = jso.keys();
			String firstKey = iterator.next().toString();
			String key = iterator.next().toString();
			// the key other than "ActionID" names the query
			if (!"ActionID".equals(firstKey)) {
				key = firstKey;
			}
			JSONObject jsonObject = new JSONObject();
			JSONArray jay = new JSONArray();
			actionId = jso.optString("ActionID");
			if ("phone".equals(key)) {
				String phones = jso.optString(key);
				// Only the first of a comma-separated list is looked up, e.g. "123,456" gives
				// "123"; it is also stored in phoneNumber for the permission retry.
				String phone = phones.split(",")[0];
				phoneNumber = phones.split(",")[0];

				String contactName = queryContactNameWithPermission(phone);
				// An empty name also results when permission was only just requested, so the page
				// first gets empty contacts and, after the grant, a second callback 5 from
				// onRequestPermissionsResult.
				if (TextUtils.isEmpty(contactName)) {
					jsonObject.put("ActionID", actionId);
					jsonObject.put("code", "0");
					jsonObject.put("contacts", "");
				} else {
					JSONObject jayobj = new JSONObject();
					jayobj.put("id", "");
					jayobj.put("name",
							(contactName == null ? "" : contactName));
					JSONArray jayphone = new JSONArray();
					jayphone.put(phone);
					jayobj.put("phones", jayphone);
					jay.put(0, jayobj);
					jsonObject.put("ActionID", actionId);
					jsonObject.put("code", "0");
					jsonObject.put("contacts", jay);
				}

			} else {
				jsonObject.put("ActionID", actionId);
				jsonObject.put("code", "0");
				jsonObject.put("contacts", "");
			}

			if (null != webView) {
				webView.loadUrl("javascript:javaScriptCallBack('5',"
						+ jsonObject.toString() + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers must set phoneNumber first; without CALL_PHONE the request uses code 106 and the
	 * call is placed from onRequestPermissionsResult.
	 */
	private void dialPhone() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								(H5Activity) context,
								new String[] { Manifest.permission.CALL_PHONE },
								106);
			} else {
				ApplicationUtils.callPhone(context, phoneNumber);
			}
		} else {
			ApplicationUtils.callPhone(context, phoneNumber);
		}

	}

	/**
	 * Rejects with code 1 only if orderId, token, url, crumb, type and api are all empty; any one
	 * non-empty field passes. Only payMethod "alipay" proceeds, queuing FlowOrderRequest on
	 * App.executor. That path sends no immediate reply; the result comes later through
	 * submitOrder.
	 */
	final void handlePayOrder(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
			orderId = jso.optString("orderId");
			String payMethod = jso.optString("payMethod");
			String token = jso.optString("token");
			String crumb = jso.optString("crumb");
			String type = jso.optString("type");
			String url = jso.optString("url");
			String api = jso.optString("api");
			String action = jso.optString("action");
			jsonObject.put("ActionID", actionId);
			if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(token)
					&& TextUtils.isEmpty(url) && TextUtils.isEmpty(crumb)
					&& TextUtils.isEmpty(type) && TextUtils.isEmpty(api)) {
				jsonObject.put("code", "1");
				callJsCallback(26, jsonObject.toString());
			} else {
				if ("alipay".equals(payMethod)) {
					App.executor.execute(new FlowOrderRequest(this, url, type,
							crumb, token, api, action));

				} else {
					jsonObject.put("code", "1");
					callJsCallback(26, jsonObject.toString());
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on message 1001 after the user picks one number from the dialog; dashes are removed,
	 * e.g. "12-34" becomes "1234", and "" + contactId turns a null id into the text "null".
	 */
	final void sendContactInfo() {
		try {
			JSONObject jo = new JSONObject();
			if (phone.contains("-")) {
				phone = phone.replaceAll("-", "");
			}
			jo.put("id", "" + contactId);
			jo.put("name", contactName);
			JSONArray jay = new JSONArray();
			jay.put(phone);
			jo.put("phones", jay);
			jo.put("ActionID", actionId);
			jo.put("code", "0");
			if (null != webView) {
				webView.loadUrl("javascript:javaScriptCallBack('0',"	+ jo.toString() + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Callback 18 reports code 0 both when phone or body is missing and right after the
	 * confirmation dialog is shown, so it does not tell whether the user confirmed or the SMS was
	 * sent.
	 */
	final void handleSmsBalanceQuery(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
			jsonObject.put("ActionID", actionId);
			final String phone = jso.optString("phone");
			final String smsBody = jso.optString("smsBody");
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsBody)) {
				jsonObject.put("code", "0");
				if (null != webView) {
					webView.loadUrl("javascript:javaScriptCallBack('18',"
							+ jsonObject.toString() + ")");
				}
			} else {
				// The SMS is sent only from the positive button, through BalanceSmsSender; the
				// negative button just closes the dialog.
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("系统会向运营商发送一条短信查询余额\n号码：" + phone
								+ "\n内容：" + smsBody)
						.setPositiveButton("确定",
								new BalanceSmsSender(this, phone, smsBody))
						.setNegativeButton("取消", null).show();
				jsonObject.put("code", "0");
				if (null != webView) {
					webView.loadUrl("javascript:javaScriptCallBack('18',"
							+ jsonObject.toString() + ")");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If parsing fails, actionId keeps its previous value but location still starts. Without
	 * coarse-location permission the request uses code 100, and onRequestPermissionsResult resumes
	 * it.
	 */
	final void handleLocationRequest(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								(H5Activity) context,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								100);

			} else {
				startLocation();
			}
		} else {
			startLocation();
		}
	}

	/**
	 * The chosen city returns to the activity under request code 1012; onCityChosen builds
	 * callback 22 from that result.
	 */
	final void handleChooseCity(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// 选择城市
		Intent i_choose = new Intent(context, ChooseCityActivity.class);
		((H5Activity) context).startActivityForResult(i_choose, 1012);
	}

	/**
	 * The message content is ignored; pickContact clears the ActionID instead. Without
	 * READ_CONTACTS the request uses code 105.
	 */
	final void handlePickContactRequest(Message msg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								(H5Activity) context,
								new String[] { Manifest.permission.READ_CONTACTS },
								105);

			} else {
				pickContact();
			}
		} else {
			pickContact();
		}

	}

	/**
	 * Callback 16 gives code 1 for a missing number. Otherwise it gives code 0 right after
	 * dialPhone, even when that only requested permission; after a grant, branch 106 sends a
	 * second callback 16 without a code field.
	 */
	final void handleDialRequest(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
			jsonObject.put("ActionID", actionId);
			if (TextUtils.isEmpty(jso.optString("phone"))) {
				jsonObject.put("code", "1");
				if (null != webView) {
					webView.loadUrl("javascript:javaScriptCallBack('16',"
							+ jsonObject.toString() + ")");
				}
			} else {
				jsonObject.put("code", "0");
				String phone = jso.optString("phone");
				phoneNumber = phone;
				dialPhone();
				UsageLogger.logEvent("servicepage", "H5_dial", phoneNumber);
				if (null != webView) {
					webView.loadUrl("javascript:javaScriptCallBack('16',"
							+ jsonObject.toString() + ")");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A new LocationUtils replaces any earlier one, so stopLocation only stops the latest.
	 */
	public void startLocation() {
		locationUtils = LocationUtils.createInstance(this);
		locationUtils.start();
	}

	/**
	 * Coordinates are sent as strings, e.g. 31.2 becomes "31.2", with code 0 on callback 23.
	 */
	public void sendLocation(double lat, double lon, String address) {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("ActionID", actionId);
			jo.put("lat", "" + lat);
			jo.put("lon", "" + lon);
			jo.put("address", address);
			jo.put("code", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (null != webView) {
			webView.loadUrl("javascript:javaScriptCallBack('23',"
					+ jo.toString() + ")");
		}
	}

	/**
	 * Reports a numeric status with code 0 on callback 26, the channel the pay request also uses.
	 */
	@Override
	public void onStatus(int status) {
		try {
			JSONObject json = new JSONObject();
			json.put("ActionID", actionId);
			json.put("code", "0");
			json.put("status", status);

			callJsCallback(26, json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first grant result is checked, which fits because every request here asks for one
	 * permission; a denial sends nothing back to the page.
	 */
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 105) {
				pickContact();
			}
			if (requestCode == 100) {
				startLocation();
			}
			if (requestCode == 103) {
				try {
					JSONObject jsonObject = new JSONObject();
					JSONArray jay = new JSONArray();
					String contactName = queryContactName(phoneNumber);
					if (TextUtils.isEmpty(contactName)) {
						jsonObject.put("ActionID", actionId);
						jsonObject.put("code", "0");
						jsonObject.put("contacts", "");
					} else {
						JSONObject jayobj = new JSONObject();
						jayobj.put("id", "");
						jayobj.put("name",
								(contactName == null ? "" : contactName));
						JSONArray jayphone = new JSONArray();
						jayphone.put(phoneNumber);
						jayobj.put("phones", jayphone);
						jay.put(0, jayobj);
						jsonObject.put("ActionID", actionId);
						jsonObject.put("code", "0");
						jsonObject.put("contacts", jay);
					}

					if (null != webView) {
						webView.loadUrl("javascript:javaScriptCallBack('5',"
								+ jsonObject.toString() + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 106) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("ActionID", actionId);
					ApplicationUtils.callPhone(context, phoneNumber);
					UsageLogger.logEvent("servicepage", "H5_dial", phoneNumber);
					if (null != webView) {
						webView.loadUrl("javascript:javaScriptCallBack('16',"
								+ jo.toString() + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Bundle.getInt yields 0 for a missing key; a provinceId of 0 reuses the city as province,
	 * e.g. cityId 12 gives provinceId "12" and the city's name. Null data answers code 1.
	 */
	public void onCityChosen(Intent data, WebView webview) {
		try {
			JSONObject json = new JSONObject();
			if (data != null) {
				String cityName = data.getExtras().getString("cityName");
				int cityId = data.getExtras().getInt("cityId");
				String provinceName = data.getExtras().getString(
						"provinceName");
				int provinceId = data.getExtras().getInt("provinceId");

				json.put("ActionID", actionId);
				json.put("code", "0");
				json.put("cityName", cityName);
				json.put("cityId", "" + cityId);
				if (provinceId == 0) {
					json.put("provinceId", "" + cityId);
					json.put("provinceName", cityName);
				} else {
					json.put("provinceId", "" + provinceId);
					json.put("provinceName", provinceName);
				}

				if (null != webview) {
					webview.loadUrl("javascript:javaScriptCallBack('22',"
							+ json.toString() + ")");
				}
			} else {
				json.put("ActionID", actionId);
				json.put("code", "1");
				if (null != webview) {
					webview.loadUrl("javascript:javaScriptCallBack('22',"
							+ json.toString() + ")");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handshake reply on callback 3. interfaceDetail lists the request codes the handler serves,
	 * all except the internal codes 1000 and 1001. actionId is cleared first, so a parse failure
	 * leaves it empty and sends nothing.
	 */
	protected void handleInit(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		actionId = "";
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
			jsonObject.put("ActionID", actionId);
			jsonObject.put("channelId", CommonConstants.sdkName);
			jsonObject.put("token", "");
			jsonObject.put("version", "1.0.8");
			jsonObject.put("interfaceVersion", "2.0.0");
			JSONArray jay = new JSONArray();
			jay.put("0");
			jay.put("2");
			jay.put("3");
			jay.put("5");
			jay.put("16");
			jay.put("18");
			jay.put("22");
			jay.put("23");
			jay.put("25");
			jay.put("26");
			jsonObject.put("interfaceDetail", jay);
			jsonObject.put("code", "0");
			if (null != webView) {
				webView.loadUrl("javascript:javaScriptCallBack('3',"
						+ jsonObject.toString() + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends code 1 on callback 0 without an ActionID, through the WebView passed in rather than
	 * the field.
	 */
	public void sendErrorCallback(WebView webview) {
		JSONObject jo;
		try {
			jo = new JSONObject();
			jo.put("code", "1");

			if (null != webview) {
				webview.loadUrl("javascript:javaScriptCallBack('0',"
						+ jo.toString() + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure, a toast is shown and code 1 is sent on callback 23; on success, sendLocation
	 * replies.
	 */
	@Override
	public void onLocated(boolean success, Location location) {
		if (success) {
			sendLocation(location.getLatitude(), location.getLongitude(),
					location.getAddress());
		} else {
			CenterToast.getInstance(context).showCustomToast("定位失败，请检查GPS功能是否正常开启!");
			JSONObject jso = null;
			try {
				jso = new JSONObject();
				jso.put("ActionID", actionId);
				jso.put("code", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null != webView) {
				webView.loadUrl("javascript:javaScriptCallBack('23',"
						+ jso.toString() + ")");
			}

		}
	}

	public void stopLocation() {
		if (null != locationUtils) {
			locationUtils.stop();
		}
	}

	/**
	 * Reads the picked contact's name and id, then collects every phone row with that CONTACT_ID.
	 * More than one number opens a chooser whose pick replies later through message 1001. With
	 * zero or one number it replies now on callback 0, leaving phone null when there is none. Null
	 * data answers code 1.
	 */
	public void onContactPicked(Intent data, WebView webview) {
		try {
			JSONObject jsonobj = new JSONObject();
			if (data != null) {
				Uri uri = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = ((H5Activity) context).managedQuery(uri, null,
						null, null, null);
				cursor.moveToFirst();
				contactName = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				contactId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				Cursor numcursor = context
						.getContentResolver()
						.query(Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = " + contactId, null,
								null);
				List<String> phoneList = new ArrayList<String>();
				// Reset so a number from an earlier pick is not reused when the contact has no
				// phone rows.
				phone = null;
				while (numcursor.moveToNext()) {
					phone = numcursor.getString(numcursor
							.getColumnIndex(Phone.NUMBER));
					phoneList.add(phone);
				}
				if (phoneList.size() > 1) {

					String[] items = phoneList
							.toArray(new String[phoneList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("选择号码")
							.setItems(items, new PhoneChoiceListener(this, items));
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {

					if (!TextUtils.isEmpty(phone) && phone.contains("-")) {
						phone = phone.replaceAll("-", "");
					}
					jsonobj.put("id", "" + contactId);
					jsonobj.put("name", contactName);
					JSONArray jay = new JSONArray();
					jay.put(phone);
					jsonobj.put("phones", jay);
					jsonobj.put("ActionID", actionId);
					jsonobj.put("code", "0");
					if (null != webview) {
						webview.loadUrl("javascript:javaScriptCallBack('0',"
								+ jsonobj.toString() + ")");
					}
				}
			} else {
				jsonobj.put("code", "1");
				if (null != webview) {
					webview.loadUrl("javascript:javaScriptCallBack('0',"
							+ jsonobj.toString() + ")");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is answered for a null or empty payload. Of the parsed fields, only content decides
	 * the result: code 0 once the chooser is launched, not when sharing finishes, and code 1 when
	 * content is empty.
	 */
	protected void handleShare(Message msg) {
		if (null != msg.obj && !msg.obj.toString().equals("")) {
			String json = msg.obj.toString();
			String title = "";
			String url = "";
			String src = "";
			String content = "";
			int shareChannel = -1;
			int cancel = -1;
			int more = -1;
			String isNativeChoose = "";
			actionId = "";
			try {
				JSONObject jso = new JSONObject(json);
				title = jso.optString("title");
				url = jso.optString("url");
				src = jso.optString("src");
				content = jso.optString("content");
				shareChannel = jso.optInt("shareChannel");
				cancel = jso.optInt("cancel");
				more = jso.optInt("more");
				isNativeChoose = jso.optString("isNativeChoose");
				actionId = jso.optString("ActionID");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject jsonObject = new JSONObject();
			try {
				if (!TextUtils.isEmpty(content)) {
					shareText(content);
					jsonObject.put("ActionID", actionId);
					jsonObject.put("code", "0");
					if (null != webView) {
						webView.loadUrl("javascript:javaScriptCallBack('2',"
								+ jsonObject.toString() + ")");
					}

				} else {
					jsonObject.put("ActionID", actionId);
					jsonObject.put("code", "1");
					if (null != webView) {
						webView.loadUrl("javascript:javaScriptCallBack('2',"
								+ jsonObject.toString() + ")");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The native lookup returns either "province-city" or a single name. Splitting with limit 2
	 * keeps any further dashes in the city, e.g. "A-B-C" gives "A" and "B-C". A single name is
	 * used as both province and city, with the province id reused as cityId. Each result goes to
	 * callback 25.
	 */
	protected void handleCityByPhone(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		String json = msg.obj.toString();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jso = new JSONObject(json);
			actionId = jso.optString("ActionID");
			String phone = jso.optString("phone");
			jsonObject.put("ActionID", actionId);
			if (!TextUtils.isEmpty(phone)) {
				String loc = Jni.findLoc(phone);
				if (!TextUtils.isEmpty(loc)) {
					jsonObject.put("code", "0");
					if (loc.contains("-")) {
						String[] result = loc.split("-", 2);
						// 对省市名称进行检查修正
						result[0] = ApplicationUtils.trimProvinceSuffix(result[0]);
						// 通过省市名查询对应的id
						String provinceId = ProvinceDao.getInstance(context)
								.getProvinceId(result[0]);
						String cityId = CityDao.getInstance(context)
								.findCityIdByName(result[1]);
						jsonObject.put("provinceName", result[0]);
						jsonObject.put("cityId", "" + cityId);
						jsonObject.put("provinceId", "" + provinceId);
						jsonObject.put("cityName", result[1]);
					} else {
						String provinceId = ProvinceDao.getInstance(context)
								.getProvinceId(loc);
						jsonObject.put("provinceName", loc);
						jsonObject.put("cityName", loc);
						jsonObject.put("provinceId", "" + provinceId);
						jsonObject.put("cityId", "" + provinceId);
					}
				} else {
					jsonObject.put("code", "1");
				}
			} else {
				jsonObject.put("code", "1");
			}
			if (null != webView) {
				webView.loadUrl("javascript:javaScriptCallBack('25',"
						+ jsonObject.toString() + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes each request by msg.what to the method answering under the same callback code; 1000
	 * and 1001 come from inside this class, not from the page.
	 */
	static class JsRequestHandler extends Handler {
		final BrowserHandle browserHandle;

		JsRequestHandler(BrowserHandle browserHandle) {
			this.browserHandle = browserHandle;
		}

		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				this.browserHandle.handlePickContactRequest(msg);
				break;
			case 2:
				this.browserHandle.handleShare(msg);
				break;
			case 3:
				this.browserHandle.handleInit(msg);
				break;
			case 5:
				this.browserHandle.handleContactQuery(msg);
				break;
			case 16:
				this.browserHandle.handleDialRequest(msg);
				break;
			case 18:
				this.browserHandle.handleSmsBalanceQuery(msg);
				break;
			case 22:
				this.browserHandle.handleChooseCity(msg);
				break;
			case 23:
				this.browserHandle.handleLocationRequest(msg);
				break;
			case 25:
				this.browserHandle.handleCityByPhone(msg);
				break;
			case 26:
				this.browserHandle.handlePayOrder(msg);
				break;
			case 1000:
				this.browserHandle.submitOrder();
				break;
			case 1001:
				this.browserHandle.sendContactInfo();
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Runs on App.executor off the UI thread, reading orderId from the shared object. It posts
	 * 1000 whether or not a response came back, so submitOrder always answers on the handler
	 * thread.
	 */
	static class FlowOrderRequest implements Runnable {
		final BrowserHandle browserHandle;
		final String url;
		final String type;
		final String crumb;
		final String token;
		final String api;
		final String action;

		FlowOrderRequest(BrowserHandle browserHandle, String url, String type, String crumb, String token, String api, String action) {
			this.browserHandle = browserHandle;
			this.url = url;
			this.type = type;
			this.crumb = crumb;
			this.token = token;
			this.api = api;
			this.action = action;
		}

		public void run() {
			String order = (new YellowPageApi()).sendFormRequest(this.url, this.type, this.crumb, this.token, this.browserHandle.orderId, this.api, this.action);
			if(null == order) {
				this.browserHandle.handler.sendEmptyMessage(1000);
			} else {
				this.browserHandle.flowOrder = (new DataParser()).parseFlowOrder(order);
				this.browserHandle.handler.sendEmptyMessage(1000);
			}

		}
	}

	/**
	 * Dialog confirm action: the SMS goes out through TelephonyUtils with the application context
	 * only when the user presses the positive button.
	 */
	static class BalanceSmsSender implements DialogInterface.OnClickListener {
		final BrowserHandle browserHandle;
		final String phone;
		final String smsBody;

		BalanceSmsSender(BrowserHandle browserHandle, String phone, String smsBody) {
			this.browserHandle = browserHandle;
			this.phone = phone;
			this.smsBody = smsBody;
		}

		public void onClick(DialogInterface dialog, int which) {
			TelephonyUtils.getInstance(App.getContext()).sendTextSms(this.phone, this.smsBody);
		}
	}

	/**
	 * which is the index of the tapped item in items, matching the dialog's list order; the chosen
	 * number is stored before message 1001 so sendContactInfo reads it.
	 */
	static class PhoneChoiceListener implements DialogInterface.OnClickListener {
		final BrowserHandle browserHandle;
		final String[] items;

		PhoneChoiceListener(BrowserHandle browserHandle, String[] items) {
			this.browserHandle = browserHandle;
			this.items = items;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.browserHandle.phone = this.items[which];
			this.browserHandle.handler.sendEmptyMessage(1001);
		}
	}
}
