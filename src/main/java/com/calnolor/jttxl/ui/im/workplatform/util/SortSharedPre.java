/*
 * Stores float sort scores per app id in a private SharedPreferences file whose name includes the
 * current member id, so each member has a separate set of scores.
 */
package com.calnolor.jttxl.ui.im.workplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;

/** 
* @ClassName: SortSharedPre 
* @Description: 用来存储应用排序分值的工具类
 */
public class SortSharedPre {

    private SharedPreferences prefs = null;

    public SortSharedPre(Context ctx) {
        // The member id is read once here, so after a member change a new instance is needed to
        // reach that member's file.
        prefs = ctx.getSharedPreferences(LoginUtil.getCurrentMemberId() + "_" + SortSharedPre.class.getName(), Context.MODE_PRIVATE);
    }


    public void saveSortScore(CollectionAppDTO appDTO, float smallest, float biggest) {
        SharedPreferences.Editor editor = prefs.edit();
        Log.d("排序测试", appDTO.getName() + "_" + (smallest + biggest) / 2);
        // Stores the midpoint of the two bounds; for bounds 1 and 2 the stored score is 1.5.
        editor.putFloat(appDTO.getId(), (smallest + biggest) / 2);
        editor.commit();
    }

    public void clearAll() {
        //清除所有的数据缓存
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public float getSortScore(String id) {
        // Returns -1 when no score is stored for the id.
        return prefs.getFloat(id, -1f);
    }
}
