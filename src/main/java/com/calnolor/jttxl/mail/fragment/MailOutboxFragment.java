/*
 * Shows the signed-in user's outbox as a pull-to-refresh list that is filled from two background
 * sources: a local database page loader and a MailOutBook server sync. Both report back through
 * one Handler, whose numeric message codes drive list updates, the load-more footer and error
 * toasts. The email list is shared by the adapter, the sync object, the handler and worker
 * threads. Search re-queries the database on every keystroke and fills a second list, which has
 * its own adapter. A long press enters select mode; the edit control then deletes the selected
 * messages on a worker thread, and the cancel control restores normal mode.
 */
package com.calnolor.jttxl.mail.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.BaseFragmentActivity;
import com.calnolor.jttxl.mail.MailActivity;
import com.calnolor.jttxl.mail.MailContentActivity;
import com.calnolor.jttxl.mail.MailEditActivity;
import com.calnolor.jttxl.mail.MailOutBook;
import com.calnolor.jttxl.mail.adapter.EmailOutBookAdapter;
import com.calnolor.jttxl.mail.app.MyHandler;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseOutBookService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailOutBookHelper;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.view.EProgressDialog;
import com.calnolor.jttxl.mail.view.LineRefreshListView;
import com.calnolor.jttxl.mail.view.LineRefreshListView.OnPullListener;
import com.calnolor.jttxl.mail.view.LineRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Set;

import javax.mail.MessagingException;

@SuppressLint("ValidFragment")
public class MailOutboxFragment extends Fragment implements OnItemClickListener,OnClickListener,OnItemLongClickListener{

