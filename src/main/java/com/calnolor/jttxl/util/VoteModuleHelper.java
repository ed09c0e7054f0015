/*
 * Connects the vote library to this app. initVoteModule stores a WeixinService in a static field
 * and copies the current user's identity into VoteUtil. It then registers one VoteModuleInter with
 * VoteModuleInterHelper, through which the library calls back for login state, application
 * resources and flags, logging, server URLs, screen navigation and contact name lookups. Most
 * callbacks forward to the VWeChatApplication singleton, LoginUtil, URLConnect or HeadNameModel.
 * initVoteModule must run before the library uses these callbacks, because getWeixinMenberNameByID
 * reads the static service that it sets.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.rennodor.votelibrary.activities.PollVoteActivity;
import com.rennodor.votelibrary.activities.VoteJoinPersonDetailActivity;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.inters.VoteModuleInter;
import com.rennodor.votelibrary.utils.VoteUtil;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.managecompany.model.impl.HeadNameModel;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.io.File;
import java.util.ArrayList;

public class VoteModuleHelper {
    public static void initVoteModule(final Context context) {
        // Assigned before the callbacks are registered, so getWeixinMenberNameByID never sees a
        // null service once registration is done.
        weixinService = new WeixinService();
        // Copies the user identity before registration, so the library already has it when the
        // interface becomes available.
        setVoteUserInfo();
        // The anonymous implementation captures the final context parameter, which the two
        // navigation callbacks below use to start activities.
        VoteModuleInterHelper.setInter(new VoteModuleInter() {
            @Override
            public boolean isPasswordEmpty() {
                // Returns true when LoginUtil reports no locus password for the current user name.
                return LoginUtil.isLocusPasswordUnset(LoginUtil.getCurrentUserName());
            }

            @Override
            public String getUserAvatar(String memberid) {
                return LoginUtil.getHeadName(memberid);
            }

            @Override
            public void startGestures(Context context) {
                LoginUtil.showGesturesIfNeeded(context);
            }

            @Override
            public File getCacheDir() {
                return VWeChatApplication.getInstance().getCacheDir();
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return VWeChatApplication.getInstance().getApplicationInfo();
            }

            @Override
            public LayoutInflater getinflater() {
                return VWeChatApplication.getInstance().layoutInflater;
            }

            @Override
            public boolean isAuto() {
                // isAuto and setAuto both read and write the application's connected flag, not a
                // separate setting.
                return VWeChatApplication.getInstance().isConnected();
            }

            @Override
            public boolean isGoBack() {
                return VWeChatApplication.getInstance().getGoBackFlag();
            }

            @Override
            public void setAuto(boolean isAuto) {
                VWeChatApplication.getInstance().setConnected(isAuto);
            }

            @Override
            public void setGoBack(boolean isGoBack) {
                VWeChatApplication.getInstance().setGoBackFlag(isGoBack);
            }

            @Override
            public Resources getResources() {
                return VWeChatApplication.getInstance().getResources();
            }

            @Override
            public Context getInstance() {
                return VWeChatApplication.getInstance();
            }

            @Override
            public String getAppName() {
                return VWeChatApplication.getInstance().getAppName();
            }

            @Override
            public String getVersionName() {
                return VWeChatApplication.getInstance().getVersionName();
            }

            @Override
            public void writeMyLogMore(String str) {
                LogFileUtil.getInstance().logHttp(str);
            }

            @Override
            public void writeException(Exception e) {
                LogFileUtil.getInstance().handleException(e);
            }

            // Starts AddressMainSelectorActivity from the captured init context, not from the
            // passed activity. The hiddenMember list goes in as the "sendName" extra, and every
            // other extra is a fixed value.
            @Override
            public void getReciveMembers(PollVoteActivity activity, ArrayList<String> hiddenMember) {
                Intent intent = new Intent(activity, AddressMainSelectorActivity.class);
                intent.putStringArrayListExtra("sendName", hiddenMember);
                intent.putExtra("type", 2);
                intent.putExtra("initCount", 1);
                intent.putExtra("isAlone", true);
                intent.putExtra("currentActivity", "NewCreateTaskActivity.this");
                context.startActivity(intent);
            }

            @Override
            public void goToWeixinDetailActivity(VoteJoinPersonDetailActivity activity, String member) {
                // Opens the contact detail screen for the given member id, again starting it from
                // the captured init context.
                Intent intent = new Intent(activity, WeixinDetailsActivity.class);
                intent.putExtra("memberId", member);
                context.startActivity(intent);
            }

            // The context argument is ignored, and the URL is always built from the application
            // instance; getUrl and getDeviceId below do the same.
            @Override
            public String getVGPUrl2(Context context) {
                return URLConnect.getCompCagUrlDirect(VWeChatApplication.getInstance());
            }

            @Override
            public String createNewFileUrl(String path) {
                return URLConnect.resolveUrl(path);
            }

            @Override
            public String getUrl(Context context) {
                return URLConnect.getSysUrl(VWeChatApplication.getInstance());
            }

            @Override
            public String getDeviceId(Context context) {
                return DeviceUtil.getDeviceUniqueId(VWeChatApplication.getInstance());
            }

            @Override
            public String getWeixinMenberNameByID(String fromId, Context context) {
                // Uses the static service assigned in initVoteModule.
                return weixinService.getMemberName(fromId, context);
            }

            @Override
            public String getCurrentName(String fromId) {
                return HeadNameModel.getInstance().getHeadName(fromId);
            }

            // When HeadNameModel has no entry for fromId, the id itself comes back as the phone
            // number: for example, "m1" with no entry returns "m1".
            @Override
            public String getHeadInfoPhoneNum(String fromId) {
                HeadNameInfo headNameInfo = HeadNameModel.getInstance().getHeadNameInfo(fromId);
                if(null == headNameInfo){
                    headNameInfo = new HeadNameInfo();
                    headNameInfo.setPhoneNum(fromId);
                    return headNameInfo.getPhoneNum();
                }
                return headNameInfo.getPhoneNum();
            }

            // Returns a single space instead of null or an empty string, both when there is no
            // entry and when its name is null or empty. Callers therefore always get a non-empty
            // string.
            @Override
            public String getHeadInfogetName(String fromId) {
                HeadNameInfo headNameInfo = HeadNameModel.getInstance().getHeadNameInfo(fromId);
                if(null == headNameInfo){
                    return " ";
                }
                String name = headNameInfo.getName();
                if (null == name || name.equals("")){
                    name = " ";
                }
                return name;
            }

        });
    }

    /**
     * Package-visible and shared by every callback; it stays null until initVoteModule runs.
     */
    static WeixinService weixinService;

    /**
     * Public, so it can be called again on its own to copy the current login into VoteUtil. The
     * phone value is taken from LoginUtil's current user name.
     */
    public static void setVoteUserInfo(){
        VoteUtil.setUserMemberid(LoginUtil.getCurrentMemberId());
        VoteUtil.setUserPhone(LoginUtil.getCurrentUserName());
        VoteUtil.setUserName(LoginUtil.getCurrentVwtUsername());
    }
}
