/*
 * Fetches the current member's customerFlag from the server and passes it as an int to a
 * QueryManager callback. queryManagerFlag starts an AsyncTask. Its background step sends the
 * member id through HttpUtil's double AES request. onPostExecute parses the reply into
 * HttpResponseNew, decrypts the body with the user's AES key and reads customerFlag. A blank
 * reply, a parse error, a response code other than "000000" or a decrypt or lookup error all
 * report 0 instead of a flag.
 */
package com.calnolor.jttxl.admin;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.createcompany.bean.HttpResponseNew;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class QueryIsManager {

    private Context context;


    public QueryIsManager(Context context) {

        this.context = context;

    }

    /**
     * Receives customerFlag, or 0 on any failure, on the thread that runs onPostExecute.
     */
    public interface QueryManager {
        void onResult(int isAdmin);
    }


    public void queryManagerFlag(final QueryManager queryManager) {


        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                return requestCustomerFlag(params);
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so the callback may update UI directly.
                handleResponse(s);
                super.onPostExecute(s);
            }


            protected String requestCustomerFlag(String... params) {
                Map<String, String> map = new HashMap<>();
                map.put("memId",LoginUtil.getMemberId(context));
                String res = HttpUtil.getInstance().requestAesDouble(map, "FLOWCARD11");
                return res;
            }

            protected void handleResponse(String result) {

                if (StringUtils.isNotBlank(result)) {

                    // A parse exception is mapped to null so that it takes the same path as a
                    // non-success code.
                    HttpResponseNew response = null;
                    try {
                        response = JSON.parseObject(result,
                                HttpResponseNew.class);
                    } catch (Exception e) {
                        response = null;
                    }

                    // Only a response whose code equals "000000" is decrypted; every other code
                    // reports 0.
                    if (response != null && "000000".equals(response.getResponseCode())) {
                        try {
                            String responBody = response.getResponseBody();
                            String encpryJson = AESUtil.getAesKey(context, LoginUtil.getUserName(context));

                            JSONObject jsonObj = AllUtil.decryptJson(encpryJson, responBody);
                            // getInteger returns an Integer, so a missing customerFlag unboxes
                            // null, throws, and the catch reports 0. If onResult itself throws
                            // here, the catch calls it again with 0.
                            int customerFlag = jsonObj.getInteger("customerFlag");
                            queryManager.onResult(customerFlag);
                        } catch (Exception e) {
                            queryManager.onResult(0);
                        }

                    } else {
                        queryManager.onResult(0);
                    }
                } else {
                    queryManager.onResult(0);
                }

            }

        }.execute();

    }
}
