/*
 * Drives login in two stages, a version check and then the login request, and routes both results
 * to the view. login(int) validates telNum, shows loading and starts the check. On a pass,
 * tokenListener either hands off to GetAutoLoginTokenTask when the context is a LoginActivity or
 * calls LoginModel.login directly. loginListener caches the reply's settings, saves company logos
 * and passes a LoginConfig to LoginConfigPresenter, or maps failure codes to toasts or a
 * registration screen. telNum, password and verifyCode must be set before login.
 */
package com.calnolor.jttxl.createcompany.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.model.UpdateBackgroundModel;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.createcompany.model.ICheckVersionModel;
import com.calnolor.jttxl.createcompany.model.ILoginModel;
import com.calnolor.jttxl.createcompany.model.impl.CheckVersionModel;
import com.calnolor.jttxl.createcompany.model.impl.LoginModel;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LoginConfig;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.shortcututil.ShortCutUtil;
import com.calnolor.jttxl.ui.password.GetAutoLoginTokenTask;
import com.calnolor.jttxl.ui.password.JudgeIsLoginOrRegist;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.UpdateBgTask;

import java.util.List;

public class AutoLoginPresenter implements IAutoLoginPresenter {
	
	private ICheckVersionModel checkVersionModel;
	private ILoginModel loginModel;
	private INetworkView networkView;
	private ACache cache;
	private String telNum;
	private String password;
	private Context context;
	private int loginType;
	/**
	 * Static, so it is shared by all instances and holds only the most recently started background
	 * task.
	 */
	private static UpdateBgTask updateTask;
	private ILoginConfigPresenter loginConfigPresenter;
	private String verifyCode;
	
	public AutoLoginPresenter(INetworkView networkView, Context context) {
		this.networkView = networkView;
		// Field initializers run before this constructor body, so loginListener and tokenListener
		// are already set when passed to the models.
		this.loginModel = new LoginModel(context, loginListener);
		this.checkVersionModel = new CheckVersionModel(context, tokenListener);
		this.loginConfigPresenter = new LoginConfigPresenter(networkView,context);
		this.cache = ACache.get(context);
		this.context = context;
	}
	
    /**
     * An empty telNum only shows a toast. Otherwise loginType is stored for tokenListener, which
     * reads it when the version check answers.
     */
    public void login(int type) {
		if (StringUtils.isEmpty(telNum))
			networkView.showToast3("用户名不存在");
		else
		{
			networkView.showLoading("正在登录，请稍后...");
			checkVersionModel.onVersionChecked(telNum);
			loginType = type;
		}
	}

