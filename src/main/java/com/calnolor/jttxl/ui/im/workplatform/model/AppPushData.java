/*
 * Carries one pushed application message with its logo, corp id, server time, type and a nested
 * Label, and is Serializable so it can be stored or passed intact. compareTo orders by serverTime
 * descending, so sorting puts the newest message first. Most setters return this for chaining;
 * setServerTime returns void and cannot be chained.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

import java.io.Serializable;

public class AppPushData implements Serializable, Comparable<AppPushData> {

    Label labelId;

    String appPushMessage;

    String logo;

    String corpId;

    long serverTime;

    Integer type;

    public Integer getType() {
        return type;
    }

    public AppPushData setType(Integer type) {
        this.type = type;
        return this;
    }


    @Override
    public int compareTo(AppPushData another) {
        // For example, serverTime 2000 against 1000 returns -1, so the 2000 entry sorts before the
        // 1000 one; equal times give 0.
        return this.serverTime > another.serverTime ? -1 : this.serverTime==another.serverTime ? 0 : 1;
    }

    public String getCorpId() {
        return corpId;
    }

    public AppPushData setCorpId(String corpId) {
        this.corpId = corpId;
        return this;
    }

    public String getLogo() {
        return logo;
    }

    public AppPushData setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getAppPushMessage() {
        return appPushMessage;
    }

    public AppPushData setAppPushMessage(String appPushMessage) {
        this.appPushMessage = appPushMessage;
        return this;
    }

    public Label getLabelId() {
        return labelId;
    }

    public AppPushData setLabelId(Label labelId) {
        this.labelId = labelId;
        return this;
    }

    /**
     * This is a non-static inner class, so each Label holds a reference to its enclosing
     * AppPushData. It can only be created through such an instance, and serializing it also
     * serializes that instance.
     */
    public class Label implements Serializable{
        int id;

        int labelId;

        String squareId;

        public Integer getId() {
            return id;
        }

        /**
         * The Integer argument is unboxed into an int field, so passing null throws
         * NullPointerException; the getters box the stored int back into an Integer.
         */
        public Label setId(Integer id) {
            this.id = id;
            return this;
        }

        public Integer getLabelId() {
            return labelId;
        }

        public Label setLabelId(Integer labelId) {
            this.labelId = labelId;
            return this;
        }

        public String getSquareId() {
            return squareId;
        }

        public Label setSquareId(String squareId) {
            this.squareId = squareId;
            return this;
        }
    }
}
