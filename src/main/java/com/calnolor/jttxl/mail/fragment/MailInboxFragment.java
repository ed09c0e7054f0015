/*
 * Shows the signed-in user's mailbox as a list loaded from DatabaseService, with search, a
 * long-press select-and-delete mode, pull-to-refresh and a "load more" footer. Database and
 * mail-server work runs on new threads, and results come back as integer message codes to
 * `handler`, which runs list updates on the main thread. `handler` is given to DatabaseService and
 * MailReceiverService, so both can post these codes. `onRefresh` and `loadMore` start fetches.
 * Message 19 leads to `updateListView`, which resets the spinner and footer. The edit button's tag
 * switches it between composing (null) and deleting (non-null).
 */
package com.calnolor.jttxl.mail.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.BaseFragmentActivity;
import com.calnolor.jttxl.mail.MailActivity;
import com.calnolor.jttxl.mail.MailContentActivity;
import com.calnolor.jttxl.mail.MailEditActivity;
import com.calnolor.jttxl.mail.adapter.EmailAdapter;
import com.calnolor.jttxl.mail.app.MyHandler;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.mail.service.MailReceiverService;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.view.EProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MailInboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Inflated once in onCreateView; initViews and bindListeners look up every view through it, so
	 * it must be set first.
	 */
	private View rootView;
	private MailActivity mailActivity;
	/**
	 * Shown in place of refreshLayout while the search box holds non-blank text, and hidden again
	 * when it is cleared or cancelled.
	 */
	private LinearLayout searchLayout; // 搜索结果布局
	
	private SwipeRefreshLayout refreshLayout;
	private ListView emailListView, searchListView;
	/**
	 * touchBlocker swallows every touch while it is visible, so the views beneath it get no input.
	 */
	private ImageView touchBlocker, clearSearchIcon, editIcon, menuIcon;
	private TextView receiveNormalTab, receiveSelectTab, sendNormalTab,
			sendSelectTab, editButton, menuButton, cancelButton;
	private EProgressDialog progressDialog;
	private Button moreButton;
	private EditText searchEdit;
	// email
	private ArrayList<EmailBean> emails = new ArrayList<EmailBean>();
	/**
	 * searchAdapter keeps this same instance, so it is only cleared and refilled in place, never
	 * replaced.
	 */
	private ArrayList<EmailBean> searchResults = new ArrayList<EmailBean>();
	private View footerView;
	private EmailAdapter mailAdapter, searchAdapter;
	/**
	 * Keyword saved while DatabaseService.searchActive is set; message 22 later runs the search
	 * with it.
	 */
	private String searchKeyword = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as MailActivity so the menu buttons can open its navigation drawer; the cast fails
		// if the host is any other activity.
		mailActivity = (MailActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.mail_inbox_fragment, container, false);
		// Order matters: bindListeners and initAdapters use the views found by initViews, and
		// initAdapters starts the first load.
		initViews();
		bindListeners();
		initAdapters();
		return rootView;
	}

	private void initViews() {
		editButton = (TextView) rootView.findViewById(R.id.btn_edit);
		editButton.setVisibility(View.GONE);
		editIcon = (ImageView) rootView.findViewById(R.id.btn_edit_iv);
		editIcon.setVisibility(View.VISIBLE);
		menuButton = (TextView) rootView.findViewById(R.id.btn_menu);
		menuButton.setVisibility(View.GONE);
		menuIcon = (ImageView) rootView.findViewById(R.id.btn_menu_iv);
		menuIcon.setVisibility(View.VISIBLE);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		touchBlocker = (ImageView) rootView.findViewById(R.id.iv_touch);
		clearSearchIcon = (ImageView) rootView.findViewById(R.id.etdel);
		emailListView = (ListView) rootView.findViewById(R.id.lv_email);
		receiveNormalTab = (TextView) rootView
				.findViewById(R.id.tv_receive_normal);
		receiveSelectTab = (TextView) rootView
				.findViewById(R.id.tv_receive_select);
		sendNormalTab = (TextView) rootView.findViewById(R.id.tv_send_normal);
		sendSelectTab = (TextView) rootView.findViewById(R.id.tv_send_select);
		// Added as a list footer before any adapter is set; onRefresh hides it and updateListView
		// shows it again.
		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.email_foot, null);
		moreButton = (Button) footerView.findViewById(R.id.btn_more);
		emailListView.addFooterView(footerView);
		searchEdit = (EditText) rootView.findViewById(R.id.etSearch);
		searchLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_content_search);
		searchListView = (ListView) rootView.findViewById(R.id.lv_email_search);
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.ll_content);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.status_bar));
		// Moves the spinner down to 24dp converted to pixels, e.g. 48px on a screen with density
		// 2.0.
		refreshLayout.setProgressViewOffset(
				false,
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						24, getResources().getDisplayMetrics()));
	}

	private void initAdapters() {
		mailAdapter = new EmailAdapter(getActivity());
		mailAdapter.setEmails(emails);
		emailListView.setAdapter(mailAdapter);
		searchAdapter = new EmailAdapter(getActivity());
		searchAdapter.setEmails(searchResults);
		searchListView.setAdapter(searchAdapter);
		// Both adapters must exist first, because the load and refresh post to handler, whose
		// cases use them.
		loadInbox();
	}

	private void loadInbox() {
		// Shows what the local database already holds, then onRefresh checks the server for new
		// mail.
		DatabaseService.getInstance(getActivity()).loadEmails(
				MailConfigModel.getUserName(), handler);
		onRefresh();
	}

	private void reloadMails() {
		// Same database load as loadInbox but off the main thread, and with no server check.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DatabaseService.getInstance(getActivity()).loadEmails(
						MailConfigModel.getUserName(), handler);
			}
		}).start();
	}

	private MyHandler handler = new MyHandler((BaseFragmentActivity)getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 重新加载列表
			case 8:
				// Deletes and edits only post 8; every reload goes through 18, so queued reloads
				// can be merged there.
				sendEmptyMessage(18);
				break;
			case 17:
				mailAdapter.notifyDataSetChanged();
				break;
			case 18:
				emails = DatabaseService.getInstance(MailInboxFragment.this.getActivity())
						.getEmails();
				// Drops any 18s still queued. If three deletes post 8 three times, the first 18
				// handled reloads the list and the other two are removed.
				removeMessages(18);
				mailAdapter.setEmails(emails);
				break;
			case 19:
				updateListView();
				break;
			// 搜索结果
			case 21:
				// Refills searchResults in place; a null msg.obj leaves it empty, so the list
				// shows no results.
				if (searchResults.size() > 0) {
					searchResults.clear();
				}
				if (msg.obj != null) {
					searchResults.addAll((ArrayList<EmailBean>) msg.obj);
				}
				searchAdapter.setEmails(searchResults);
				break;
			case 22:
				// Posted after a deferred keyword was saved in onTextChanged; the search runs on a
				// new thread with the latest searchKeyword.
				new Thread(new Runnable() {

					@Override
					public void run() {
						DatabaseService.getInstance(MailInboxFragment.this.getActivity())
								.searchEmails(MailConfigModel.getUserName(),
										handler, searchKeyword);
					}
				}).start();
				break;
			case 23:
				onRefresh();
				break;
			// 邮件加载失败
			case 25:
				Toast.makeText(MailInboxFragment.this.getActivity(), "邮件加载失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A send finishes with a full server refresh via message 23, which runs onRefresh on
			// the main thread; a reload only rereads the database.
			if ("com.calnolor.jttxl.mail.constant.ACTION_SEND".equals(action)) {
				handler.sendEmptyMessage(23);
			} else if ("com.calnolor.jttxl.mail.constant.ACTION_RELOAD".equals(action)) {
				reloadMails();
			}
		}
	};

	private void markAsRead(final EmailBean email) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Already-read mail skips everything, so opening it again costs no database or
				// server call.
				if (email.isNews()) {
					email.setNews(false);
					DatabaseService.getInstance(null).updateNewsFlag(
							MailConfigModel.getUserName(), email);
					// The fragment may have been detached while this thread ran, so the list is
					// refreshed on the UI thread only if the activity is still there.
					if (getActivity() != null && mailAdapter != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mailAdapter.notifyDataSetChanged();
							}
						});
					}
					// The server is told after the local flag and list have changed, so the list
					// updates before the network call.
					MailReceiverService.getInstance()
							.markAsRead(email.getUid());
				}
			}
		}).start();
	}

	private void bindListeners() {
		editIcon.setOnClickListener(this);
		menuIcon.setOnClickListener(this);
		editButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		receiveNormalTab.setOnClickListener(this);
		sendNormalTab.setOnClickListener(this);
		clearSearchIcon.setOnClickListener(this);
		touchBlocker.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, which is what makes the blocker stop input.
				return true;
			}
		});
		refreshLayout.setOnRefreshListener(this);
		searchEdit.addTextChangedListener(this);
		emailListView.setOnItemClickListener(this);
		emailListView.setOnItemLongClickListener(this);

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CommonUtils.isFastDoubleClick filters out repeated taps, so a quick double tap
				// opens the mail only once.
				if (!CommonUtils.isFastDoubleClick()) {
					if (searchAdapter.isSelectMode()) {
						searchAdapter.toggleSelection(position);
					} else {
						EmailBean email = searchAdapter.getEmail(position);
						markAsRead(email);
						MailContentActivity.start(getActivity(),
								null, 2, 2,
								email.getUid());
						getActivity().overridePendingTransition(
								R.anim.push_left_in,
								R.anim.translate_scale_to_bottom);
					}
				}
			}
		});
		moreButton.setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter("com.calnolor.jttxl.mail.constant.ACTION_SEND");
		intentFilter.addAction("com.calnolor.jttxl.mail.constant.ACTION_RELOAD");
		// Registered against the activity, so onDestroy must unregister it before the activity
		// goes away.
		getActivity().registerReceiver(actionReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Removes the receiver and the service's UI handler so no later broadcast or fetch result
		// reaches a destroyed fragment.
		getActivity().unregisterReceiver(actionReceiver);
		super.onDestroy();
		MailReceiverService.getInstance().setUiHandler(null);
		MailHelper.getInstance(null).reset();
		emails.clear();
		emails = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_receive_normal:
			if (receiveSelectTab.getVisibility() != View.VISIBLE) {
				receiveSelectTab.setVisibility(View.VISIBLE);
				sendSelectTab.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.tv_send_normal:
			if (sendSelectTab.getVisibility() != View.VISIBLE) {
				receiveSelectTab.setVisibility(View.INVISIBLE);
				sendSelectTab.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_edit:
		case R.id.btn_edit_iv:
			// Both compose and delete clear the search first.
			searchEdit.setText(null);
			if (searchResults.size()>0) {
				searchResults.clear();
			}
			// The tag is null outside select mode, so the button composes. onItemLongClick sets it
			// to 0, making the same button delete until btn_cancel clears it.
			if (v.getTag() == null) { // 写邮件
				startActivity(new Intent(getActivity(), MailEditActivity.class)
						.putExtra("type_flag_email", 0));
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.translate_scale_to_bottom);
			} else { // 删除邮件
				if (mailAdapter.getSelectedEmails().isEmpty()) {
					Toast.makeText(getActivity(), "请至少选择一项",
							Toast.LENGTH_SHORT).show();
					return;
				}

				progressDialog = new EProgressDialog(getActivity());
				progressDialog.setCancelable(true);
				progressDialog.setMessage("正在删除...");
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							ArrayList<EmailBean> selectedMails = mailAdapter
									.getSelectedEmails();
							Set<String> uids = new HashSet<String>();
							Set<String> messageIds = new HashSet<String>();

							if (selectedMails != null && !selectedMails.isEmpty()) {
								EmailBean currbean;
								// Walks the selection from last to first, collecting uids for the
								// server and deleting each row from the local database first.
								for (int i = selectedMails.size() - 1; i >= 0; i--) {
									currbean = selectedMails.get(i);
									uids.add(currbean.getUid());
									messageIds.add(currbean.getMessageID());
									DatabaseService.getInstance(getActivity())
											.deleteEmail(MailConfigModel.getUserName(), currbean);
								}

								// Message 8 reloads the list from the database (via 18) now that
								// the rows are gone.
								handler.sendEmptyMessage(8);

								final Activity activity = getActivity();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Reuses the cancel branch on the main thread to leave
											// select mode and restore the compose button.
											onClick(cancelButton);
										}
									});
								}

								// Server deletion comes last, so a server failure falls into the
								// catch after the local rows and list have changed.
								MailReceiverService.getInstance().deleteByUids(uids);
							}
						} catch (Exception e) {
							e.printStackTrace();
							final Activity activity = getActivity();
							if (activity == null) {
								// The screen is already gone, so there is nowhere to show the failure.
							} else if ("邮件加载中".equals(e.getMessage())) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity, "邮件加载中，请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						// Runs after both success and failure, so the blocker and dialog are
						// cleared either way if the screen still exists.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									touchBlocker.setVisibility(View.GONE);
									progressDialog.dismiss();
								}
							});
						}
					}
				}).start();
			}
			break;
		case R.id.btn_cancel:
			if (searchResults.size()>0) {
				searchResults.clear();
			}
			// 退出选择模式
			refreshLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			searchEdit.setText(null);
			// Clearing the tag and restoring the edit drawable returns the button to compose mode.
			editButton.setTag(null);
			editButton.setText(null);
			editButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.mail_edit), null);
			// Switching select mode off here is what ends delete mode.
			mailAdapter.setSelectMode(false, 0);
			cancelButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			editIcon.setVisibility(View.VISIBLE);
			menuIcon.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_more:
			loadMore();
			break;
		case R.id.btn_menu:
		case R.id.btn_menu_iv:
			mailActivity.openNavigationDrawer();
			break;
		case R.id.etdel:
			searchEdit.setText(null);
			clearSearchIcon.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				// A successful result for request code 2 reloads the list through the same 8 → 18
				// path as a delete.
				handler.sendEmptyMessage(8);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!CommonUtils.isFastDoubleClick()) {
			// In select mode a tap toggles the row's checkbox; otherwise it marks the mail read
			// and opens it.
			if (mailAdapter.isSelectMode()) {// 选择模式
				mailAdapter.toggleSelection(position);
			} else {
				EmailBean email = mailAdapter.getEmail(position);
				markAsRead(email);
				MailContentActivity.start(getActivity(),
								null, 2, 2,
								email.getUid());
				getActivity().overridePendingTransition(
						R.anim.push_left_in,
						R.anim.translate_scale_to_bottom);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Select mode starts only when no fetch is running, because the list may be replaced
		// mid-fetch. A second long press in select mode does nothing.
		if (!MailReceiverService.getInstance().isFetching()
				&& !mailAdapter.isSelectMode()) { // 没有邮件正在加载
			cancelButton.setVisibility(View.VISIBLE);
			menuIcon.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			editIcon.setVisibility(View.GONE);
			cancelButton.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.alpha_in));
			// A non-null tag turns the edit button into delete; see the btn_edit branch.
			editButton.setTag(0);
			Animation alphaOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.alpha_out_50);
			alphaOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The label changes to "删除" (delete) only once the fade-out has ended, then
					// the button fades back in, so the swap is never visible mid-fade.
					editButton.setText("删除");
					editButton.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					editButton.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.alpha_in));
				}
			});
			editButton.startAnimation(alphaOut);
			// 进入选择模式
			mailAdapter.setSelectMode(true, position);
		} else if (MailReceiverService.getInstance().isFetching()) {
			Toast.makeText(getActivity(), "请等待邮件收取完毕", Toast.LENGTH_SHORT)
					.show();
		}
		// Always true, so a long press never also fires onItemClick for the same row.
		return true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = s.toString();
		// Whitespace-only text counts as empty, so typing "  " restores the normal list rather
		// than searching.
		if (keyword.trim().length() > 0) {
			clearSearchIcon.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			if (searchResults.size() > 0) {
				searchResults.clear();
			}

			// If a search is flagged as running, the flag is cleared and the keyword only saved;
			// message 22 later searches with it. Otherwise a new search thread starts right away.
			if (DatabaseService.searchActive) {
				DatabaseService.searchActive = false;
				searchKeyword = keyword.trim();
			} else {
				final String fkeyWord = keyword.trim();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						DatabaseService.getInstance(getActivity()).
								searchEmails(MailConfigModel.getUserName(), handler, fkeyWord);
					}
				}).start();

			}
		} else {
			clearSearchIcon.setVisibility(View.INVISIBLE);
			// Clearing the box also clears the flag, so the next keyword starts its own search.
			DatabaseService.searchActive = false;
			if (searchResults.size() > 0) {
				searchResults.clear();
			}
			refreshLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		// The service is given this handler before checking, so a fetch already in progress still
		// reports to this list.
		MailReceiverService.getInstance().setUiHandler(handler);
		if (MailReceiverService.getInstance().isFetching()) {
			Toast.makeText(getActivity(), "邮件加载中...", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The footer stays hidden and the button disabled until updateListView runs after the
			// fetch.
			footerView.setVisibility(View.INVISIBLE);
			moreButton.setEnabled(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					MailReceiverService.getInstance().checkNewMail();
				}
			}).start();
		}
	}

	private void loadMore() {
		moreButton.setText("正在加载...");
		moreButton.setEnabled(false);
		// If a refresh is running, only a toast is shown and the button stays disabled with its
		// "正在加载..." (loading) text until updateListView resets it.
		if (!refreshLayout.isRefreshing()) {
			MailReceiverService.getInstance().setUiHandler(handler);
			new Thread(new Runnable() {

				@Override
				public void run() {
					MailReceiverService.getInstance().loadOlderMails();
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), "邮件加载中...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void updateListView() {
		// Replaces the list with the database's sorted copy, then ends the spinner and shows the
		// footer again, undoing what onRefresh did.
		emails = DatabaseService.getInstance(getActivity()).getSortedEmails();
		mailAdapter.setEmails(emails);
		refreshLayout.setRefreshing(false);
		footerView.setVisibility(View.VISIBLE);
		// While isFirstSync is false the footer offers "加载更多" (load more); once it is true it
		// shows "已加载全部" (all loaded) and stays disabled.
		if (!MailReceiverService.getInstance().isFirstSync()) {
			moreButton.setText("加载更多");
			moreButton.setEnabled(true);
		} else {
			moreButton.setText("已加载全部");
			moreButton.setEnabled(false);
		}
	}
}
