/*
 * Loads advertising banners for two screens, the message (IM) screen and the workbench, and keeps
 * a sorted list for each in a process-wide singleton. Each init call parses any JSON cached in
 * SharedPreferences under "banner_key" plus the type. It hands that list, or an empty one, to the
 * caller's IOnLoadSuccess, then starts a background request that refreshes both the list and the
 * cache. Type "0" routes the reply to IMListener and any other type to WorkListener. Only one
 * IOnLoadSuccess is held, so the most recent init call receives every later callback, including
 * replies to earlier requests.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.managecompany.utils.ResponseUtils;
import com.calnolor.jttxl.ui.im.workplatform.dao.BannerBean;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app广告banner对象
 */
public class  BannerModel implements Serializable {

    /**
     * Receives banner lists: onLoadSuccessIM for the message screen and onLoadSuccessWork for the
     * workbench.
     */
    public interface IOnLoadSuccess {
        void onLoadSuccessIM(List<BannerBean> bannerBeans);
        void onLoadSuccessWork(List<BannerBean> bannerBeans);
    }

    /**
     * Handler passed to ResponseUtils.handleBannerResponse; the request type is handed back so the
     * cache key can be rebuilt.
     */
    public interface IBannerListener {
        void onSuccess(JSONObject json, String type);
        void onFailed(HttpResponse fail,String type);
    }

    private class IMListener implements IBannerListener {

        @Override
        public void onSuccess(JSONObject json,String type) {
            // timing stays "5000" when its key is missing, empty or unreadable; each lookup
            // failure is swallowed separately, so one bad field does not block the other.
            String advertisingList = null, timinglist = "5000";
            try {
                advertisingList = json.getString("advertisingList");
            } catch (Exception e) { }
            try {
                String temptiminglist = json.getString("timing");
                if (StringUtils.isEmpty(temptiminglist)) {
                    temptiminglist = "5000";
                }
                timinglist = temptiminglist;
            } catch (Exception e) { }
            // A missing or empty advertisingList leaves the current list and the cache untouched.
            // The callback below then gets the previous list, which is null if nothing was loaded
            // before.
            if (StringUtils.isNotEmpty(advertisingList)) {
                Gson gson = new Gson();
                bannerBeensMsg = gson.fromJson(advertisingList, new TypeToken<ArrayList<BannerBean>>() {
                }.getType());
                sortList(bannerBeensMsg);
                // The raw JSON string is cached rather than the parsed beans, so initIMBeeners can
                // parse it again on the next start.
                getSharedPreferences().edit().putString(KEY_BANNER + type, advertisingList).apply();//保存进sp作缓存
                // Integer.parseInt is not guarded here, so a non-numeric timing throws after the
                // cache write and before the callback.
                SPUtils.put(VWeChatApplication.getInstance(), "AdapterCount", Integer.parseInt(timinglist));
            }
            if (onLoadSuccess != null) {
                onLoadSuccess.onLoadSuccessIM(bannerBeensMsg);
            }
        }

        @Override
        public void onFailed(HttpResponse fail,String type) {
            // A failed request reports an empty list, not the cached one that initIMBeeners
            // already delivered.
            if (onLoadSuccess != null) {
                onLoadSuccess.onLoadSuccessIM(new ArrayList<BannerBean>());
            }
        }
    }

    /**
     * Mirrors IMListener for the workbench: it fills bannerBeens, sorts it through sort() and
     * reports through onLoadSuccessWork.
     */
    private class WorkListener implements IBannerListener {
        @Override
        public void onSuccess(JSONObject json,String type) {
            String advertisingList = null, timinglist = "5000";
            try {
                advertisingList = json.getString("advertisingList");
            } catch (Exception e) { }
            try {
                String temptiminglist = json.getString("timing");
                if (StringUtils.isEmpty(temptiminglist)) {
                    temptiminglist = "5000";
                }
                timinglist = temptiminglist;
            } catch (Exception e) { }
            if (StringUtils.isNotEmpty(advertisingList)) {
                Gson gson = new Gson();
                bannerBeens = gson.fromJson(advertisingList, new TypeToken<ArrayList<BannerBean>>() {
                }.getType());
                sort();
                getSharedPreferences().edit().putString(KEY_BANNER + type, advertisingList).apply();//保存进sp作缓存
                SPUtils.put(VWeChatApplication.getInstance(), "AdapterCount", Integer.parseInt(timinglist));
            }
            if (onLoadSuccess != null) {
                onLoadSuccess.onLoadSuccessWork(bannerBeens);
            }
        }

        @Override
        public void onFailed(HttpResponse fail,String type) {
            if (onLoadSuccess != null) {
                onLoadSuccess.onLoadSuccessWork(new ArrayList<BannerBean>());
            }
        }
    }

    /**
     * Holder idiom: the JVM creates the singleton on the first call to getInstance, and class
     * initialisation makes that happen exactly once.
     */
    private static class BannerModelHolder {
        static final BannerModel bannerModel = new BannerModel();
    }

    public static BannerModel getInstance() {
        return BannerModelHolder.bannerModel;
    }

    /**
     * Prefix for the cache keys; for example, "banner_key0" holds the message-screen list when
     * type is "0".
     */
    private final String KEY_BANNER = "banner_key";
    private List<BannerBean> bannerBeens;
    private List<BannerBean> bannerBeensMsg;
    private IOnLoadSuccess onLoadSuccess;

