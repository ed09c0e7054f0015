package com.cmcc.hysso.request;

import android.text.TextUtils;

/**
 * toString() prints both values together only when both are non-empty.
 */
public class SubscriptionInfo {

    private String imsi;
    private String subId;

    /**
     * Return the unique subscriber ID, for example, the IMSI for a GSM phone.
     * Return null if it is unavailable.
     */
    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }
    
    /**
     * show subInfo detail
     */
    @Override
    public String toString() {
        // The placeholder text is returned when either value is empty, not only when it is null.
        if (TextUtils.isEmpty(imsi) || TextUtils.isEmpty(subId)) {
            return "imsi or subId is null.";
        }
        return "[" + imsi + "," + subId + "]";
    }
}