	private View rootView;
	private LineRefreshListView listView;
	/**
	 * Shared backing list for the main adapter. MailOutBook receives the same list through
	 * setOutList, and worker threads and handler messages add and remove entries in it.
	 */
	private ArrayList<EmailBean> emails = new ArrayList<>();
	/**
	 * receiveFinished turns true once, after the first load completes. It then gates long-press
	 * select mode and the one-time footer setup. refreshing marks a running sync, so that the
	 * header is reset once when the sync ends.
	 */
	private boolean receiveFinished,refreshing;
	private Button titleButton,moreButton;
	private EmailOutBookAdapter adapter,searchAdapter;
	private EProgressDialog progressDialog;
	private ImageView progressIcon,editIcon,menuIcon,touchMask,clearSearchIcon;
	private MailOutBook mailOutBook;
	/**
	 * Set when a sync thread starts; the handler compares against it to keep the refresh indicator
	 * up for at least 2000 ms.
	 */
	private long refreshStartTime;
	private View topRefreshLayout,footerView;
	private TextView refreshText,receiveNormalText,receiveSelectText,sendNormalText,sendSelectText;
	/**
	 * Time of the last connection-error check, used to limit repeated connection-error toasts to
	 * one per second.
	 */
	private long lastErrorToastTime;
	private EditText searchEditText;
	/**
	 * Next local database page to request. It starts at 1 and is incremented after each page
	 * request is issued.
	 */
	private int page = 1;
	/**
	 * searchSource is replaced by a fresh database query on each text change; searchResults is the
	 * list bound to the search adapter and is rebuilt from it.
	 */
	private ArrayList<EmailBean> searchSource = new ArrayList<EmailBean>();
	private ArrayList<EmailBean> searchResults = new ArrayList<EmailBean>();
	private MailActivity mailActivity;
	private LinearLayout contentLayout,searchLayout;
	private LineRefreshListView searchListView;
	private TextView editButton;
	private TextView menuButton;
	private TextView cancelButton;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Order matters: initViews fills the view fields that initData and bindListeners then use.
		rootView = inflater.inflate(R.layout.mail_outbox_fragment, null);
		initViews();
		initData();
		bindListeners();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		// The cast means the fragment can only be attached to a MailActivity; any other host
		// throws ClassCastException.
		mailActivity = (MailActivity) getActivity();
	}
	
	
	private void initViews(){
		editButton = (TextView) rootView.findViewById(R.id.btn_edit);
		// Normal mode shows the icon versions of the edit and menu controls. The text versions
		// appear while in select mode (see onItemLongClick).
		editButton.setVisibility(View.GONE);
		
		editIcon = (ImageView) rootView.findViewById(R.id.btn_edit_iv);
		editIcon.setVisibility(View.VISIBLE);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		menuButton = (TextView) rootView.findViewById(R.id.btn_menu);
		menuButton.setVisibility(View.GONE);
		
		menuIcon = (ImageView) rootView.findViewById(R.id.btn_menu_iv);
		menuIcon.setVisibility(View.VISIBLE);
		touchMask = (ImageView) rootView.findViewById(R.id.iv_touch);
		clearSearchIcon = (ImageView) rootView.findViewById(R.id.etdel);
		topRefreshLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top_refresh);
		refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
		titleButton = (Button) rootView.findViewById(R.id.btn_title);
		progressIcon = (ImageView) rootView.findViewById(R.id.iv_progress);
		// The spinner keeps rotating until a load finishes or fails, when the handler clears its
		// animation and hides it.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress_loop);
		progressIcon.startAnimation(animation);
		listView = (LineRefreshListView) rootView.findViewById(R.id.lv_email);
		receiveNormalText = (TextView) rootView.findViewById(R.id.tv_receive_normal);
		receiveSelectText = (TextView) rootView.findViewById(R.id.tv_receive_select);
		sendNormalText = (TextView) rootView.findViewById(R.id.tv_send_normal);
		sendSelectText = (TextView) rootView.findViewById(R.id.tv_send_select);
		// The footer holding the load-more button is inflated here but attached to the list later,
		// by handler message 3, once enough emails exist.
		footerView = getActivity().getLayoutInflater().inflate(R.layout.email_foot, null);
		moreButton = (Button) footerView.findViewById(R.id.btn_more);
		searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_content_search);
		searchListView = (LineRefreshListView) rootView.findViewById(R.id.lv_email_search);
	}
	
	
	private void initData(){
		adapter = new EmailOutBookAdapter(getActivity());
		adapter.setEmails(emails);
		listView.setAdapter(adapter);
		// The search adapter is created and attached once here, on the UI thread, before any
		// page loads or search can use it.
		searchAdapter = new EmailOutBookAdapter(getActivity());
		searchAdapter.setEmails(searchResults);
		searchListView.setAdapter(searchAdapter);
		// Two loads start together: the next page from the local database and a full server sync.
		loadOutBoxPage();
		refresh(true);
	}
	/**
	 * Runs the database page request on a new thread, and results come back as handler messages.
	 * page is incremented after the call, so successive calls ask for page 1, then 2, and so on.
	 */
	private void loadOutBoxPage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DatabaseOutBookService.getInstance(getActivity()).loadPageAsync(MailConfigModel.getUserName(), page,
						handler);
				page++;
			}
		}).start();
	}
	
	/**
	 * fullSycn is true for the initial load, pull-to-refresh, and after a deletion or send; the
	 * load-more button passes false. Each call replaces mailOutBook with a new instance, which is
	 * given the shared email list.
	 */
	private void refresh(final boolean fullSycn) {
		mailOutBook = new MailOutBook(getActivity(), handler ,fullSycn);
		mailOutBook.setOutList(emails);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
					// Written on the worker thread just before the sync starts; the handler reads
					// both to decide when the refresh header may be reset.
					refreshing = true;
					refreshStartTime = System.currentTimeMillis();
					mailOutBook.loadOutbox();
					
			}
		}).start();
	}
	
	
	private void bindListeners(){
		editIcon.setOnClickListener(this);
		menuIcon.setOnClickListener(this);
		editButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		receiveNormalText.setOnClickListener(this);
		sendNormalText.setOnClickListener(this);
		clearSearchIcon.setOnClickListener(this);
		// The mask consumes every touch while visible, blocking the list and buttons during a
		// deletion.
		touchMask.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change re-reads all of the user's emails from the database, then filters
				// them in memory.
				String strFilter = s.toString();
				if (searchSource != null && searchSource.size() > 0) {
					searchSource.clear();
				}
				searchSource = DatabaseOutBookService.getInstance(getActivity())
						.queryEmails(MailConfigModel.getUserName());
				// A null query result is treated as the database still being busy: a toast asks
				// the user to wait, and the visible lists are left as they are.
				if (searchSource == null) {
					Toast.makeText(getActivity(), "正在查询数据，请稍后...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Whitespace-only text counts as empty and returns to the main list.
				if (strFilter.trim().length() > 0) {
					clearSearchIcon.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					if (searchResults.size() > 0) {
						searchResults.clear();
					}
					for (int i = 0; i < searchSource.size(); i++) {
						EmailBean emailBean = searchSource.get(i);
						String toFrom = emailBean.getFrom().toLowerCase();
						String to = emailBean.getFormat(emailBean.getTo()).toLowerCase();
						String subject = emailBean.getSubject().toLowerCase();
						strFilter = strFilter.toLowerCase();
						// Case-insensitive substring match on sender, formatted recipients or
						// subject; for example, the filter "Bob" matches a sender containing
						// "bob".
						if (toFrom.contains(strFilter) || to.contains(strFilter) || subject.contains(strFilter)) {
							searchResults.add(emailBean);
						}
					}
					searchAdapter.setEmails(searchResults);
				} else {
					clearSearchIcon.setVisibility(View.INVISIBLE);
					if (searchResults.size() > 0) {
						searchResults.clear();
					}
					contentLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		searchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// Subtracting one maps list positions to adapter indexes past the list's first
				// row, so tapping position 1 opens the email at index 0. In select mode the tap
				// toggles that email instead of opening it.
				position = position - 1;
				if (searchAdapter.isSelectMode()) {
					searchAdapter.toggleSelection(position);
					return;
				}
				EmailBean emailBean = searchAdapter.getEmail(position);
				MailContentActivity.start(getActivity(), emailBean, 2, 3, emailBean.getUid());
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		moreButton.setOnClickListener(this);
		//注册完成发送邮件广播接收者（action代表系统哪类行为被触发）
		IntentFilter filter = new IntentFilter("com.calnolor.jttxl.mail.constant.ACTION_SEND");
		getActivity().registerReceiver(sendReceiver, filter);
	}
	
	//完成发送邮件广播接收者
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// remove matches the broadcast email against the shared list by EmailBean equality; a
			// full resync then reloads the outbox.
			String action = intent.getAction();
			EmailBean emailBean = intent.getParcelableExtra("EMAIL");
			if("com.calnolor.jttxl.mail.constant.ACTION_SEND".equals(action)){
				emails.remove(emailBean);
				refresh(true);
			}
		}
	};

	//销毁发送邮件广播接收者
	@Override
	public void onDestroy() {
		// The current sync is cancelled before the shared list is cleared. If no sync object was
		// ever created, the list is left as is.
		getActivity().unregisterReceiver(sendReceiver);
		super.onDestroy();
		MailOutBookHelper.getInstance(null).reset();
		if (mailOutBook != null){
			mailOutBook.cancel();
		    emails.clear();
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Same one-position offset as the search list: position 1 maps to adapter index 0, and
		// select mode toggles instead of opening.
		position = position - 1;
		if (adapter.isSelectMode()) {
			adapter.toggleSelection(position);
			return;
		}
		final EmailBean emailBean = adapter.getEmail(position);
		MailContentActivity.start(getActivity(), emailBean, 2, 3, emailBean.getUid());
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the value passed to MailContentActivity.start. The deleted email,
		// handed back in the extras it was opened with, is removed from both the main list and the
		// search results.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				EmailBean email = data.getParcelableExtra("type_flag_email_entity");
				if (email != null) {
					emails.remove(email);
					searchResults.remove(email);
					// refresh(true) then reloads the outbox through a new full sync.
					refresh(true);
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// The two tabs swap which underline view is visible; tapping the already selected tab
		// changes nothing.
		case R.id.tv_receive_normal:
			if(receiveSelectText.getVisibility() != View.VISIBLE){
				receiveSelectText.setVisibility(View.VISIBLE);
				sendSelectText.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.tv_send_normal:
			if(sendSelectText.getVisibility() != View.VISIBLE){
				receiveSelectText.setVisibility(View.INVISIBLE);
				sendSelectText.setVisibility(View.VISIBLE);
			}
			break;
		// One control serves two roles, chosen by its tag. With no tag it opens a blank compose
		// screen; with the tag set by a long press it deletes the selected emails. The search text
		// and results are cleared first in both cases.
		case R.id.btn_edit_iv:
		case R.id.btn_edit:
			searchEditText.setText(null);
			if (searchResults.size() > 0) {
				searchResults.clear();
			}
			if (v.getTag() == null) {
				startActivity(new Intent(getActivity(), MailEditActivity.class).putExtra("type_flag_email", 0));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.translate_scale_to_bottom);
			} else {
				// Deletion needs at least one selected item; otherwise a toast asks for one and
				// nothing else happens.
				if (adapter.getSelectedIds().isEmpty()) {
					Toast.makeText(getActivity(), "请至少选择一项", Toast.LENGTH_SHORT).show();
					return;
				}

				touchMask.setVisibility(View.VISIBLE);
				progressDialog = new EProgressDialog(getActivity());
				progressDialog.setCancelable(true);
				progressDialog.setMessage("正在删除...");
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Set<String> deletedUids;
							// Runs on the worker thread. The helper gets the dialog and the
							// handler (message 10 reports progress) and returns the message IDs it
							// deleted.
							deletedUids = MailOutBookHelper.getInstance(null).deleteMessages(adapter.getSelectedIds(),progressDialog,handler);

							if (deletedUids != null && !deletedUids.isEmpty()) {
								// Walking backwards keeps the remaining indexes valid while
								// entries are removed, and each match is also deleted from the
								// local database. For example, with IDs {a, c} and list [a, b, c],
								// index 2 removes c, then index 0 removes a, leaving [b].
								for (int i = emails.size() - 1; i >= 0; i--) {
									EmailBean email = emails.get(i);
									if (deletedUids.contains(email.getMessageID())) {// 移除已删除的邮件，并从本地库删除
										emails.remove(email);
										
											DatabaseOutBookService.getInstance(getActivity()).deleteEmail(
													MailConfigModel.getUserName(), email);
									}
								}
								// Message 9 rebinds the adapter, and the posted cancel click
								// leaves select mode; both happen only when at least one message
								// was deleted.
								handler.sendEmptyMessage(9); // 刷新Adapter。
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										onClick(cancelButton); 
									}
								});
							}
								
						} catch (MessagingException e) {
							e.printStackTrace();
							// A MessagingException carrying the loading text tells the user to
							// retry later; any other message shows a generic failure toast.
							if ("邮件加载中".equals(e.getMessage()))
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), "邮件加载中，请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});
							else
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
									}
								});
						}
						// Reached after success or after a MessagingException; it lifts the touch
						// mask and dismisses the dialog.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								touchMask.setVisibility(View.GONE);
								progressDialog.dismiss();
							}
						});
					}
				}).start();
			}
			break;
		// Returns to normal mode. It clears search state and removes the edit control's tag, so
		// the next tap composes again. It also restores the edit drawable, turns off select mode
		// and swaps the text controls back for icons.
		case R.id.btn_cancel:
			if (searchResults.size() > 0) {
				searchResults.clear();
			}
			contentLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			searchEditText.setText(null);
			editButton.setTag(null);
			editButton.setText(null);
			if (getResources() != null) {				
			    editButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mail_edit), null);
			}
			adapter.setSelectMode(false, 0);
			cancelButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			editIcon.setVisibility(View.VISIBLE);
			menuIcon.setVisibility(View.VISIBLE);
			break;
		// The button stays disabled with loading text until handler message 4 or 5 re-enables it.
		// A database page load and a non-full sync run together.
		case R.id.btn_more:
			moreButton.setText("正在加载...");
			moreButton.setEnabled(false);
			loadOutBoxPage();
			refresh(false);
			break;
		case R.id.btn_menu_iv:
		case R.id.btn_menu:
			((MailActivity)getActivity()).openNavigationDrawer();
			break;
		case R.id.etdel:
			// Setting empty text also fires onTextChanged, which takes its empty branch and shows
			// the main list again.
			searchEditText.setText(null);
			clearSearchIcon.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Select mode starts only after the first load has finished and when not already
		// selecting; during loading a toast asks the user to wait. Returning true consumes the
		// long press in every case.
		if (receiveFinished && !adapter.isSelectMode()) {
			cancelButton.setVisibility(View.VISIBLE);
			menuIcon.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			editIcon.setVisibility(View.GONE);
			cancelButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in));
			// The non-null tag switches the edit control to delete on its next click.
			editButton.setTag(Integer.valueOf(0));
			editButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out_50);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// The label becomes the delete text only after the fade-out ends, then fades back
				// in.
				@Override
				public void onAnimationEnd(Animation animation) {
					editButton.setText("删除");
					editButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in));
				}
			});
			editButton.startAnimation(animation);
			// The pressed item, shifted by one as in onItemClick, becomes the first selection.
			adapter.setSelectMode(true, position - 1);
		} else if (!receiveFinished) {
			Toast.makeText(getActivity(), "请等待邮件收取完毕", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	// 隐藏顶部刷新提示
	Runnable hideRefreshRunnable = new Runnable() {

		// Slides the top refresh hint out and hides it when the animation ends. It is posted one
		// second after a pull is released and removed when a new pull becomes ready.
		@Override
		public void run() {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out_500);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topRefreshLayout.setVisibility(View.GONE);
				}
			});
			topRefreshLayout.startAnimation(animation);
		}
	};

	// 处理网络操作后信息返回
	private MyHandler handler = new MyHandler((BaseFragmentActivity) getActivity()) {

		// Messages arriving after the adapter or activity is gone are dropped. Codes 1 (load
		// failed) and 2 (receive finished) break out of the switch into the shared completion step
		// after it; every other code returns inside the switch.
		@Override
		public void handleMessage(Message msg) {
			
			if (adapter == null || MailOutboxFragment.this.getActivity() == null)
				return;
			switch (msg.what) {
			case 0: // 刷新列表，刷新提示显示满两秒后收起
				adapter.setEmails(emails);
				// A sync shorter than 2000 ms leaves the header alone here; the completion step
				// finishes it instead.
				if(System.currentTimeMillis() - refreshStartTime >= 2000 && refreshing){
					refreshing = false;
					listView.resetHeader();
				}
				return;
			case 1: // 列表加载失败
				adapter.setEmails(emails);
				titleButton.setText("发件箱");
				progressIcon.clearAnimation();
				progressIcon.setVisibility(View.GONE);
				Toast.makeText(MailOutboxFragment.this.getActivity(), "邮箱服务器连接异常！", Toast.LENGTH_SHORT).show();
				break;
			case 2: // 邮件收取完成
				break;
			case 3: // 邮件数量足够时添加底部加载更多
				// The footer needs at least 10 known emails: the adapter count, or the Integer in
				// msg.obj when the adapter is empty. For example, an empty adapter with obj 12
				// adds it, while 7 adapter items do not. It is added at most once, and the refresh
				// and pull listeners are attached here as well.
				int count = adapter.getCount();
				if (count <= 0) {
					if (msg.obj != null)
						count = (Integer) msg.obj;
				}
				if (count >= 10) {
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView, null, true);
					}
				}
				listView.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh starts a full resync.
						refresh(true);
					}
				});

				listView.setOnPullListener(new OnPullListener() {

					@Override
					public void onPullRelease() {
						refreshText.setText(R.string.tv_refreshing);
						handler.postDelayed(hideRefreshRunnable, 1000);
					}

					@Override
					public void onPullReady() {
						handler.removeCallbacks(hideRefreshRunnable);
						topRefreshLayout.setVisibility(View.VISIBLE);
						refreshText.setText(R.string.tv_pull);
						Animation animation = AnimationUtils.loadAnimation(MailOutboxFragment.this.getActivity(), R.anim.push_top_in_400);
						topRefreshLayout.startAnimation(animation);
					}

					@Override
					public void onPullCancel() {
						topRefreshLayout.setVisibility(View.GONE);
					}
				});
				return;
			case 4: // 加载更多完成
				adapter.setEmails(emails);
				// msg.obj must be a Boolean here. false means no more stored pages, so the footer
				// is hidden and collapsed by a negative top padding equal to its height.
				boolean bSucessfullLoad = (Boolean) msg.obj;
                if (!bSucessfullLoad) {//内存里面没数据了
					footerView.setVisibility(View.GONE);
					footerView.setPadding(0, -footerView.getHeight(), 0, 0);
				} else {
					footerView.setVisibility(View.VISIBLE);
					footerView.setPadding(0, 0, 0, 0);
				}
				moreButton.setText("加载更多");
				moreButton.setEnabled(true);
				return;
			case 5: // 加载更多失败
				adapter.setEmails(emails);
				moreButton.setText("加载更多");
				moreButton.setEnabled(true);
				try {
					Toast.makeText(MailOutboxFragment.this.getActivity(), "邮箱服务器连接异常！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 6: // 新增一封邮件
				EmailBean email = (EmailBean) msg.obj;
				// An email already in the list by EmailBean equality is not added twice.
				if (!emails.contains(email))
					emails.add(email);
				adapter.setEmails(emails);
				return;
			case 7: // 连接错误
				Exception e = (Exception) msg.obj;
				if (e == null) {
					Toast.makeText(MailOutboxFragment.this.getActivity(), "暂时无法连接邮箱服务器", Toast.LENGTH_SHORT).show();
				} else {
					// A connection error within one second of the previous one is not toasted, and
					// the timestamp advances on every such error. A steady stream every 500 ms
					// therefore shows just the first toast. Other errors show their own message.
					if (CommonUtils.isConnectionError(e.getMessage())) {
						if (System.currentTimeMillis() - lastErrorToastTime > 1000)
							Toast.makeText(MailOutboxFragment.this.getActivity(), "暂时无法连接邮箱服务器", Toast.LENGTH_SHORT).show();
						lastErrorToastTime = System.currentTimeMillis();
					} else {
						Toast.makeText(MailOutboxFragment.this.getActivity(), "错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				return;
			case 8: // 移除一封邮件
				EmailBean emailBean = (EmailBean) msg.obj;
				if (emailBean != null) {
					emails.remove(emailBean);
				}
				adapter.setEmails(emails);
				return;
			case 9: // 刷新Adapter
				adapter.setEmails(emails);
				return;
			case 10: // 删除进度
				// msg.obj carries the Integer number of the email being deleted, which is shown in
				// the dialog text.
				int position = (Integer) msg.obj;
				if (progressDialog != null)
					progressDialog.setMessage("删除第" + position + "封邮件");
				return;
			case 11: // 提示信息
				Toast.makeText(MailOutboxFragment.this.getActivity(), "信息：" + msg.obj, Toast.LENGTH_SHORT).show();
				return;
			default:
				return;
			}
			// 刷新提示至少显示两秒后再结束加载
			if (System.currentTimeMillis() - refreshStartTime < 2000) {
				// Less than 2000 ms since the sync started: a code 2 message is re-posted for the
				// remainder, so a sync started 500 ms ago waits 1500 ms more. The re-posted
				// message carries no obj, so the later code 3 step falls back to
				// adapter.getCount().
				Message message = new Message();
				message.what = 2;
				handler.sendMessageDelayed(message, 2000 - (System.currentTimeMillis() - refreshStartTime));
			} else {
				// After the minimum time, the list is rebound and the header reset. The first
				// completion also posts code 3 with this message's obj to set up the footer and
				// listeners; later completions skip that.
				adapter.setEmails(emails);
				if (refreshing) {
					refreshing = false;
					listView.resetHeader();
				}
				if (!receiveFinished) {
					receiveFinished = true;
					Message message = new Message();
					message.what = 3;
					message.obj = msg.obj;
					handler.sendMessage(message);
				}
				// Each completed load sets the title and stops and hides the spinner.
				titleButton.setText("发件箱");
				progressIcon.clearAnimation();
				progressIcon.setVisibility(View.GONE);
			}
		}

	};

}
