/*
 * Hosts the React Native component "DvaStarter" on the preloading base activity and turns the
 * results of picker activities into React Native bridge arrays. onCreate picks a theme from the
 * status bar height before the base creates its views. onActivityResult matches the request and
 * result codes, converts the returned extras into a WritableNativeArray and puts it in the static
 * one-slot queue mQueue for whatever takes results from it.
 */
package com.calnolor.jttxl.androidrn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.androidrn.preload.PreLoadReactActivity;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.address.weixin.model.ManagerMemberInfo;
import com.calnolor.jttxl.ui.im.workplatform.util.DataTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import javax.annotation.Nullable;

public class RNReceiveActivity extends PreLoadReactActivity {
    /**
     * These are the request codes for the pickers. For files and departments the same value must
     * also come back as the result code, member picks expect result code 4, and the new member
     * pick expects 1234.
     */
    public static final int REQ_CODE_CHOICE_FILE = 0x4419;

    public final static int REQ_CODE_CHOICE_MEMBER = 0x7b;

    public static final int REQ_CODE_CHOICE_MEMBER_NEW = 0x7e;
    //单选人用标记
    public final static int REQ_CODE_CHOICE_MEMBER_SINGLE = 0x7d;

    public final static int REQ_CODE_CHOICE_PART = 0x7c;

