/*
 * Finishes a login from a LoginConfig. A null config only shows a failure toast and hides the
 * loading indicator. Otherwise it writes the session into the app-wide ACache and the application
 * singleton, starts loading corp reserve fields, and updates the gesture flags. It then opens
 * HomeTabHostAcitivity and broadcasts a close. The context must be an Activity, because its launch
 * intent may be copied into the home intent.
 */
package com.calnolor.jttxl.createcompany.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.model.ICorpReserveFieldModel;
import com.calnolor.jttxl.createcompany.model.impl.CorpReserveFieldModel;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LoginConfig;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.ui.password.GetH5Token;

public class LoginConfigPresenter implements ILoginConfigPresenter {

    private Context context;

    private ICorpReserveFieldModel reserveFieldModel;

    private ACache cache;
    private LoginConfig loginConfig;
    private INetworkView networkView;

    public LoginConfigPresenter(INetworkView networkView, Context context) {
        this.context = context;
        this.networkView = networkView;
        cache = ACache.get(this.context);
        reserveFieldModel = new CorpReserveFieldModel();
    }


    /**
     * 保存登录信息并进入主页，配置为空时提示登录失败
     *
     * @param loginConfig 登录配置
     */
    @Override
    public void login(LoginConfig loginConfig) {
        // Assigned before the null check so that saveSession and the cache keys below read this
        // field rather than the parameter.
        this.loginConfig = loginConfig;
        if (loginConfig == null) {
            networkView.showToast3("登陆失败！");
            networkView.hideLoading();
            return;
        }
        saveSession();
        reserveFieldModel.loadCorpReserveFields();
        // The per-user key is the user id plus a suffix; for example, id "u1" reads
        // "u1_ISUSEGESTURES".
        String isUseGestures = cache.getAsString(this.loginConfig.getUserId() + "_ISUSEGESTURES");
        String gesture = LoginUtil.getCurrentUserName() + "_" + "Gestures";
        // Reset to "false" on every login, under a key built from LoginUtil's current user name
        // rather than the config's user id.
        cache.put(gesture, "false");
        Intent mIntent = new Intent();
        // An empty or "false" flag is set to "true", and the launching activity's extras are
        // forwarded. With "true" already stored, the home screen starts with an empty intent.
        if (StringUtils.isEmpty(isUseGestures) || "false".equals(isUseGestures)) {
            cache.put(this.loginConfig.getUserId() + "_ISUSEGESTURES", "true");
            // Casting throws ClassCastException if the presenter was built with a non-Activity
            // context.
            Intent intent = ((Activity) context).getIntent();
            mIntent.putExtras(intent);
        }
        LoginUtil.setHasNewTaskFlag(false);
        GetH5Token getH5Token = new GetH5Token(VWeChatApplication.getInstance());
        mIntent.setClass(context, HomeTabHostAcitivity.class);
        context.startActivity(mIntent);
        LoginUtil.sendCloseBroadcast(context);

    }

    /**
     * Both "CURRENT_USER" and "userName" receive the user id, and "passWord" receives the config's
     * token. It runs before anything else in login reads the cache.
     */
    void saveSession() {
        cache.put("CURRENT_USER", loginConfig.getUserId());
        cache.put("needCountStr", loginConfig.getServer());
        cache.put(loginConfig.getUserId() + ".SQLITE", "1");
        cache.put("userName", loginConfig.getUserId());
        cache.put("passWord", loginConfig.getToken());

        VWeChatApplication.getInstance().setPendingScheme(loginConfig.getUserId());
        VWeChatApplication.getInstance().setGoBackFlag(false);
    }
}
