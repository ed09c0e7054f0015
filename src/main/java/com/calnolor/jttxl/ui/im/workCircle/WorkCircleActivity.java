/*
 * Shows a paged feed of posts with their comments and likes, and lets the user post text or
 * photos, comment, reply, like, unlike and delete. A load starts in loadCircles, whose
 * findCircleAsync builds the request in requestCircleList and parses the answer in
 * parseCircleResponse into fresh lists. It then reports counts to the handler from
 * createLoadHandler, merges the page into workCircleList, and ends with refreshList handing a copy
 * to the adapter. The list view's tag holds the paging state (1 more, 2 loading, 3 no more, 4
 * empty) that onScrollStateChanged reads. Broadcasts and the application-wide workCircleInfo and
 * replyInfo slots keep this list in step with other screens, and several branches compare
 * getClass() names so subclasses get a reduced feature set.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rennodor.component.album.Album;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.adapter.workCircle.WorkCircleListAdapter;
import com.calnolor.jttxl.entity.ReplyInfo;
import com.calnolor.jttxl.entity.WorkCircleInfo;
import com.calnolor.jttxl.netty.bean.WorkCircleReply;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleListView.OnRefreshListener;
import com.calnolor.jttxl.util.Data;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.MyEditText;
import com.calnolor.jttxl.util.Toast;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.widget.FaceView;
import com.calnolor.jttxl.view.HeadIconLoader;
import com.calnolor.jttxl.view.UserHeadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every clickable view, including the contents of the photo and
 * like/comment popups, because the activity itself is passed as their listener.
 */
