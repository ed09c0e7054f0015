/*
 * Builds a JSON report of one SDK operation: traceId, times, request type, a masked request body,
 * a condensed response and common device headers. A caller fills it either by parsing an incoming
 * JSON string or through handleCommand. handleCommand first stamps sdkVersion, deviceId and
 * networkType, then maps one or two numeric command ids from the Bundle to a requestType plus
 * selected request fields. setResponse keeps only the result code and text, and toJson serialises
 * whichever fields are non-empty. Exceptions inside these steps are printed and swallowed, so a
 * failure leaves a partly filled message rather than throwing.
 */
package com.cmcc.hysso.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.Base64Codec;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一业务报文封装
 */
public class RequestMessage {

    private String traceId = null;
    private String requestTime = null;
    private String responseTime = null;
    private String requestType = null;
    /**
     * Created lazily by executeCommand; both commands of one handleCommand call add their keys to
     * this same object.
     */
    private JSONObject request = null;
    private JSONObject response = null;

    // 公共头部
    private String appid = null;
    private String sdkVersion = null;
    private String deviceId = null;
    private String networkType = null;
    /**
     * Holds the Base64 form set by setPassId and is serialised under the lowercase key passid.
     */
    private String passId = null;

    public RequestMessage() {

    }

    /**
     * 通过请求json串构造Message对象
     * 
     * @param requetJson
     * @throws JSONException
     */
    public RequestMessage(String requetJson) throws JSONException {
        // Missing string keys become empty strings through optString, which toJson then omits, and
        // a missing request object stays null. responseTime, response and passId are never read
        // from the input, and malformed JSON throws JSONException.
        JSONObject json = new JSONObject(requetJson);
        setTraceId(json.optString("traceId"));
        setRequestTime(json.optString("requestTime"));
        setAppid(json.optString("appid"));
        setRequest(json.optJSONObject("request"));
        setRequestType(json.optString("requestType"));
        setSdkVersion(json.optString("sdkVersion"));
        setDeviceId(json.optString("deviceId"));
        setNetworkType(json.optString("networkType"));
    }

