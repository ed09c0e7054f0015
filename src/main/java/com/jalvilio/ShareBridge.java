/*
 * Opens the system share chooser for a file or for plain text. In both actions the first argument
 * is the chooser title, and the second is the file path or the text. Neither action replies
 * through the callback.
 */
package com.jalvilio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareBridge implements JsPluginAction {

	/**
	 * 接口处理适配器
	 * @param action 分发操作
	 * @param args 接口参数
	 * @param callback 回调方法
	 * @throws JSONException
	 */
	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws JSONException {
		if ("shareFile".equals(action)) {
        	String param1 = args.getString(0).trim();
        	String param2 = args.getString(1).trim();
        	Context context = callback.getActivity();
        	//分享文件
    		Intent it = new Intent(Intent.ACTION_SEND);
    		File file = new File(param2);
    		if (file.exists() && file.isFile()) {
    			it.setType("*/*");
    			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				context.startActivity(Intent.createChooser(it, param1));
			} else {
				Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
				return;
			}
		} else if ("shareText".equals(action)) {
			String param1 = args.getString(0).trim();
			String param2 = args.getString(1).trim();
			Context context = callback.getActivity();
			//分享文本
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, param2);
			intent.setType("text/plain");
			// The chooser lets the user pick the target app each time instead of a remembered
			// default.
			context.startActivity(Intent.createChooser(intent, param1));
		}
	}
	
}
