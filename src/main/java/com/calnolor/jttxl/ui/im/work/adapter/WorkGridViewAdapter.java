/*
 * Fills a grid of work entries for WorkMainActivity and decides what each tap opens. setItems
 * replaces the list. getView builds or reuses a cell for each position and draws the icon, title
 * and new-item badge according to the model's type. bindClick then attaches a listener whose
 * branch also depends on that type. Type 1 entries that pass the version check, and types above 3,
 * go through openApp, which checks storage and then reads the app's contactMap entry to choose how
 * to launch.
 */
package com.calnolor.jttxl.ui.im.work.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.applicationSequare.ApkUtils;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.util.CircleImageView;
import com.calnolor.jttxl.ui.im.work.WorkMainActivity;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkModel;
import com.calnolor.jttxl.ui.im.workplatform.AppDetailActivity;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkGridViewAdapter extends BaseAdapter {

	/**
	 * Backing list. setItems clears it and refills it in place, so getCount follows the last list
	 * passed.
	 */
	ArrayList<WorkModel> models = new ArrayList<WorkModel>();
	WorkMainActivity activity;
	
	private LayoutInflater inflater;
	
	public WorkGridViewAdapter(WorkMainActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	
	/**
	 * Cells cached by position. Once a position has a view, later getView calls return that same
	 * view again and convertView is never used; only the bound data changes.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	
	private class ChatHolder {
		
		private CircleImageView icon;
		
		private ImageView warnIcon;
		
		private TextView title;
	}
	
	public void setItems(List<WorkModel> list) {
		
		models.clear();
		models.addAll(list);
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ChatHolder holder;
		View view = null;
		
		// Reuse the cached cell and the holder stored as its tag. Otherwise inflate a new cell,
		// find its three views, tag it with the holder and cache it under this position.
		if (viewCache.containsKey(position) && viewCache.get(position) != null) {
			view = viewCache.get(position);
			holder = (ChatHolder)view.getTag();
		} else {
			holder = new ChatHolder();
			view = inflater.inflate(R.layout.menu_gridview_item, null);
			holder.icon = (CircleImageView) view.findViewById(R.id.menu_GridView_icon);
			holder.warnIcon = (ImageView) view.findViewById(R.id.menu_GridView_warn_icon);
    		holder.title = (TextView) view.findViewById(R.id.menu_GridView_text);
			view.setTag(holder);
			viewCache.put(position, view);
		}
		WorkModel model = models.get(position);
		holder.title.setText(model.getTitle());
		
		// Type 0 uses a local resource icon, and the badge shows only when the activity's shared
		// preferences report something new for this member and work type.
		if (model.getType() == 0) {
			holder.icon.setBackgroundResource(model.getIcon());
			if (activity.sharedPreferences.hasNew(LoginUtil.getMemberId(activity), model.getWorkType())) {
				holder.warnIcon.setVisibility(View.VISIBLE);
			} else {
				holder.warnIcon.setVisibility(View.GONE);
			}
		} else if (model.getType() == 1 || model.getType() == 2 || model.getType() == 3) {
			
			// Types 1 to 3 never show the badge. A placeholder drawable chosen by type is set
			// first and is replaced only when a non-empty icon address is loaded.
			holder.warnIcon.setVisibility(View.GONE);
			
			// Every space is removed from the icon address, so " a b.png " becomes "ab.png" before
			// the emptiness check.
			String iconUril = model.getIconUril();
			if (iconUril != null)
				iconUril = iconUril.trim().replaceAll(" ", "");
			
			if (model.getType() == 1) {
				holder.icon.setImageResource(R.drawable.work_default_1);
			} else if (model.getType() == 2) {
				holder.icon.setImageResource(R.drawable.work_default_2);
			} else if (model.getType() == 3) {
				holder.icon.setImageResource(R.drawable.work_default_3);
			} else {
				holder.icon.setImageResource(R.drawable.application_default_icon);
			}
			
			if (StringUtils.isNotEmpty(iconUril)) {
				ImageLoaderUtil.displayImage(URLConnect.resolveUrl(iconUril), holder.icon);
			}
		} else {
			// Any other type shows the drawable the model already holds.
			holder.warnIcon.setVisibility(View.GONE);
			holder.icon.setImageDrawable(model.getAppIcon());
		}
		
		// The listener is rebound on every getView call, so it captures the current model rather
		// than the one the cached cell first showed.
		bindClick(holder, model);
		return view;
	}
	
	private void bindClick(final ChatHolder holder, final WorkModel model) {
		
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The badge is hidden on every tap, before any branch runs.
				int type = model.getType();
				holder.warnIcon.setVisibility(View.GONE);
				if (type == 0) {
					
					// Work type 1003 opens the address selector with the activity's shared
					// selection list emptied, type 2 and initCount 1, and its result returns to
					// the activity under request code 123. Other type-0 entries start the activity
					// named by the model's class name.
					if (model.getWorkType() == 1003) {
						
						Intent intent = new Intent(activity, AddressMainSelectorActivity.class);
						activity.selectedNames.clear();
						intent.putStringArrayListExtra("sendName", activity.selectedNames);
						intent.putExtra("type", 2);
						intent.putExtra("initCount", 1);
						activity.startActivityForResult(intent, 123);
					} else {
						
						Intent intent = new Intent();
						intent.putExtra("position", 0);
						intent.setClassName(activity, model.getClassName());
						activity.startActivity(intent);
					}
				} else if (type == 1) {
					
					ApkUtils apkUtils = ApkUtils.getInstance(activity);
					// The app is opened only when the comparison returns 0. Any other result shows
					// the detail screen for the app id instead.
					int listpsition = apkUtils.compareInstalledVersion(activity.getPackageManager(), model.getClassName(), new Integer(model.getApp_version()));						
					if (listpsition==0) {	
						openApp(model.getClassName(),model.getApp_id());
					} else {
						Intent intent = new Intent(activity,AppDetailActivity.class);
						intent.putExtra("appId", model.getApp_id());
						intent.putExtra("app_name", model.getTitle());
						activity.startActivity(intent);
					}

				} else if (type == 2) {
					
					// If the contactMap entry has a third element equal to "1", the app goes to
					// openWorkApp as HTML and nothing else runs.
					String[] url=VWeChatApplication.getInstance().contactMap.get(model.getApp_id());
					
					if(url!=null && url.length>2 && "1".equals(url[2])){
						activity.openWorkApp("HTML", model.getApp_id(), model.getTitle());
						return ;
					}
					
					Intent intent = new Intent(activity, ServiceBrowserActivity.class);
					intent.putExtra("app_id", model.getApp_id());
					intent.putExtra("app_name", model.getTitle());
					// The browser path reads url[0]; with no entry for this app id nothing is
					// opened.
					if (url == null || url.length == 0) {
						return;
					}
					intent.putExtra("url", url[0]);
					intent.putExtra("req_type", "corp");
					activity.startActivity(intent);

				} else if (type == 3){
					// Type 3 opens the service-number chat and passes the untrimmed icon address
					// as app_url.
					Intent intent = new Intent(activity, ServiceNoIMActivity.class);
					intent.putExtra("app_id", model.getApp_id());
					intent.putExtra("app_name", model.getTitle());
					intent.putExtra("app_url", model.getIconUril());
					intent.putExtra("req_type", "corp");
					activity.startActivity(intent);
				} else {
					openApp(model.getClassName(),model.getApp_id());
				}
			}
		});
	}
	
	/**
	 * Launches an installed app for appId. With no SD card path it only shows a toast. The
	 * ApplicationSquare folder under the app file path must exist or be creatable, otherwise it
	 * toasts and returns. After that, the first element of the contactMap entry picks the path: a
	 * missing entry or "0" launches the package directly, "1" hands off to openWorkApp, and
	 * anything else launches the package with user extras.
	 */
	private void openApp(String packageName,String appId){
		if(EyouthTools.getInstance().getSdCardPath()==null){
			UIHelper.showToast(activity, R.string.sd_null);
		}else{
			String tempPath = Constant.appFilePath
					+ "ApplicationSquare";
			File tmpPathFile = new File(tempPath);
			if (!tmpPathFile.exists()) {
				if (!tmpPathFile.mkdirs()) {
					UIHelper.showToast(activity, "文件不存在");
					return;
				}
			}
			
			String[] url=VWeChatApplication.getInstance().contactMap.get(appId);
			if(url==null || url.length<=0){
	            Intent intent = AppUtils.getLaunchIntentForPackage(activity, packageName);
	    		checkUpAddressUtil.startAppOrDetail(activity,intent,"corp", appId);
	            return ;
			}
			
			if("0".equals(url[0])){
				Intent intent = AppUtils.getLaunchIntentForPackage(activity, packageName);
				checkUpAddressUtil.startAppOrDetail(activity,intent,"corp", appId);
			}else if("1".equals(url[0])){
				activity.openWorkApp(packageName,appId);
			}else{
	            Intent intent = AppUtils.getLaunchIntentForPackage(activity, packageName);
	            // The user extras, including the token from the second element, are added only
	            // when the entry has at least two elements. For example, {"2"} launches the
	            // package with no extras.
	            if(url.length>1){
	            	 intent.putExtra("FromUserTelNum",LoginUtil.getCurrentUserName());
	             	 intent.putExtra("token",url[1]);
	                 intent.putExtra("FromUserId",LoginUtil.getMemberId(activity));
	                 intent.putExtra("src","v");
	            }
	            checkUpAddressUtil.startAppOrDetail(activity,intent,"corp", appId);
			}
		}
	}
}
