/*
 * Builds and sends a post made of text, photos and file attachments, and lets the user choose who
 * can see it. Photos from the camera, the album picker or the PhotoUrl extra are turned into
 * thumbnails inside workDir and kept in photoPaths, while attachments picked in a file selector
 * are kept in attachPaths as strings that are cut at their last '#'. Sending runs as a chain:
 * onClick picks sendType, then GetFileTask copies the attachments into workDir/attachment, then
 * ZipFileTask packs the photos and that folder into zipFile, and finally sendPost uploads the form
 * with the zip and its MD5. Visibility is held in scope ("1" public, "2" chosen receivers) and in
 * destAddresses, where field 0 of each '#'-split entry is shown and field 2 is sent as a receiver.
 * clearTempFiles deletes workDir and zipFile at the end of onCreate, on back when no popup is
 * open, and after a successful post.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennodor.component.album.Album;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;
import com.calnolor.jttxl.ui.im.util.ZipUtils;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and popup rows, and as the item and long-press
 * listener for both grids, so every handler branches on the view id.
 */
public class PostTalkActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener {
	protected EditText contentEdit;
	/**
	 * Local paths of the photos to send, thumbnails included; the photo grid shows one extra
	 * trailing add tile after these.
	 */
	protected List<String> photoPaths = new ArrayList<String>();
	protected String className = PostTalkActivity.class.getName();
	/**
	 * Scratch folder under the user root that holds thumbnails, camera shots and the attachment
	 * copies; clearTempFiles deletes it as a whole.
	 */
	protected File workDir;
	/**
	 * The zip built by ZipFileTask; it lives in the user root, outside workDir, which is why
	 * clearTempFiles and the failure path delete it separately.
	 */
	protected File zipFile;
	/**
	 * When true, a successful post finishes only this screen even if className was changed.
	 */
	protected boolean autoFinish;
	private TextView linkNameText;
	private TextView limitText;
	private LoadingDialog loadingDialog;
	private PhotosAdapter photosAdapter;
	private AttachAdapter attachAdapter;
	private String phoneNumber;
	private String content;
	/**
	 * Side length in pixels of one grid cell, set in onCreate.
	 */
	private int itemSize;
	private GridView photoGrid;
	private GridView attachGrid;
	/**
	 * When non-null, the send button treats the post as a share: it needs exactly four entries
	 * with "3" first; entry 1 is added as a photo, entry 2 is sent as reserve1 and entry 3 as
	 * urlLink.
	 */
	protected String[] shareData;
	private File cameraFile;
	ACache cache;
	private Button sendButton;
	private PopupWindow photoPopup;
	/**
	 * Chosen receivers as '#'-separated strings; field 0 is the display name and field 2 is the id
	 * compared with phoneNumber and sent in receiver.
	 */
	private ArrayList<String> destAddresses = new ArrayList<String>();
	private String destNames = "";
	private AlertDialog.Builder limitBuilder;
	/**
	 * "1" sends the post as public and "2" sends it to destAddresses; sendPost adds no scope
	 * parameter for any other value.
	 */
	private String scope = "1";
	private List<String> receiverList = new ArrayList<String>();
	/**
	 * Post kind sent to the server: 1 text only, 2 photos only, 3 share, 4 text with photos.
	 */
	private int sendType;
	private String limitType = "0";
	protected AlertDialog.Builder destBuilder = null;
	private AlertDialog destDialog;
	/**
	 * Used as both the request code and the expected result code of the file selector, so
	 * onActivityResult accepts a selection only when both match.
	 */
	int fileSelectCode = 17433;
	/**
	 * Selected attachments; GetFileTask and both attachment dialogs take the part before the last
	 * '#' as the file path, so every entry must contain '#'.
	 */
	ArrayList<String> attachPaths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_talk);
		cache = ACache.get(this);
		// Five cells across after an 80-pixel margin, e.g. a 1080-pixel-wide display gives (1080 -
		// 80) / 5 = 200.
		itemSize = (getWindowManager().getDefaultDisplay().getWidth() - 80) / 5;
		initPopup();
		initViews();
		initEvents();
		// Runs after initViews has created workDir, so the screen starts with no scratch files;
		// takePhoto, GetFileTask and ZipFileTask recreate folders with mkdirs when they need them.
		clearTempFiles();
	}

	protected void initEvents() {
		// A long press on the visibility row lists the chosen receivers, but only while scope is
		// "2"; a normal click on the same row opens the scope choice instead.
		findViewById(R.id.post_talk_limit_ll).setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (scope.equals("2")) {
					showDestDialog();
				}
				return false;
			}
		});

		photoGrid.setOnItemClickListener(this);
		findViewById(R.id.post_talk_link_ll).setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.ll_deletes);
		sendButton.setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.post_talk_limit_ll).setOnClickListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				content = s.toString();
			}
		});

		// A "path" extra preselects one attachment, and refreshAdapters then shows it in the
		// attachment grid.
		final Intent intent = this.getIntent();
		if (intent.hasExtra("path")) {
			String path = intent.getStringExtra("path");
			if (path.length() > 0 || path != "") {
				// 生成的文件加到列表
				attachPaths.add(path);
			}
		}
		refreshAdapters();
	}

	/**
	 * Builds the bottom sheet with take-photo, album and cancel rows, and routes their clicks to
	 * onClick.
	 */
	private void initPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.post_photo_popuwindow_layout, null);

		contentView.findViewById(R.id.take_photo_ll).setOnClickListener(this);
		contentView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		contentView.findViewById(R.id.cancle_ll).setOnClickListener(this);
		photoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 显示地址列表
	 */
	public void showDestDialog() {
		// The list has no item click handler; each row removes its own entry through the arrow in
		// DestAddressAdapter, and destDialog is kept so that the last removal can close it.
		destBuilder = new AlertDialog.Builder(this);
		destBuilder.setTitle("收件人");
		destBuilder.setAdapter(new DestAddressAdapter(), null);
		destBuilder.create();
		destDialog = destBuilder.show();
	}

	private void showPopup() {
		// The focus and touch flags are set after showAtLocation, and PopupWindow applies such
		// changes only on the next show or update.
		photoPopup.showAtLocation((View) findViewById(R.id.post_talk_ll), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		photoPopup.setFocusable(true);
		photoPopup.setTouchable(true);
		photoPopup.setOutsideTouchable(false);
	}

	private void initViews() {

		// Photos passed in through the PhotoUrl extra are the starting list; a missing extra gives
		// an empty list.
		photoPaths = this.getIntent().getStringArrayListExtra("PhotoUrl");
		if (photoPaths == null) {
			photoPaths = new ArrayList<String>();
		}
		limitText = (TextView) findViewById(R.id.post_talk_limit_tv);
		// Own member id, used both as the first receiver and to drop oneself from the selector
		// result.
		phoneNumber = LoginUtil.getMemberId(ctx);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		workDir = new File(Constant.getUserRootPath() + "ALLFILE/");
		if (!workDir.exists()) {
			workDir.mkdir();
		}
		linkNameText = (TextView) findViewById(R.id.post_talk_link_name_tv);
		contentEdit = (EditText) findViewById(R.id.post_talk_content_et);
		photoGrid = (GridView) findViewById(R.id.post_talk_photos_gv);
		attachGrid = (GridView) this.findViewById(R.id.post_fujian_gv);
		attachGrid.setOnItemClickListener(this);
		attachGrid.setOnItemLongClickListener(this);
	}

	/**
	 * Stretches to exactly the given size without keeping the aspect ratio, e.g. 400x300 to
	 * 200x200 scales by 0.5 and 0.667.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
		return newBM;
	}

	public void refreshAdapters() {
		// Deletes the files directly inside workDir/attachment, that is, the copies GetFileTask
		// made, so each send copies attachPaths afresh; the grids are then created on the first
		// call and refreshed on later calls.
		File attachFiles = new File(workDir.getAbsolutePath() + File.separator + "attachment");
		if (attachFiles.exists()) {
			try {
				File[] attachments = attachFiles.listFiles();
				for (int i = 0; i < attachments.length; i++) {
					File f = attachments[i];
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		if (photosAdapter == null) {
			photosAdapter = new PhotosAdapter();
			photoGrid.setAdapter(photosAdapter);
		} else {
			photosAdapter.notifyDataSetChanged();
		}
		if (attachAdapter == null) {
			attachAdapter = new AttachAdapter();
			attachGrid.setAdapter(attachAdapter);
		} else {
			attachAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The shot is written to workDir under a millisecond timestamp name and comes back in
	 * onActivityResult with request code 1.
	 */
	private void takePhoto() {
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (sdpath == null) {
			Toast.makeText(this, "SDCard不存在，无法拍照", Toast.DURATION_SHORT).show();
		} else {
			String photoName = Calendar.getInstance().getTimeInMillis() + ".jpg";
			if (!workDir.exists()) {
				workDir.mkdirs();
			}

			cameraFile = new File(workDir.getAbsolutePath(), photoName);
			// The 0x01 result branch reads the path back from the cache under circleImagePath, not
			// from cameraFile.
			cache.put("circleImagePath", workDir.getAbsolutePath() + "/" + photoName);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 系统照相机
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(cameraIntent, 1);

		}
	}

	private void openAlbum() {
		// Asks the album for at most 10 minus the current count, e.g. 7 photos allow 3 more, and
		// the result comes back with request code 0.
		Album.startAlbum(this, 0, 10 - photoPaths.size(), 3, Album.ANDROIDTYPE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final int vId = parent.getId();
		Intent intent = new Intent();
		if (vId == R.id.post_talk_photos_gv) {
			// The position equal to photoPaths.size() is the add tile, which opens the photo sheet
			// unless ten photos are already present; any other position opens the detail screen,
			// which can return an edited list as result 0x64.
			if (position == photoPaths.size()) {
				if (photoPaths.size() < 10) {
					showPopup();
				} else {
					Toast.makeText(this, "最多不能超过十张", Toast.DURATION_SHORT).show();
				}
			} else {
				intent.setClass(this, PostTalkPhotoDetailActivity.class);
				intent.putStringArrayListExtra("PhotoList", (ArrayList<String>) photoPaths);
				intent.putExtra("position", position);
				startActivityForResult(intent, 0x03);
			}

		} else if (vId == R.id.post_fujian_gv) {
			// Any tap in the attachment grid opens the selector with the current selection
			// preloaded and a limit of 5; the choice comes back in CHOICE_LIST.
			Intent intentFile = new Intent(this, FileSelectActivity.class);
			intentFile.putExtra("MAX_COUNT", 5);
			intentFile.putExtra("RESULT_CODE", fileSelectCode);
			intentFile.putExtra("BUTTON_STR", "确定");
			intentFile.putStringArrayListExtra("CHOICE_LIST", attachPaths);
			intentFile.putExtra("IS_SINGLE", false);
			intentFile.putExtra("IS_NULL_GO", true);
			startActivityForResult(intentFile, fileSelectCode);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.post_talk_link_ll) {
			Toast.makeText(this, "此功能正在开发", Toast.DURATION_SHORT).show();
		} else if (id == R.id.ll_deletes) {
			// The button stays disabled while the send chain runs; each early exit or failure
			// turns it back on.
			sendButton.setClickable(false);

			if (shareData == null) {
				// Text and photos together give type 4, e.g. "hi" with two photos; text alone
				// gives 1 and photos alone give 2, and each of these goes on to GetFileTask.
				if (contentEdit.getText().toString().trim().length() != 0 && photoPaths.size() != 0) {
					sendType = 4;
					loadingDialog.show();
					if (attachPaths.size() > 0) {
						// 文件转入文件夹并压缩
						loadingDialog.setLoadingText("正在压缩文件...");
					} else {
						loadingDialog.setLoadingText("请稍候...");
					}
					new GetFileTask().execute();
				} else if (contentEdit.getText().toString().trim().length() != 0) {
					sendType = 1;
					loadingDialog.show();
					if (attachPaths.size() > 0) {
						// 文件转入文件夹并压缩
						loadingDialog.setLoadingText("正在压缩文件...");
					} else {
						loadingDialog.setLoadingText("请稍候...");
					}
					new GetFileTask().execute();
				} else if (photoPaths.size() != 0) {
					sendType = 2;
					loadingDialog.show();
					if (attachPaths.size() > 0) {
						// 文件转入文件夹并压缩
						loadingDialog.setLoadingText("正在压缩文件...");
					} else {
						loadingDialog.setLoadingText("请稍候...");
					}
					new GetFileTask().execute();
				} else {
					Toast.makeText(this, "请选择图片或者输入想说的话", Toast.DURATION_SHORT).show();
					sendButton.setClickable(true);
				}
			} else {
				// A share adds shareData[1] to photoPaths before the chain starts; a malformed
				// share only shows a toast.
				if (shareData.length == 4 && "3".equals(shareData[0])) {
					photoPaths.add(shareData[1]);
					sendType = 3;
					loadingDialog.show();
					loadingDialog.setLoadingText("请稍候...");

					new GetFileTask().execute();
				} else {
					showToast("分享失败");
				}
			}
		} else if (id == R.id.btn_edit) {
			finish();
		} else if (id == R.id.take_photo_ll) {
			takePhoto();
		} else if (id == R.id.photo_album_ll) {
			openAlbum();
		} else if (id == R.id.cancle_ll) {
			photoPopup.dismiss();
		} else if (id == R.id.post_talk_limit_ll) {
			limitType = "1";
			showLimitDialog();
		}
	}

	/**
	 * 打开通信录
	 */
	private void openAddressSelector() {
		// Passes the current receivers as the preselection; the result comes back with request
		// code 123, which is 0x7B in onActivityResult.
		Intent intent = new Intent(this, AddressMainSelectorActivity.class);
		intent.putStringArrayListExtra("sendName", destAddresses);
		intent.putExtra("type", 2);
		intent.putExtra("initCount", 1);
		intent.putExtra("isAllDepart", true);
		startActivityForResult(intent, 123);
	}

	/**
	 * 显示发表范围对话框
	 */
	private void showLimitDialog() {
		limitBuilder = new AlertDialog.Builder(this);
		limitBuilder.setTitle("").setIcon(android.R.drawable.ic_dialog_info).setItems(R.array.LimitList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 makes the post public, and item 1 sets scope "2" and opens the address
				// selector to fill destAddresses.
				switch (which) {
				case 0:
					limitText.setText("公开");
					scope = "1";
					dialog.cancel();
					break;
				case 1:
					scope = "2";
					openAddressSelector();
					dialog.cancel();
					break;
				}
			}
		}).create().show();
	}

	/**
	 * Gives kilobytes below 1024 K and megabytes above, with at most two decimals, e.g. 1536 gives
	 * "1.5K" and 3145728 gives "3M"; zero or negative gives "0" with no unit.
	 */
	public static String formatFileSize(long length) {
		String result;
		if (length <= 0) {
			result = "0";
		} else {
			DecimalFormat format = new DecimalFormat("##.##");
			float kb = length / 1024.0F;
			result = kb >= 1024.0F ? format.format(kb / 1024.0F) + "M" : format.format(kb) + "K";
		}
		return result;
	}

	/**
	 * 更新推荐发表范围的文字
	 */
	public void updateDestText() {
		// Joins the display names with commas, e.g. "Ann#x#1" and "Bo#y#2" give "Ann,Bo"; an empty
		// list shows the self-only label.
		destNames = "";
		if (destAddresses.size() == 0) {
			limitText.setText("仅自己");
		} else {
			for (int i = 0; i < destAddresses.size(); i++) {
				if (i == 0) {
					destNames += destAddresses.get(i).split("#")[0];
				} else {
					destNames += "," + destAddresses.get(i).split("#")[0];
				}
			}
			limitText.setText(destNames);
		}

	}

	public void sendPost() {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在发送请稍候...");
		if (!this.isFinishing() && this != null) {
			loadingDialog.show();
		}
		// Runs the upload off the main thread and handles the reply in onPostExecute on the main
		// thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				Map<String, String> upParams = new HashMap<String, String>();
				upParams.put("content", contentEdit.getText().toString());
				upParams.put("senderPhoneNumber", LoginUtil.getCurrentMemberId());
				upParams.put("pk_corp", cache.getAsString("ENTERPRISE_INFO"));
				// Outside a share, sendType is sent; a share sends its own type, link and reserve1
				// instead, and a malformed share returns null without uploading.
				if (shareData == null) {
					upParams.put("sendType", "" + sendType);
				} else {
					if (shareData.length == 4 && "3".equals(shareData[0])) {
						upParams.put("sendType", shareData[0]);
						upParams.put("urlLink", shareData[3]);
						upParams.put("reserve1", shareData[2]);
					} else {
						showToast("分享失败");
						return result;
					}

				}
				if ("1".equals(scope)) {// 公开
					upParams.put("scope", scope);
				} else if ("2".equals(scope)) {// 选择范围
					upParams.put("scope", scope);
					// 接收者的地址
					String receiver = "" + phoneNumber;
					// The receiver list starts with one's own id and adds field 2 of each
					// receiver, e.g. id 100 with receivers 200 and 300 gives "100;200;300".
					for (int k = 0; k < destAddresses.size(); k++) {
						String tempPhoneNumber = ";" + destAddresses.get(k).split("#")[2];
						receiver += tempPhoneNumber;
					}
					upParams.put("receiver", receiver);
				}

				// Without a zip the request goes out with a null file path; with a zip, a failed
				// MD5 read still sends md5 as an empty string.
				String filePath = null;
				if (zipFile != null && zipFile.exists()) {
					filePath = zipFile.getAbsolutePath();

					String md5 = "";
					try {
						md5 = FileUtils.encodeFileMD5(filePath);
					} catch (IOException e) {
					}
					upParams.put("md5", md5);
				}
				// Posts the form with request code "1403", and attaches the zip under the field
				// name fileName when there is one.
				result = HttpUtil.getInstance().postWithParams(upParams, "1403", "fileName", filePath);

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// When there is no connection, it only turns the send button back on.
				boolean isConnect = detect(PostTalkActivity.this);
				if (!isConnect) {
					sendButton.setClickable(true);
				} else {
					if (result == null) {
						Toast.makeText(PostTalkActivity.this, "请求超时，请重试", Toast.DURATION_SHORT).show();
						sendButton.setClickable(true);
					} else if (result.equals("offline")) {
						showOffLineTis(PostTalkActivity.this);
					} else {
						try {
							JSONObject json_result = new JSONObject(result);
							String codeStatus = json_result.getString("result");

							// On "200" the form is cleared and the result set to RESULT_OK; by
							// default className equals this class, so only this screen closes, but
							// a different className without autoFinish closes every activity
							// through ActivityManager.
							if ("200".equals(codeStatus)) {
								contentEdit.setText("");
								// Scratch files are deleted only after the server accepts the
								// post.
								clearTempFiles();
								photoPaths.clear();
								attachPaths.clear();
								refreshAdapters();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								Toast.makeText(PostTalkActivity.this, "发表到" + getResources().getString(R.string.workCircle) + "成功", Toast.DURATION_SHORT)
										.show();
								setResult(RESULT_OK);

								if (className.equals(PostTalkActivity.class.getName()) || autoFinish) {
									finish();
								} else {
									VWeChatApplication.getInstance().setGoBackFlag(true);
									ActivityManager.finishAll();
								}
							} else {
								// On a rejected post the zip is removed and the server's resultMsg
								// is shown, or a default failure text when it is empty; the photos
								// and attachments stay so the user can try again.
								if (zipFile != null && zipFile.exists()) {
									zipFile.delete();
								}
								refreshAdapters();
								String resultMsg = json_result.getString("resultMsg");

								if (StringUtils.isEmpty(resultMsg)) {
									resultMsg = "发表到" + getResources().getString(R.string.workCircle) + "失败";
								}
								Toast.makeText(PostTalkActivity.this, resultMsg, Toast.DURATION_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(PostTalkActivity.this, "发表到" + getResources().getString(R.string.workCircle) + "失败", Toast.DURATION_SHORT).show();
							e.printStackTrace();
						}
						// Runs after both the accepted and the rejected reply, and also after a
						// JSON parse failure.
						sendButton.setClickable(true);
					}
				}
			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the photo sheet when it is open; otherwise it finishes the screen and
		// removes scratch files.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			} else {
				finish();
				clearTempFiles();
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads the rotation from the file, decodes a downsampled copy, then rotates it by that angle.
	 */
	public Bitmap loadRotatedBitmap(File file) {
		int degree = ImageUtils.getRotateDegree(file.getAbsolutePath());

		Bitmap bitmap = decodeSampledBitmap(file);
		Bitmap bit = rotateBitmap(bitmap, degree);
		return bit;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fresh timestamp name for thumbnails made in this call.
		String photoName = Calendar.getInstance().getTimeInMillis() + ".jpg";
		String imagePath;

		if (requestCode == 0x01) {
			if (resultCode == Activity.RESULT_OK) {

				// The camera shot is shrunk into a new file in workDir and the full-size original
				// is deleted, so only the thumbnail path enters photoPaths.
				imagePath = cache.getAsString("circleImagePath");

				if (!StringUtils.isEmpty(imagePath)) {// 路径有效
					File fileDefault = new File(imagePath);
					if (fileDefault.exists()) {
						cameraFile = new File(imagePath);
						File temp = new File(workDir.getAbsolutePath() + File.separator + photoName);

						String newPath = ThumbnailUtils.createThumbnail(cameraFile.getAbsolutePath(), temp.getAbsolutePath(), 960, 200 * 1024);
						photoPaths.add(newPath);
						cameraFile.delete();
						refreshAdapters();
					}
				}
				if (photoPopup.isShowing()) {
					photoPopup.dismiss();
				}
			}
		} else if (requestCode == 0x02) {
			// Resolves the returned URI to a file path through the media DATA column, then stores
			// a thumbnail of that file the same way as a camera shot.
			this.finishActivity(0x02);
			if (0x02 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						getContentResolver();
						Uri originalUri = data.getData(); // 获得图片的uri
						try {
							Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							File photoFile = new File(path);
							File temp = new File(workDir.getAbsolutePath() + File.separator + photoName);
							String newPath = ThumbnailUtils.createThumbnail(path, temp.getAbsolutePath(), 960, 200 * 1024);
							photoPaths.add(newPath);
							refreshAdapters();
							if (photoPopup.isShowing()) {
								photoPopup.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		} else if (requestCode == 0x7B && data != null) {// 选择发表范围动作的返回
			// Rebuilds the receivers from the selector result and leaves out entries whose field 2
			// equals one's own id, since sendPost already puts that id first.
			destAddresses.clear();
			destNames = "";
			// 得到发送人信息
			List<String> list = data.getStringArrayListExtra("sendNames");
			// 用于接受多条发送信息
			for (int i = 0; i < list.size(); i++) {
				String dest = list.get(i);
				String phoneNumberVal = dest.split("#")[2];
				if (!phoneNumber.equals(phoneNumberVal)) {
					destAddresses.add(dest);
				}
			}
			updateDestText();
		} else if (requestCode == 0x03 && resultCode == 0x64) {
			// The detail screen returns the whole edited list, which replaces photoPaths.
			photoPaths = data.getStringArrayListExtra("PhotoList");
			refreshAdapters();
		} else if (requestCode == 0x00) {
			if (data != null && resultCode == Activity.RESULT_OK) {
				// Album results are turned into thumbnails in GetIntentDataTask while the loading
				// dialog is shown.
				loadingDialog.setLoadingText("请稍候...");
				loadingDialog.show();
				new GetIntentDataTask().execute(data);
			}
		} else if (requestCode == fileSelectCode && resultCode == fileSelectCode) {
			// The selector returns the full new selection, which replaces attachPaths.
			attachPaths = data.getStringArrayListExtra("CHOICE_LIST");
			refreshAdapters();
		}
	}

	/**
	 * Copies the file under its own name into destPath; a file with that name is overwritten, so
	 * two attachments with the same name leave only the later one.
	 */
	public static void copyFile(File sourceFile, String destPath) {
		FileChannel in = null;
		FileChannel out = null;
		try {
			in = new FileInputStream(sourceFile).getChannel();
			out = new FileOutputStream(new File(destPath + File.separator + sourceFile.getName())).getChannel();
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap decodeSampledBitmap(File file) {
		Bitmap resultBitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Config.RGB_565;

		// Picks the decode step from the file size: under 50 KB it keeps full size, under 500 KB
		// it halves each side, e.g. a 300 KB file gives a step of 2, and larger files use a
		// quarter.
		if (file.length() < 50 * 1024) {
			options.inSampleSize = 1;
		} else if (file.length() < 500 * 1024) {
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 4;
		}

		options.inJustDecodeBounds = false;
		resultBitmap = BitmapFactory.decodeFile(file.getPath(), options);

		return resultBitmap;
	}

	/**
	 * Turns each album path that exists into a thumbnail in the background; paths that are missing
	 * or that fail are skipped, and onPostExecute refreshes the grid and closes both the popup and
	 * the dialog.
	 */
	class GetIntentDataTask extends AsyncTask<Intent, Void, String> {

		@Override
		protected String doInBackground(Intent... params) {
			final Bundle extras = params[0].getExtras();
			List<String> list = Album.parseResult(params[0]);
			if (list == null || list.size() == 0) {
				return "";
			}
			for (int i = 0; i < list.size(); i++) {
				try {
					String photoPath = list.get(i);
					File photoFile = new File(photoPath);
					if (photoFile.exists()) {
						// Names come from the current millisecond, one per photo.
						String photoName = Calendar.getInstance().getTimeInMillis() + ".jpg";
						File temp = new File(workDir.getAbsolutePath() + File.separator + photoName);
						String newPath = ThumbnailUtils.createThumbnail(photoFile.getAbsolutePath(), temp.getAbsolutePath(), 960, 200 * 1024);
						photoPaths.add(newPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "";
		}

		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			refreshAdapters();
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			}
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		};
	}

	/**
	 * First step of sending: copies every attachment into workDir/attachment, then starts
	 * ZipFileTask.
	 */
	class GetFileTask extends AsyncTask<Intent, Void, String> {

		@Override
		protected String doInBackground(Intent... params) {
			File attachCache = new File(workDir.getAbsolutePath() + File.separator + "attachment" + File.separator);
			if (!attachCache.exists()) {
				attachCache.mkdirs();
			}
			for (String path : attachPaths) {
				// Cuts each entry at its last '#' to get the file path.
				File srcFile = new File(path.substring(0, path.lastIndexOf("#")));
				copyFile(srcFile, attachCache.getAbsolutePath());
			}

			return "";
		}

		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			new ZipFileTask().execute();
		};
	}

	/**
	 * 把图片和附件打包成zip文件
	 * 
	 */
	class ZipFileTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 0 means the zip holds attachments, 1 means there was nothing to pack,
			// 2 means zipping failed, and 3 means the zip holds photos only.
			int result = 0;
			if (photoPaths.size() == 0 && attachPaths.size() == 0) {
				result = 1;
			} else {
				String cacheName = "" + Calendar.getInstance().getTimeInMillis();
				String dirPath = workDir.getAbsolutePath();
				if (!new File(dirPath).exists()) {
					new File(dirPath).mkdirs();
				}
				// Named from the member id and the current millisecond, and placed in the user
				// root rather than in workDir.
				zipFile = new File(Constant.getUserRootPath() + File.separator + LoginUtil.getCurrentMemberId() + "_" + cacheName + ".zip");
				List<File> files = new ArrayList<File>();
				for (int i = 0; i < photoPaths.size(); i++) {
					files.add(new File(photoPaths.get(i)));
				}
				// The attachment folder is added as one entry, and the copies GetFileTask made
				// there go into the zip with it.
				if (attachPaths.size() > 0) {
					files.add(new File(workDir.getAbsolutePath() + File.separator + "attachment" + File.separator));
				}
				if (files.size() > 0) {
					try {
						ZipUtils.zipFiles(files, zipFile);
						if (attachPaths.size() <= 0) {
							result = 3;
						} else {
							result = 0;
						}
					} catch (IOException e) {
						e.printStackTrace();
						result = 2;
					}
				}
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// On code 2 only a toast is shown and the button is turned back on; codes 1 and 3 call
			// sendPost directly, and code 0 first asks for confirmation with the zip size.
			if (2 == result) {
				showToast("压缩文件失败，请重试！");
				sendButton.setClickable(true);
			}

			if (0 == result || 1 == result || 3 == result) {
				if (0 == result) {
					AlertDialog.Builder sendImageDialog = new MyAlertDialog.Builder(PostTalkActivity.this);
					sendImageDialog.setTitle("温馨提示");
					sendImageDialog.setMessage("文件大小为：" + formatFileSize(zipFile.length()) + "，确定发表说说吗？").setCancelable(false)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									dialog.dismiss();
									sendPost();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									dialog.dismiss();
									sendButton.setClickable(true);
									// Declining deletes the zip, so the next send builds it again
									// from scratch.
									if (zipFile.exists()) {
										zipFile.delete();
									}
								}
							});
					sendImageDialog.create().show();
				} else {
					sendPost();
				}
			}
		}
	}

	/**
	 * Rotates by the given number of degrees around the bitmap's origin and returns a new bitmap
	 * sized to fit the rotated image.
	 */
	private Bitmap rotateBitmap(Bitmap origin, int alpha) {
		Matrix matrix = new Matrix();
		matrix.postRotate(alpha);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
		return newBM;
	}

	/**
	 * Backs the receiver dialog with destAddresses and shows field 0 of each entry.
	 */
	private class DestAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return destAddresses.size();
		}

		@Override
		public Object getItem(int position) {
			return destAddresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View contentView = LayoutInflater.from(PostTalkActivity.this).inflate(R.layout.dest_address_list_item, null);

			TextView addressText = (TextView) contentView.findViewById(R.id.del_name);
			addressText.setText(destAddresses.get(position).split("#")[0]);
			contentView.findViewById(R.id.del_arrow).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry by the index captured when the row was built, then updates
					// the summary text; removing the last entry also closes the dialog.
					destAddresses.remove(position);
					if (destAddresses.size() == 0) {
						if (destDialog.isShowing()) {
							destDialog.dismiss();
						}
					}
					updateDestText();
					notifyDataSetChanged();
				}
			});
			return contentView;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final int vId = parent.getId();
		if (vId == R.id.post_talk_photos_gv) {

		} else if (vId == R.id.post_fujian_gv) {
			// Only real attachments react, not the trailing add tile; the dialog shows the file
			// name and offers to drop the entry.
			if (attachPaths.size() != 0 && attachPaths.size() != position) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(PostTalkActivity.this);
				String selectPath = attachPaths.get(position).substring(0, attachPaths.get(position).lastIndexOf("#"));
				File selectFile = new File(selectPath);
				builder.setMessage(selectFile.getName());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton("删除附件", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removes the first entry equal to the chosen one, then refreshes the
						// grid.
						attachPaths.remove(attachPaths.get(position));
						refreshAdapters();
					}
				});
				builder.create().show();
			}
		}
		return false;
	}

	public void clearTempFiles() {
		try {
			// Deletes the whole scratch folder, thumbnails included, then deletes the zip, which
			// lies outside it.
			FileUtils.deleteDirectory(workDir);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (zipFile != null && zipFile.exists()) {
			zipFile.delete();
		}
	}

	class PhotosAdapter extends BaseAdapter {

		public PhotosAdapter() {
		}

		@Override
		public int getCount() {
			// One cell per photo plus a trailing add tile.
			return photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(PostTalkActivity.this);
			// Each cell is decoded and scaled again on every call; an undecodable photo shows the
			// add image, and real photos are scaled to itemSize while the cell is itemSize - 20.
			imageView.setLayoutParams(new GridView.LayoutParams(itemSize - 20, itemSize - 20));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			if (position < photoPaths.size()) {// 添加本地图片的地址

				Bitmap photo = BitmapFactory.decodeFile(photoPaths.get(position));
				if (photo == null) {
					Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.post_talk_add_img);
					imageView.setImageBitmap(scaleBitmap(defaultImg, itemSize - 20, itemSize - 20));
				} else {
					imageView.setImageBitmap(scaleBitmap(photo, itemSize, itemSize));
				}
			} else {
				Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.post_talk_add_img);
				imageView.setImageBitmap(scaleBitmap(defaultImg, itemSize - 20, itemSize - 20));
			}
			return imageView;
		}
	}

	class AttachAdapter extends BaseAdapter {

		public AttachAdapter() {
		}

		@Override
		public int getCount() {
			// One cell per attachment plus a trailing add tile, matching the checks in onItemClick
			// and onItemLongClick.
			return attachPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(PostTalkActivity.this);
			imageView.setLayoutParams(new GridView.LayoutParams(itemSize - 20, itemSize - 20));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (position < attachPaths.size()) {// 添加本地图片的地址

				// Previews only attachments that decode as images; any other file shows the add
				// image.
				String selectPath = attachPaths.get(position).substring(0, attachPaths.get(position).lastIndexOf("#"));
				Bitmap photo = BitmapFactory.decodeFile(selectPath);
				File selectFile = new File(selectPath);
				String show = FileUtils.getSuffix(selectFile.getName()).toLowerCase();

				if (photo == null) {
					Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.post_talk_add_img);
					imageView.setImageBitmap(scaleBitmap(defaultImg, itemSize - 20, itemSize - 20));
				} else {
					imageView.setImageBitmap(scaleBitmap(photo, itemSize, itemSize));
				}
			} else {
				Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.post_talk_add_img);
				imageView.setImageBitmap(scaleBitmap(defaultImg, itemSize - 20, itemSize - 20));
			}
			return imageView;
		}
	}

}
