package com.calnolor.jttxl.keepalive;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.theother.EnterpriseCutscenesActivity;

import java.util.ArrayList;
import java.util.List;

public class WakeMainService extends WakeService {

	private static WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;

	private ImageView floatView;
	private boolean floatShown = false;
	
	private ActivityManager activityManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if(VWeChatApplication.getInstance().isExtraSettingsEnabled(this)&&this.getClass()==WakeMainService.class){
			handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
		}
		
	}

	private static final int MSG_UPDATE = 1;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE:
					boolean isSelfForeground = VWeChatApplication.getInstance().getPreferenceUtil().isFloatWindow();

					if (!isSelfForeground) {
						/* 浮动图标退出 */
						if (floatShown)
						{
							windowManager.removeView(floatView);
							floatShown = false;
						}
					} else {
						if (isHomeForeground()) {
							/* 在桌面*/
							if (!floatShown) {
								showFloatView();
							}
						} else {
							/* 在app内*/
							/* 浮动图标退出 */
							if (floatShown)
							{
								windowManager.removeView(floatView);
								floatShown = false;
							}
						}
					}
					handler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
					break;
			}
		}
	};

	private void showFloatView() {

		floatView = new ImageView(getApplicationContext());
		floatView.setBackgroundResource(R.drawable.desktop_suspend);

		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.width = (int) VWeChatApplication.getInstance().getResources().getDimension(R.dimen.float_size);
		layoutParams.height = (int) VWeChatApplication.getInstance().getResources().getDimension(R.dimen.float_size);

		floatView.setOnTouchListener(new View.OnTouchListener() {
			int startX;
			int startY;
			int downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					downX = (int) event.getRawX();
					downY = (int) event.getRawY();

					startX = layoutParams.x;
					startY = layoutParams.y;
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) event.getRawX() - downX;
					int moveY = (int) event.getRawY() - downY;

					layoutParams.x = startX + moveX;
					layoutParams.y = startY + moveY;

					windowManager.updateViewLayout(floatView, layoutParams);

					break;
				case MotionEvent.ACTION_UP:
					moveX = (int) event.getRawX() - downX;
					moveY = (int) event.getRawY() - downY;

					int x = (int) event.getRawX();
					int offx = Math.abs(moveX);
					int offy = Math.abs(moveY);
					
					// 执行贴边
					layoutParams.x = windowManager.getDefaultDisplay()
							.getWidth() / 2 - layoutParams.width / 2;
					if (x < windowManager.getDefaultDisplay().getWidth() / 2) {
						layoutParams.x = -layoutParams.x;
					}
					windowManager.updateViewLayout(floatView, layoutParams);

					// a small movement counts as a tap
					if(offx<8&&offy<8){
						backToApp();
					}
					
					break;
				}
				return true;
			}
		});

		windowManager.addView(floatView, layoutParams);

		layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 2
				- layoutParams.width / 2;
		layoutParams.y = -(windowManager.getDefaultDisplay().getHeight() / 3);

		windowManager.updateViewLayout(floatView, layoutParams);

			
		floatShown = true;
	}
	
	private List<String> getHomePackages() {
		final List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final List<ResolveInfo> resolveInfo = packageManager
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveInfo)
			names.add(info.activityInfo.packageName);
		
		return names;
	}
	
	public boolean isHomeForeground() {

		final List<String> homeList = getHomePackages();

		if (activityManager == null)
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		boolean ret = false;
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT != 22) {
			List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
			ActivityManager.RunningAppProcessInfo appInfo = appList.get(0);
			String[] pkgNameList = appInfo.pkgList;
			ret = homeList.contains(pkgNameList[0]);
		} else {
			final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			ret = homeList.contains(tasks.get(0).topActivity.getPackageName());
		}
		return ret;
	}

	private void backToApp() {
		Toast.makeText(WakeMainService.this,"正在返回"+getResources().getString(R.string.app_name)+"...",Toast.LENGTH_SHORT).show();
		getSharedPreferences("first", 0);
		
		Intent intent = new Intent();
		intent.setClass(this, EnterpriseCutscenesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
    protected int getRequestCode() {
        return super.getRequestCode() + 1;
    }

	@Override
    protected long getInterval() {
        return super.getInterval() * 10 / 7;
    }

	@Override
    protected Intent getNotifyIntent() {
        return new Intent(WakeMainService.this, NotifyInnerService.class);
    }

    public static class NotifyInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
			Intent i = new Intent("com.sitech.ac.wakeup.CmccWakeUpBroadcastReceiver");
			i.setClassName("com.sitech.ac", "com.cmcc.sjyyt.common.CmccWakeUpBroadcastReceiver");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(i);
			Log.d("ZT", "[MainService]broadcast sent");
			
        	startForeground(-16, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

		@Override
		public IBinder onBind(Intent intent) {
			throw new UnsupportedOperationException("Not yet implemented");
		}
        
    }
}
