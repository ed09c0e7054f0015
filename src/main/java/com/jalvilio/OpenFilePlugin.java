package com.jalvilio;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打开文件插件(OpenFilePlugin)：openFile {url, fileName} 下载到缓存目录(进度条显示进度)后用系统应用打开
 */
public class OpenFilePlugin implements JsPluginAction {

	private ProgressBar progressBar;
	private int progress;

	static ProgressBar getProgressBar(OpenFilePlugin plugin) {
		return plugin.progressBar;
	}

	static int getProgress(OpenFilePlugin plugin) {
		return plugin.progress;
	}

	@Override
	public void handle(String action, JSONArray args, final JsCallback callback) throws Exception {
		if (!"openFile".equals(action)) {
			callback.sendResult("error", "unknown action " + action);
			return;
		}
		JSONObject param = args.getJSONObject(0);
		final String url = param.getString("url");
		// getName() keeps only the last path part, so a fileName like a/../b.pdf stays in the
		// cache dir. Without fileName the URL's last segment is used. With neither, new File(null)
		// throws.
		String fileName = new File(param.optString("fileName", Uri.parse(url).getLastPathSegment())).getName();
		// External cache is preferred; internal cache is used when external storage is
		// unavailable.
		final File target = new File(callback.getActivity().getExternalCacheDir() != null
				? callback.getActivity().getExternalCacheDir() : callback.getActivity().getCacheDir(), fileName);
		progressBar = new ProgressBar(callback.getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		final ProgressHandler handler = new ProgressHandler(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					// -1 when the server sends no length; then no progress is reported.
					int length = con.getContentLength();
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[4096];
					int n;
					int count = 0;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Long math, since count * 100 in int overflows past about 21 MB.
							// 1500000 of 3000000 bytes gives 50.
							progress = (int) (count * 100L / length);
							handler.sendEmptyMessage(1);
						}
					}
					out.close();
					in.close();
					// Opening and the success result come only after the whole file is written.
					// Any failure sends an error instead.
					open(callback, target);
				} catch (Exception e) {
					callback.sendResult("error", String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private static void open(final JsCallback callback, final File file) {
		callback.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
				// Lowercased because the MIME lookup is case-sensitive, so "PDF" would find
				// nothing.
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					callback.getActivity().startActivity(intent);
					callback.sendResult("success", file.getAbsolutePath());
				} catch (Exception e) {
					// Reached when no activity handles the intent.
					callback.sendResult("error", "no app can open " + file.getName());
				}
			}
		});
	}
}
