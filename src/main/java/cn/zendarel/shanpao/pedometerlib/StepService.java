package cn.zendarel.shanpao.pedometerlib;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.core.ServiceAttachable;
import cn.zendarel.shanpao.pedometerlib.core.ServicePlugin;
import cn.zendarel.shanpao.pedometerlib.core.ServiceProxyImpl;
import cn.zendarel.shanpao.pedometerlib.entity.UserInfoToStep;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.PLog;
import cn.zendarel.shanpao.pedometerlib.utils.PhoneUtil;
import cn.zendarel.shanpao.pedometerlib.utils.StepConstant;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host-side service that delegates its work to a plugin ServicePlugin. The plugin is supplied
 * through attach() once impl.init has loaded it. Every public method is a no-op or returns a
 * default while no plugin is attached.
 */
public class StepService extends Service implements ServiceAttachable {

	private static StepService mService;
	private ServicePlugin remoteService;
	ServiceProxyImpl impl;
	/**
	 * Static so that getStartIntent can set it before the system creates the service.
	 */
	private static boolean isForeground = false;
	private String app_key = "";
	/**
	 * Allows exactly one retry of the guest_id request for the lifetime of this service object.
	 */
	private boolean retry = true;
	private int plugin_version_code;
	private long startTime ;
	@Override
	public void attach(ServicePlugin service) {
		this.remoteService = service;
	}

	public static Intent getStartIntent(Context context, String appkey, int versionCode, String apkPath, boolean isForegroudService) {
		isForeground = isForegroudService;
		Intent intent = new Intent(context, StepService.class);
		intent.putExtra("package_name", context.getPackageName());
		intent.putExtra("app_key", appkey);
		intent.putExtra("plugin_path", apkPath);
		intent.putExtra("plugin_version_code", versionCode);
		return intent;
	}

	public StepService(){
		// impl receives this service so that it can call attach() with the loaded plugin.
		impl = new ServiceProxyImpl(this);
	}

	public static StepService getInstance() {
		return mService;
	}

	@Override
	public void onCreate() {
		if(isForeground) {
			startForeground();
		}
		// Looked up once per process. It is skipped after the first non-empty value.
		if(StepConstant.netWorkType.equals("")) {//初始化网络类型
			StepConstant.netWorkType = PhoneUtil.getNetOperatorsStatus(getApplicationContext());
			PLog.p("netWorkType="+ StepConstant.netWorkType);
		}
	}

