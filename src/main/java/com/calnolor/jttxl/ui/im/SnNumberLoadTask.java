/*
 * Loads the session ID in the background, stores it on the activity as snNumber, and gives it to
 * the banner adapter as token.
 */
package com.calnolor.jttxl.ui.im;

import android.os.AsyncTask;

import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;

class SnNumberLoadTask extends AsyncTask<Void, Void, Void> {

    IMMainActivity activity;

    @Override
    protected Void doInBackground(Void... voids) {
        activity.snNumber = SNManage.getInstance().getSessionId();
        activity.bannerAdapter.setToken(activity.snNumber);
        return null;
    }
}
