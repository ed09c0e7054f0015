/*
 * Shows one email and lets the user act on it. initViews picks the EmailBean by launch flag: flag
 * 2 reads it from DatabaseService by uid and may fetch the body on a worker thread, and flag 3
 * takes the parcelled bean and fills a missing body from DatabaseOutBookService. It then builds
 * the header, attachment list and WebView, and loadContent renders the recipients and HTML body.
 * Tapping an attachment opens a dialog whose buttons call openAttachment with an action code;
 * missing files are fetched by startDownload on a thread that reports through MyHandler. Deletion
 * runs on a thread behind a blurred overlay, and the deleting flag makes finish() do nothing until
 * the delete settles.
 */
package com.calnolor.jttxl.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.adapter.AttachmentAdapter;
import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseOutBookService;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.model.IEmailUpdate;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.model.ReceiveEmailContentTask;
import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.mail.service.MailOutBookHelper;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.mail.service.MailReceiverService;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.utils.DownloadNotification;
import com.calnolor.jttxl.mail.utils.FastBlur;
import com.calnolor.jttxl.mail.utils.IOUtil;
import com.calnolor.jttxl.mail.view.CommonDialog;
import com.calnolor.jttxl.mail.view.EProgressDialog;
import com.calnolor.jttxl.mail.view.TolerantScrollView;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.MessageByShareActivity;
import com.calnolor.jttxl.ui.im.workCircle.PostTalkActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.mail.MessagingException;

/**
 * 邮件内容
 *
 */
