/*
 * Shows one task passed in through the intent, lets the user download or open its attachment, and
 * offers a bottom popup menu whose entries depend on the task's list type, subject and status.
 * onCreate fills the type names and attachment paths before initViews reads them, then builds the
 * popup. Menu clicks come back to onClick, which either opens another activity or sets handleType
 * and starts HandleTask, which reads handleType both when posting and when handling the reply.
 * LoadAttachTask downloads into an underscore-prefixed file and renames it to attachmentFile on
 * success, so an existing attachmentFile means a finished download.
 */
package com.calnolor.jttxl.ui.im.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 任务详情
 */
public class TaskDetail1Activity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = TaskDetail1Activity.class.getSimpleName();
	private TaskInfo taskInfo;// 任务数据

	private LoadAttachTask loadAttachTask;// 下载附件线程
	/**
	 * Null when the task has no attachment name; otherwise the final local path under
	 * attachmentDir, which may not exist yet.
	 */
	private File attachmentFile = null;// 附件文件
	private File attachmentDir;// 任务附件根目录

	/**
	 * Must stay unchanged until HandleTask has handled its reply, because requestHandle and
	 * handleResponse both read it.
	 */
	private String handleType = "";// 按钮点击操作：1(回复),2(归档任务)

	TextView attachmentView;// 任务附件

	/**
	 * onResume writes "true" and onPause writes "false" under the key "start".
	 */
	ACache cache;// 是否在后台

	/**
	 * Indexed by task type minus one: type 1 shows index 0 and type 4 shows index 3, while type 0
	 * also shows index 0.
	 */
	List<String> typeNames = new ArrayList<String>();// 各类型名称

	/*****************************************************
	 * 弹出窗口
	 *****************************************************/
	private LayoutInflater inflater;
	private PopupWindow popupWindow;// 弹出窗口
	private View popupView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = ACache.get(TaskDetail1Activity.this);
		setContentView(R.layout.activity_task_detail1);

		// Every later method dereferences taskInfo, so this extra has to be present.
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");// 获得上个Activity传过来的taskInfo

		initData();

		initViews();

		initPopupWindow();
	}

	/**
	 * 数据处理
	 */
	private void initData() {

		// The order of these four adds fixes which type number maps to which label in initViews.
		typeNames.add(getResources().getString(R.string.task_checking_in));
		typeNames.add(getResources().getString(R.string.task_week_newspaper));
		typeNames.add(getResources().getString(R.string.task_common));
		typeNames.add(getResources().getString(R.string.task_emergency_notice));

		// 附件处理
		attachmentDir = new File(Constant.getUserRootPath() + "TaskAttachment/");
		// mkdir creates only this last directory level, so the user root path has to exist
		// already.
		if (!attachmentDir.exists()) {
			attachmentDir.mkdir();
		}
		// A null or empty attachment name leaves attachmentFile null, which initViews and
		// openAttachment treat as no attachment.
		if (taskInfo.getAttachmentName() != null
				&& !"".equals(taskInfo.getAttachmentName())) {
			attachmentFile = new File(attachmentDir.getAbsoluteFile()
					+ File.separator + attachmentFileName(taskInfo.getAttachmentName()));
		}
	}

	/**
	 * 页面元素加载
	 */
	private void initViews() {
		((TextView) findViewById(R.id.task_detail_name)).setText(taskInfo.getTitle());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeString="";
		try {
			// createTime is read as epoch milliseconds in a string; a null or non-numeric value
			// makes Long.valueOf throw NumberFormatException, leaving the time label empty.
			Date date = new Date(Long.valueOf(taskInfo.getCreateTime()));// 任务创建时间
			timeString = formatter.format(date);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		((TextView) findViewById(R.id.task_detail_time)).setText(timeString);
		((TextView) findViewById(R.id.task_detail_send)).setText(taskInfo.getFromUsername());
		
		// Type 0 shows the first label and any other value picks typeNames[type - 1], so types
		// from 0 to 4 have a label.
		if(new Integer(taskInfo.getType())==null||new Integer(taskInfo.getType())==0)
			((TextView) findViewById(R.id.task_detail_type)).setText(typeNames.get(0));
		else
			((TextView) findViewById(R.id.task_detail_type)).setText(typeNames.get(new Integer(taskInfo.getType()) - 1));

		String recivers = taskInfo.getUsernameGroup();
		if (recivers == null) {
			recivers = "";
		}
		// Only one leading comma is removed: ",a,b" is shown as "a,b".
		if (recivers.startsWith(",")) {
			recivers = recivers.substring(1);
		}
		((TextView) findViewById(R.id.task_detail_recivers)).setText(recivers);
		((TextView) findViewById(R.id.task_detail_content)).setText(taskInfo.getContent());

		attachmentView = ((TextView) findViewById(R.id.task_detail_attacted));
		attachmentView.setOnClickListener(this);
		// Three states: no attachment, already downloaded (tap opens it), or not yet downloaded
		// (tap starts LoadAttachTask).
		if (attachmentFile == null) {
			attachmentView.setText("无");
		} else if (attachmentFile.exists()) {
			attachmentView.setText(taskInfo.getAttachmentName() + "(点击查看)");// 打开附件
		} else {
			attachmentView.setText(taskInfo.getAttachmentName() + "(点击下载)");// 下载附件
		}

		findViewById(R.id.task_handle).setOnClickListener(this);// 任务处理
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);// 返回
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.task_handle:// 点击处理
			showPopupWindow();
			break;
		case R.id.task_detail_attacted:// 点击附件
			openAttachment();
			break;

		// The first popup entry, whose label and visibility initPopupWindow sets from list type,
		// subject and status.
		case R.id.take_photo_ll:// 回复
			handleType = "1";
			handleTaskAction();
			break;
		case R.id.photo_album_ll:// 查看回执
			intent.setClass(this, ReplySituationActivity.class);
			intent.putExtra("TaskInfo", taskInfo);
			startActivity(intent);
			popupWindow.dismiss();
			break;
		case R.id.edit_task_ll:// 编辑
			intent.setClass(TaskDetail1Activity.this, NewCreateTaskActivity.class);
			intent.putExtra("TaskInfo", taskInfo);
			// Request code 101; onActivityResult closes this screen too when the editor returns
			// result code 101.
			startActivityForResult(intent, 101);
			break;
		case R.id.cancle_task_ll:// 归档
			// Archiving skips handleTaskAction and posts straight to the server.
			handleType = "2";
			showLoadingDialog();
			new HandleTask().execute();
			break;
		}
	}

	/**
	 * 打开附件
	 */
	public void openAttachment() {
		if (attachmentFile == null) {
			Toast.makeText(TaskDetail1Activity.this, "暂无附件", Toast.LENGTH_LONG).show();
		} else if (attachmentFile.exists()) {
			FileUtils.openFile(TaskDetail1Activity.this, attachmentFile);
		} else {
			// The download goes to an "_"-prefixed name next to attachmentFile; LoadAttachTask
			// renames it to attachmentFile only after success.
			loadAttachTask = new LoadAttachTask(attachmentDir.getAbsoluteFile()
					+ File.separator + "_" + attachmentFileName(taskInfo.getAttachmentName()), URLConnect
					.resolveUrl(taskInfo.getAttachementUrl()));
			loadAttachTask.execute();
		}
	}

	/**
	 * 附件名中的文件名部分（去掉目录）
	 */
	private static String attachmentFileName(String name) {
		// Backslashes are turned into slashes first so that getName drops any directory part:
		// "dir\\report.doc" becomes "report.doc".
		return new File(name.replace('\\', '/')).getName();
	}

	/**
	 * 回复按钮点击事件
	 */
	public void handleTaskAction() {
		popupWindow.dismiss();
		// For list type "0" the reply entry posts directly with handleType "1"; otherwise the
		// reply screen opens with request code 1, and its RESULT_OK sets status "2" in
		// onActivityResult.
		if (taskInfo.getListType().equals("0")) {
			showLoadingDialog();
			new HandleTask().execute();
		} else {
			Intent intent = new Intent(this, TaskReplyActivity.class);
			intent.putExtra("TaskInfo", taskInfo);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onPause() {
		cache.put("start", "false");
		super.onPause();
	}

	@Override
	protected void onResume() {
		cache.put("start", "true");
		super.onResume();
	}

	/**
	 * 展示pop
	 */
	private void showPopupWindow() {
		popupWindow.showAtLocation((View) findViewById(R.id.more), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0,
				0);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
	}

	/**
	 * 初始化弹出窗
	 */
	private void initPopupWindow() {
		// Called again after a reply or a successful response; each call inflates a new view and
		// replaces popupWindow, so the menu reflects the latest subject and status.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.post_photo_popuwindow_layout, null);

		popupView.findViewById(R.id.cancle_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		((TextView) popupView.findViewById(R.id.pop_second_tv)).setText("查看回执");

		// 按列表类型设置弹出菜单
		if (taskInfo.getListType().equals("0")) {
			// List type "0": subject "0" labels the first entry as archive and shows the edit and
			// cancel entries, while any other subject hides the first entry.
			if (taskInfo.getSubject().equals("0")) {
				((TextView) popupView.findViewById(R.id.pop_first_tv)).setText("归档任务");
				popupView.findViewById(R.id.edit_task_ll).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.cancle_task_ll).setVisibility(View.VISIBLE);
			} else {
				popupView.findViewById(R.id.take_photo_ll).setVisibility(View.GONE);
			}
		} else if (taskInfo.getListType().equals("1")) {
			// List type "1": status "2" hides the first entry, otherwise it is labelled reply; any
			// other list type hides it.
			if (!StringUtils.isEmpty(taskInfo.getStatus()) && taskInfo.getStatus().equals("2")) {
				popupView.findViewById(R.id.take_photo_ll).setVisibility(View.GONE);
			} else {// 回复按钮
				((TextView) popupView.findViewById(R.id.pop_first_tv)).setText("回复");
			}
		} else {
			popupView.findViewById(R.id.take_photo_ll).setVisibility(View.GONE);
		}

		// 几个按钮设点击事件
		popupView.findViewById(R.id.edit_task_ll).setOnClickListener(this);
		popupView.findViewById(R.id.cancle_task_ll).setOnClickListener(this);
		popupView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		popupView.findViewById(R.id.take_photo_ll).setOnClickListener(this);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first; otherwise it finishes with RESULT_OK, as the top-bar
		// back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return false;
	}

	/**
	 * onActivityResult回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收回复情况
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Status "2" makes the rebuilt menu hide the reply entry for list type "1".
			taskInfo.setStatus("2");
			initPopupWindow();
		}

		// 返回操作情况
		if (requestCode == 101 && resultCode == 101) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 任务处理（回复/归档）
	 */
	class HandleTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return requestHandle(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestHandle(Void... params) {
			String url = URLConnect.getSysUrl(getApplicationContext()) + "cag";
			// handleType "2" selects the second action code; any other value, including the reply
			// value "1", selects the first.
			String act = handleType.equals("2") ? "1505" : "1504";
			HashMap<String, String> behavioralMap = new HashMap<String, String>();
			behavioralMap.put("fromUserId", LoginUtil.getCurrentMemberId());
			behavioralMap.put("id", taskInfo.getId());
			// Runs on the background thread; the returned string may be null, empty or "offline",
			// which handleResponse checks before parsing.
			return HttpUtil.getInstance().postSafely(behavioralMap, act);
		}

		protected void handleResponse(String json_str) {
			super.onPostExecute(json_str);
			dismissLoadingDialog();

			if (!detect(TaskDetail1Activity.this)) {
				return;
			}

			if (json_str == null || json_str.equals("")) {
				Toast.makeText(TaskDetail1Activity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
				return;
			}

			if (json_str.equals("offline")) {
				showOffLineTis(TaskDetail1Activity.this);
				return;
			}
			try {
				JSONObject json = new JSONObject(json_str);
				// On result "200", archiving broadcasts new_task_action and closes the screen,
				// while replying sets subject "1", broadcasts end_task_action and rebuilds the
				// menu. resultMsg is shown whatever the result; a missing key throws
				// JSONException, which is only printed.
				if (json.getString("result").equals("200")) {
					if ("2".equals(handleType)) {// 归档
						Intent intent = new Intent();
						intent.setAction("new_task_action");
						sendBroadcast(intent);
						finish();
					} else {
						taskInfo.setSubject("1");
						Intent intent = new Intent();
						intent.setAction("end_task_action");
						sendBroadcast(intent);
						initPopupWindow();
					}
				}
				Toast.makeText(TaskDetail1Activity.this, json.getString("resultMsg"),
						Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class LoadAttachTask extends AsyncTask<Void, Integer, Boolean> {
		private int lastProgress = 0;
		/**
		 * Set either in onProgressUpdate on the UI thread when 100 is published or at end of
		 * stream; the read loop stops as soon as it is true, and onPostExecute reads this field
		 * rather than its argument.
		 */
		private boolean success = false;
		private String url; // 附件下载链接
		private String localPath; // 本地文件路径
		private File targetFile; // 目标文件

		public LoadAttachTask(String localPath, String url) {
			this.localPath = localPath;
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status outside 200 to 299 ends the task without writing a file.
				if (statusCode < 200 || statusCode >= 300) {
					return false;
				}

				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				// 获取文件流
				InputStream is = entity.getContent();
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;

				if (is != null) {
					targetFile = new File(localPath);
					// 目录不存在时，需要创建目录
					File dirfile = new File(targetFile.getParent());
					if (!dirfile.exists()) {
						dirfile.mkdirs();
					}

					// 如果文件存在，先删除
					if (targetFile.exists()) {
						targetFile.delete();
					}
					targetFile.createNewFile();

					bis = new BufferedInputStream(is);
					fos = new FileOutputStream(targetFile);
					bos = new BufferedOutputStream(fos);

					long current = 0;
					// 一次读取多少
					byte[] buffer = new byte[1024];
					int len;
					// The loop ends at end of stream, once success is true, or when the task is
					// cancelled.
					while ((len = bis.read(buffer)) != -1 && !success) {
						bos.write(buffer, 0, len);
						current += len;
						// Percentage from bytes read over Content-Length: 512 of 2048 bytes gives
						// 25.
						int cp = (int) (((double) current / length) * 100);
						if (isCancelled()) { // 如果点击取消
							break;
						}
						// 更新进度条
						publishProgress(cp);
						if (cp - lastProgress >= 5) {
							lastProgress = cp;
						}
					}
					// End of stream counts as success when the length is unknown (0 or less) or at
					// least length bytes were read.
					if (len == -1 && (length <= 0 || current >= length)) {
						success = true;
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					is.close();
					bis.close();
				}
			} catch (Exception e) {
				Log.d(TAG, "Enter doInBackground method." + "Exception: " + e);
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The view is reset to the open state, and the temporary file is then moved to
			// attachmentFile so the next tap opens it.
			if (success) {
				resetAttachmentView();
				targetFile.renameTo(attachmentFile);
			} else {
				attachmentView.setEnabled(true);
				attachmentView.setText(taskInfo.getAttachmentName() + "(点击下载)");
				attachmentView.setTextColor(getResources().getColor(R.color.black));
				Toast.makeText(TaskDetail1Activity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reaching 100 marks the download a success. If the server sends no length,
			// getContentLength is -1, current/length is negative and 100 is never reported, so the
			// end of the stream in doInBackground marks success instead. With length 2048, the
			// second 1024-byte chunk gives 100.
			if (values[0] == 100) {
				success = true;
			} else {
				updateDownloadProgress(values[0]);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			cancel(true);
		}
	}

	/**
	 * 下载过程中，更新进度
	 * 
	 * @param cp
	 */
	public void updateDownloadProgress(int cp) {
		// Disabled during the download so that taps on the label do not fire its click listener.
		attachmentView.setEnabled(false);
		attachmentView.setText(taskInfo.getAttachmentName() + "(正在下载..." + cp + "%)");
		attachmentView.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * 下载完成，恢复附件显示
	 */
	public void resetAttachmentView() {
		attachmentView.setEnabled(true);
		attachmentView.setText(taskInfo.getAttachmentName() + "(点击查看)");
		attachmentView.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadAttachTask != null) {
			// onCancelled calls cancel(true), which makes isCancelled true so the read loop stops
			// at its next check.
			loadAttachTask.onCancelled();
		}
	}
}
