/*
 * Builds the login settings (server host, port, service name, credentials and flags) from the
 * private SharedPreferences file "eim_login_set", using app resources as defaults. getLoginConfig
 * fills a new instance field by field. It then sets the username to the current chat user id and
 * the password to a resource value, and sets isRemember, isAutoLogin and isNovisible to false.
 * clearLoginConfig empties that file, after which getLoginConfig falls back to resource defaults
 * and reports a first start. The remaining methods are plain getters and setters.
 */
package com.calnolor.nim.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.nim.manager.SystemManager;
import com.calnolor.video.R;
import com.calnolor.video.VenusApplication;

public class LoginConfig {

    private String xmppHost;
    private Integer xmppPort;
    private String xmppServiceName;

    private String username;
    private String password;

    private String sessionId;

    private boolean isRemember;
    private boolean isAutoLogin;
    private boolean isNovisible;
    private boolean isOnline;
    private boolean isFirstStart;

    /**
     * commit() writes synchronously and returns after the file is updated, so a getLoginConfig
     * call right after this sees only defaults.
     */
    public static void clearLoginConfig() {
        VenusApplication context = VenusApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("eim_login_set",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().commit();
    }

    /**
     * Returns a new object on each call; sessionId and isOnline are not read here and stay null
     * and false.
     */
    public static LoginConfig getLoginConfig() {
        LoginConfig config = new LoginConfig();

        VenusApplication context = VenusApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("eim_login_set",
                Context.MODE_PRIVATE);

        // Each read falls back to a resource value when its key is absent, e.g. an empty store
        // yields host_domain and the xmppPort integer. The port is never null here because getInt
        // returns a primitive.
        config.setXmppHost(prefs.getString("xmpp_host", context.getResources().getString(R.string.host_domain)));
        config.setXmppPort(prefs.getInt("xmpp_port", context.getResources().getInteger(R.integer.xmppPort)));
        config.setUsername(prefs.getString("username", null));
        config.setPassword(prefs.getString("password", null));
        config.setXmppServiceName(prefs.getString("xmpp_service_name",
                context.getResources().getString(R.string.host_servicename)));

        config.setAutoLogin(prefs.getBoolean("isAutoLogin", context.getResources().getBoolean(R.bool.isAutoLogin)));
        config.setNovisible(prefs.getBoolean("isNovisible", context.getResources().getBoolean(R.bool.isNovisible)));
        config.setRemember(prefs.getBoolean("isRemember", context.getResources().getBoolean(R.bool.isRemember)));
        // This key has no resource fallback, so after clearLoginConfig or on an empty store,
        // isFirstStart is true until the key holds false.
        config.setFirstStart(prefs.getBoolean("isFirstStart", true));

        // The stored credentials and flags are overridden by the current chat user and the configured password
        String userID = SystemManager.getInstance().chatUserManager.getUserId();
        // These assignments must stay after the preference reads above; if they ran earlier, the
        // stored values would replace them.
        String pwd = context.getResources().getString(R.string.host_userpwd);
        config.setPassword(pwd);
        config.setUsername(userID);
        config.setRemember(false);
        config.setAutoLogin(false);
        config.setNovisible(false);

        return config;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    public String getXmppHost() {
        return xmppHost;
    }

    /**
     * Boxed Integer: on a LoginConfig built directly without setXmppPort this returns null, and a
     * caller that unboxes it throws NullPointerException.
     */
    public Integer getXmppPort() {
        return xmppPort;
    }

    public String getXmppServiceName() {
        return xmppServiceName;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public boolean isNovisible() {
        return isNovisible;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isRemember() {
        return isRemember;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setFirstStart(boolean isFirstStart) {
        this.isFirstStart = isFirstStart;
    }

    public void setNovisible(boolean isNovisible) {
        this.isNovisible = isNovisible;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemember(boolean isRemember) {
        this.isRemember = isRemember;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    public void setXmppPort(Integer xmppPort) {
        this.xmppPort = xmppPort;
    }

    public void setXmppServiceName(String xmppServiceName) {
        this.xmppServiceName = xmppServiceName;
    }

    /**
     * Lists all eleven fields in declaration order.
     */
    @Override
    public String toString() {
        return "LoginConfig [xmppHost=" + xmppHost + ", xmppPort=" + xmppPort
                + ", xmppServiceName=" + xmppServiceName + ", username="
                + username + ", password=" + password + ", sessionId="
                + sessionId + ", isRemember=" + isRemember + ", isAutoLogin="
                + isAutoLogin + ", isNovisible=" + isNovisible + ", isOnline="
                + isOnline + ", isFirstStart=" + isFirstStart + "]";
    }

}