	/**
	 * LoginActivity calls this after its token task succeeds: runs the login model with the type
	 * chosen in login(int).
	 */
	public void loginWithModel() {
		loginModel.login(telNum, password, loginType);
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	IBusinessListener loginListener = new IBusinessListener() {
		
	    @Override
	    public void onJsonResult(JSONObject json) {
			String urlpng = null;
			// LoginModel can pass a null json. Null, or a missing newFileUrl, only hides the
			// loading view.
			if (json != null)
				urlpng = json.getString("newFileUrl");
			if (StringUtils.isEmpty(urlpng)) {
				networkView.hideLoading();
			} else {
				try {
					processLoginInfo(json, urlpng);
				} catch (Exception e) {
					e.printStackTrace();
					networkView.hideLoading();
				}
			}
	    }

		@Override
		public void onHttpResponse(HttpResponse response) {
			try {
				String code = response.getResponseCode();
				if ("-1024".equals(code)) {
					// LoginModel placed its AES key in the response description, so this decrypts
					// the body with the key of the same login.
					JSONObject json = AllUtil.decryptJson(response.getResponseDesc(), response.getResponseBody());
					JSONArray array = json.getJSONArray("regionInfo");
					// The session id becomes the application's temporary text, which type 2 logins
					// and company creation later send.
					VWeChatApplication.getInstance().setTemporaryText(json.getString("sessionId"));
					if (array != null)
						cache.put("cities", array.toString());
					Intent intent = new Intent(context, JudgeIsLoginOrRegist.class);
					intent.putExtra("telNum", telNum);
					intent.putExtra("isRegist", false);
					context.startActivity(intent);
				} else if (("-1099".equals(code) 
						|| "-1098".equals(code) 
						|| "-1020".equals(code) 
						|| "-1028".equals(code) 
						|| "-1025".equals(code)) && StringUtils.isNotEmpty(response.getResponseBody())) {
					// These five codes are handled here only with a non-empty body; without one
					// they fall to the generic failure toast. Codes -1020 and -1028 show fixed
					// text, and the rest show the server's tipInfo.
					if ("-1020".equals(code))
						networkView.showToast3("验证码已失效");
					else  if ("-1028".equals(code))
						networkView.showToast3("密码错误，请重新输入");
					else {
						JSONObject json = AllUtil.decryptJson(response.getResponseDesc(), response.getResponseBody());
						if (json != null)
							networkView.showToast3(json.getString("tipInfo"));
						else
							networkView.showToast3("登录失败");
					}
				} else if ("-2708".equals(code)) {
					networkView.showToast3("验证码已失效");
				} else if ("-1016".equals(code)) {
					networkView.showToast3("验证码错误");
				} else {
					networkView.showToast3("登录失败");
				}
			} catch (Exception e) {
				// Any exception, such as a null json from a failed decrypt, ends in the generic
				// failure toast.
				networkView.showToast3("登录失败");
			}
			// Loading is hidden on every path.
			networkView.hideLoading();
		}
	};

	IBusinessListener tokenListener = new IBusinessListener() {

		@Override
		public void onJsonResult(JSONObject json) {
		    // The cast assumes the LoginModel made in the constructor; the code is kept only for
		    // type 3.
		    if (loginType == 3)
		    	((LoginModel) loginModel).setCode(verifyCode);
		    else
		    	((LoginModel) loginModel).setCode(null);
			if (context instanceof LoginActivity) {
				new GetAutoLoginTokenTask((LoginActivity) context, telNum, password);
			} else {
				loginModel.login(telNum, password, loginType);
			}
		}

		@Override
		public void onHttpResponse(HttpResponse response) {
		    // Codes are the stringified ints from CheckVersionModel. 1 hides loading and hands
		    // telNum to onVersionCheckFinished, 2 and 3 show toasts, and any other value only
		    // hides loading.
		    if ("1".equals(response.getResponseCode())) {
				networkView.hideLoading();
				checkVersionModel.onVersionCheckFinished(false, telNum);
		    } else if ("2".equals(response.getResponseCode())) {
		    	networkView.showToast3("访问网络异常");
		    } else if ("3".equals(response.getResponseCode())) {
		    	networkView.showToast3("您此版本为体验版本，请重新下载！");
		    }
		    networkView.hideLoading();
		}
	};
	
	/**
	 * Caches the reply's URLs and password flag, clears the application cache, saves each listed
	 * company and logs in with a config holding telNum and password. An empty or missing
	 * companyList shows a failure toast instead.
	 */
	public void processLoginInfo(JSONObject json, String urlpng) {
		cache.put("newFileUrl", urlpng);
		cache.put("VFCURL", json.getString("VFCurl"));
		cache.put("SSOURL", json.getString("SSOURL"));
		cache.put("shareUrl", json.getString("shareUrl"));
		// The key is per number: telNum "100" gives "100_PwdIsNull", holding "true" or "false".
		cache.put(telNum + "_PwdIsNull", "" + json.getBooleanValue("PwdIsNull"));
		try {
			// Any exception from reading or setting the threshold is swallowed.
			UpdateBackgroundModel.getInstance().setSilentLimit(json.getIntValue("addressThreshold"));
		} catch (Exception e) {
			// ignored
		}
		LoginConfig config = new LoginConfig();
		config.setUserId(telNum);
		config.setToken(password);
        VWeChatApplication.getInstance().cache.clear();

		JSONArray companyList = json.getJSONArray("companyList");
		if (companyList != null && !companyList.isEmpty()) {
			List<EnterpriseInfo> list = LoginUtil.loadEnterpriseList(companyList);
			if (list != null) {
				saveCompanies(list, cache);
			}
			config.setServer(json.getString("numberLimit"));
			loginConfigPresenter.login(config);
			ShortCutUtil.getInstance().loginAction();
		} else {
			networkView.showToast3("登录失败");
			networkView.hideLoading();
		}
	}
	
	/**
	 * Saves each non-null entry in list order.
	 */
	public static void saveCompanies(List<EnterpriseInfo> list, ACache cache) {
		for (EnterpriseInfo info : list) {
			if (info != null)
				saveCompany(info, cache);
		}
	}
	
	public static void saveCompany(EnterpriseInfo info, ACache cache) {
		if (info != null) {
	
			String urlpengping = cache.getAsString("sysUrl");
			if (StringUtils.isEmpty(urlpengping)) {
				urlpengping = "http://203.0.113.10:8081/";
			}
			SPUtils.put(VWeChatApplication.getInstance(), "sysUrl_conferce", urlpengping);
			
			// The logo URL is the base plus the logo path: base "b/" and "x.png" give "b/x.png". A
			// company without a logo is stored with an empty string but still gets a background
			// task.
			String urlLogo = urlpengping + info.getLogoimge();
			if (StringUtils.isNotEmpty(info.getLogoimge())) {
				SPUtils.put(VWeChatApplication.getInstance(), info.getCorpId(), urlLogo);
			} else {
				SPUtils.put(VWeChatApplication.getInstance(), info.getCorpId(), "");
			}
			startUpdateBackground(urlLogo, urlLogo, info.getCorpId()+"", info.getCorpId());
		}
	}
	
	/**
	 * Each call creates and executes a new task and replaces updateTask.
	 */
	public static void startUpdateBackground(String url, String urlpng, String cliqueId, String companyId) {
		updateTask = new UpdateBgTask(url, urlpng, VWeChatApplication.getInstance(), cliqueId, companyId);
		updateTask.execute();
	}
}