    private BannerModel() { }

    /**
     * Never returns null or an empty list. When nothing is loaded, it inserts one blank BannerBean
     * into the shared list. A later initWorkBeeners with no cache then hands on this one-item
     * placeholder list instead of an empty one.
     */
    public List<BannerBean> getBannerBeens() {
        if (bannerBeens == null) {
            bannerBeens = new ArrayList<>();
        }
        if(bannerBeens.isEmpty()){
        	bannerBeens.add(new BannerBean());
        }
        return bannerBeens;
    }
    
    public List<BannerBean> getBannerBeensMsg() {
        if (bannerBeensMsg == null) {
        	bannerBeensMsg = new ArrayList<>();
        }
        if(bannerBeensMsg.isEmpty()){
        	bannerBeensMsg.add(new BannerBean());
        }
        return bannerBeensMsg;
    }
 
    /**
     * 初始化工作台广告banner对象
     */
    public void initWorkBeeners(IOnLoadSuccess onLoadSuccess,String type) {
        // The callback is stored before the request starts, so the refresh below reports to it.
        this.onLoadSuccess = onLoadSuccess;

        String key = KEY_BANNER + type;
        // Returns null when this type has never been cached; bannerBeens then keeps whatever it
        // already held in memory.
        String json = getSharedPreferences().getString(key, null);
        Gson gson = new Gson();
        if (json != null) {//如果从sp缓存取到
            bannerBeens = gson.fromJson(json, new TypeToken<ArrayList<BannerBean>>() {
            }.getType());
            sort();
        }
        //回调
        if (onLoadSuccess != null) {
            // Callers always get a non-null list here; an empty list stands for no banners yet.
            if (bannerBeens != null && bannerBeens.size() > 0) {
                onLoadSuccess.onLoadSuccessWork(bannerBeens);
            } else {
                onLoadSuccess.onLoadSuccessWork(new ArrayList<BannerBean>());
            }
        }
        // Runs after the cached callback, so the caller sees cached banners at once and may be
        // called again when the network reply arrives.
        refreshBanner(type);
    }

    /**
     * 初始化消息广告banner对象
     */
    public void initIMBeeners(IOnLoadSuccess onLoadSuccess,String type) {
        // Same flow as initWorkBeeners, but for bannerBeensMsg and onLoadSuccessIM.
        this.onLoadSuccess = onLoadSuccess;
        String key = KEY_BANNER + type;
        String json = getSharedPreferences().getString(key, null);
        Gson gson = new Gson();
        if (json != null) {//从sp中取缓存
            bannerBeensMsg = gson.fromJson(json, new TypeToken<ArrayList<BannerBean>>() {
            }.getType());
            sortList(bannerBeensMsg);
        }
        //回调
        if (onLoadSuccess != null) {
            if (bannerBeensMsg != null && bannerBeensMsg.size() > 0) {
                onLoadSuccess.onLoadSuccessIM(bannerBeensMsg);
            } else {
                onLoadSuccess.onLoadSuccessIM(new ArrayList<BannerBean>());
            }
        }
        refreshBanner(type);
    }

    /**
     * 刷新banner广告
     */
    private void refreshBanner(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Request body: the current member id and the type, plus bannerType "1" when
                // isPackageSignAlt returns true for the application.
                Map requestMap = new HashMap();
                requestMap.put("userId", LoginUtil.getCurrentMemberId());
                requestMap.put("type",type);
                if(VWeChatApplication.getInstance().isPackageSignAlt(VWeChatApplication.getInstance())) {
                    requestMap.put("bannerType", "1");
                }
                // A blocking call made on the new thread; its result string goes to
                // handleBannerResponse together with the listener chosen for this type.
                String resultData = HttpUtil.getInstance().requestAesTriple(requestMap, "3101");
                // Only the exact string "0" selects IMListener; a null type throws
                // NullPointerException here, inside the worker thread.
                if(type.equals("0")){
                    ResponseUtils.handleBannerResponse(new IMListener(),resultData,type);
                }else {
                    ResponseUtils.handleBannerResponse(new WorkListener(),resultData,type);
                }
            }
        }).start();
    }

    /**
     * One private preferences file, named after this class's fully qualified name, holds the
     * cached JSON for every type.
     */
    private SharedPreferences getSharedPreferences() {
        return VWeChatApplication.getInstance().getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * banner对象排序
     */
    private void sort() {
        sortList(bannerBeens);
    }

    /**
     * Sorts in place, ascending by getBannerSort(), and leaves null or empty lists alone; an entry
     * whose sort value is null can throw NullPointerException during the sort.
     */
    private void sortList(List<BannerBean> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<BannerBean>() {
                @Override
                public int compare(BannerBean o1, BannerBean o2) {
                    return o1.getBannerSort().compareTo(o2.getBannerSort());
                }
            });
        }
    }

    /**
     * 标记banner广告为已读
     */
    public void read(BannerBean bannerBean) {
        // The id is read on the calling thread, so a null bannerBean throws there and not in the
        // worker. The request's result is ignored and no local state changes.
        final String bannerId = bannerBean.getBannerId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map requestMap = new HashMap();
                requestMap.put("userId", LoginUtil.getCurrentMemberId());
                requestMap.put("bannerId", bannerId);
                HttpUtil.getInstance().requestAesTriple(requestMap, "3102");
            }
        }).start();
    }
}
