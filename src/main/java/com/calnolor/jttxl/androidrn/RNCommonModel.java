/*
 * Exposes native login data, cache values, step counts, crypto helpers and app screens to React
 * Native as the bridge module named by getName. Simple getters resolve a Promise with a value from
 * LoginUtil, ACache or URLConnect. Picker methods start an Activity for result and then resolve
 * with the array returned by RNReceiveActivity.mQueue.take(), so each request relies on that queue
 * getting a result. The static mContext is set by the constructor and shared with the two static
 * emit methods, which push events to JavaScript through RCTDeviceEventEmitter.
 */
package com.calnolor.jttxl.androidrn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.zendarel.shanpao.pedometerlib.StepManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.androidrn.util.AttachmentDownloadAndOpenUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.selector.ManageAddressSelectActivity;
import com.calnolor.jttxl.ui.address.selector.PartSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.PersonSelectorAloneActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.dialog.IRecordLisener;
import com.calnolor.jttxl.ui.dialog.MyLocationClient;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.announcement.util.RSAUtil;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.StepUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RNCommonModel extends ReactContextBaseJavaModule {

    /**
     * Static so the static emit methods can reach the JS bridge; each new instance overwrites it.
     */
    private static ReactApplicationContext mContext;
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    String aesKey = "";
    /**
     * Used by the selection helpers to turn ids into member and enterprise data.
     */
    private WeixinService service;

    public RNCommonModel(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        service = new WeixinService(mContext);
    }

    /**
     * Emits a NativeToRNMessage event holding routeName, the caller's params and an rnParams map.
     * If no module has been built yet, mContext is null, the emit throws inside the try and the
     * error is only logged.
     */
    public static void sendMsgToRN(String routeName, WritableNativeMap params) {
        try {
            WritableNativeMap writableMap = new WritableNativeMap();
            writableMap.putString("routeName", routeName);
            writableMap.putMap("params", params);
            // rnParams is rebuilt from the current login and URL values on every send, so JS
            // receives fresh values with each message.
            WritableNativeMap systemParams = new WritableNativeMap();
            systemParams.putString("userId", LoginUtil.getCurrentMemberId());
            systemParams.putString("telNum", LoginUtil.getCurrentUserName());
            systemParams.putString("userName", LoginUtil.getVwtUsername(VWeChatApplication.getInstance()));
            systemParams.putString("cusrCorpId", LoginUtil.getEnterpriseCorpId());
            systemParams.putString("baseUrl", ACache.getDefault().getAsString("sysUrl"));
            systemParams.putString("fileUrl", URLConnect.getNewFileUrl());
            systemParams.putString("userAvatar", LoginUtil.getUserAvatar());

            writableMap.putMap("rnParams", systemParams);
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NativeToRNMessage", writableMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lighter variant: emits NativeMsgToRNMessage with just flag and params, without the rnParams
     * block, and fails only into the log in the same way.
     */
    public static void nativeMsgToRNMessage(String flag, WritableNativeMap params) {
        try {
            WritableNativeMap writableMap = new WritableNativeMap();
            writableMap.putString("flag", flag);
            writableMap.putMap("params", params);
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NativeMsgToRNMessage", writableMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so changing it breaks every JS
        // caller.
        return "RYRctExportObject";
    }

    /**
     * The string argument is not read, like the first argument of the other simple getters below.
     * JS must still pass it to match the bridged signature.
     */
    @ReactMethod
    public void getCurrentTelNum(String tel, Promise promise) {
        try {
            promise.resolve(LoginUtil.getUserName(VWeChatApplication.getInstance()));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getCurrentURL(String url, Promise promise) {
        try {
            promise.resolve(ACache.getDefault().getAsString("sysUrl"));
        } catch (Exception e) {
            // Rejects with a plain string, unlike the getters that pass on the exception.
            promise.reject("failed");
        }
    }

    @ReactMethod
    public void getFileUrl(String url, Promise promise) {
        try {
            promise.resolve(URLConnect.getNewFileUrl());
        } catch (Exception e) {
            promise.reject("failed");
        }
    }

    @ReactMethod
    public void getCurrentUserID(String userid, Promise promise) {
        try {
            promise.resolve(LoginUtil.getMemberId(VWeChatApplication.getInstance()));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getNowCorpId(String corpid, Promise promise) {
        try {
            promise.resolve(LoginUtil.getEnterpriseCorpId());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getCurrentUserName(String userName, Promise promise) {
        try {
            promise.resolve(LoginUtil.getVwtUsername(VWeChatApplication.getInstance()));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * userID is not read: the map always describes the logged-in member, whatever id is asked for.
     */
    @ReactMethod
    public void getUserInfoWithID(String userID, Promise promise) {
        WritableNativeMap writableMap = new WritableNativeMap();
        writableMap.putString("telNum", LoginUtil.getCurrentUserName());
        writableMap.putString("id", LoginUtil.getCurrentMemberId());
        writableMap.putString("avatar", LoginUtil.getUserAvatar());
        writableMap.putString("memberName", LoginUtil.getCurrentVwtUsername());
        try {
            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getUserdefault(String key, Promise promise) {
        // Only health_switch is handled. For any other key the method returns without resolving or
        // rejecting the promise, and a null key throws here.
        if (key.equals("health_switch")) {
            String step = ACache.getDefault().getAsString("health_switch");
            try {
                promise.resolve(step);
            } catch (Exception e) {
                promise.reject(e);
            }
        }
    }

    /**
     * Stores health_switch and sends a local broadcast carrying the new value as switchValue. A
     * null key, any other key or a null value does nothing.
     */
    @ReactMethod
    public void setUserdefaultKeywithValue(String key, String value) {
        if (key != null && key.equals("health_switch")) {
            if (value != null) {
                ACache.getDefault().put("health_switch", value);

                Intent intent = new Intent("com.intent.action.RNCommonModel.setStep");
                intent.putExtra("switchValue", value);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }

    @ReactMethod
    public void strideLengthWalk(ReadableMap walkMap, Promise promise) {
        // Resolves with StepManager.getDistance(); walkMap is not read.
        int stepLong = StepManager.getDistance();
        try {
            promise.resolve(stepLong);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getTodaySteps(Promise promise) {
        String swttch = ACache.getDefault().getAsString("health_switch");
        // When the switch is off the promise is rejected; a missing value counts as on.
        if (StringUtils.defaultIfEmpty(swttch).equals("false")) {
            promise.reject("failed");
            return;
        }
        int stepLong = StepUtil.getTodayStepCount();
        try {
            promise.resolve(stepLong);
            // The upload reads today's count again, so it can differ from the value just resolved
            // if steps changed in between.
            StepUtil.uploadSteps(StepUtil.getTodayStepCount(), true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void goToUserDetail(ReadableMap userMap) {
        // Opens member details for userMap's userId with an empty orgName. There is no try, so a
        // missing current Activity or userId throws out of the bridge call.
        Intent intent = new Intent(getCurrentActivity(), WeixinDetailsActivity.class);
        intent.putExtra("memberId", userMap.getString("userId"));
        intent.putExtra("orgName", "");

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void updateHealthSteps() {
        StepUtil.uploadSteps(StepUtil.getTodayStepCount(), true);
    }

    /**
     * Computes factor × height × step / 100, truncated to int, with factor 0.415 and default
     * height 170 when isMan, else 0.413 and 160; the default applies when height is zero or
     * negative. Example: isMan, height 0, 1000 steps gives 0.415 × 170 × 1000 / 100 = 705.5,
     * returned as 705.
     */
    public int stepToDistances(int height, long step, boolean isMan) {
        int distance = 0;
        if (isMan) {
            distance = (int) (0.415 * (height <= 0 ? 170 : height) * step / 100.0);
        } else {
            distance = (int) (0.413 * (height <= 0 ? 160 : height) * step / 100.0);
        }
        return distance;
    }

    @ReactMethod
    public void getCurrentUserAvatar(String userName, Promise promise) {
        try {
            promise.resolve(LoginUtil.getUserAvatar());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void GobackToOld() {
        try {
            // A missing current Activity throws inside the try and is only logged.
            mContext.getCurrentActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getToken(String selectId, Promise promise) {
        try {
            // The plaintext is "userName:memberId:currentMillis", so it changes on every call;
            // selectId is not read.
            String tmp = LoginUtil.getUserName(VWeChatApplication.getInstance()) + ":"
                    + LoginUtil.getMemberId(VWeChatApplication.getInstance()) + ":" + System.currentTimeMillis();
            promise.resolve(RSAUtil.getKeyValue(VWeChatApplication.getInstance(), tmp));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void md5(String value, Promise promise) {
        try {
            // Resolves with whatever EyouthTools.md5 returns for the value.
            promise.resolve(EyouthTools.md5(value));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * 加密
     */
    @ReactMethod
    public void encryptionData(ReadableMap params, Promise promise) {
        try {
            // Only the body entry is used: it is converted to a HashMap and resolved as built by
            // buildRequestMap. Any error in that chain rejects.
            ReadableMap body = params.getMap("body");
            promise.resolve(HttpUtil.getInstance().buildRequestMap(body.toHashMap()));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void decodeAes(String value, Promise promise) {
        try {
            // The key is looked up with the current Activity as context and its user name, not
            // with the application instance used by other methods.
            String aesKey = AESUtil.getAesKey(mContext.getCurrentActivity(), LoginUtil.getUserName(mContext.getCurrentActivity()));
            promise.resolve(AESUtil.decode(aesKey, value));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void encryptionWithKeyData(ReadableMap params, String aesKey, Promise promise) {
        try {
            params.getMap("body");
            // The whole params map, not just body, goes to buildReactMap together with the
            // caller's aesKey, which shadows the field of the same name.
            promise.resolve(HttpUtil.getInstance().buildReactMap(params, aesKey));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void memberSingleSelect(Promise promise) {
        try {
            Intent intent = new Intent(getCurrentActivity(), PersonSelectorAloneActivity.class);
            intent.putExtra("enterMyOrg",true);
            // enterMyOrg is passed as true. The promise resolves only with the array that
            // mQueue.take() returns for this request.
            getCurrentActivity().startActivityForResult(intent, RNReceiveActivity.REQ_CODE_CHOICE_MEMBER_SINGLE);
            WritableNativeArray memberInfo = RNReceiveActivity.mQueue.take();
            promise.resolve(memberInfo);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void memberMultiSelect(ReadableArray userIds, Promise promise) {
        try {
            ArrayList<String> memberIds = new ArrayList<>();
            ArrayList<String> members = new ArrayList<>();
            if (userIds != null && userIds.size() > 0) {
                ArrayList<Object> tempArray = userIds.toArrayList();
                // toArray(new String[...]) throws ArrayStoreException if any entry is not a
                // String, for example a number from JS, and the catch rejects.
                memberIds.addAll(Arrays.asList(tempArray.toArray(new String[tempArray.size()])));

                // Only the first entry is checked. If it already contains '#', the whole list is
                // taken as preformatted and passed through unchanged.
                if (!memberIds.get(0).contains("#")) {
                    for (int i = 0; i < memberIds.size(); i++) {
                        StringBuilder selectInfo = new StringBuilder();
                        WeixinInfo memberInfo = service.getMemberById(memberIds.get(i), getCurrentActivity());
                        if (memberInfo != null) {
                            // Known members become name#tel#id#avatar#email, the form the selector
                            // receives in sendName.
                            selectInfo.append(memberInfo.getMemberName() + "#").append(memberInfo.getTelNum() + "#")
                                    .append(memberInfo.getId() + "#").append(memberInfo.getAvatar() + "#").append(memberInfo.getEmail());
                        } else {
                            // Unknown ids keep the id in the third field and leave the rest empty:
                            // id 42 becomes "##42##".
                            selectInfo.append("#").append("#").append(memberIds.get(i) + "#").append("#").append("");
                        }
                        members.add(selectInfo.toString());
                    }
                } else {
                    members = memberIds;
                }
            }

            Intent intent = new Intent(getCurrentActivity(), AddressMainSelectorActivity.class);
            intent.putStringArrayListExtra("sendName", members);
            intent.putExtra("isAllDepart", true);
            intent.putExtra("type", 2);
            intent.putExtra("initCount", 1);
            intent.putExtra("isAlone",true);
            getCurrentActivity().startActivityForResult(intent, RNReceiveActivity.REQ_CODE_CHOICE_MEMBER);
            // Resolves with the array taken from mQueue after the selector is started with
            // REQ_CODE_CHOICE_MEMBER.
            WritableNativeArray memberInfos = RNReceiveActivity.mQueue.take();
            promise.resolve(memberInfos);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void selectFiles(int maxCounnt, Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            // With no current Activity nothing is started, and the promise is neither resolved nor
            // rejected.
            if (activity != null) {
                Intent intent = new Intent(activity, FileSelectActivity.class);
                intent.putExtra("MAX_COUNT", maxCounnt);
                // The picker also receives the request code as the RESULT_CODE extra, and "确定" as
                // its button text.
                intent.putExtra("RESULT_CODE", RNReceiveActivity.REQ_CODE_CHOICE_FILE);
                intent.putExtra("BUTTON_STR", "确定");
                activity.startActivityForResult(intent, RNReceiveActivity.REQ_CODE_CHOICE_FILE);
                WritableNativeArray fileInfos = RNReceiveActivity.mQueue.take();
                promise.resolve(fileInfos);
            }
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void LogUpLoading() {
    }

    @ReactMethod
    public void selectUsersWithIds(ReadableArray userIds, Promise promise) {
        // The id conversion runs outside any try, so a non-string id throws out of the method
        // instead of rejecting. A null or empty array passes an empty list.
        List<String> memberIds = new ArrayList<>();
        if (userIds != null && userIds.size() > 0) {
            ArrayList<Object> tempArray = userIds.toArrayList();
            memberIds.addAll(Arrays.asList(tempArray.toArray(new String[tempArray.size()])));
        }

        List<WritableNativeMap> members = service.getMemberMaps(memberIds);
        WritableNativeMap writableMap = new WritableNativeMap();
        // The result is keyed by each map's id field, so entries with the same id overwrite
        // earlier ones.
        for (WritableNativeMap memberMap : members) {
            writableMap.putMap(memberMap.getString("id"), memberMap);
        }

        try {
            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void selectPartsWithIds(ReadableArray corpIds, Promise promise) {
        List<String> corpIdsArray = new ArrayList<>();
        if (corpIds != null && corpIds.size() > 0) {
            ArrayList<Object> tempArray = corpIds.toArrayList();
            corpIdsArray.addAll(Arrays.asList(tempArray.toArray(new String[tempArray.size()])));
        }
        List<WritableNativeMap> maps = service.getEnterpriseMaps(corpIdsArray);
        WritableNativeMap writableMap = new WritableNativeMap();
        for (WritableNativeMap map : maps) {
            writableMap.putMap(map.getString("id"), map);
        }

        try {
            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void selectAllDepart(Promise promise) {
    }

    @ReactMethod
    public void fileDownloadAndOpen(ReadableMap fileMap) {
        try {
            Activity activity = getCurrentActivity();
            // Constructing the util with the file name and URL is the whole action. With no
            // promise involved, errors are only logged.
            new AttachmentDownloadAndOpenUtil(activity, fileMap.getString("fileName"), fileMap.getString("fileUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void selectPartWithId(ReadableArray corpIds, Promise promise) {
        try {
            // Preselected ids go to PartSelectorActivity as partIds, and the picked parts are
            // resolved from mQueue.
            ArrayList<String> corpIdsArray = new ArrayList<>();
            if (corpIds != null && corpIds.size() > 0) {
                ArrayList<Object> tempArray = corpIds.toArrayList();
                corpIdsArray.addAll(Arrays.asList(tempArray.toArray(new String[tempArray.size()])));
            }

            Intent intent = new Intent(getCurrentActivity(), PartSelectorActivity.class);
            intent.putStringArrayListExtra("partIds", corpIdsArray);
            getCurrentActivity().startActivityForResult(intent, RNReceiveActivity.REQ_CODE_CHOICE_PART);
            WritableNativeArray corpInfos = RNReceiveActivity.mQueue.take();
            promise.resolve(corpInfos);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getCurCompanyData(Promise promise) {
        try {
            WritableNativeMap writableMap = new WritableNativeMap();
            // If findCurrentEnterpriseInfo returns null, the resulting NullPointerException is
            // caught and rejects the promise.
            writableMap.putString("companyName", LoginUtil.findCurrentEnterpriseInfo().getCompanyName());

            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getLocation(Promise promise) {
        try {
            MyLocationClient locationClient = new MyLocationClient(getCurrentActivity());
            // On success the address is resolved on the UI thread of the Activity current at
            // callback time. A failure resolves with the string "false" rather than rejecting, so
            // JS must check the value.
            locationClient.setRecordListener(new IRecordLisener() {
                @Override
                public void onSuccess(final String address) {
                    Activity activity = getCurrentActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            promise.resolve(address);
                        }
                    });
                }

                public void onFail(String error) {
                    promise.resolve("false");
                }
            });
            locationClient.startLocation(getCurrentActivity());
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void goToWebView(ReadableMap paramas){
        // Opens ServiceBrowserActivity with title and url from paramas, hideRight true and
        // isUpload false. There is no try, so a missing Activity throws.
        Intent intent = new Intent();
        intent.setClass(getCurrentActivity(), ServiceBrowserActivity.class);
        intent.putExtra("app_name", paramas.getString("title"));
        intent.putExtra("url", paramas.getString("url"));
        intent.putExtra("hideRight", true);
        intent.putExtra("isUpload", false);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void memberSelectNew(Promise promise) {
        try {
            Intent intent = new Intent(getCurrentActivity(), ManageAddressSelectActivity.class);
            // Same start-then-take pattern as the other pickers, using REQ_CODE_CHOICE_MEMBER_NEW
            // and no extras.
            getCurrentActivity().startActivityForResult(intent, RNReceiveActivity.REQ_CODE_CHOICE_MEMBER_NEW);
            WritableNativeArray memberResults = RNReceiveActivity.mQueue.take();
            promise.resolve(memberResults);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
