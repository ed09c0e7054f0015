/*
 * Sends a Company to the server on an AsyncTask and turns the reply into listener calls on the UI
 * thread. The request is a blocking HttpUtil.requestMixed call with endpoint code "6034".
 * handleResponse then either reports success with a null JSON or passes on an HttpResponse
 * describing the failure.
 */
package com.calnolor.jttxl.createcompany.model.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.createcompany.bean.Company;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.createcompany.model.ICompanyModel;
import com.calnolor.jttxl.util.HttpUtil;

public class CompanyModel implements ICompanyModel {
    private Context context;
    private IBusinessListener listener;

    public CompanyModel(Context context, IBusinessListener listener) {
        this.listener = listener;
        this.context = context;
    }



    @Override
    public void onCompanyResult(Company company) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return requestCompany(voids);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResponse(result);
            }


            protected String requestCompany(Void... voids) {
                return HttpUtil.getInstance().requestMixed(company, "6034");
            }

            protected void handleResponse(String result){
                if (listener == null) return;
                // An empty or null reply is reported as a blank HttpResponse, so the listener gets
                // no parsed code or description.
                if (StringUtils.isEmpty(result))
                    listener.onHttpResponse(new HttpResponse());
                else {
                    HttpResponse response = JSON.parseObject(result, HttpResponse.class);
                    String responseCode = response.getResponseCode();
                    // Only the exact code "0000" counts as success. The reply body is not passed
                    // on, and the listener gets null.
                    if ("0000".equals(responseCode)) {
                        listener.onJsonResult(null);
                    } else if (listener != null) {
                        listener.onHttpResponse(response);
                    }
                }
            }
        }.execute();
    }

}
