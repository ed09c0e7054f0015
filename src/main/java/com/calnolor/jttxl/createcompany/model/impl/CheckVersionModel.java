/*
 * Runs the version check off the UI thread and reports its integer outcome to an
 * IBusinessListener. onVersionChecked passes the phone number to VersionCheck inside an AsyncTask.
 * Back on the UI thread, a result of 0 goes to onJsonResult(null), and any other value becomes the
 * response code of a new HttpResponse. onVersionCheckFinished calls VersionCheck's two-argument
 * overload directly on the calling thread.
 */
package com.calnolor.jttxl.createcompany.model.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.createcompany.model.ICheckVersionModel;
import com.calnolor.jttxl.util.newVersion.VersionCheck;

public class CheckVersionModel implements ICheckVersionModel {
    private IBusinessListener listener;
    private VersionCheck versionCheck;

    public CheckVersionModel(Context context, IBusinessListener listener) {
        versionCheck = new VersionCheck(context);
        this.listener = listener;
    }


    @Override
    public void onVersionChecked(String phoneNum) {
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... r) {
                return checkVersion(r);
            }

            @Override
            protected void onPostExecute(Integer result) {
                showResult(result);
            }

            protected Integer checkVersion(String... r) {
                return versionCheck.startCheckVersion(r[0]);
            }

            protected void showResult(Integer result) {
                if (listener == null) return;
                // Example: startCheckVersion returning 2 yields an HttpResponse whose response
                // code is "2". No JSON body is ever produced here.
                if (result == 0)
                    listener.onJsonResult(null);
                else {
                    HttpResponse response = new HttpResponse();
                    response.setResponseCode(String.valueOf(result));
                    listener.onHttpResponse(response);
                }
            }
        }.execute(phoneNum);
    }


    @Override
    public void onVersionCheckFinished(boolean forceUpdate, String result) {
        versionCheck.startCheckVersion(forceUpdate, result);
    }
}
