/*
 * Fetches reserved fields for the current member and caches the raw reply in the CUSTOM_FIELD
 * shared preferences under infostr. The request runs on a new plain thread with no callback.
 * CorpSystemPermisonTask is started at once without waiting for that request.
 */
package com.calnolor.jttxl.createcompany.model.impl;

import android.content.Context;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.model.ICorpReserveFieldModel;
import com.calnolor.jttxl.ui.main.CorpSystemPermisonTask;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

public class CorpReserveFieldModel implements ICorpReserveFieldModel {
    @Override
    public void loadCorpReserveFields() {
        VWeChatApplication.getInstance().setForeground(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> reqmap = new HashMap<String, String>();
                reqmap.put("userId", LoginUtil.getCurrentMemberId());
                String re = HttpUtil.getInstance().requestPlain(reqmap, "6010");
                // An empty reply leaves any previously cached infostr untouched.
                if (StringUtils.isNotEmpty(re)) {
                    VWeChatApplication.getInstance().getSharedPreferences("CUSTOM_FIELD", Context.MODE_PRIVATE).edit().putString("infostr", re).apply();
                } else {
                    VWeChatApplication.getInstance().setForeground(false);
                }
            }
        }).start();
        // Runs concurrently with the field request started above.
        new CorpSystemPermisonTask().start();
    }



}
