package com.calnolor.nim.http.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calnolor.nim.utily.ServerUtil;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.HttpResponse;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads files with form fields (multipart POST) to the news server on a worker thread, then
 * tells the listener on the main thread.
 */
public class Uploader {
	/** 发表动态 */
	private static final String UPLOAD_PATH = "/SphereServer/user/news/add";

	private Context context;
	private UploadListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Uploader(Context context, UploadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * files[i] is sent under the part name names[i]; the params as text parts.
	 */
	public void upload(final HashMap<String, Object> params, final File[] files, final String[] names) {
		// Each call starts its own thread, since network access is not allowed on the main thread.
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				CloseableHttpClient client = HttpClients.createDefault();
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					// UTF-8 keeps Chinese text in the fields intact.
					builder.setCharset(Charset.forName("UTF-8"));
					for (Map.Entry<String, Object> e : params.entrySet()) {
						// Each value is sent as String.valueOf(value), so a null value goes out as
						// "null".
						builder.addTextBody(e.getKey(), String.valueOf(e.getValue()),
								ContentType.create("text/plain", "UTF-8"));
					}
					// names needs at least files.length entries. A shorter array throws here and
					// ends as a failed upload.
					for (int i = 0; i < files.length; i++) {
						builder.addBinaryBody(names[i], files[i]);
					}
					HttpPost post = new HttpPost(ServerUtil.absoluteUrl(UPLOAD_PATH));
					post.setEntity(builder.build());
					HttpResponse response = client.execute(post);
					// Only status 200 counts as success. The response body is not read.
					ok = response.getStatusLine().getStatusCode() == 200;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Closed in finally, so the client is released on failure too.
						client.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final boolean success = ok;
				// The Toast and the listener must run on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, success ? "发表成功" : "发表失败", Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.onUploaded();
						}
					}
				});
			}
		}.start();
	}
}
