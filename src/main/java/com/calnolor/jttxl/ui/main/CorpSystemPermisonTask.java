/*
 * Background thread that posts the enterprise corp id as request "6011", parses the reply, and
 * fills the application-wide corpModels map keyed by each model's parameter code. Once that is
 * done, it always sends the getCorpAppList broadcast, whether the reply parsed, failed, or never
 * came.
 */
package com.calnolor.jttxl.ui.main;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.model.bean.CorpModel;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取企业系统权限的任务
 */
public class CorpSystemPermisonTask extends Thread {

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<>();
        params.put("corpId", LoginUtil.getEnterpriseCorpId()); // 企业ID
        String responseStr = HttpUtil.getInstance().postSafely(params, "6011");
        // An empty reply clears the map in the else branch below, while a parse error or a result
        // code other than 200 leaves the map unchanged.
        if (StringUtils.isNotEmpty(responseStr)) try {
            JSONObject respJson = JSON.parseObject(responseStr);
            int result = respJson.getIntValue("result");
            if (result == 200) {
                JSONArray resultPosition = respJson.getJSONArray("resultPosition");
                for (int i = 0; i < resultPosition.size(); i++) {
                    CorpModel corpModel = resultPosition.getObject(i, CorpModel.class);
                    // Entries are added or replaced by parameter code without clearing the map
                    // first, so codes missing from a new reply keep their earlier models.
                    VWeChatApplication.getInstance().corpModels.put(corpModel.getParameterCode(), corpModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } else VWeChatApplication.getInstance().corpModels.clear();
        VWeChatApplication.getInstance().sendBroadcast(new Intent("com.calnolor.jttxl.getCorpAppList"));
    }
}