public class WorkCircleActivity extends BaseActivity implements OnClickListener, OnLongClickListener, OnScrollListener,
		OnItemClickListener, OnRefreshListener {
	private TextView titleView;
	protected WorkCircleListView listView;
	/**
	 * Master list of loaded posts in server order; selectedIndex points into it, requestCircleList
	 * reads its first and last items, and broadcast receivers and the like/delete tasks change it
	 * in place.
	 */
	protected ArrayList<WorkCircleInfo> workCircleList = new ArrayList<WorkCircleInfo>();
	/**
	 * Shallow copy of workCircleList given to the adapter; refreshList replaces it, but the post
	 * objects inside are the same ones, so edits made through either list show in both.
	 */
	protected ArrayList<WorkCircleInfo> displayList = new ArrayList<WorkCircleInfo>();
	private WorkCircleListAdapter listAdapter;
	protected View footerView;
	public FrameLayout cameraLayout;

	private InputMethodManager inputMethodManager;

	protected TextView footMoreView;
	protected ProgressBar footProgress;
	protected String memberId;
	public HashMap<String, SpannableString> faceSpans = new HashMap<String, SpannableString>();
	protected String personalNum;

	/**
	 * Shared by every request task: each one overwrites resultMsg and resultCode, and its
	 * onPostExecute reads whatever the latest write left there.
	 */
	protected String resultMsg;
	protected String resultCode;
	protected ACache cache;

	protected TextView userNameView;
	private RelativeLayout loadLayout;
	/**
	 * Set in onRefresh and cleared only when a refresh (page mode 2) finishes in handleCircles, so
	 * a second pull-down cannot start a parallel refresh.
	 */
	protected boolean isLoading = false;
	/**
	 * Set after returning from a posting screen; it makes onRefresh reload even when the feed is
	 * empty, and handleCircles then clears it instead of sending the header's refresh-done
	 * message.
	 */
	private boolean isRefreshing = false;
	/**
	 * "0" first load, "1" pull-down refresh, "2" next page; requestCircleList sets it from the
	 * page mode and sends it to the server, and the load handler reads it to decide footer state.
	 */
	protected String refreshFlag = "0";
	protected Handler findHandler;
	ImageView headPhotoView;
	protected WorkCircleInfo currentInfo;
	protected ReplyInfo currentReply;
	private Button retryButton;
	/**
	 * Position in workCircleList of the post the user last acted on; showReplyPopup,
	 * showDeleteDialog and setReplyTarget set it, and the submit, like, unlike and delete tasks
	 * read it when they run.
	 */
	protected int selectedIndex = 0;
	private PopupWindow zanPopup;
	private View replyPopView;
	private ImageView zanIcon;
	private ImageView commentIcon;

	protected View replyLayout;
	FaceView faceView;
	private ImageButton expressButton, submitButton;
	private MyEditText contentEdit;
	private LinearLayout topLayout;
	private String userPhone;
	private String userName;
	/**
	 * Taken from the feed response; while true, tapping or long-pressing the camera button does
	 * nothing.
	 */
	public boolean isBlack;
	/**
	 * Starts at 1 and is raised in onScrollStateChanged before each next-page request; a pull-down
	 * refresh sends page 1 to the server without changing this field.
	 */
	protected int pageIndex = 1;

	private PopupWindow photoPopup;
	private File photoDir;
	private File photoFile;
	/**
	 * Local paths of the compressed images handed to PostTalkActivity; onActivityResult clears it
	 * at the start of every result.
	 */
	private ArrayList<String> photoUrls;
	private LinearLayout newMsgLayout;
	private ImageView newMsgHeadView;
	private TextView newMsgView;
	private WeixinService weixinService;
	
	private TextView unReadMsgView; // 未读消息数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_circle);
		cache = ACache.get(this);
		initViews();
		try {
			loadUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListeners();
		initLoadHandler();
		initPhotoPopup();
	}

	@Override
	 protected void onResume() {
		// Message 0 carries no data; refreshHandler reacts to any message by re-reading the cached
		// new-message list.
		Handler handler = refreshHandler;
		Message msg = handler.obtainMessage(0);
		handler.sendMessage(msg);
		 
		// This activity is itself registered for this action, but its receiver only handles
		// OPERATE -1, so this broadcast carrying OPERATE 1 is ignored here.
		Intent mIntent = new Intent("com.calnolor.jttxl.workCircleWarn");
		mIntent.putExtra("WORK_TYPE", 1001);
		mIntent.putExtra("IS_SHOW",false);
		mIntent.putExtra("OPERATE",1);
		sendBroadcast(mIntent);
		
		WorkCircleInfo info = VWeChatApplication.getInstance().workCircleInfo;
		// remove and indexOf both rely on WorkCircleInfo equality to find the stored post that
		// matches the one passed back.
		if(VWeChatApplication.getInstance().workCircleInfo != null){
			if(info.isDel()){
				workCircleList.remove(info);
			} else {
				int index = workCircleList.indexOf(info);
				// Replacement happens only when the post is present; a post not in the loaded
				// pages is dropped rather than inserted.
				if(workCircleList.size() > 0 && index != -1){
					workCircleList.remove(index);
					workCircleList.add(index,info);
				}
			}
			// The slot is cleared so the same change is not applied again on the next resume.
			VWeChatApplication.getInstance().workCircleInfo = null;
			refreshList();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Finds the views, registers the broadcast receiver and prepares the photo folder. Every
	 * instance listens for the warn action, but only the exact WorkCircleActivity class also
	 * listens for post changes and for the message-list action; onDestroy's single
	 * unregisterReceiver drops all of these registrations at once.
	 */
	public void initViews() {
		topLayout = (LinearLayout) this.findViewById(R.id.top);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 初始化广播
		registerReceiver(workCircleReceiver, new IntentFilter("com.calnolor.jttxl.workCircleWarn"));
		// A subclass instance has a different class name, so it skips these two registrations.
		if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
			registerReceiver(workCircleReceiver, new IntentFilter("com.calnolor.jttxl.workCirclePerson"));
			registerReceiver(workCircleReceiver, new IntentFilter(WorkCircleMsgInfoActivity.class.getName()));
		}
		weixinService = new WeixinService();
		// mkdir creates only the last folder, so it succeeds only when the user root folder
		// already exists; takePhoto and onActivityResult later call mkdirs.
		photoDir = new File(Constant.getUserRootPath() + "PostTalkPhoto/");
		if (!photoDir.exists()) {
			photoDir.mkdir();
		}
		unReadMsgView = (TextView) findViewById(R.id.unReadMsgTextView);
		// The unread count label starts at zero.
		unReadMsgView.setText(getResources().getString(R.string.unReadMsg, 0));
		
		photoUrls = new ArrayList<String>();
		retryButton = (Button) findViewById(R.id.retry_btn);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		cameraLayout = (FrameLayout) findViewById(R.id.cameraImageView);
		// The camera button, which opens the post screens, is shown only on the main feed and
		// hidden in subclasses.
		if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
			cameraLayout.setVisibility(View.VISIBLE);
		} else {
			cameraLayout.setVisibility(View.GONE);
		}
		headPhotoView = (ImageView) findViewById(R.id.headPhotoImageView);
		newMsgLayout = (LinearLayout) findViewById(R.id.show_info);
		newMsgLayout.setOnClickListener(this);
		newMsgHeadView = (ImageView) findViewById(R.id.siv_header);
		newMsgView = (TextView) findViewById(R.id.siv_desc);
		userNameView = (TextView) findViewById(R.id.userNameTextView);
		// Inflated with no parent so it can be attached with addFooterView; its text and spinner
		// report paging state.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footMoreView = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		listView = (WorkCircleListView) findViewById(R.id.workCircleListView);
		listView.addFooterView(footerView);
		replyLayout = findViewById(R.id.workcircleReplyLayout);
		expressButton = (ImageButton) findViewById(R.id.msg_express);
		// Tag 1 means the keyboard is in use and the button shows the face icon; tag 2 means the
		// face picker is open and the button shows the keyboard icon.
		expressButton.setTag(1);
		submitButton = (ImageButton) this.findViewById(R.id.msg_submit);
		contentEdit = (MyEditText) findViewById(R.id.msg_content);

		faceView = new FaceView(this, contentEdit);
		findViewById(R.id.ll_cancel).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		// The cached title applies only when non-empty, and the fixed alternative title replaces
		// it only inside that branch, so with no cached title neither is set.
		String title = cache.getAsString("momentsName");
		if (null != title && title.length() > 0) {
			titleView.setText(title);
			if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
				titleView.setText("校园圈");
			}
		}
		// 初始化各扩展包视图以及监听器
		initExtra();
	}

	// 初始化各扩展包视图以及监听器
	protected void initExtra() {

	}

	// 选择照片来源的弹窗
	private void initPhotoPopup() {
		// Builds the bottom sheet once; its three rows send their clicks to onClick, where they
		// start the camera, open the album or close the sheet.
		View photoPopupView = LayoutInflater.from(this).inflate(R.layout.post_photo_popuwindow_layout, null);
		photoPopupView.findViewById(R.id.take_photo_ll).setOnClickListener(this);
		photoPopupView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		photoPopupView.findViewById(R.id.cancle_ll).setOnClickListener(this);
		photoPopup = new PopupWindow(photoPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set because PopupWindow only handles outside touches and the
		// back key when it has one on older Android releases.
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	// 显示选择照片来源的弹窗
	private void showPhotoPopup() {
		// Anchored to the root layout at the bottom, full width; focus and touch flags are set
		// only after it is shown.
		photoPopup.showAtLocation((View) this.findViewById(R.id.work_circle), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		photoPopup.setFocusable(true);
		photoPopup.setTouchable(true);
		photoPopup.setOutsideTouchable(false);
	}
	
	/**
	 * Does the same image work as GetIntentDataTask but on a plain thread; owner and intent must
	 * be assigned before start because run reads both without checks.
	 */
	public class GetIntentDataThread extends Thread{
		Intent intent;
		WorkCircleActivity owner;
		public void run()
		{
			// A null or empty selection skips the loop, so the post screen still opens with no
			// photos.
			List<String> pathList = Album.parseResult(this.intent);
			
			if (pathList != null && pathList.size() != 0) {
				for (int i = 0; i < pathList.size(); i++) {
					try {
						String path = pathList.get(i);
						
						File futurePath = new File(path);
						if (futurePath.exists()) {
							// Each copy is named by the current millisecond and placed in the
							// activity's photo folder.
							String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
							File savePhotoFile = new File(owner.photoDir.getAbsolutePath() + File.separator + fileName);
							try {
								// createThumbnail writes a reduced copy and returns the path that
								// is stored; a failure on one image is caught so the other images
								// are still processed.
								String savePhotoPath = ThumbnailUtils.createThumbnail(futurePath.getAbsolutePath(), savePhotoFile.getAbsolutePath(),
										960, 204800L);
								owner.photoUrls.add(savePhotoPath);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Runs after all images, whether or not any were added.
			owner.openPostTalk();
			if (owner.photoPopup.isShowing()) {
				owner.photoPopup.dismiss();
			}
			owner.dismissProgressDialog();
		}
	}
	
	/**
	 * Converts the images picked in the album into compressed copies off the main thread, then
	 * opens the post screen on the main thread; the String result is always empty and only passed
	 * through.
	 */
	class GetIntentDataTask extends AsyncTask<Intent, Void, String> {

		@Override
		protected String doInBackground(Intent... params) {
			return parseIntentImages(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onImagesReady(result);
		}

		protected String parseIntentImages(Intent...params)
		{
			Intent intent = params[0];
			// params[0] is the album's result intent; a null or empty path list leaves photoUrls
			// empty and the post screen opens without pictures.
			List<String> pathList = Album.parseResult(intent);
			
			if (pathList != null && pathList.size() != 0) {
				for (int i = 0; i < pathList.size(); i++) {
					try {
						String path = pathList.get(i);
						
						File futurePath = new File(path);
						// Paths that no longer exist are skipped silently; the inner and outer
						// catches keep one bad image from stopping the rest.
						if (futurePath.exists()) {
							String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
							File savePhotoFile = new File(photoDir.getAbsolutePath() + File.separator + fileName);
							try {
								String savePhotoPath = ThumbnailUtils.createThumbnail(futurePath.getAbsolutePath(), savePhotoFile.getAbsolutePath(),
										960, 204800L);
								// Added to the shared photoUrls, which onActivityResult cleared
								// before starting this task.
								photoUrls.add(savePhotoPath);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			return "";

		}

		/**
		 * Runs on the main thread after every image is processed; it also closes the progress
		 * dialog that onActivityResult opened before executing the task.
		 */
		protected void onImagesReady(String result)
		{
			super.onPostExecute(result);
			WorkCircleActivity.this.openPostTalk();
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			}
			dismissProgressDialog();
		}
	};
	
	
	// 加载个人信息
	protected void loadUserInfo() {
		// The member id stands in as the user's phone key and is used to look up the display name
		// shown in the header.
		userPhone = LoginUtil.getMemberId(ctx);
		userName = weixinService.getMemberName(userPhone, this);
		userNameView.setText(userName);
		loadHeadPhoto();
	}

	// 加载头像
	public void loadHeadPhoto() {
		// UserHeadUtil fills the header avatar view.
		UserHeadUtil.setUserHead(headPhotoView);
	}

	/**
	 * Returns a new bitmap rotated by the given degrees about the origin with filtering; for 90 or
	 * 270 degrees the width and height swap, for example 400x300 becomes 300x400.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		Matrix m = new Matrix();
		m.postRotate(degress);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		return bitmap;
	}

	/**
	 * Wires the activity to every view it handles, plus three inline listeners that control the
	 * comment box and the soft keyboard.
	 */
	private void setListeners() {
		titleView.setOnClickListener(this);
		expressButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		cameraLayout.setOnLongClickListener(this);
		cameraLayout.setOnClickListener(this);
		headPhotoView.setOnClickListener(this);
		// Enables the send button while any text is present, spaces included; onClick still trims
		// and rejects blank text.
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					submitButton.setClickable(true);
				} else {
					submitButton.setClickable(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Touching the input box switches back to keyboard mode and resets the button to tag 1;
		// returning false lets the edit text still take the touch.
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showFacePanel();
				expressButton.setTag(1);
				expressButton.setBackgroundResource(R.drawable.workcircle_face_xml);
				return false;
			}
		});
		// Any touch on the list hides the keyboard; returning false keeps scrolling and item
		// clicks working.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				return false;
			}
		});

	}

	/**
	 * Shows the face picker and hides the soft keyboard; used when the express button leaves
	 * keyboard mode.
	 */
	private void hideFacePanel() {
		faceView.show();
		inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	/**
	 * Hides the face picker and shows the soft keyboard.
	 */
	private void showFacePanel() {
		faceView.hide();
		inputMethodManager.showSoftInput(contentEdit, 0);
	}

	/**
	 * The page size of 10 given here must equal the pageSize sent by requestCircleList, since the
	 * handler compares each page's count with it. listAdapter is still null at this point, and the
	 * handler keeps that value, so its empty-adapter check does not run for this handler.
	 */
	private void initLoadHandler() {
		findHandler = createLoadHandler(listView, listAdapter, footMoreView, footProgress, 10);
		loadCircles(findHandler, 1);
	}

	/**
	 * Builds the handler that receives each load's Message: what is the page's item count, -1 for
	 * an exception, or -2 when detectNoToast fails; arg1 is the page mode. For first loads and
	 * next pages it sets the list tag: a count below numPerPage means the last page (tag 3, footer
	 * hidden) and exactly numPerPage means more may follow (tag 1). Example: 7 items gives tag 3,
	 * 10 gives tag 1 with "load more". Refresh results leave the footer as it was.
	 */
	private Handler createLoadHandler(final WorkCircleListView listView, final BaseAdapter adapter, final TextView moreView,
			final ProgressBar progressBar, final int numPerPage) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// -2 comes from parseCircleResponse when detectNoToast returns false; the footer
				// is hidden and a no-network toast shown.
				if (msg.what == -2) {
					Toast.makeText(WorkCircleActivity.this, "当前网络不可用，请恢复网络后重试！", 1500).show();
					footerView.setVisibility(View.INVISIBLE);
				} else if (msg.what >= 0) {
					dispatchResult(msg.what, msg.obj, msg.arg1);
					if ("2".equals(refreshFlag) || "0".equals(refreshFlag)) {
						if (msg.what < numPerPage) {
							listView.setTag(3);
							moreView.setVisibility(View.GONE);
							footerView.setVisibility(View.INVISIBLE);
						} else if (msg.what == numPerPage) {
							footerView.setVisibility(View.VISIBLE);
							listView.setTag(1);
							moreView.setText(R.string.load_more);
						}
					}
				} else if (msg.what == -1) {
					// After an error the tag goes back to 1 so scrolling to the footer again
					// retries the page.
					footerView.setVisibility(View.VISIBLE);
					listView.setTag(1);
					moreView.setText(R.string.load_error);
				}
				if (adapter != null && adapter.getCount() == 0) {
					listView.setTag(4);
					moreView.setText(R.string.load_empty);
					footerView.setVisibility(View.INVISIBLE);
				}
				// The spinner is hidden in every case, and a refresh result (arg1 2) jumps back to
				// the top.
				progressBar.setVisibility(View.GONE);
				if (msg.arg1 == 2) {
					listView.setSelection(0);
				}
			}
		};
	}

	/**
	 * Hook called with each successful load's count, data and page mode; no case acts on it, so it
	 * does nothing.
	 */
	private void dispatchResult(int what, Object obj, int tag) {
		switch (tag) {
		default:
			break;
		}
	}

	/**
	 * Page modes are 1 for a first load, 2 for a pull-down refresh and 3 for the next page. Each
	 * call uses a new cached pool, so loads run in parallel instead of queuing behind other
	 * AsyncTasks on the default serial executor.
	 */
	protected void loadCircles(Handler handler, int i) {
		new findCircleAsync(handler, i).executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Builds and posts the feed request for one page. Mode 2 asks for page 1 with flag "1" and the
	 * newest post's id; mode 3 sends the current pageIndex with flag "2" and the oldest post's id;
	 * any other mode is a first load with flag "0" and an empty id. Example: with 20 posts loaded
	 * and mode 3, identId is item 19's pk_message. lastTime is the first post's send time or
	 * empty.
	 */
	protected String requestCircleList(int type) {
		String result = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", 10 + "");
		map.put("pageIndex", pageIndex + "");
		// 当前登录用户名id
		map.put("userName", LoginUtil.getCurrentMemberId());
		
		if (2 == type) {
			map.put("pageIndex", "1");
			refreshFlag = "1";
		} else if (3 == type) {
			refreshFlag = "2";
		} else { // 1 == type
			refreshFlag = "0";
		}
		
		String lastTime = "";
		if (workCircleList != null && workCircleList.size() > 0) {
			WorkCircleInfo info = workCircleList.get(0);
			if (info != null) {
				lastTime = info.getSendtime();
			}
		}
		// When nothing is loaded yet, identId is left out of the request altogether rather than
		// sent empty.
		if (workCircleList != null && workCircleList.size() > 0) {
			if ("1".equals(refreshFlag)) {
				map.put("identId", workCircleList.get(0).getPk_message());
			} else if ("2".equals(refreshFlag)) {
				map.put("identId", workCircleList.get(workCircleList.size() - 1).getPk_message());
			} else {
				map.put("identId", "");
			}
		}
		
		map.put("refreshFlag", refreshFlag);
		map.put("lastTime", lastTime);
		map.put("corpId", LoginUtil.getEnterpriseCorpId());
		// Posted through HttpUtil's postSafely with request code "1401"; the raw response string
		// is returned unparsed.
		result = HttpUtil.getInstance().postSafely(map, "1401");
		return result;
	}

	/**
	 * Fills the caller's fresh lists, not the activity's fields, and reports the page's count in
	 * msg.what. getString throws when "msg" or "code" is missing, and requestCircles turns that
	 * into what -1. Replies are parsed before posts so each post can claim the replies that carry
	 * its pk_message.
	 */
	protected void parseCircleResponse(Message msg, String result, ArrayList<WorkCircleInfo> workCircleList,
			ArrayList<ReplyInfo> replyInfoList) throws JSONException {
		JSONArray infoArray = null;
		JSONArray replyArray = null;
		JSONObject object = null;
		long endtime = System.currentTimeMillis();
		if (StringUtils.isNotEmpty(result)) {
			object = new JSONObject(result);
			if (object != null) {
				resultMsg = object.getString("msg");
				resultCode = object.getString("code");
				try {
					// The value is read and discarded, and its absence is ignored by the empty
					// catch.
					object.getInt("refreshCount");
				} catch (Exception e) {
				}
				// 动态集合
				if (!object.isNull("content")) {
					infoArray = object.getJSONArray("content");
				}
				// Only the main feed takes the blocked flag, and it is also cached as a string.
				if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
					isBlack = object.optBoolean("isBlack");
					cache.put("isBlack", isBlack + "");
				}
				// 回复评论集合
				if (!object.isNull("reply")) {
					replyArray = object.getJSONArray("reply");
				}
				if (replyArray != null && replyArray.length() > 0) {
					int length = replyArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject replyObject = replyArray.optJSONObject(i);
						currentReply = new ReplyInfo();
						if (replyObject != null) {
							// fastjson maps each reply's JSON fields onto a ReplyInfo; entries
							// that are not objects or map to null are skipped.
							currentReply = JSON.parseObject(replyObject.toString(), currentReply.getClass());
							if (currentReply != null) {
								replyInfoList.add(currentReply);
							}
						}
					}
				}
				if (infoArray != null && infoArray.length() > 0) {
					int length = infoArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject infoObject = infoArray.optJSONObject(i);
						currentInfo = new WorkCircleInfo();
						if (infoObject != null) {
							currentInfo = JSON.parseObject(infoObject.toString(), currentInfo.getClass());
							if (currentInfo != null) {
								// The image string lists "thumb,original" pairs separated by ";".
								// Example: "a,b;c,d" gives thumbnails [a,c] and originals [b,d].
								// Pairs inside a ";" list that lack a comma are skipped, and a
								// string with neither separator yields no images.
								String imageUrls = currentInfo.getImage();
								ArrayList<String> thumbImageUrls = new ArrayList<String>();
								ArrayList<String> originalImageUrls = new ArrayList<String>();
								if (imageUrls != null) {
									// 多张图片" ;"
									if (imageUrls.contains(";")) {
										String[] images = imageUrls.split(";");
										if (images != null && images.length > 0) {
											for (int j = 0; j < images.length; j++) {
												// 缩略图和原图" ,"
												if (images[j].contains(",")) {
													String[] urls = images[j].split(",");
													thumbImageUrls.add(URLConnect.resolveUrl(urls[0]));
													originalImageUrls.add(URLConnect.resolveUrl(urls[1]));
												}
											}
										}
									} else if (imageUrls.contains(",")) {
										// 缩略图和原图" ,"
										String[] urls = imageUrls.split(",");
										if (urls != null && urls.length > 0) {
											thumbImageUrls.add(URLConnect.resolveUrl(urls[0]));
											originalImageUrls.add(URLConnect.resolveUrl(urls[1]));
										}
									}
								}
								currentInfo.setThumbImageUrls(thumbImageUrls);
								currentInfo.setImageUrls(originalImageUrls);
								// Comment replies (send type "1") are moved out of the shared pool
								// into this post's list; j is stepped back after each removal so
								// the item that slid into slot j is still checked. Example: pool
								// [r1 for p1, r2 for p2] and post p1: r1 is removed, j drops to
								// -1, and the loop next checks r2 at 0. Like records (type "2")
								// stay in the pool and set the post's like phones and names.
								ArrayList<ReplyInfo> tempInfoList = new ArrayList<ReplyInfo>();
								if (replyInfoList != null && replyInfoList.size() > 0) {
									for (int j = 0; j < replyInfoList.size(); j++) {
										ReplyInfo replyInfo2 = replyInfoList.get(j);
										if (replyInfo2 != null) {
											String rePkMessage = replyInfo2.getPk_message();
											String pkMessage = currentInfo.getPk_message();
											if (rePkMessage != null && rePkMessage.equals(pkMessage)) {
												// "1"表示回复，"2"表示赞
												if ("1".equals(replyInfo2.getSendType())) {
													tempInfoList.add(replyInfo2);
													replyInfoList.remove(j);
													j--;
												} else if ("2".equals(replyInfo2.getSendType())) {
													currentInfo.setMapPhone(replyInfo2.getMemo());
													currentInfo.setMapResult(replyInfo2.getMemberName());
												}
											}
										}
									}
								}
								currentInfo.setReplyInfoList(tempInfoList);
								workCircleList.add(currentInfo);
							}
						}
					}
				}
			}
		}
		// what counts only this page, because the list passed in starts empty for each request.
		msg.what = workCircleList.size();
		msg.obj = workCircleList;
		if (!detectNoToast(this)) {
			msg.what = -2;
		}
	}

	/**
	 * Hands the adapter a fresh shallow copy so it never iterates workCircleList while a
	 * background task appends to it. The first call creates the adapter; later calls swap its
	 * items and notify.
	 */
	private void refreshList() {
		displayList = (ArrayList<WorkCircleInfo>) workCircleList.clone();
		if (listAdapter == null) {
			
			listAdapter = new WorkCircleListAdapter(this, displayList, LoginUtil.getCurrentMemberId());
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.updateItems(displayList);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes a deleted comment from the first displayed post whose pk_message matches, then
	 * stops; an empty pk_message stops at once. The removal uses a ReplyInfo carrying only
	 * pk_reply, so it relies on ReplyInfo equality to match the stored comment.
	 */
	public void removeReply(String pk_message, String pk_reply) {
		for (WorkCircleInfo item : displayList) {
			if ("".equals(pk_message)) {
				break;
			}
			if (item.getPk_message().equals(pk_message)) {
				ReplyInfo replyInfo = new ReplyInfo();
				replyInfo.setPk_reply(pk_reply);
				item.getReplyInfoList().remove(replyInfo);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Opens the small like/comment popup under the tapped button and records the post position.
	 * The popup is built once and reused. Its like icon shows "cancel" when the post's like phone
	 * string contains the current member id, using the same test onClick uses to choose unlike
	 * over like.
	 */
	public void showReplyPopup(TextView replyButton, int position) {
		selectedIndex = position;
		if (zanPopup == null) {
			LayoutInflater layoutInflater = getLayoutInflater();
			replyPopView = layoutInflater.inflate(R.layout.reply_pop, null);
			zanIcon = (ImageView) replyPopView.findViewById(R.id.zan_icon_ImageView);
			commentIcon = (ImageView) replyPopView.findViewById(R.id.coment_icon_ImageView);
			zanIcon.setOnClickListener(this);
			commentIcon.setOnClickListener(this);
			zanPopup = new PopupWindow(replyButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			zanPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			zanPopup.setOutsideTouchable(true);
			zanPopup.setFocusable(true);
			zanPopup.setContentView(replyPopView);
		}
		if (workCircleList != null && this.selectedIndex < workCircleList.size()) {
			WorkCircleInfo workCircle = this.workCircleList.get(selectedIndex);
			if (workCircle != null) {
				String mapPhone = workCircle.getMapPhone();
				if (mapPhone != null && (mapPhone.contains(LoginUtil.getCurrentMemberId()))) {
					zanIcon.setImageResource(R.drawable.cancel_zan_icon_xml);
				} else {
					zanIcon.setImageResource(R.drawable.zan_icon_xml);
				}
			}
		}
		zanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		if (!zanPopup.isShowing()) {
			// Drops down from the button shifted 18 px left and 16 px down, and only when it is
			// not already visible.
			zanPopup.showAsDropDown(replyButton, -18, 16);
		}
	}

	/**
	 * Closes the like popup and the reply bar first, then asks for confirmation; confirming starts
	 * deleteAsync, which reads selectedIndex when it runs.
	 */
	public void showDeleteDialog(int position) {
		selectedIndex = position;
		if (zanPopup != null) {
			zanPopup.dismiss();
		}
		if (replyLayout.getVisibility() == View.VISIBLE) {
			replyLayout.setVisibility(View.GONE);
		}
		AlertDialog.Builder alertDialogBuilder = new MyAlertDialog.Builder(WorkCircleActivity.this);
		alertDialogBuilder.setTitle("温馨提示");
		alertDialogBuilder.setMessage("确定删除吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new deleteAsync().execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alertDialogBuilder.show();
	}

	/**
	 * Opens the full-image viewer at the tapped image only when there are originals; both URL
	 * lists travel wrapped in Data objects.
	 */
	public void showImageViewer(int position, ArrayList<String> originalImageUrls, ArrayList<String> thumbImageUrls) {
		if (originalImageUrls != null && originalImageUrls.size() > 0) {
			Intent intent = new Intent(WorkCircleActivity.this, WorkShowAllImageActivity.class);
			intent.putExtra("image_urls", new Data(originalImageUrls));
			intent.putExtra("thumb_image_urls", new Data(thumbImageUrls));
			intent.putExtra("image_index", position);
			startActivity(intent);
		}
	}

	/**
	 * Replying to someone else's comment switches to reply mode (replyType 2) with that person as
	 * receiver and a "reply to" hint. Tapping your own comment hides the reply bar. A sender phone
	 * that is null, empty or the text "null" and does not equal the member id leaves everything
	 * unchanged.
	 */
	public void setReplyTarget(int position, ReplyInfo replyInfo) {
		selectedIndex = position;
		if (replyInfo != null) {
			if (replyInfo.getSenderPhoneNumber() != null && !"".equals(replyInfo.getSenderPhoneNumber())
					&& !"null".equals(replyInfo.getSenderPhoneNumber().trim())
					&& !replyInfo.getSenderPhoneNumber().equals(LoginUtil.getMemberId(ctx))) {
				replyType = 2;
				contentEdit.setHint("回复 " + replyInfo.getSender() + ":");
				replyReceiverName = replyInfo.getSender();
				replyReceiverPhone = replyInfo.getSenderPhoneNumber();
				replyLayout.setVisibility(View.VISIBLE);
			} else if (LoginUtil.getMemberId(ctx) != null && LoginUtil.getMemberId(ctx).equals(replyInfo.getSenderPhoneNumber())) {
				replyLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 1 comments on the post itself with an empty receiver; 2 replies to a person, whose name and
	 * phone are kept in the next two fields.
	 */
	private int replyType = 1;
	private String replyReceiverName;
	private String replyReceiverPhone;
	/**
	 * Together with titleClicked, detects a double tap on the title.
	 */
	private long lastTitleClickTime;
	private boolean titleClicked = false;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title:

			if (!titleClicked) {
				lastTitleClickTime = System.currentTimeMillis();
				titleClicked = true;
			} else {
				long currentTime = System.currentTimeMillis();
				long diff = currentTime - lastTitleClickTime;
				if (diff < 800) {
					listView.setSelection(1);
					listView.smoothScrollToPosition(0);
					titleClicked = false;
					listView.setHeaderPadding(400);
					listView.changeHeaderState();
					listView.doRefresh();
				} else {
					lastTitleClickTime = System.currentTimeMillis();
				}
			}
			break;
		case R.id.retry_btn:
			try {
				// Retries with a first-load request (mode 1), whose result is appended to the
				// current list.
				loadCircles(findHandler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_cancel:
			onBackPressed();
			break;
		case R.id.msg_express:
			// The tag holds an Integer, so unboxing compares the mode set in initViews or in the
			// toggle.
			if ((Integer) expressButton.getTag() == 1) {
				expressButton.setTag(2);
				expressButton.setBackgroundResource(R.drawable.workcircle_keyboard_xml);
				hideFacePanel();
			} else {
				expressButton.setTag(1);
				expressButton.setBackgroundResource(R.drawable.workcircle_face_xml);
				showFacePanel();
			}
			break;
		case R.id.msg_submit:
			// Only non-blank text is sent; the post and the reply target come from selectedIndex
			// and replyType.
			if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
				new submitAsync().execute();
			} else {
				Toast.makeText(this, "请您输入评论内容", Toast.DURATION_SHORT).show();
			}
			break;
		case R.id.take_photo_ll:
			takePhoto();
			break;
		case R.id.photo_album_ll:
			pickAlbum();
			break;
		case R.id.cancle_ll:
			photoPopup.dismiss();
			break;
		case R.id.zan_icon_ImageView:
			if (zanPopup != null) {
				zanPopup.dismiss();
				// Picks unlike or like with the same contains test showReplyPopup used to choose
				// the icon.
				if (workCircleList != null && this.selectedIndex < workCircleList.size()) {
					WorkCircleInfo workCircle = this.workCircleList.get(selectedIndex);
					if (workCircle != null) {
						String mapPhone = workCircle.getMapPhone();
						if (mapPhone != null && (mapPhone.contains(LoginUtil.getCurrentMemberId()))) {
							new CancelZanAsync().execute();
						} else {
							new zanAsync().execute();
						}
					}
				}
			}
			break;
		case R.id.coment_icon_ImageView:
			if (zanPopup != null) {
				zanPopup.dismiss();
				// A plain comment on the post: replyType 1, an empty hint, and the reply bar shown
				// and focused.
				replyType = 1;
				contentEdit.setHint("");
				replyLayout.setVisibility(View.VISIBLE);
				contentEdit.setFocusable(true);
				contentEdit.setFocusableInTouchMode(true);
				contentEdit.requestFocus();
				// The keyboard is requested after 998 ms, so it opens once the reply bar has been
				// laid out and focused.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(contentEdit, 0);
					}
				}, 998);
			}
			break;
		case R.id.headPhotoImageView:
			// On the personal feed the avatar opens the profile for memberId; elsewhere it opens
			// the current user's personal feed.
			if (getClass().getName().equals(PersonalWorkCircleActivity.class.getName())) {
				Intent intent = new Intent(this, WeixinDetailsActivity.class);
				intent.putExtra("memberId", memberId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, PersonalWorkCircleActivity.class);
				intent.putExtra("personalNum", LoginUtil.getMemberId(ctx));
				startActivity(intent);
			}
			break;
		case R.id.cameraImageView:
			// Blocked users cannot open the photo sheet.
			if (!isBlack) {
				showPhotoPopup();
			}
			break;
		case R.id.show_info:
			// Opens the list of new reply and like messages.
			startActivity(new Intent(this, WorkCircleMsgInfoActivity.class));
			break;
		}
	}

	// 拍照
	private void takePhoto() {
		if (Environment.getExternalStorageDirectory().getAbsolutePath() == null) {
			Toast.makeText(WorkCircleActivity.this, "SDCard不存在，无法拍照", Toast.DURATION_SHORT).show();
		} else {
			String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
			if (!photoDir.exists()) {
				photoDir.mkdirs();
			}
			photoFile = new File(photoDir.getAbsolutePath(), fileName);
			cache.put("circleImagePath", photoDir.getAbsolutePath() + "/" + fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, 2);
		}
	}

	// 选择照片
	private void pickAlbum() {
		// The album reports back to onActivityResult, whose request-code-0 branch hands the result
		// to GetIntentDataTask.
		Album.startAlbum(WorkCircleActivity.this,
                0,                // Action
                 10,                              // Select limit
                3,                              // Span count
                Album.ANDROIDTYPE                   // View mode
        );
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.workCircleListView:
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		replyLayout.setVisibility(View.GONE);
		listView.onScrollStateChanged(view, scrollState);
		if (!displayList.isEmpty()) {
			boolean loadMore = false;
			try {
				// getPositionForView can fail on a detached view, and the catch treats that as not
				// at the bottom.
				loadMore = view.getPositionForView(footerView) == view.getLastVisiblePosition();
			} catch (Exception ne) {
			}
			int tag = 0;
			try {
				// A missing or non-numeric tag counts as 0, which never triggers a load.
				tag = Integer.parseInt(listView.getTag().toString());
			} catch (Exception ne) {
			}
			if (loadMore && (tag == 1)) {
				if (!isLoading) {
					listView.setTag(2);
					footMoreView.setVisibility(View.VISIBLE);
					footMoreView.setText(R.string.load_ing);
					footProgress.setVisibility(View.VISIBLE);
					this.pageIndex++;
					loadCircles(findHandler, 3);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onRefresh() {
		if (isRefreshing) {
			if (!isLoading) {
				isLoading = true;
				footerView.setVisibility(View.VISIBLE);
				listView.setTag(1);
				footMoreView.setText(R.string.load_more);
				loadCircles(findHandler, 2);
			} else {
				Message m = Message.obtain();
				m.what = WorkCircleListView.MSG_REFRESH_DONE;
				listView.handler.sendMessageDelayed(m, 1000);
			}
		} else {
			if (displayList == null || displayList.size() <= 0) {
				Message m = Message.obtain();
				m.what = WorkCircleListView.MSG_REFRESH_DONE;
				listView.handler.sendMessageDelayed(m, 1000);
			} else if (!isLoading) {
				isLoading = true;
				footerView.setVisibility(View.VISIBLE);
				listView.setTag(1);
				footMoreView.setText(R.string.load_more);
				loadCircles(findHandler, 2);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cameraImageView:
			intent.setClass(WorkCircleActivity.this, PostTalkActivity.class);
			break;
		}
		if (!isBlack) {
			startActivityForResult(intent, 1);
		}
		return true;
	}

	// 拍照时调用
	public Bitmap decodeSampledBitmap(File srcImage) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		if (srcImage.length() < 50 * 1024) {
			opts.inSampleSize = 1;
		} else if (srcImage.length() < 500 * 1024) {
			opts.inSampleSize = 2;
		} else {
			opts.inSampleSize = 4;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(srcImage.getPath(), opts);// 通过BitmapFactory解析创建Bitmap对象
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		photoUrls.clear();
		String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
		// isRefreshing makes onRefresh reload even when the feed is empty.
		if ((1 == requestCode || 8 == requestCode) && -1 == resultCode) {
			isRefreshing = true;
			onRefresh();
		} else if (2 == requestCode && -1 == resultCode) {
			String path = cache.getAsString("circleImagePath");
			if (!StringUtils.isEmpty(path) && new File(path).exists()) {
				photoFile = new File(path);
				// The decoded bitmap is only a test that the capture is readable; when decoding
				// fails, the camera opens again.
				if (loadRotatedBitmap(photoFile) == null) {
					takePhoto();
					return;
				}
				File savePhotoFile = new File(photoDir.getAbsolutePath() + File.separator + fileName);
				File photo = new File(photoDir.getAbsolutePath() + File.separator);
				if (!photo.exists()) {
					photo.mkdirs();
				}
				final String savePhotoPath = ThumbnailUtils.createThumbnail(photoFile.getAbsolutePath(), savePhotoFile.getAbsolutePath(),
						960, 204800L);
				photoUrls.add(savePhotoPath);
				openPostTalk();
			}
			// The photo sheet closes even when the cached path is missing or the file does not
			// exist.
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
			}
		} else if (3 == requestCode) {
			// Closes any camera activity still started with request code 2.
			finishActivity(2);
			if (3 == requestCode && resultCode == RESULT_OK) {
				if (data != null) {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					try {
						// Looks up the picked image's file path in the media store's DATA column;
						// any failure is caught and the post screen is not opened.
						Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(columnIndex);
						final File futurePath = new File(path);
						File savePhotoFile = new File(photoDir.getAbsolutePath() + File.separator + fileName);
						File photo = new File(photoDir.getAbsolutePath() + File.separator);
						if (!photo.exists()) {
							photo.mkdirs();
						}
						final String savePhotoPath = ThumbnailUtils.savePicByGZQ(path,
								savePhotoFile.getAbsolutePath());// 对图片进行等比缩放

						photoUrls.add(savePhotoPath);
						openPostTalk();
						if (photoPopup.isShowing()) {
							photoPopup.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 0) {
			// after selecting photo, come there.
			if (data == null) {
				return;
			}
			if (resultCode == RESULT_OK) {
				showProgressDialog(WorkCircleActivity.this);
				(new GetIntentDataTask()).execute(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// One call removes every action the receiver was registered for in initViews.
		unregisterReceiver(workCircleReceiver);
		super.onDestroy();
	}

	// 读取图片并按其旋转角度进行旋转
	public Bitmap loadRotatedBitmap(File srcImage) {
		String srcImgPath = srcImage.getAbsolutePath();// 获取图片绝对路径
		int degress = ImageUtils.getRotateDegree(srcImgPath);// 获取图片旋转的角度
		Bitmap finalBitmap = decodeSampledBitmap(srcImage);
		if (finalBitmap != null) {
			finalBitmap = rotateBitmap(finalBitmap, degress);// 根据图片的角度，对图片进行旋转处理
		}
		return finalBitmap;
	}

	/**
	 * Request code 8 sends the post screen's result back to onActivityResult, which reloads the
	 * feed.
	 */
	public void openPostTalk() {
		Intent intent = new Intent(WorkCircleActivity.this, PostTalkActivity.class);
		intent.putStringArrayListExtra("PhotoUrl", photoUrls);
		startActivityForResult(intent, 8);
	}

	/**
	 * Acts only when className has been set to WorkCircleDetailActivity's name; with the default
	 * value set below it does nothing. It marks the post and places it in the application-wide
	 * slot that the feed's onResume applies.
	 */
	protected void setInfoDeleted(WorkCircleInfo info, boolean isDelete) {
		if (className.equals(WorkCircleDetailActivity.class.getName())) {
			info.setDel(isDelete);
			VWeChatApplication.getInstance().workCircleInfo = null;
			VWeChatApplication.getInstance().workCircleInfo = info;
		}
	}
	
	/**
	 * Defaults to this class's name; only a different value set from outside this class makes
	 * setInfoDeleted and deleteAsync's finish step take effect.
	 */
	protected String className = "com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity";
	/**
	 * Keeps the loaded feed in step with other screens. The warn action carries pushed replies and
	 * likes (type 1001), a close request (19999) and comment deletion (20000). The person action
	 * carries post deletion (1), like lists (2) and a new comment (3). The message-list action
	 * refreshes the banner. List updates run on a new thread and post refreshList back to the main
	 * looper.
	 */
	protected BroadcastReceiver workCircleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent && "com.calnolor.jttxl.workCircleWarn".equals(intent.getAction())) {
				// getIntExtra returns -1 when OPERATE is absent, so only broadcasts without it are
				// treated as pushed replies; onResume's own broadcast sets 1 and is skipped.
				if (intent.getIntExtra("WORK_TYPE", -1) == 1001 && intent.getIntExtra("OPERATE", -1) == -1) {
					
					String str = intent.getStringExtra("WORKCIRCLE");
					if (!StringUtils.isEmpty(str)) {
						// fastjson parses the pushed payload on the main thread before the worker
						// thread starts.
						final WorkCircleReply workCircleReply = JSON.parseObject(str, WorkCircleReply.class);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if (workCircleReply != null) {
										final ReplyInfo replyInfo = new ReplyInfo();
										replyInfo.setPk_message(workCircleReply.getMessageId());
										replyInfo.setContent(workCircleReply.getReplyContent());
										replyInfo.setReceiver(workCircleReply.getReceiverPersonName());
										replyInfo.setSenderPhoneNumber(workCircleReply.getSendPersonCell());
										replyInfo.setPk_reply(workCircleReply.getReplyId());
										String type = workCircleReply.getType() + "";
										// Type 1 becomes a comment with sender and time; types 2
										// and 3 both become like data with the full phone and name
										// lists.
										if (type != null && "1".equals(type)) {
											// 1表示评论消息
											replyInfo.setSendType("1");
											replyInfo.setSender(workCircleReply.getSendPersonName());
											replyInfo.setSendTime(workCircleReply.getSendTime());
										} else if (type != null && ("2".equals(type) || "3".equals(type))) {
											// 2表示赞消息
											replyInfo.setSendType("2");
											replyInfo.setMemo(workCircleReply.getMemberCells());
											replyInfo.setMemberName(workCircleReply.getMemberNames());
										}
										if (workCircleList != null && workCircleList.size() > 0) {
											for (WorkCircleInfo item : workCircleList) {
												if (item != null && item.getPk_message() != null
														&& item.getPk_message().equals(replyInfo.getPk_message())) {
													if (replyInfo.getSendType() != null && "1".equals(replyInfo.getSendType())) {
														ArrayList<ReplyInfo> replyInfoList = item.getReplyInfoList();
														if (replyInfoList == null) {
															replyInfoList = new ArrayList<ReplyInfo>();
														}
														replyInfoList.add(replyInfo);
													} else if (replyInfo.getSendType() != null && "2".equals(replyInfo.getSendType())) {
														item.setMapPhone(replyInfo.getMemo());
														item.setMapResult(replyInfo.getMemberName());
													}
													new Handler(getMainLooper()).post(new Runnable() {
														@Override
														public void run() {
															refreshList();
														}
													});
													// Only the first post with a matching pk_message is
													// updated.
													break;
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				} else if (intent.getIntExtra("WORK_TYPE", -1) == 19999) {
					finish();
				} else if (intent.getIntExtra("WORK_TYPE", -1) == 20000) {
					// 删除评论
					String pk_message = StringUtils.defaultIfEmpty(intent.getStringExtra("pk_message"));
					String pk_reply = StringUtils.defaultIfEmpty(intent.getStringExtra("replyId"));
					WorkCircleActivity.this.removeReply(pk_message, pk_reply);
				}
			} else if (null != intent && "com.calnolor.jttxl.workCirclePerson".equals(intent.getAction())) {
				if (intent.getIntExtra("WORK_TYPE", -1) == 1) {
					// 删除一条动态
					final String pk_message1 = intent.getStringExtra("pk_message");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (workCircleList != null && workCircleList.size() > 0) {
									for (WorkCircleInfo item : workCircleList) {
										if (item != null && item.getPk_message() != null && item.getPk_message().equals(pk_message1)) {
											// The loop breaks right after removing, because
											// continuing a for-each over a list just changed would
											// throw ConcurrentModificationException.
											workCircleList.remove(item);
											new Handler(getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													refreshList();
												}
											});
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if (intent.getIntExtra("WORK_TYPE", -1) == 2) {
					final String pk_message1 = intent.getStringExtra("pk_message");
					final String memberPhone = intent.getStringExtra("zanPhone");
					final String memberName = intent.getStringExtra("zanPerson");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (workCircleList != null && workCircleList.size() > 0) {
									for (WorkCircleInfo item : workCircleList) {
										if (item != null && item.getPk_message() != null && item.getPk_message().equals(pk_message1)) {
											item.setMapResult(memberName);
											item.setMapPhone(memberPhone);
											new Handler(getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													refreshList();
												}
											});
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if (intent.getIntExtra("WORK_TYPE", -1) == 3) {
					// 评论后的刷新数据
					final String pk_message1 = intent.getStringExtra("pk_message");
					// handleSubmitResult stores the new comment in this application-wide slot just
					// before sending this broadcast.
					final ReplyInfo replyInfo1 = VWeChatApplication.getInstance().replyInfo;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (workCircleList != null && workCircleList.size() > 0) {
									for (WorkCircleInfo item : workCircleList) {
										if (item != null && item.getPk_message() != null && item.getPk_message().equals(pk_message1)) {
											// 本页发出的评论已由 submitAsync 加入，不再重复加入
											if (!item.getReplyInfoList().contains(replyInfo1))
											item.getReplyInfoList().add(replyInfo1);
											new Handler(getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													refreshList();
												}
											});
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}else if (null != intent && WorkCircleMsgInfoActivity.class.getName().equals(intent.getAction())) {
				// Refreshes the new-message banner after the message list screen reports a change.
				refreshHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Sends the text in the reply box as a comment on the selected post, or as a reply to the
	 * chosen person when replyType is 2. On success it adds a local copy of the comment to the
	 * post, refreshes the list and broadcasts WORK_TYPE 3 so other screens add it too.
	 */
	class submitAsync extends AsyncTask<Object, Void, ArrayList<WorkCircleInfo>> {
		WorkCircleInfo info = null;
		String content;
		String pkMessage;
		String senderPhone;
		String replyId;

		@Override
		protected ArrayList<WorkCircleInfo> doInBackground(Object... params) {
			return requestSubmit(params);
		}

		@Override
		protected void onPostExecute(ArrayList<WorkCircleInfo> result) {
			handleSubmitResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Lets the progress dialog be cancelled, which cancels this task.
			showProgressDialog(WorkCircleActivity.this);
			if (getResourceDialog != null) {
				getResourceDialog.setCancelable(true);
				getResourceDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onCancelled();
					}
				});
			}
			super.onPreExecute();
		}

		/**
		 * The request is posted through postSafely with code "1406" and send type "1"; the
		 * server's reply id is kept when present. Any exception clears the shared result code and
		 * message, so the result handler shows the generic failure toast.
		 */
		protected ArrayList<WorkCircleInfo> requestSubmit(Object... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				if (workCircleList != null && selectedIndex < workCircleList.size()) {
					info = workCircleList.get(selectedIndex);
					content = contentEdit.getText().toString().trim();
					if (info != null) {
						pkMessage = info.getPk_message();
						senderPhone = info.getSenderPhoneNumber();
						map.put("pk_message", pkMessage);
						// 1 表示留言，2表示赞
						map.put("sendType", "1");
						map.put("content", content);
						map.put("senderPhoneNumber", LoginUtil.getCurrentMemberId());
						if (1 == replyType) {
							map.put("receiverPhoneNumber", "");
						} else if (2 == replyType) {
							map.put("receiverPhoneNumber", replyReceiverPhone);
						}
						String result = HttpUtil.getInstance().postSafely(map, "1406");
						if (result != null) {
							JSONObject object = new JSONObject(result);
							if (object != null) {
								resultMsg = object.getString("resultMsg");
								resultCode = object.getString("result");
								if (!object.isNull("pk_reply")) {
									replyId = object.getString("pk_reply");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null codes send handleSubmitResult to its final branch.
				resultCode = null;
				resultMsg = null;
			}
			return null;
		}

		/**
		 * Acts only when detect returns true. On code 200 it closes the reply bar, clears the text
		 * and builds a local comment from the fields kept by requestSubmit; codes 500 and 507 and
		 * anything else each show their own toast.
		 */
		protected void handleSubmitResult(ArrayList<WorkCircleInfo> result) {
			dismissProgressDialog();
			if (detect(WorkCircleActivity.this)) {
				if (resultCode != null && "200".equals(resultCode.trim())) {
					replyLayout.setVisibility(View.GONE);
					contentEdit.setText("");
					if (info != null) {
						ArrayList<ReplyInfo> replyInfoList = info.getReplyInfoList();
						if (replyInfoList == null) {
							replyInfoList = new ArrayList<ReplyInfo>();
						}
						ReplyInfo replyInfo = new ReplyInfo();
						replyInfo.setContent(content);
						replyInfo.setPk_message(pkMessage);
						// The sender is the current member; a plain comment names the post's
						// author as receiver phone with no receiver name.
						replyInfo.setSenderPhoneNumber(LoginUtil.getMemberId(ctx));
						if (StringUtils.isEmpty(userName)) {
							userName = LoginUtil.getVwtUsername(ctx);
						}
						replyInfo.setSender(userName);
						if (1 == replyType) {
							replyInfo.setReceiverPhoneNumber(senderPhone);
							replyInfo.setReceiver(null);
						} else if (2 == replyType) {
							replyInfo.setReceiverPhoneNumber(replyReceiverPhone);
							replyInfo.setReceiver(replyReceiverName);
						}
						replyInfo.setPk_reply(replyId);
						// Without a reply id from the server, the post's comments are set to a new
						// one-element list through setReplyInfoListNull instead of appending to
						// its current list.
						if (StringUtils.isEmpty(replyId)) {
							ArrayList<ReplyInfo> replyInfoList2 = new ArrayList<ReplyInfo>();
							replyInfoList2.add(replyInfo);
							info.setReplyInfoListNull(replyInfoList2);
						} else {
							replyInfoList.add(replyInfo);
							info.setReplyInfoList(replyInfoList);
						}
						// On the detail screen this passes the updated post back to the feed
						// through the application-wide slot.
						setInfoDeleted(info, false);
						 
						refreshList();
						Intent mIntent = new Intent("com.calnolor.jttxl.workCirclePerson");
						mIntent.putExtra("WORK_TYPE", 3);
						mIntent.putExtra("pk_message", pkMessage);
						// The slot is filled before the broadcast; this screen's own receiver then
						// finds the comment already in the post's list and does not add it twice.
						VWeChatApplication.getInstance().replyInfo = replyInfo;
						sendBroadcast(mIntent);
					}
				} else if (resultCode != null && "500".equals(resultCode.trim())) {
					Toast.makeText(WorkCircleActivity.this, "该说说已被删除", Toast.DURATION_SHORT).show();
				} else if (resultCode != null && "507".equals(resultCode.trim())) {
					Toast.makeText(WorkCircleActivity.this, resultMsg, Toast.DURATION_SHORT).show();
				} else {
					Toast.makeText(WorkCircleActivity.this, "评论失败", Toast.DURATION_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
		}
	}

	/**
	 * Likes the selected post with send type "2" through code "1407". The server answers with the
	 * post's full like phone and name strings, which replace the post's current values and go out
	 * in a WORK_TYPE 2 broadcast.
	 */
	class zanAsync extends AsyncTask<Object, Void, ArrayList<WorkCircleInfo>> {
		WorkCircleInfo info = null;
		String pkMessage;
		String senderPhone;
		String memberPhone;
		String memberName;

		@Override
		protected ArrayList<WorkCircleInfo> doInBackground(Object... params) {
			return requestZan(params);
		}

		@Override
		protected void onPostExecute(ArrayList<WorkCircleInfo> result) {
			handleZanResult(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(WorkCircleActivity.this);
			if (getResourceDialog != null) {
				getResourceDialog.setCancelable(true);
				getResourceDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onCancelled();
					}
				});
			}
			super.onPreExecute();
		}

		protected ArrayList<WorkCircleInfo> requestZan(Object... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				if (workCircleList != null && selectedIndex < workCircleList.size()) {
					info = workCircleList.get(selectedIndex);
					if (info != null) {
						pkMessage = info.getPk_message();
						senderPhone = info.getSenderPhoneNumber();
						map.put("pk_message", pkMessage);
						// 1 表示评论，2表示赞
						map.put("sendType", "2");
						map.put("senderPhoneNumber", LoginUtil.getCurrentMemberId());
						String result = HttpUtil.getInstance().postSafely(map, "1407");
						if (result != null) {
							JSONObject object = new JSONObject(result);
							if (object != null) {
								resultMsg = object.getString("resultMsg");
								resultCode = object.getString("result");
								// getString throws when either field is missing, so a response
								// without them is handled like a failed request.
								memberName = object.getString("memberName");
								memberPhone = object.getString("memberPhone");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = null;
				resultMsg = null;
				memberName = null;
				memberPhone = null;
			}
			return null;
		}

		/**
		 * Acts only when detect returns true; 200 updates the post and notifies other screens, 500
		 * reports the post as deleted, anything else reports the like as failed.
		 */
		protected void handleZanResult(ArrayList<WorkCircleInfo> result) {
			dismissProgressDialog();
			if (detect(WorkCircleActivity.this)) {
				if (resultCode != null && "200".equals(resultCode.trim())) {
					if (info != null) {
						info.setMapResult(memberName);
						info.setMapPhone(memberPhone);
						setInfoDeleted(info, false);
						 
						refreshList();
						Intent mIntent = new Intent("com.calnolor.jttxl.workCirclePerson");
						mIntent.putExtra("WORK_TYPE", 2);
						mIntent.putExtra("pk_message", pkMessage);
						mIntent.putExtra("zanPerson", memberName);
						mIntent.putExtra("zanPhone", memberPhone);
						sendBroadcast(mIntent);
					}
				} else if (resultCode != null && "500".equals(resultCode.trim())) {
					Toast.makeText(WorkCircleActivity.this, "该说说已被删除", Toast.DURATION_SHORT).show();
				} else {
					Toast.makeText(WorkCircleActivity.this, "赞失败", Toast.DURATION_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
		}
	}

	/**
	 * Mirror of zanAsync for removing a like, posted with code "1408". It sends the same WORK_TYPE
	 * 2 broadcast, because receivers simply replace the like strings with whatever the server
	 * returned.
	 */
	class CancelZanAsync extends AsyncTask<Object, Void, ArrayList<WorkCircleInfo>> {
		WorkCircleInfo info = null;
		String pkMessage;
		String senderPhone;
		String memberPhone;
		String memberName;

		@Override
		protected ArrayList<WorkCircleInfo> doInBackground(Object... params) {
			return requestCancelZan(params);
		}

		@Override
		protected void onPostExecute(ArrayList<WorkCircleInfo> result) {
			handleCancelZanResult(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(WorkCircleActivity.this);
			if (getResourceDialog != null) {
				getResourceDialog.setCancelable(true);
				getResourceDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onCancelled();
					}
				});
			}
			super.onPreExecute();
		}

		protected ArrayList<WorkCircleInfo> requestCancelZan(Object... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				if (workCircleList != null && selectedIndex < workCircleList.size()) {
					info = workCircleList.get(selectedIndex);
					if (info != null) {
						pkMessage = info.getPk_message();
						senderPhone = info.getSenderPhoneNumber();
						map.put("pk_message", pkMessage);
						// 1 表示评论，2表示赞
						map.put("sendType", "2");
						map.put("senderPhoneNumber", LoginUtil.getCurrentMemberId());
						String result = HttpUtil.getInstance().postSafely(map, "1408");
						if (result != null) {
							JSONObject object = new JSONObject(result);
							if (object != null) {
								resultMsg = object.getString("resultMsg");
								resultCode = object.getString("result");
								memberName = object.getString("memberName");
								memberPhone = object.getString("memberPhone");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = null;
				resultMsg = null;
				memberName = null;
				memberPhone = null;
			}
			return null;
		}

		/**
		 * Same flow as handleZanResult, with its own failure toast.
		 */
		protected void handleCancelZanResult(ArrayList<WorkCircleInfo> result) {
			dismissProgressDialog();
			if (detect(WorkCircleActivity.this)) {
				if (resultCode != null && "200".equals(resultCode.trim())) {
					if (info != null) {
						info.setMapResult(memberName);
						info.setMapPhone(memberPhone);
						setInfoDeleted(info, false);
						 
						refreshList();
						Intent mIntent = new Intent("com.calnolor.jttxl.workCirclePerson");
						mIntent.putExtra("WORK_TYPE", 2);
						mIntent.putExtra("pk_message", pkMessage);
						mIntent.putExtra("zanPerson", memberName);
						mIntent.putExtra("zanPhone", memberPhone);
						sendBroadcast(mIntent);
					}
				} else if (resultCode != null && "500".equals(resultCode.trim())) {
					Toast.makeText(WorkCircleActivity.this, "该说说已被删除", Toast.DURATION_SHORT).show();
				} else {
					Toast.makeText(WorkCircleActivity.this, "取消赞失败", Toast.DURATION_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
		}
	}

	/**
	 * Deletes the selected post through code "1405". On success it removes the post at
	 * selectedIndex, refreshes the list and broadcasts WORK_TYPE 1. The post is removed here
	 * before the broadcast, so this screen's own receiver finds no match.
	 */
	class deleteAsync extends AsyncTask<Object, Void, ArrayList<WorkCircleInfo>> {
		WorkCircleInfo info = null;
		String pkMessage;

		@Override
		protected ArrayList<WorkCircleInfo> doInBackground(Object... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(ArrayList<WorkCircleInfo> result) {
			handleDeleteResult(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(WorkCircleActivity.this);
			if (getResourceDialog != null) {
				getResourceDialog.setCancelable(true);
				getResourceDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onCancelled();
					}
				});
			}
			super.onPreExecute();
		}

		protected ArrayList<WorkCircleInfo> requestDelete(Object... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				// Cleared first, so a null resultMsg afterwards means no usable answer arrived.
				resultCode = null;
				resultMsg = null;
				if (workCircleList != null && selectedIndex < workCircleList.size()) {
					info = workCircleList.get(selectedIndex);
					if (info != null) {
						pkMessage = info.getPk_message();
						map.put("pk_message", pkMessage);
						map.put("userName", LoginUtil.getCurrentMemberId());
						String result = HttpUtil.getInstance().postSafely(map, "1405");
						if (result != null) {
							JSONObject object = new JSONObject(result);
							if (object != null) {
								resultMsg = object.getString("resultMsg");
								resultCode = object.getString("result");
							}
						}
					}
				}
				// Only when className has been set to the detail activity's name is finish called
				// here, once the request has run.
				if (className.equals(WorkCircleDetailActivity.class.getName())) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = null;
				resultMsg = null;
			}
			return null;
		}

		protected void handleDeleteResult(ArrayList<WorkCircleInfo> result) {
			dismissProgressDialog();
			if (detect(WorkCircleActivity.this)) {
				// A null message, from no response or an exception, gives the network toast
				// instead of a result toast.
				if (resultMsg == null) {
					Toast.makeText(WorkCircleActivity.this, "网络异常,请检查网络", Toast.DURATION_SHORT).show();
				} else {
					if (resultCode != null && "200".equals(resultCode.trim())) {
						Toast.makeText(WorkCircleActivity.this, "删除成功", Toast.DURATION_SHORT).show();
						if (info != null) {
							if (workCircleList != null && selectedIndex < workCircleList.size()) {
								// With the default className this call changes nothing.
								setInfoDeleted(info, true);
								Intent mIntent = new Intent("com.calnolor.jttxl.workCirclePerson");
								mIntent.putExtra("WORK_TYPE", 1);
								mIntent.putExtra("pk_message", pkMessage);
								workCircleList.remove(selectedIndex);
								refreshList();
								sendBroadcast(mIntent);
							}
						}
					} else {
						Toast.makeText(WorkCircleActivity.this, "删除失败", Toast.DURATION_SHORT).show();
					}
					super.onPostExecute(result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
		}
	}

	/**
	 * Loads one page of the feed; pageMode is 1 for a first load, 2 for a refresh and 3 for the
	 * next page. The background step parses into fresh lists, reports counts to the given handler
	 * and merges into workCircleList. onPostExecute then clears loading flags and calls
	 * refreshList.
	 */
	private class findCircleAsync extends AsyncTask<Object, Void, ArrayList<WorkCircleInfo>> {
		Handler resultHandler = null;
		int pageMode = (-1);

		@Override
		protected ArrayList<WorkCircleInfo> doInBackground(Object... params) {
			return requestCircles(params);
		}

		@Override
		protected void onPostExecute(ArrayList<WorkCircleInfo> result) {
			handleCircles(result);
		}

		public findCircleAsync(Handler resultHandler, int pageMode) {
			this.resultHandler = resultHandler;
			this.pageMode = pageMode;
		}

		@Override
		protected void onPreExecute() {
			// The full-screen loading layout appears only for first loads; refresh and paging show
			// progress in the header and footer.
			if (pageMode != 2 && pageMode != 3) {
				loadLayout.setVisibility(View.VISIBLE);
			} else {
				loadLayout.setVisibility(View.GONE);
			}
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

		/**
		 * The handler is messaged before the merge because it works only from counts and the page
		 * mode; the adapter is refreshed later, in onPostExecute. A refresh replaces the whole
		 * list only when it returned posts with code 200, so an empty refresh keeps the old feed;
		 * other modes always append. Example: a refresh returning 10 posts clears 30 loaded posts
		 * and leaves those 10.
		 */
		protected ArrayList<WorkCircleInfo> requestCircles(Object... params) {
			ArrayList<WorkCircleInfo> workCircleList = new ArrayList<WorkCircleInfo>();
			ArrayList<ReplyInfo> replyInfoList = new ArrayList<ReplyInfo>();
			Message msg = new Message();
			try {
				String result = requestCircleList(pageMode);
				parseCircleResponse(msg, result, workCircleList, replyInfoList);
			} catch (Exception e) {
				e.printStackTrace();
				// -1 tells the handler to show the load-error footer, and obj carries the
				// exception.
				msg.what = -1;
				msg.obj = e;
				resultCode = null;
				resultMsg = null;
			}
			msg.arg1 = pageMode;
			resultHandler.sendMessage(msg);
			if (2 == pageMode) {
				if (workCircleList.size() > 0 && resultCode != null && "200".equals(resultCode.trim())) {
					WorkCircleActivity.this.workCircleList.clear();
					WorkCircleActivity.this.workCircleList.addAll(0, workCircleList);
				}
			} else {
				WorkCircleActivity.this.workCircleList.addAll(workCircleList);
			}
			return workCircleList;
		}

		/**
		 * Ends a refresh by clearing isLoading and either clearing isRefreshing or asking the list
		 * view to close its header after 1 s. With code 200, a non-empty page refreshes the
		 * adapter. An empty page refreshes only when it is not a refresh and pageIndex is 1, so an
		 * empty later page leaves the list unchanged. Code 301 on the first page shows the retry
		 * button and a toast and returns early.
		 */
		protected void handleCircles(ArrayList<WorkCircleInfo> result) {
			loadLayout.setVisibility(View.GONE);
			if (pageMode == 2) {
				isLoading = false;
				if (isRefreshing) {
					isRefreshing = false;
				} else {
					Message m = Message.obtain();
					m.what = WorkCircleListView.MSG_REFRESH_DONE;
					listView.handler.sendMessageDelayed(m, 1000);
				}
			}
			if (resultCode != null && "200".equals(resultCode.trim())) {
				if (result != null && result.size() > 0) {
					refreshList();
				} else if (pageMode != 2)
				{
					if (1 == pageIndex) {
						refreshList();
					}
				}
			} else if (resultCode != null && "301".equals(resultCode.trim())) {
				if (1 == pageIndex) {
					retryButton.setVisibility(View.VISIBLE);
					if (detect(WorkCircleActivity.this)) {
						Toast.makeText(WorkCircleActivity.this, "该说说不存在或已删除", 1000).show();
					}
				}
				return;
			} else {
				if (pageMode != 2) {

					if (1 == pageIndex) {
						refreshList();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on the main looper and updates the banner for any message it receives.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			updateNewMsgTip();
		}
	};

	/**
	 * Shows the new-message banner on the main feed only. The cache holds, per member id, a JSON
	 * array of pushed replies; the banner shows their count and the avatar of the last entry's
	 * sender. Example: three entries give "3条新消息" with the third sender's avatar. Unparsable or
	 * missing data leaves the list null and hides the banner.
	 */
	void updateNewMsgTip() {
		if (getClass().getName().equals(WorkCircleActivity.class.getName())) {
			String value = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getMemberId(ctx));
			List<WorkCircleReply> list = null;
			try {
				try {
					// A parse failure is swallowed here, so list stays null and the banner is
					// hidden.
					list = JSON.parseArray(value, WorkCircleReply.class);
				} catch (Exception e) {
				}
				if (list != null && list.size() > 0) {
					WorkCircleReply info = list.get(list.size() - 1);
					newMsgLayout.setVisibility(View.VISIBLE);
					WeixinInfo weixinData = new WeixinService().getMemberById(info.getSendPersonCell(), this);
					if (weixinData != null) {
						HeadIconLoader.getInstance().loadIcon(info.getSendPersonCell(), weixinData.getAvatar(), newMsgHeadView);
					}
					newMsgView.setText(list.size() + "条新消息");
				} else {
					newMsgLayout.setVisibility(View.GONE);
				}
			} catch (com.alibaba.fastjson.JSONException e1) {
				// The raw cached value is written to the log file, tagged by which exception
				// occurred.
				LogFileUtil.getInstance().logOther(value, "GZQ");
			} catch (java.lang.NullPointerException e2) {
				LogFileUtil.getInstance().logOther(value, "NullPointerException");
			}
		}
	}
}
