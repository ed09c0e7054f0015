package com.jalvilio;

import android.widget.Toast;

import org.json.JSONArray;

/**
 * 工具插件(ToolsPlugin)：toast 提示、networkState 网络是否可用、unzip 解压
 */
public class JsCommandHandler implements JsPluginAction {

	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws Exception {
		if ("toast".equals(action)) {
			// Toast needs a Looper thread, which holds when PluginCallRunnable runs this on the
			// main thread.
			Toast.makeText(callback.getActivity(), args.getString(0), Toast.LENGTH_SHORT).show();
			callback.sendResult("success", "1");
		} else if ("networkState".equals(action)) {
			callback.sendResult("success", CommonUtil.isNetworkConnected(callback.getActivity()) ? "1" : "0");
		} else if ("unzip".equals(action)) {
			// Runs synchronously, so success is sent only after extraction. A failure throws to
			// the caller.
			ZipUtil.unzip(args.getString(0), args.getString(1));
			callback.sendResult("success", "1");
		} else {
			callback.sendResult("error", "unknown action " + action);
		}
	}
}
