/*
 * A callback that receives a reply either as a fastjson JSONObject or as a parsed HttpResponse
 * envelope.
 */
package com.calnolor.jttxl.createcompany.model;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;

public interface IBusinessListener {

    void onJsonResult(JSONObject jsonObject);

    void onHttpResponse(HttpResponse httpResponse);
}
