/*
 * Single-method contract taking a LoginConfig built from a login reply.
 */
package com.calnolor.jttxl.createcompany.presenter;

import com.calnolor.jttxl.netty.util.LoginConfig;

public interface ILoginConfigPresenter {
    void login(LoginConfig config);
}