	private void startForeground() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// Before Android 4.3, we should do like this.
			startForeground(1500, new Notification());
		} else {// From Android 4.3 on, we should do like this.
			StepManager.runNotificationCloseService(getApplicationContext(), 1500);
			startForeground(1500, new Notification());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Loads the plugin only on the first start. startTime, in epoch seconds, is then sent
			// with the base-info upload.
			if (remoteService == null && impl != null) {
				impl.init(intent);
				startTime = System.currentTimeMillis()/1000;
			}
			// The instance is published only here, so StepManager treats the service as running
			// only after a start with a non-null intent.
			mService = StepService.this;
			app_key = intent.getStringExtra("app_key");
			plugin_version_code = intent.getIntExtra("plugin_version_code", 0);
			//请求guest_id
			getGuestId(app_key,plugin_version_code);

			// Type 4 matches the client_type "4" sent with the base info.
			checkPluginUpdate(intent.getStringExtra("app_key"), 4, intent.getIntExtra("plugin_version_code", 0), intent.getStringExtra("plugin_path"));
			if (null != remoteService) {
				remoteService.onStartCommand(intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mService == this) {
			mService = null;
		}
		if (null != remoteService) {
			remoteService.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bind before any start also loads the plugin. A null IBinder is returned if loading
		// fails.
		if (remoteService == null) {
			impl.init(intent);
		}
		return (remoteService != null) ? remoteService.onBind(intent) : null;
	}

	public int getDistance() {
		return remoteService != null ? remoteService.getDistance() : 0;
	}

	public int getUserCalorie(float vWeight, float vHeight) {
		return remoteService != null ? remoteService.getUserCalorie(vWeight, vHeight) : 0;
	}

	public void updateCurrentSteps() {
		if (remoteService != null) {
			remoteService.updateCurrentSteps();
		}
	}

	public int getTodaySteps() {
		return remoteService == null ?  0 : remoteService.getTodaySteps();
	}

	public void setTodayTargetSteps(int targetSteps) {
		if (remoteService != null) {
			remoteService.setTodayTargetSteps(targetSteps);
		}
	}

	public void setTodaySteps(int steps) {
		if (remoteService != null) {
			remoteService.setTodaySteps(steps);
		}
	}

	public void registerCallback(StepCallback callback) {
		if (remoteService != null) {
			remoteService.registerCallback(callback);
		}
	}

	public void unregisterCallback(StepCallback callback) {
		if (remoteService != null) {
			remoteService.unregisterCallback(callback);
		}
	}

	public void showStepNotification() {
		if (remoteService != null) {
			remoteService.showStepNotification();
		}
	}

	public void initTodaySteps(int steps) {
		if (remoteService != null) {
			remoteService.initTodaySteps(steps);
		}
	}

	public long getEffectiveStepTimeInMillis() {
		return remoteService != null ? remoteService.getEffectiveStepTimeInMillis() : 0;
	}

	public void userIdentityChanged(String identity) {
		if (remoteService != null) {
			remoteService.userIdentityChanged(identity);
		}
	}

	public int getSettingSensorType(Context context, int vInit) {
		// Falls back to STEP_MODE_AUTO, unlike StepManager's two-argument overload, which returns
		// the caller's value.
		return remoteService != null ? remoteService.getSettingSensorType(context, vInit) : StepManager.STEP_MODE_AUTO;
	}

	public int getSettingSensorType(Context context) {
		return remoteService != null ? remoteService.getSettingSensorType(context) : StepManager.STEP_MODE_AUTO;
	}

	public List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
		return remoteService != null ? remoteService.getUnUnloadedStepData(context) : null;
	}

	public void dealActionSensorChanged(int mode) {
		if (remoteService != null) {
			remoteService.dealActionSensorChanged(mode);
		}
	}

	public void deleteUploadedStepData(Context context, UserStepInfoEntity data) {
		if (remoteService != null) {
			remoteService.deleteUploadedStepData(context, data);
		}
	}
	/**
	 * 跟服务器获取guest_id
	 * @param app_key
	 * @param version_code
	 */
	private void getGuestId(final String app_key, final int version_code){
		if (null != remoteService) {
			remoteService.getGuestId(app_key, new ResposeCallBack() {
				@Override
				public void onSuccess(int responseCode, String responseBody) {
					try {
						//保存到本地
						JSONObject jsonObject = new JSONObject(responseBody);
						String guest_id = jsonObject.getString("guest_id");
						// Both fields are required. A missing key throws JSONException, and then
						// nothing is saved or uploaded.
						int sync_period = jsonObject.getInt("sync_period");
						//保存guest_id
						SharedPreferences guestPref = getApplicationContext().getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = guestPref.edit();
						editor.putString("guest_id", guest_id + "");
						editor.putInt("sync_period", sync_period);
						editor.commit();

						uploadBaseInfo(app_key, PhoneUtil.getPhoneBrand(), PhoneUtil.getPhoneModel(), PhoneUtil.getPlatformVersion(), PhoneUtil.getVersionCode(getApplicationContext())+"", "4", version_code+"", "YOUR_WORK_APP_ID", PhoneUtil.getPhoneUUID(getApplicationContext()), PhoneUtil.getDeviceId(getApplicationContext()), guest_id,startTime+"");
					} catch (JSONException e) {
						Log.e("migu", "getGuestId JSONException");
					}
				}

				@Override
				public void onFailure(int errorCode, String responseBody) {
					Log.e("migu", "onFailure getGuestId : "+responseBody);
					// Error code 90000 is never retried. Other failures are retried once, because
					// retry is cleared before the second call.
					if(errorCode!=90000&&retry){//90000 不做重试，其余只重试一次
						retry = false;
						getGuestId( app_key,  version_code);
					}
				}
			});
		}
	}
	/**
	 * 上传手机基本信息
	 */
	private void uploadBaseInfo( String app_key,String phone_brand,String phone_model,String platform_version,String client_version,String client_type,String arithmetic_version,String user_id,String phone_deviceid,String sim_deviceid,String guest_id,String startTime){
		if (remoteService != null) {
			remoteService.uploadBaseInfo( app_key,  phone_brand,  phone_model,  platform_version,  client_version,  client_type,  arithmetic_version,  user_id,  phone_deviceid,  sim_deviceid,  guest_id,startTime);
		}
	}
	private void checkPluginUpdate(String app_key, int type,int version_code, String apk_path){
		if (remoteService != null) {
			remoteService.checkPluginUpdate(app_key,type,version_code,apk_path);
		}
	}

	/**
	 * Returns "service is not start!" without a plugin, and "" otherwise. With an empty guest_id
	 * it only requests a new id, and callBack is not called.
	 */
	public String getStepDataBydate(String app_key,String guest_id,long date_start,long date_end,ResposeCallBack callBack) {
		if (remoteService == null) {
			return "service is not start!";
		}
		if(TextUtils.isEmpty(guest_id)){
			getGuestId(app_key,plugin_version_code);
		}else {
			remoteService.getStepDataBydate(app_key,guest_id,date_start,date_end,callBack);
		}
		return "";
	}

	public void updateUserInfo(UserInfoToStep userInfo, ResposeCallBack callBack) {
		if (remoteService != null) {
			remoteService.updateUserInfo(userInfo, callBack);
		}
	}
	public void isShanpaoUser(String app_key,final ResposeCallBack responseCallBack){
		if(remoteService!=null){
			remoteService.isShanpaoUser(app_key,responseCallBack);
		}
	}
}
