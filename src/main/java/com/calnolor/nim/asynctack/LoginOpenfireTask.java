package com.calnolor.nim.asynctack;

import android.content.Context;
import android.content.Intent;

import com.wbtech.common.NetworkState;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.model.LoginConfig;
import com.calnolor.nim.service.IMChatService;
import com.calnolor.video.VenusApplication;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * Logs into the Openfire XMPP server in the background and acts on the outcome on the UI thread.
 * runTask puts an Integer under "flag": 5 when there is no user id or the system mark is "1", 0
 * after connect, login and an available presence succeed, and 4 when any of those throws.
 * deliverResult handles code 0 by starting IMChatService with the StartChat action, setting the
 * server link state to 4 and marking the app as logged in. Codes other than 0 and 6 set the link
 * state to 8 and start a thread that retries the login. The callback is notified last.
 */
public class LoginOpenfireTask extends BaseAsyncTask {
  private final String tag = "LoginOpenfireTask";

  public LoginOpenfireTask(Context context, int taskId) {
    super(context, taskId);
  }


  @Override
  protected final void deliverResult(Map<String, Object> result) {
    // runTask always puts "flag", so the unboxing succeeds for results it produced.
    int code = (Integer) result.get("flag");

    switch (code) {
      case 0:// 登录成功,启动聊天服务
        Intent intent = new Intent(context, IMChatService.class);
        intent.setAction("com.calnolor.nim.service.IMChatService.StartChat");
        context.startService(intent);
        break;
      case 6:
        break;
    }
    // Code 6 skips every link-state change.
    if (code != 6) {
      if (code != 0) {
        NetworkState.setServerLinkState(context,
                8);
        // 网络恢复后重新登录
        new Thread() {
          public void run() {
            boolean loging = true;
            while (loging) {
              try {
                sleep(3000);
                if (NetworkState.getNetState() == 2) {
                  IMChatService.setLoginStarted(false);
                  IMChatService.startLogin();
                  loging = false;
                }
              } catch (InterruptedException e) {
                e.printStackTrace();
                break;
              }
            }
          }
        }.start();
      } else {
        NetworkState.setServerLinkState(context,
                4);
        VenusApplication.isLogin = true;
        IMChatService.setLoginStarted(false);
      }
    }
    // The callback is notified only after the service start or the retry thread has been set up.
    super.deliverResult(result);
  }

  @Override
  protected final Map<String, Object> runTask(Object... params) {
    Map<String, Object> resultMap = new HashMap<String, Object>();
    int code = 0;
    // openfire登录
    // 获取用户信息:若无,不应该启动登录;若有,此时不必重新为登录获取userid
    SystemManager systemManager = SystemManager.getInstance();
    String userId = systemManager.chatUserManager.getUserId();
    String flag = systemManager.dbFactory.companyDAO.getSystemMark();
    LoginConfig config = LoginConfig.getLoginConfig();

    // flag must be non-null, or equals throws. The value "1" blocks the login just as a blank user
    // id does.
    if (userId == null || userId.trim().equals("") || flag.equals("1"))
      code = 5;
    else {
      XmppConnectionManager.getInstance().connect(config);
      //登录指令
      String userName = config.getUsername();
      String password = config.getPassword();
      XMPPConnection connection = null;
      try {
        // connect(config) on the manager comes first; the connection it holds is then connected
        // and logged in.
        connection = XmppConnectionManager.getInstance().getConnection();
        connection.connect();// 连接
        connection.login(userName, password);// 登陆openfire

        Presence presence = new Presence(Presence.Type.available);
        connection.sendPacket(presence);

        // After a successful login, the password is kept in the config only when "remember" is on;
        // otherwise it is blanked.
        config.setUsername(userName);
        //记住密码的情况下
        if (config.isRemember()) {
          config.setPassword(password);
        } else {
          config.setPassword("");
        }
        config.setOnline(true);
        code = 0;
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure in connect, login or sendPacket reports code 4, which starts the retry
        // thread in deliverResult.
        code = 4;
      }
    }
    resultMap.put("flag", code);
    return resultMap;
  }

}