public class MailContentActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnItemClickListener{
	private WebView contentWebView;
	/**
	 * Height of the details layout, taken once on the first global layout just before the layout
	 * is hidden; 0 means it has not been measured yet.
	 */
	private int scrollHeight;
	/**
	 * The message on screen, set in initViews according to typeFlag and read by every action,
	 * including the download and delete worker threads.
	 */
	EmailBean email;
	EProgressDialog progressDialog;
	private MyHandler handler; 
	private Button detailsButton;
	private RelativeLayout detailsLayout;
	private View receiveLayout;
	private AttachmentAdapter attachmentAdapter;
	/**
	 * Downloader of the current attachment; startDownload sets the cancel flag on the previous one
	 * before replacing it.
	 */
	private IOUtil downloader;
	/**
	 * True from the start of deleteEmail until its worker thread finishes; while set, finish()
	 * does nothing, so neither back nor a scroll touch can close the screen mid-delete.
	 */
	private boolean deleting;
	private PopupWindow morePopup;
	private TolerantScrollView scrollView;
	private ListView attachmentList;
	/**
	 * Scratch folder where attachments are copied under their plain names before sharing;
	 * onDestroy deletes the whole folder.
	 */
	private static final String TEMP_SHARE_DIR = MailReceiver.getFileDir()+"/TempShare/";
	private Dialog attachmentDialog;
	/**
	 * Position of the attachment row last tapped; every button in the attachment dialog acts on
	 * this index.
	 */
	private int selectedAttachment = 0;
	private LinearLayout attachLayout, shareLayout; 
	private View attachmentMenuView;
	/**
	 * Launch flag from the intent. Value 2 routes downloads and deletes through MailHelper,
	 * MailReceiverService and DatabaseService; any other value uses MailOutBookHelper and
	 * DatabaseOutBookService.
	 */
	private int typeFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_mailcontent);
		// Must run before loadContent, which reads email and contentWebView that initViews
		// assigns.
		initViews();
		loadContent();
	}

	/**
	 * Starts the viewer for a result under the extra keys that initViews and loadEmailFromDb read
	 * back. After a successful delete the caller gets RESULT_OK with these same extras.
	 */
	public static void start(Activity activity, EmailBean email, int requestCode, int typeFlag, String uid){
		Intent intent = new Intent(activity, MailContentActivity.class);
		intent.putExtra("type_flag_email_entity", email);
		intent.putExtra("type_flag_email", typeFlag);
		intent.putExtra("type_flage_email_uid", uid);
		activity.startActivityForResult(intent, requestCode);
	}

	private void initViews() {
		handler = new MyHandler(this);
		typeFlag = getIntent().getIntExtra("type_flag_email", 0);
		switch (typeFlag) {
		// Flag 2: the bean is loaded from the database by uid, and its body may arrive later from
		// a worker thread.
		case 2:
			loadEmailFromDb();
			break;

		// Flag 3: uses the parcelled bean, filling an empty body from the out-book database by
		// user name and message ID.
		case 3:
			email = getIntent().getParcelableExtra("type_flag_email_entity");
			if(CommonUtils.isEmpty(email.getContent())){
				email.setContent(DatabaseOutBookService.getInstance(null).getContent(MailConfigModel.getUserName(), email.getMessageID()));	
			}
			break;

		default:
			break;
		}
		
		attachmentDialog = new Dialog(this, R.style.add_att_dialog);
		// Resets the dialog to its main attachment menu on every dismiss, so the share submenu
		// opened by mail_att_share never shows first on the next tap.
		attachmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				shareLayout.setVisibility(View.GONE);
				attachLayout.setVisibility(View.VISIBLE);
			}
		});
		
		// The open, save, share and share-target buttons all route to this activity's onClick,
		// which tells them apart by view id.
		attachmentMenuView = LayoutInflater.from(this).inflate(R.layout.mail_pw_att, null);
		attachLayout = (LinearLayout)attachmentMenuView.findViewById(R.id.mail_att);
		shareLayout = (LinearLayout)attachmentMenuView.findViewById(R.id.mail_share_ll);
		
		attachmentMenuView.findViewById(R.id.mail_att_open).setOnClickListener(this);
		attachmentMenuView.findViewById(R.id.mail_att_save).setOnClickListener(this);
		attachmentMenuView.findViewById(R.id.mail_att_share).setOnClickListener(this);
		attachmentMenuView.findViewById(R.id.mail_share_g).setOnClickListener(this);
		attachmentMenuView.findViewById(R.id.mail_share_q).setOnClickListener(this);
		attachmentMenuView.findViewById(R.id.mail_share_t).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		
		attachmentDialog.setContentView(attachmentMenuView);
		attachmentDialog.setCanceledOnTouchOutside(true);
		
		detailsButton = (Button)findViewById(R.id.btn_details);
		receiveLayout = findViewById(R.id.rl_sc_receive);
		detailsLayout = (RelativeLayout) findViewById(R.id.rl_sc);
		scrollView = (TolerantScrollView)findViewById(R.id.scrollView);
		scrollView.setTouchListener(this);
		// Tapping the message body opens the editor in mode 1 with the current bean and flag.
		scrollView.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MailContentActivity.this, MailEditActivity.class)
					.putExtra("TYPE", 1)
					.putExtra("EMAIL", email)
					.putExtra("type_flag_email", typeFlag);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			}
		});
		TextView tvSend = (TextView) findViewById(R.id.tv_send);
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		TextView tvSubject = (TextView) findViewById(R.id.tv_mailsubject);
		TextView tvContent = (TextView) findViewById(R.id.tv_mailcontent);

		// The body is shown in the WebView below, so the plain text view stays hidden.
		tvContent.setVisibility(View.GONE);
		if(email.getAttachments().size() > 0) {
			findViewById(R.id.tv_attachment).setVisibility(View.VISIBLE);
			attachmentList = (ListView)findViewById(R.id.lv_mailattachment);
			attachmentList.setVisibility(View.VISIBLE);
			attachmentAdapter = new AttachmentAdapter(this);
			ArrayList<AttachmentBean> attachments = new ArrayList<AttachmentBean>();
			AttachmentBean myAttachment;
			// Builds one adapter row per stored attachment; the size list is indexed in step with
			// the attachment list.
			for(int i=0,len = email.getAttachments().size(); i < len; i++){
				myAttachment = new AttachmentBean();
				// Stored names start with their own index; the substring drops the index digits
				// plus one following character. For index 12, "12" has length 2, so the first 3
				// characters are removed.
				myAttachment.setFileName(email.getAttachments().get(i).substring((""+i).length()+1));
				myAttachment.setFileSize(email.getSizeList().get(i));
				attachments.add(myAttachment);
			}
			attachmentAdapter.setEmail(email);
			attachmentAdapter.setAttachments(attachments);
			attachmentAdapter.setOnItemClickListener(this);
			attachmentList.setAdapter(attachmentAdapter);
			attachmentList.setOnItemClickListener(this);
		}
		
		tvDate.setText(email.getSentdata());
		tvSend.setText(email.getFromName());
		tvSubject.setText(getResources().getString(R.string.tv_subject, email.getSubject()));
		contentWebView = (WebView) findViewById(R.id.wv_mailcontent);
		CommonUtils.initWebView(contentWebView, true, true);
		contentWebView.setWebChromeClient(new WebChromeClient());
		
		// 延迟显示返回按钮并播放动画
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_back).startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, R.anim.push_left_alpha_in));
				findViewById(R.id.iv_back).startAnimation(AnimationUtils.loadAnimation(MailContentActivity.this, R.anim.alpha_in));
			}
		}, 100);
		
		// Drafts get an edit button in place of the more menu.
		if(getIntent().getBooleanExtra("is_Draftbox", false)){
			findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_more).setVisibility(View.GONE);	
		}
		// The listener removes itself on its first call, so the details layout is measured only
		// once and then hidden; the scrollHeight check keeps a later pass from measuring it again.
		detailsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				detailsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(scrollHeight==0){
					scrollHeight = detailsLayout.getMeasuredHeight();
					detailsLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Called from onCreate and again by loadEmailFromDb's onDone once a missing body has been
	 * fetched. The second call re-renders the recipients and body with the new content.
	 */
	final void loadContent() {
		TextView tvReceiver = (TextView) findViewById(R.id.tv_receiver);
		TextView rcInfo = (TextView) findViewById(R.id.tv_rc_info);

		tvReceiver.setText(email.getFormat(email.getTo()));
		rcInfo.setText(tvReceiver.getText());
		String s = email.getContent();
		// Line breaks are replaced by spaces before the text is loaded as HTML. A null or empty
		// body skips this step and is passed to the WebView unchanged.
		if(!CommonUtils.isEmpty(s)){
			s= s.replace("\r\n", " ");
			s= s.replace("\r", " ");
			s= s.replace("\n", " ");
		}
		// ICON_PATH is the base URL, so relative references in the body resolve against it.
		contentWebView.loadDataWithBaseURL(MailReceiver.ICON_PATH, s, "text/html", "utf-8", null);
		if (!CommonUtils.isEmpty(email.getCc())) {
			findViewById(R.id.rl_cc).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_cc_receiver)).setText(email.getFormat(email.getCc()));
		}
	}

	/**
	 * When the cached bean has no body, the body is fetched on a background thread; onDone then
	 * runs on the UI thread to re-render and close the progress dialog.
	 */
	private void loadEmailFromDb() {
		progressDialog = new EProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("");
		email = DatabaseService.getInstance(null).queryEmailDetail(MailConfigModel.getUserName(), getIntent().getStringExtra("type_flage_email_uid"));
		// The body is already stored locally, so nothing needs to be fetched.
		if (email.getContent() != null){
			progressDialog.cancel();
		}else{
			final Runnable onDone = new Runnable() {
				public void run() {
					loadContent();
					progressDialog.cancel();
				}
			};
			new Thread(new Runnable(){
				@Override
				public void run() {
					MailReceiver r = MailReceiverService.getInstance().getMailReceiver(email);
					// With no receiver for this message, it is treated as gone from the server.
					// The body is replaced with a notice, the attachments are emptied, and the row
					// is saved so later opens do not try to fetch it again.
					if( r==null ){
						email.setContent("邮件已被删除！");
						email.setAttachments(new ArrayList<String>());
						DatabaseService.getInstance(null).updateEmail(MailConfigModel.getUserName(), email);
						runOnUiThread(onDone);
					} else {
						// The task is run directly on this worker thread rather than started
						// separately; its update() callback posts onDone to the UI thread.
						ReceiveEmailContentTask rect = new ReceiveEmailContentTask(DatabaseService.getInstance(null),r,MailConfigModel.getUserName(), email, 
							new IEmailUpdate(){
								@Override
								public void update() {
									runOnUiThread(onDone);
								}
							}
						);
						rect.run();
					}
				}}).start(); 
		}
	}
	
	/**
	 * The popup is built on first use and reused afterwards. The background drawable is what lets
	 * an outside touch dismiss a PopupWindow on older Android versions.
	 */
	private void showMorePopup() {
		if (morePopup == null) {
			View popView = getLayoutInflater().inflate(R.layout.email_popwindow, null);
			morePopup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			morePopup.setTouchable(true);
			morePopup.setFocusable(true);
			morePopup.setOutsideTouchable(true);
			morePopup.setBackgroundDrawable(new BitmapDrawable());
			morePopup.setAnimationStyle(R.style.popwin_anim_style);
			morePopup.update();
			
			popView.findViewById(R.id.btn_reply).setOnClickListener(this);
			popView.findViewById(R.id.btn_reply_all).setOnClickListener(this);
			popView.findViewById(R.id.btn_foward).setOnClickListener(this);
			popView.findViewById(R.id.btn_rejection).setOnClickListener(this);
			popView.findViewById(R.id.btn_delete).setOnClickListener(this);
			popView.findViewById(R.id.btn_approve).setOnClickListener(this);
		}
		
		morePopup.showAsDropDown(findViewById(R.id.btn_more), 0, 0);
	}
	
	/**
	 * Runs the whole download on a new thread. Progress and results reach the UI only through
	 * handler messages or posted runnables.
	 */
	private void startDownload(final int index, final String newFilePath, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A download already running is flagged as cancelled, and this thread waits 100 ms
				// so the old loop can see the flag before the field is replaced.
				if(downloader != null) {
					downloader.setCancelled(true);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
				}
				downloader = new IOUtil();
				String fileName = email.getAttachments().get(index).substring((""+index).length()+1);
				// Message code 0 makes MyHandler show obj as a toast.
				handler.obtainMessage(0, ""+fileName+"\"").sendToTarget();
				// showProgress cancels any existing notification first, so only one download
				// notification is shown at a time.
				handler.showProgress(getApplication(), ""+fileName, email.getSizeList().get(index));
				InputStream in = null;
				try {
					// Flag 2 fetches the attachment by uid and message ID through MailHelper;
					// other flags fetch by message ID through MailOutBookHelper.
					if(typeFlag == 2) {
						in = MailHelper.getInstance(MailContentActivity.this).getAttachmentStream(email.getUid(), email.getMessageID(), email.getAttachments().get(index));
					} else {
						in = MailOutBookHelper.getInstance(MailContentActivity.this).getAttachmentStream(email.getMessageID(), email.getAttachments().get(index));
					}
					
				} catch (MessagingException e) {
					e.printStackTrace();
				}
				// No stream came back. Unless the app-wide cancel flag is set, the partial file
				// and its ".tmp" download marker are removed and a failure toast is posted to the
				// UI thread. The notification is cancelled in every case.
				if(in == null) {
					if(!MyApplication.getInstance().isCancelled()) {
						File newFile = new File(newFilePath);
						if(newFile.exists()) {
							newFile.delete();
						}
						MyApplication.getInstance().removeDownloading(newFilePath+".tmp");
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MailContentActivity.this, "获取下载地址失败", Toast.LENGTH_LONG).show();
							}
						});
					}
					handler.cancelProgress();
				} else {
					if(MyApplication.getInstance().isCancelled()) {
						downloader.setCancelled(true);
						handler.cancelProgress();
					} else {
						try {
							// Rewinds the stream to its mark before reading. If the stream does
							// not support reset, the IOException is only logged and the download
							// goes ahead.
							in.reset();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The result is null on failure and "cancel" when cancelled; any other
						// value is treated as success. The ".tmp" marker is cleared in all three
						// cases.
						String result = downloader.download(in, newFilePath, handler);
						MyApplication.getInstance().removeDownloading(newFilePath+".tmp");
						if(result == null){
							File newFile = new File(newFilePath);
							if(newFile.exists()) {
								newFile.delete();
							}
							handler.obtainMessage(0, "").sendToTarget();
						} else if ("cancel".equals(result)) {
							File newFile = new File(newFilePath);
							if(newFile.exists()) {
								newFile.delete();
							}
						} else {
							// On success, the requested action runs on the UI thread. For the save
							// code -1, handleAttachmentAction matches no case, so a save ends with
							// the two toasts below.
							handler.post(new Runnable() {
								@Override
								public void run() {
									handleAttachmentAction(newFilePath, type, index);
								}
							});
							handler.obtainMessage(0, fileName + "").sendToTarget();
							handler.obtainMessage(0, "" + newFilePath).sendToTarget();
						}
					}
				}
			}
		}).start();

	}
	/**
	 * 检查分享文件大小
	 * 分享文件不能大于5M
	 */
	private boolean checkFileSize(File file) {
		// The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A null or missing file passes the check.
		if(file != null && file.exists() && file.length() > 5 * 1024 * 1024) {
			Toast.makeText(this, "附件分享不能大于5M", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Created on the UI thread in initViews, so handleMessage runs there. Code 0 shows obj as a
	 * toast, code 1 carries a String[] of {percent or completion marker, path}, and code 2 cancels
	 * the notification.
	 */
	private class MyHandler extends Handler {
		private DownloadNotification notification;
		private WeakReference<MailContentActivity> activityRef;
		
		public MyHandler(MailContentActivity activity){
			notification = new DownloadNotification(activity);
			activityRef = new WeakReference<MailContentActivity>(activity);
		}

		public void showProgress(Context context, String fileName, long size) {
			cancelProgress();
			notification.showNotification(fileName, size);
		}

		public void cancelProgress() {
			notification.cancelNotification();
		}
		
		@Override
		public void handleMessage(Message msg) {
			MailContentActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				Toast.makeText(activity.getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String[] strings=(String[]) msg.obj;
				// On completion the notification gets the saved path. Setting the adapter again
				// makes the list rebuild its rows.
				if ("完成".equals(strings[0])) {
					notification.setProgressWithPath(100,strings[1]);
					attachmentList.setAdapter(attachmentAdapter);
					attachmentList.setOnItemClickListener(MailContentActivity.this);
				} else {
					// Any value other than the completion marker must be an integer percent;
					// parseInt throws on anything else.
					notification.setProgress(Integer.parseInt(strings[0]));
				}
				break;
			case 2:
				cancelProgress();
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Remembers which row was tapped; the dialog's buttons later read selectedAttachment.
		selectedAttachment = position;
		attachmentDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.btn_edit:{
			Intent intent = new Intent(MailContentActivity.this, MailEditActivity.class);
			intent.putExtras(getIntent()).putExtra("type_flag_email", typeFlag);
			intent.putExtra("TYPE", 1).putExtra("EMAIL", email);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			break;
		}

		// The view's tag records the toggle state. A null tag shows the receiver summary and sets
		// the tag; a set tag clears it and shows the full details layout again.
		case R.id.btn_details:{
			if (v.getTag() == null) {
				v.setTag(v.getId());
				detailsButton.setText("");
				receiveLayout.setVisibility(View.VISIBLE);
				detailsLayout.setVisibility(View.GONE);
			} else {
				v.setTag(null);
				detailsLayout.setVisibility(View.VISIBLE);
				detailsButton.setText("");
				receiveLayout.setVisibility(View.GONE);
			}
			break;
		}

		case R.id.btn_reply:{
			dismissMorePopup();
			Intent intent = new Intent(MailContentActivity.this,
					MailEditActivity.class).putExtra("TYPE", 1);
			intent.putExtra("is_reply", true)
				.putExtra("EMAIL", email);
			intent.putExtra("type_flag_email", typeFlag);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			break;
		}
		case R.id.btn_reply_all:
			dismissMorePopup();
			ArrayList<String> to = new ArrayList<String>();
			// The original To string goes in as the single chooseUsers entry for the reply-all
			// editor.
			to.add(email.getTo());
			Intent intent = new Intent(MailContentActivity.this,MailEditActivity.class);
			intent.putExtra("TYPE", 1).putStringArrayListExtra("chooseUsers", to)
				.putExtra("EMAIL", email);
			intent.putExtra("is_reply_all", true).putExtra("type_flag_email", typeFlag);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			break;
		case R.id.btn_foward:
			dismissMorePopup();
			startActivity(new Intent(MailContentActivity.this, MailEditActivity.class)
				.putExtra("TYPE", 1).putExtra("isForward", true)
				.putExtra("EMAIL", email)
				.putExtra("type_flag_email", typeFlag));
			overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			break;
		case R.id.btn_delete:
			dismissMorePopup();
			confirmDelete();
			break;
		case R.id.btn_more:
			showMorePopup();
			break;
		case R.id.mail_att_open: {
			attachmentDialog.dismiss();
			openAttachment(selectedAttachment, 0);
			break;
		}
		case R.id.mail_att_save: {
			attachmentDialog.dismiss();
			// -1 means save: only download, or if the file already exists just toast its name.
			openAttachment(selectedAttachment, -1);
			break;
		}
		case R.id.mail_att_share: {
			// Swaps the dialog contents to the share submenu; the dismiss listener swaps them
			// back.
			shareLayout.setVisibility(View.VISIBLE);
			attachLayout.setVisibility(View.GONE);
			break;
		}
		// Action codes: 3 and 1 share through MessageByShareActivity, and 2 posts to
		// PostTalkActivity.
		case R.id.mail_share_t: {
			attachmentDialog.dismiss();
			openAttachment(selectedAttachment, 3);
			break;
		}
		case R.id.mail_share_q: {
			attachmentDialog.dismiss();
			openAttachment(selectedAttachment, 1);
			break;
		}
		case R.id.mail_share_g: {
			attachmentDialog.dismiss();
			openAttachment(selectedAttachment, 2);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Takes one of three paths. A file already on disk is acted on at once. A file whose path plus
	 * ".tmp" is marked as downloading only gets a toast. Otherwise the user confirms and the
	 * download starts.
	 */
	private void openAttachment(final int index, final int type) {
		String attachName = email.getAttachmentFilePath(index);
		String tempFileName = new File(attachName).getName();
		File file = new File(attachName);
		if(file != null && file.exists()) {
			handler.cancelProgress();
			if (type == -1) {//存储
				// A save of an existing file only toasts the file name without its "_index_"
				// prefix.
				String fileName = stripIndexPrefix(tempFileName, index);
				handler.obtainMessage(0, fileName + "").sendToTarget();
			} else {
				handleAttachmentAction(attachName, type, index);
			}
		} else if (MyApplication.getInstance().isDownloading(attachName + ".tmp")) {
			handler.obtainMessage(0, "").sendToTarget();
		} else {
			CommonDialog.Builder builder = new CommonDialog.Builder(MailContentActivity.this);
			builder.setTitle(R.string.dialog_title_download_email);
			builder.setMessage(R.string.dialog_msg_download_email);
			builder.setConfirmButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String newFilePath = email.getAttachmentFilePath(index);
							File newFile = new File(newFilePath);
							// Existence is checked again when the user confirms. If the file is
							// now present, it goes straight to PostTalkActivity as "path#size",
							// whatever the action code was.
							if (newFile.exists()) {
								handler.cancelProgress();
								Intent i = new Intent(MailContentActivity.this, PostTalkActivity.class);
								i.putExtra("path", newFilePath + "#" + email.getSizeList().get(index).toString());
								startActivity(i);
							} else {
								// The marker is set before the thread starts, so a second tap
								// during the download takes the isDownloading branch instead of
								// starting another download.
								MyApplication.getInstance().addDownloading(newFilePath + ".tmp");
								startDownload(index, newFilePath, type);
							}
						}
					});
			builder.setCancelButton(R.string.dialog_cancel_btn, null);
			CommonDialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
		}
	}
	
	private void handleAttachmentAction(String attachName, int type, int index) {
		// Opening (code 0) skips the size check; every share code needs the file to pass
		// checkFileSize.
		if (type == 0 || checkFileSize(new File(attachName))) {
			switch (type) {
			case 0:
				openFile(new File(attachName));
				break;
			case 1:
				Intent shareToStranger = new Intent(MailContentActivity.this, MessageByShareActivity.class);
				fillShareIntent(shareToStranger, attachName, index);
				startActivity(shareToStranger);
				break;
			case 2:
				Intent shareWorkGroup = new Intent(MailContentActivity.this, PostTalkActivity.class);
				String path = attachName;
				try {
					// Shares a copy with the plain name. If copying throws, the original path is
					// kept.
					path = copyToShareDir(attachName, index).getPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				shareWorkGroup.putExtra("path", path + "#" + email.getSizeList().get(index).toString());
				startActivity(shareWorkGroup);
				break;
			case 3:
				Intent shareToTalk = new Intent(MailContentActivity.this, MessageByShareActivity.class);
				fillShareIntent(shareToTalk, attachName, index);
				startActivity(shareToTalk);
				break;
			}
		}
	}

	
	/**
	 * Splits on "_<index>_" and keeps the last piece. For index 2, "abc_2_report.pdf" splits into
	 * ["abc", "report.pdf"] and gives "report.pdf"; a name without the marker comes back
	 * unchanged.
	 */
	private String stripIndexPrefix(String tempFileName, int index) {
		String fileName = tempFileName;
		try {
			final String marker = "_" + index + "_";
			String[] names = fileName.split(marker);
			if (names.length > 0) {
				fileName = names[names.length - 1];
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		return fileName;
	}
	
	/**
	 * Points every extra at the copy in the share folder, falling back to the original path if
	 * copying fails. The title is set only when the copy succeeds, and content takes the form
	 * "path#size".
	 */
	private void fillShareIntent(Intent intent, String attachName, int index) {
		intent.setType("file");
		File shareFile = null;
		try {
			shareFile = copyToShareDir(attachName, index);
			intent.putExtra("title", shareFile.getName());
			attachName = shareFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.setAction(Intent.ACTION_SEND);	
		intent.putExtra("shareType", 1);
		intent.putExtra("content", attachName + "#" + email.getSizeList().get(index).toString());
		intent.putExtra("url", attachName);
		intent.putExtra("file", attachName);
		intent.setType("file");
	}
	
	/**
	 * Returns the source file itself when it does not exist or the copy throws an IOException. Any
	 * older copy with the same name is deleted first, so the new copy replaces it.
	 */
	private File copyToShareDir(String attachName, int index) {
		File sourceFile = new File(attachName);
		File shareFile = sourceFile;
		if(sourceFile != null && sourceFile.exists()) {
			String shareFileName = stripIndexPrefix(sourceFile.getName(), index);
			File shareDir = new File(TEMP_SHARE_DIR);
			if (!shareDir.exists()) {
				shareDir.mkdirs();
			}
			shareFile = new File(shareDir, shareFileName);
			if(shareFile.exists()) {
				shareFile.delete();
			}
			try {
				shareFile.createNewFile();
				FileUtils.copyFile(sourceFile, shareFile);
			} catch (IOException e) {
				e.printStackTrace();
				shareFile = sourceFile;
			}
		}
		return shareFile;
	}
	
	private void confirmDelete() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_delete_email);
		builder.setMessage(R.string.dialog_msg_delete_email);
		builder.setConfirmButton(R.string.dialog_ok_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						deleteEmail();
					}
				});
		builder.setCancelButton(R.string.dialog_cancel_btn, null);
		builder.create().show();
	}
	
	private void dismissMorePopup() {
		if (morePopup != null) {
			morePopup.dismiss();
		}
	}
	
	@Override
	public void finish() {
		if (!deleting) {
			super.finish();
		}
	}
	/**
	 * A blurred screenshot becomes the overlay background. The touch view and overlay image
	 * consume every touch, blocking the screen while the worker thread deletes.
	 */
	private void deleteEmail() {
		deleting = true;
		Bitmap downBg = blurBitmap(CommonUtils.takeScreenshot(this, getResources().getDimension(R.dimen.padding_49)));
		final View deleteLayout = findViewById(R.id.ll_delete);
		final ImageView imageView = (ImageView) findViewById(R.id.iv_delete_layout);
		final View touchView = findViewById(R.id.iv_touch);
		touchView.setVisibility(View.VISIBLE);
		touchView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		imageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		imageView.setVisibility(View.VISIBLE);
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), downBg));
		imageView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		deleteLayout.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					boolean success = false;
					// The local row is removed only after the remote delete reports success, on
					// the server matching typeFlag.
					if (typeFlag == 2) {
						if(MailReceiverService.getInstance().markAsDeleted(email.getUid())){
							DatabaseService.getInstance(MailContentActivity.this).deleteEmail(MailConfigModel.getUserName(), email);
							success = true;
						} else {
							success = false;
						}
					} else {
						if (MailOutBookHelper.getInstance(MailContentActivity.this).deleteMessageById(email.getMessageID())) {
							success = true;
							DatabaseOutBookService.getInstance(null).deleteEmail(MailConfigModel.getUserName(), email);
						} else {
							success = false;
						}
					}
					// Cleared before the success runnable calls finish(), which would otherwise do
					// nothing.
					deleting = false;
					if (success) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageView.setVisibility(View.GONE);
								deleteLayout.setVisibility(View.GONE);
								touchView.setVisibility(View.GONE);
								Intent deletedEmail = new Intent();
								// The original launch extras go back with RESULT_OK so the caller
								// can tell which message was removed.
								deletedEmail.putExtras(getIntent().getExtras());
								setResult(RESULT_OK, deletedEmail);
								finish();
							}
						});
					} else {
						hideDeleteOverlay(imageView, deleteLayout, touchView);
					}
				} catch (Exception e) {
					deleting = false;
					if("".equals(e.getMessage())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MailContentActivity.this, "邮件加载中，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

					@Override
					public void run() {
								Toast.makeText(MailContentActivity.this, "", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
					hideDeleteOverlay(imageView, deleteLayout, touchView);
				}
			}
		}).start();
	}
	
	/**
	 * Called from the worker thread, so the view changes are posted to the UI thread.
	 */
	private void hideDeleteOverlay(final ImageView imageView, final View deleteLayout, final View touchView) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				imageView.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
				touchView.setVisibility(View.GONE);
				Toast.makeText(MailContentActivity.this, "", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Shrinks the image by 5 before blurring, so 1080×1920 becomes 216×384. A blur of radius 6 on
	 * the small image is cheaper and covers a wider share of the picture.
	 */
	private Bitmap blurBitmap(Bitmap source) {
		float scale = 5;
		int radius = 6;//模糊半径

		Bitmap input = Bitmap.createScaledBitmap(source, (int)(source.getWidth() * 1.0f / scale), (int)(source.getHeight() * 1.0f / scale), true);
		Bitmap output = FastBlur.blur(input, radius, true);
		return output;
	}

	@Override
	protected void onDestroy() {
		// The WebView is hidden before CommonUtils tears it down.
		if( contentWebView!= null )
			contentWebView.setVisibility(View.GONE);
		CommonUtils.destroyWebView(contentWebView);
		CommonUtils.releaseActivity(MailContentActivity.this);
		super.onDestroy();
		
		try {
			// Deletes every shared copy made during this visit; a failure is only logged.
			FileUtils.deleteDirectory(new File(TEMP_SHARE_DIR));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		finish();
		return false;
	}
	
	private boolean isEmpty(String path) {
		return path == null || "".equals(path);
 	}
	
	/**
	 * Tries ZipActivity by class name first and returns if it starts. If that launch throws, the
	 * code falls back to a generic ACTION_VIEW using the file's MIME type, and shows a toast when
	 * no app can open it.
	 */
	private void openFile(File file) {
		String attachName = file.getAbsolutePath();
		if (!isEmpty(attachName)) {
			if (attachName.toLowerCase().endsWith(".zip")||attachName.toLowerCase().endsWith("")) {
				Intent intent = new Intent();
				intent.setClassName(this, "com.calnolor.jttxl.ui.im.ZipActivity");
				try {
					intent.putExtra("path", attachName);
					startActivity(intent);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		final Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		String type = CommonUtils.getMimeType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "没有打开文件的应用", Toast.LENGTH_LONG).show();
		}
	}

}