    /**
     * The queue is shared by every instance and holds one array. add throws IllegalStateException
     * if an earlier array is still in it, so each result must be taken before the next pick
     * returns; clearQueue empties it first.
     */
    public static ArrayBlockingQueue<WritableNativeArray> mQueue = new ArrayBlockingQueue<WritableNativeArray>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme only affects the views that super.onCreate creates if it runs before it, so the
        // height is measured and converted here first.
        int statusHeight = getStatusBarHeight(this);
        int statusHeightNById = DataTools.px2dip(VWeChatApplication.getAppContext(),statusHeight);
        LogFileUtil.getInstance()
                .logErrorWithStatus(statusHeight + ":" + statusHeightNById);
        setStyle(statusHeightNById);
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        ActivityManager.addActivity(this);
    }

    private int getStatusBarHeight(Context context)
    {
        // getIdentifier returns 0 when the system has no such dimen; the height is then 0 and
        // setStyle falls back to ThemeRN24.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    @Nullable
    @Override
    protected String getMainComponentName() {
        return "DvaStarter";
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Each branch fills this array, and every path ends by putting exactly one array into
        // mQueue.
        WritableNativeArray array = new WritableNativeArray();
        if (arg1 == REQ_CODE_CHOICE_FILE && arg0 == REQ_CODE_CHOICE_FILE) {
            ArrayList<String> array_tmp = new ArrayList<>();
            array_tmp.addAll(arg2.getStringArrayListExtra("CHOICE_LIST"));
            String name = null;
            String path = null;
            for (int i = 0; i < array_tmp.size(); i++) {
                String str = array_tmp.get(i);
                // Each entry is "path#size", split at the last '#' (the path may hold one); an entry
                // without '#' throws StringIndexOutOfBoundsException at the path lookup below.
                path = str.substring(0, str.lastIndexOf("#"));
                // The name is the text after the last '/', or the whole path when there is none.
                // For example, "/sdcard/Docs/a.pdf#2048" gives path "/sdcard/Docs/a.pdf", name
                // "a.pdf" and fileSize "2048".
                name = path.substring(path.lastIndexOf("/") + 1, path.length());

                WritableNativeMap data = new WritableNativeMap();
                data.putString("fileName", name);
                data.putString("filePath", path);
                data.putString("fileSize", str.substring(str.lastIndexOf("#") + 1));
                array.pushMap(data);
            }
            mQueue.add(array);
        } else if (arg1 == 4 && arg0 == REQ_CODE_CHOICE_MEMBER) {
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(arg2.getStringArrayListExtra("sendNames"));
            for (int i = 0; i < list.size(); i++) {
                array.pushString(list.get(i));
            }

            mQueue.add(array);
        } else if (arg1 == 4 && arg0 == REQ_CODE_CHOICE_MEMBER_SINGLE) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(arg2.getStringExtra("sendNames"));
            for (int i = 0; i < list.size(); i++) {
                array.pushString(list.get(i));
            }

            mQueue.add(array);
        } else if (arg1 == REQ_CODE_CHOICE_PART && arg0 == REQ_CODE_CHOICE_PART) {
            ArrayList<String> array_tmp = new ArrayList<>();
            array_tmp.addAll(arg2.getStringArrayListExtra("parts"));
            String partName = null;
            String partId = null;
            for (int i = 0; i < array_tmp.size(); i++) {
                String str = array_tmp.get(i);
                // Each entry is "name#id", so "Sales#42" gives partName "Sales" and partId "42".
                // An entry without '#' throws ArrayIndexOutOfBoundsException, and a name
                // containing '#' shifts its later parts into the wrong fields.
                partName = str.split("#")[0];
                partId = array_tmp.get(i).split("#")[1];
                WritableNativeMap data = new WritableNativeMap();
                data.putString("partName", partName);
                data.putString("partId", partId);
                array.pushMap(data);
            }
            mQueue.add(array);
        }
        else if(arg0 == REQ_CODE_CHOICE_MEMBER_NEW && arg1 == 1234)
        {
            // The extra "data" is a serialized map holding "saveToken" and "memberList". These
            // casts are unchecked, so values of other types fail with ClassCastException where
            // they are used below.
            Map<String, Object> data = (Map<String, Object>) arg2.getSerializableExtra("data");
            WritableNativeMap data_t = new WritableNativeMap();
            data_t.putString("saveToken", (String) data.get("saveToken"));
            List<ManagerMemberInfo> memberList = (List<ManagerMemberInfo>) data.get("memberList");
            WritableNativeArray memberListArray = new WritableNativeArray();
            for(int i=0; i<memberList.size(); i++)
            {
                WritableNativeMap subData = new WritableNativeMap();
                ManagerMemberInfo subInfo = memberList.get(i);
                subData.putString("m_id",subInfo.getId());
                subData.putString("m_memberName",subInfo.getMemerName());
                subData.putString("m_partName",subInfo.getParName());
                subData.putString("m_telNum",subInfo.getTelNum());
                subData.putDouble("m_sort",subInfo.getSort());
                subData.putString("avatar",subInfo.getAvatar());

                memberListArray.pushMap(subData);
            }
            data_t.putArray("memberList", memberListArray);
            // The result is a one-element array whose single map carries the token and the member
            // list.
            array.pushMap(data_t);
            mQueue.add(array);
        }
        else {
            // Every branch above needs a nonzero result code, so cancelled picks and any other
            // pair land here and still leave an empty array as the result.
            clearQueue();
        }
    }

    /**
     * Clearing first drops any result not yet taken, so the add below cannot overflow the one-slot
     * queue.
     */
    private void clearQueue() {
        WritableNativeArray array = new WritableNativeArray();
        mQueue.clear();
        mQueue.add(array);
    }

    //设置styles
    private void setStyle(int styleNo){
        // Maps the converted height to a theme. Values 18 to 30 each select the matching ThemeRN
        // style (for example, 25 selects ThemeRN25), and any other value, including 0 from a
        // missing dimen, uses ThemeRN24.
        switch(styleNo){
            case 18:
                setTheme(R.style.ThemeRN18);
                break;
            case 19:
                setTheme(R.style.ThemeRN19);
                break;
            case 20:
                setTheme(R.style.ThemeRN20);
                break;
            case 21:
                setTheme(R.style.ThemeRN21);
                break;
            case 22:
                setTheme(R.style.ThemeRN22);
                break;
            case 23:
                setTheme(R.style.ThemeRN23);
                break;
            case 24:
                setTheme(R.style.ThemeRN24);
                break;
            case 25:
                setTheme(R.style.ThemeRN25);
                break;
            case 26:
                setTheme(R.style.ThemeRN26);
                break;
            case 27:
                setTheme(R.style.ThemeRN27);
                break;
            case 28:
                setTheme(R.style.ThemeRN28);
                break;
            case 29:
                setTheme(R.style.ThemeRN29);
                break;
            case 30:
                setTheme(R.style.ThemeRN30);
                break;
            default:
                setTheme(R.style.ThemeRN24);
                break;
        }
    }
}
