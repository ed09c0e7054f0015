/*
 * A login contract taking a name, a password and an int type whose values are not defined here.
 */
package com.calnolor.jttxl.createcompany.model;

public interface ILoginModel {

    /**
     * 登录
     */
    void login(String name, String password, int type);
}
