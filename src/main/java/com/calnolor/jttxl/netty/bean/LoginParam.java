package com.calnolor.jttxl.netty.bean;

import android.content.Context;

/**
 * 连接聊天服务器所需的参数：地址、端口和令牌来自 HTTP 接口 9007，其余为当前登录用户的信息。
 */
public class LoginParam {
    /**
     * This holds a Context for as long as the parameter lives. An Activity passed here stays
     * referenced until the parameter is dropped.
     */
    private Context ctx;
    private String ip;
    private int port;
    private String token;
    private String userName;//登录号码
    private String roleIds;//全部身份的成员ID
    private boolean loginButton;//是否由用户点击登录发起

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * This is 0 until set. The ip, port and token must be filled from the 9007 response before
     * connecting.
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    /**
     * False when the login was not started by the user pressing login.
     */
    public boolean isLoginButton() {
        return loginButton;
    }

    public void setLoginButton(boolean loginButton) {
        this.loginButton = loginButton;
    }
}
