/*
 * Serializable recipient entry for the objects list of SendNotifyReq, holding Name, AppInfo and
 * Tel. Inside this package the simple name Object resolves to this class, so code here that needs
 * the root type must write java.lang.Object.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

import java.io.Serializable;

public class Object implements Serializable {
   private String Name;
   private String AppInfo;
    private String Tel;
    public String getAppInfo() {
        return AppInfo;
    }

    public void setAppInfo(String appInfo) {
        AppInfo = appInfo;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


}
