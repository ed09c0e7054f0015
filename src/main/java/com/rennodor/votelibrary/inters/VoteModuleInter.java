/*
 * Declares the callbacks the vote library asks of its host: resources, inflater and application
 * info, logging, file and server URLs, version and app name, member name and avatar lookups keyed
 * by phone, and opening host screens. An implementation is registered with
 * VoteModuleInterHelper.setInter and read back through its static getter, so every call here goes
 * to whatever object was last set there.
 */
package com.rennodor.votelibrary.inters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.rennodor.votelibrary.activities.PollVoteActivity;
import com.rennodor.votelibrary.activities.VoteJoinPersonDetailActivity;

import java.io.File;
import java.util.ArrayList;

public interface VoteModuleInter {
    public Resources getResources();

    public LayoutInflater getinflater();

    public ApplicationInfo getApplicationInfo();

    public String getDeviceId(Context context);

    public void writeMyLogMore(String s);

    public String createNewFileUrl(String s);

    public void writeException(Exception e);

    public String getVGPUrl2(Context context);

    public String getVersionName();

    public Context getInstance();

    public String getAppName();

    public boolean isAuto();

    /**
     * Together with setGoBack, lets the library write flags back into the host, which isAuto and
     * isGoBack then read.
     */
    public void setAuto(boolean auto);

    public boolean isGoBack();

    public void setGoBack(boolean isGoBack);

    public boolean isPasswordEmpty();

    public String getCurrentName(String phone);

    public File getCacheDir();

    public String getUrl(Context c);

    public void startGestures(Context c);

    public String getWeixinMenberNameByID(String phoneNo, final Context context);

    /**
     * Takes the concrete detail activity rather than a plain Context, so the host can act on that
     * screen directly.
     */
    public void goToWeixinDetailActivity(VoteJoinPersonDetailActivity context, String userID);

    public String getUserAvatar(String phone);

    public String getHeadInfogetName(String phone);

    public String getHeadInfoPhoneNum(String phone);

    /**
     * Returns nothing, so any outcome must travel through the given activity or list.
     */
    public void getReciveMembers(PollVoteActivity context, ArrayList<String> arrayList);
}
