package com.calnolor.jttxl.ui.im.workplatform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.cloudmodel.model.CloudDiskInfo;

/**
 * 云盘文件详情：文件名、路径；打开（在线预览地址）或移动到其他目录。
 * 移动时把文件信息广播给 CloudDiskActivity（cloudSend 1009），由它进入选择目标目录的模式。
 * Intent 参数：CloudDiskInfo（序列化字符串）、rootBean。
 */
public class CloudDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts empty so the views and buttons still work when no CloudDiskInfo extra is passed.
	 */
	private CloudDiskInfo info = new CloudDiskInfo();
	private String rawInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_detail_activity);
		rawInfo = getIntent().getStringExtra("CloudDiskInfo");
		if (!TextUtils.isEmpty(rawInfo)) {
			info.deserialize(rawInfo);
		}
		((TextView) findViewById(R.id.cloud_detail_name)).setText(info.getContentName());
		((TextView) findViewById(R.id.cloud_detail_path)).setText(info.getFilePath());
		findViewById(R.id.cloud_detail_back).setOnClickListener(this);
		findViewById(R.id.cloud_detail_open).setOnClickListener(this);
		findViewById(R.id.cloud_detail_move).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cloud_detail_back) {
			finish();
		} else if (id == R.id.cloud_detail_open) {
			String url = info.getPresentUrl();
			if (TextUtils.isEmpty(url)) {
				Toast.makeText(this, "该文件暂不支持预览", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Throws ActivityNotFoundException when no installed app handles the URL. It is
				// caught so the tap shows a toast instead of crashing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.cloud_detail_move) {
			Intent intent = new Intent("com.bramero.CloudDiskActivity");
			intent.putExtra("cloudSend", 1009);
			// Sends the whole serialized info, so the receiver must deserialize it the same way.
			intent.putExtra("DirectoryInfo", info.serialize());
			sendBroadcast(intent);
			// Finishes right after broadcasting; the move itself continues in CloudDiskActivity.
			finish();
		}
	}
}