    /**
     * 将报文转换为json对象, 仅包含非空字段
     * 
     * @return
     */
    public JSONObject toJson() {
        // Empty strings and null objects are skipped, so an unfilled message serialises as an
        // empty object; a failed put returns whatever was added before it.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(traceId)) {
                json.put("traceId", traceId);
            }
            if (!TextUtils.isEmpty(requestTime)) {
                json.put("requestTime", requestTime);
            }
            if (!TextUtils.isEmpty(responseTime)) {
                json.put("responseTime", responseTime);
            }
            if (!TextUtils.isEmpty(requestType)) {
                json.put("requestType", requestType);
            }
            if (request != null) {
                json.put("request", request);
            }
            if (response != null) {
                json.put("response", response);
            }
            if (!TextUtils.isEmpty(appid)) {
                json.put("appid", appid);
            }
            if (!TextUtils.isEmpty(sdkVersion)) {
                json.put("sdkVersion", sdkVersion);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                json.put("deviceId", deviceId);
            }
            if (!TextUtils.isEmpty(networkType)) {
                json.put("networkType", networkType);
            }
            if (!TextUtils.isEmpty(passId)) {
                json.put("passid", passId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 从CommandBundle.bundle中获取请求参数和请求类型填充本报文
     * <p>
     * 备注：根据请求类型动态填充
     */
    public void handleCommand(Context context, CommandBundle commandBundle) {
        // 填充deviceId，sdkVersion，networkType
        fillDeviceInfo(context);
        Bundle bundle = commandBundle.getBundle();
        // Both ids default to -1 when absent. An absent or unlisted current id still runs
        // executeCommand, which then only creates the empty request. The next id runs only when
        // positive, and its requestType overwrites the first one's. For example, commandid 13 then
        // 17 ends as checkSmsCode, with both busitype writes landing on the same key.
        int command = bundle.getInt("commandid", -1);// 获取当前command
        int nextCommand = bundle.getInt("nextcommandid", -1);// 获取下一个command
        try {
            executeCommand(command, bundle);
            if (nextCommand > 0) {
                executeCommand(nextCommand, bundle);
            }
        } catch (Exception e) {
            // An exception from the first command skips the second; fields already written stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * 执行指定命令,填充request
     * 
     * @param command
     * @param bundle
     * @throws JSONException
     */
    private void executeCommand(int command, Bundle bundle) throws JSONException {
        if (request == null) {
            setRequest(new JSONObject());
        }
        // 按命令id填充请求参数与请求类型
        switch (command) {
            case 33:
                this.setRequestType("setConnectUrl");
                break;
            case 34:
                this.setRequestType("checkCompatibility");
                break;
            case 8:
                this.setRequestType("changeAccount");
                break;
            case 13:
                request.put("busitype", bundle.getString("busitype"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("getSmsCode");
                break;
            case 14:
                this.setRequestType("cancelLogin");
                break;
            case 1:
                this.setRequestType("autoLogin");
                break;
            case 15:
                this.setRequestType("autoLogin");
                break;
            case 7:
                this.setRequestType("getAccountList");
                break;
            case 5:
                request.put("issipapp", bundle.getString("issipapp"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("getAccessTokenByPassword");
                break;
            case 17:
                request.put("busitype", bundle.getString("busitype"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("checkSmsCode");
                break;
            case 18:
                request.put("username", maskUsername(bundle));
                this.setRequestType("registerForRandom");
                break;
            case 10:
                request.put("validcode", bundle.getString("validcode"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("registerUser");
                break;
            case 11:
                request.put("username", maskUsername(bundle));
                this.setRequestType("resetPassword");
                break;
            case 19:
                request.put("username", maskUsername(bundle));
                this.setRequestType("resetForRandom");
                break;
            case 12:
                request.put("username", maskUsername(bundle));
                this.setRequestType("changePassword");
                break;
            case 2:
                request.put("appid", bundle.getString("appid"));
                request.put("packagename", bundle.getString("packagename"));
                this.setRequestType("checkAppSign");
                break;
            case 16:
                this.setRequestType("dataSmsForSelect");
                break;
            case 4:
                request.put("issipapp", bundle.getString("issipapp"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("getAccessTokenBySelected");
                break;
            case 9:
                this.setRequestType("cleanSso");
                break;
            case 6:
                request.put("issipapp", bundle.getString("issipapp"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("getAccessTokenBySmsCode");
                break;
            case 3:
                request.put("logintype", bundle.getString("logintype"));
                request.put("issipapp", bundle.getString("issipapp"));
                request.put("username", maskUsername(bundle));
                this.setRequestType("getAccessToken");
                break;
            case 39:
                this.setRequestType("getSimInfo");
                break;
            case 40:
                // simno is read with getInt, so a missing key yields 0.
                request.put("simno", bundle.getInt("simno"));
                request.put("issipapp", bundle.getString("issipapp"));
                this.setRequestType("getTokenBySimId");
                break;
        }
    }

    /**
     * Keeps the name only when it has at least 7 characters, replacing every occurrence of its
     * characters 3 to 6 with four asterisks: 13812345678 has 1234 at index 3, giving 138****5678.
     * Null, empty or shorter names become an empty string.
     */
    private static String maskUsername(Bundle bundle) {
        String username = bundle.getString("username");
        if (!TextUtils.isEmpty(username) && username.length() >= 7) {
            username = username.replace(username.substring(3, 7), "****");
        } else {
            username = "";
        }
        return username;
    }

    /**
     * 填充deviceId，sdkVersion，networkType
     * 
     * @param context
     */
    private void fillDeviceInfo(Context context) {
        this.setSdkVersion(AuthSdk.getSdkVersion());
        this.setDeviceId(DeviceInfo.getDeviceUniqueId(context));
        // The DeviceInfo codes 4 and 2 map to mobile and wifi; every other value is reported as
        // disabled.
        int networkType = DeviceInfo.getNetworkType(context);
        if (networkType == 4) {
            this.setNetworkType("mobile");
        } else if (networkType == 2) {
            this.setNetworkType("wifi");
        } else {
            this.setNetworkType("disabled");
        }
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setRequest(JSONObject request) {
        this.request = request;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Keeps only resultCode, resultString and, for two codes, the HttpRequest error text; all
     * other response fields are dropped. A missing code reads as 0, and a null argument throws
     * inside the try and leaves an empty response object.
     */
    public void setResponse(JSONObject response2) {

        JSONObject response = new JSONObject();

        try {
            int resultCode = response2.optInt("resultCode");
            response.put("resultCode", resultCode);
            String resultString = response2.optString("resultString");

            // For 102000 or 103000 the text is forced to success, whatever the server sent.
            if (resultCode == 102000 || resultCode == 103000) {
                resultString = "success";
            }
            response.put("resultString", resultString);

            // The error text comes from a static field on HttpRequest and is attached only for
            // 102102 or 102303 when that field is non-empty.
            if ((resultCode == 102102 || resultCode == 102303) && !TextUtils.isEmpty(HttpRequest.errorMessage)) {
                response.put("net_exception_message", HttpRequest.errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.response = response;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPassId(String passId) {
        // A null or empty value is ignored and any earlier passId is kept; otherwise the bytes in
        // the platform default charset are Base64-encoded.
        if (!TextUtils.isEmpty(passId)) {
            this.passId = Base64Codec.encode(passId.getBytes());
        }
    }
}
