/*
 * Shows one vote's details in a single ListView: the header holds the publisher, time, title and
 * mode, the rows are the vote options, and the footer holds participant avatars, the deadline and
 * the vote button. onCreate reads voteId, binds the header and footer views, then starts
 * GetVoteDetailInfo, which requests the vote, decrypts the reply, fills voteDetailData and calls
 * setData(false). The vote button sends the adapter's selected option ids through VoteAction,
 * whose reply replaces voteDetailData and is redrawn by refresh. voteDetailData stays null until
 * the first load succeeds, and many branches switch on VoteUtil.isAnhui.
 */
package com.rennodor.votelibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.adapters.MyVoteOptionsListAdapter;
import com.rennodor.votelibrary.adapters.VotePresonListAdapter;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.models.VoteDetailModel;
import com.rennodor.votelibrary.models.VoteDetailModel.OptionsBean;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.rennodor.votelibrary.utils.DefaultHeadUtil;
import com.rennodor.votelibrary.utils.VoteHttpUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the top-bar back button, the vote button and the
 * participant row share one onClick that dispatches by view id.
 */
public class VoteDetailActivity extends BaseVoteActivity implements OnClickListener
{
	private ListView vote_choice_listview;
	// topbar
	private LinearLayout a_topbar_right_btn;
	private TextView a_topbar_title_text;
	private LinearLayout vote_detail_ll;

	/**
	 * Vote to show, read once from the "voteId" extra in onCreate; it is 0 when the extra is
	 * absent and is sent as-is in both requests.
	 */
	private long voteId;

	/**
	 * Created on the first setData call and reused afterwards through its own setData;
	 * refreshVoteBtn and the vote click read its selected ids, so both need a loaded vote.
	 */
	private MyVoteOptionsListAdapter optionsListAdapter;
	private VotePresonListAdapter presonListAdapter;
	/**
	 * Decoded server model; null until GetVoteDetailInfo succeeds and replaced wholesale after a
	 * successful vote. setData, initMember, the avatar touch listener and the participant click
	 * all read it.
	 */
	private VoteDetailModel voteDetailData;

	private ImageView vote_detail_head_iv;
	private Button vote_btn;
	private LinearLayout vote_detail_title;
	private TextView vote_num_tv;
	private TextView vote_sign;
	// 头布局
	private TextView vote_detail_name_tv;
	private TextView vote_detail_time_tv;
	private TextView vote_title_tv;
	private TextView single_choice_tv;
	private TextView no_name_choice_tv;
	private TextView mIsOverIv;
	// 底部布局
	private RelativeLayout see_join_person_ll;
	private TextView see_join_person_tv1;
	private TextView see_join_person_tv2;
	private TextView detail_stop_time_tv;
	private TextView vote_end_time_tip;

	private LinearLayout headview_ll;

	/**
	 * Inflated without a parent in initView and attached to the list as its header and footer;
	 * most detail widgets are looked up inside these rather than in the activity layout.
	 */
	private View headView;
	private View footView;
	/**
	 * Footer container for the avatar row built by initMember; it is cleared before each rebuild,
	 * so repeated setData calls do not stack rows.
	 */
	private LinearLayout mJoinPersonContainer;
	private boolean mFlag = false;
	/**
	 * Creation date as yyyy-MM-dd, set in setData and passed as the "voteDate" extra to the
	 * participant pages; empty until data arrives.
	 */
	private String createTime = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_vote_detail );
		voteId = getIntent().getLongExtra("voteId", 0);
		// Views must be bound before initListen attaches listeners to them.
		initView();
		initListen();
		// The loading dialog is dismissed in GetVoteDetailInfo.onPostExecute whatever the outcome.
		showLoadingDialog();
		GetVoteDetailInfo loadVoteInfo = new GetVoteDetailInfo();
		loadVoteInfo.execute();
	}
	private void initListen()
	{
		vote_btn.setOnClickListener(this);
		see_join_person_ll.setOnClickListener(this);
		// On Android, passing null still marks the header row clickable, so taps there are
		// absorbed without any action.
		headview_ll.setOnClickListener(null);
		// Touching anywhere on the avatar strip opens the participant page; returning true
		// consumes the event, and the activity starts once per gesture, when the finger lifts. Needs
		// voteDetailData loaded, otherwise the getters throw.
		mJoinPersonContainer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Intent intent;
				if(VoteUtil.isAnhui(ctx)){
					intent = new Intent(ctx, VoteJoinPersonDetailActivity2.class);
					intent.putStringArrayListExtra("joinVoters", (ArrayList<String>) voteDetailData.getVoters());
					intent.putExtra("name", voteDetailData.getPublishUserName());
					intent.putExtra("theme", voteDetailData.getTitle());
					intent.putExtra("time", voteDetailData.getEndTime());
					intent.putExtra("canSeeVoter", voteDetailData.getCanSeeVoter());
					intent.putExtra("status", voteDetailData.getStatus());
					// The viewer is the publisher when the current member id equals the publisher
					// id. This intent mirrors the one built for see_join_person_ll in onClick, so
					// change both together.
					if(VoteUtil.getUserMemberid().equals(voteDetailData.getPublishUserId()))
						intent.putExtra("isPublisher", true);
					else 
						intent.putExtra("isPublisher", false);
					intent.putExtra("voteId", voteId);
					intent.putExtra("voteDate", createTime);
				}else{
					intent = new Intent(ctx, VoteJoinPersonDetailActivity.class);
					intent.putExtra("voteId", voteId);
					intent.putExtra("voteDate", createTime);
				}
				startActivity(intent);
				return true;
			}
		});
	}
	/**
	 * 绘制参与人
	 */
	private void initMember(){
		// Returns before clearing when the list is null or empty, so any previously drawn avatars
		// stay.
		if(voteDetailData.getVoters() == null || voteDetailData.getVoters().size() <= 0)
			return;
		if(mJoinPersonContainer != null)
			mJoinPersonContainer.removeAllViews();
		// At most five avatars are shown: 3 voters give 3 cells, 7 voters give 5.
		int count = voteDetailData.getVoters().size();
		if(count > 4)
			count = 5;
		LinearLayout temp = new LinearLayout(this);
		for (int i = 0; i < count; i++) {
			// Only one row is ever created, at i == 0, and added as the container's first child; i
			// / 5 and i % 5 place the later cells in that same row.
			if(i == 0){
				temp = newMemberRow();
				mJoinPersonContainer.addView(temp, i / 5);
			}
				RelativeLayout container = (RelativeLayout) LayoutInflater
						.from(this).inflate(R.layout.vote_person_img, null);
				// Zero width with weight 1 inside a row whose weight sum is 5 gives each cell one
				// fifth of the width, so 3 avatars fill three fifths and leave the rest empty.
				LayoutParams params = new LayoutParams(0,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
				container.setLayoutParams(params);
				// A failed insert skips this voter's avatar instead of aborting the loop.
				try {
					temp.addView(container, i % 5);
				} catch (IndexOutOfBoundsException e) {
					continue;
				}
				// The image address is the host's base URL followed by the voter's avatar path,
				// both from VoteModuleInterHelper, and it is handed to DefaultHeadUtil together
				// with the voter id.
				String url = VoteModuleInterHelper.getInter().getUserAvatar(
						voteDetailData.getVoters().get(i));
				String urlHead = VoteModuleInterHelper.getInter().getUrl(this);
				// Relies on vote_person_img having the ImageView as its first child.
				ImageView userImg = (ImageView) container.getChildAt(0);
				DefaultHeadUtil.getInstance().setImageIcon(
						voteDetailData.getVoters().get(i), urlHead + url,
						userImg, ctx);
		}
	} 
	/**
	 * Builds a full-width horizontal row with weight sum 5 and 5px padding, the frame that
	 * initMember fills with weighted avatar cells.
	 */
	private LinearLayout newMemberRow() {
		LinearLayout row = new LinearLayout(this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setWeightSum(5);
		row.setPadding(5, 5, 5, 5);
		return row;
	}
	/**
	 * 给控件设置数据(投票后设置为true)
	 */
	private void setData(boolean fromVote)
	{
		// Each call redraws every header, footer and list field from voteDetailData; fromVote is
		// true after a successful vote and skips the footer resize near the end.
		if (voteDetailData != null)
		{
			int canVote = voteDetailData.getCanVote();
			int status = voteDetailData.getStatus();
			int anonymous = voteDetailData.getAnonymous();
			// status 0 is shown as in progress and 1 as ended; any other value leaves the previous
			// text.
			if(status == 0){
				mIsOverIv.setText("进行中");
				mIsOverIv.setTextColor(getResources().getColor(R.color.voting_status));
				vote_sign.setVisibility(View.VISIBLE);
			}else if(status == 1){
				mIsOverIv.setText("已结束");
				mIsOverIv.setTextColor(getResources().getColor(R.color.text_hint_color));
				vote_sign.setVisibility(View.INVISIBLE);
			}
			
			// canVote 1 means the user may still vote. canVote 0 means the user has already voted,
			// so the header shows the sum of all result counts: results 3, 2 and 0 give 5 votes.
			// canVote also picks the list data further down.
			if (canVote == 1)
			{
				vote_btn.setBackgroundResource(R.drawable.vote_btn_selector_ah);
				vote_btn.setTextColor(Color.WHITE);
				vote_btn.setText("投票");
				vote_num_tv.setVisibility(View.INVISIBLE);
				// This vote_sign visibility overrides the one set from status just above.
				vote_sign.setVisibility(View.VISIBLE);
			} else if (canVote == 0)
			{
				vote_btn.setBackgroundResource(R.drawable.vote_btn_selector_disable_ah);
				vote_btn.setTextColor(Color.WHITE);
				vote_btn.setText("已投票");
				vote_sign.setVisibility(View.INVISIBLE);
				int total = 0;
				for (int i = 0; i < voteDetailData.getResults().size(); i++)
				{
					total += voteDetailData.getResults().get(i).getNum();
				}
				vote_num_tv.setText("共" + total + "票");
				vote_num_tv.setVisibility(View.VISIBLE);
			}
			
			if (anonymous == 0)
			{ // 实名 0
				no_name_choice_tv.setVisibility(View.INVISIBLE);
			} else if (anonymous == 1)
			{ // 匿名
				no_name_choice_tv.setVisibility(View.VISIBLE);
			}
			// Under VoteUtil.isAnhui the participant row is always shown with a head count;
			// otherwise it appears only for named votes the user has already voted in.
			if(VoteUtil.isAnhui(ctx)){
				// This branch counts a null voter list as zero, like initMember.
				see_join_person_tv1.setText("查看参与人("
						+ (voteDetailData.getVoters() == null ? 0 : voteDetailData.getVoters().size()) + "人)");
				see_join_person_ll.setVisibility(View.VISIBLE);
			}else{
				if (anonymous == 0 && canVote == 0)
				{ // 实名，并且已投票，就可以显示查看参与人布局
					see_join_person_ll.setVisibility(View.VISIBLE);
				} else {
					see_join_person_ll.setVisibility(View.GONE);
				}
			}
			
			
			int type = voteDetailData.getType();
			// type 1 is single choice and 2 is multiple choice; the list's choice mode follows it,
			// and the adapter receives the same value.
			if (type == 1)
			{
				single_choice_tv.setText(R.string.single_choice);
				vote_choice_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else if (type == 2)
			{
				single_choice_tv.setText(R.string.more_choice);
				vote_choice_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}

			String url = VoteModuleInterHelper.getInter().getUserAvatar(voteDetailData.getPublishUserId());

			String urlHead = VoteModuleInterHelper.getInter().getUrl(ctx);

			DefaultHeadUtil.getInstance().setImageIcon(voteDetailData.getPublishUserId() , urlHead + url, vote_detail_head_iv, getApplicationContext());

			// The name from VoteModuleInterHelper is only a fallback and is shown as unknown when
			// empty; a non-empty publisher name from the server replaces it.
			String name = VoteModuleInterHelper.getInter().getWeixinMenberNameByID(voteDetailData.getPublishUserId(),this);
			if (name.equals(""))
				name = "未知";
			if (voteDetailData.getPublishUserName() != null && !voteDetailData.getPublishUserName().equals(""))
			{
				name = voteDetailData.getPublishUserName();
			}
			vote_detail_name_tv.setText(name);
			vote_title_tv.setText(voteDetailData.getTitle());
			String dateFormat = "yyyy-MM-dd  HH:mm";
			if(VoteUtil.isAnhui(ctx)){
				dateFormat = "yyyy年MM月dd日  HH:mm";
			}
			// The field createTime receives the date-only form here, while the local of the same
			// name below holds the displayed text, which is cleared when the server time is 0.
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
			createTime = simple.format(new Date(voteDetailData.getCreateTime()));
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			String createTime = sdf.format(new Date(voteDetailData
					.getCreateTime()));
			if(voteDetailData.getCreateTime() == 0)
				createTime = "";
			vote_detail_time_tv.setText(createTime);
			
			// The end time uses the same display pattern, chosen from VoteUtil.isAnhui.
			String endTime = sdf.format(new Date(voteDetailData.getEndTime()));
			detail_stop_time_tv.setText(endTime);
			// 新的列表
			List<String> images = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			if(VoteUtil.isAnhui(ctx)){
				names = voteDetailData.getVoters();
			}else{
				names = voteDetailData.getVoters();
			}
			// Avatars are rebuilt on every call, so the footer row reflects the voters in the
			// latest reply.
			initMember();
			List<OptionsBean> datas = null;
			// A user who has already voted sees results, and one who has not sees the selectable
			// options; datas stays null for any other canVote.
			if (canVote == 0)
			{ // 已投票，是result
				datas = voteDetailData.getResults();
			} else if (canVote == 1)
			{ // 未投票，投票后的option
				datas = voteDetailData.getOptionss();
			}
			// The adapter is created once and then fed new data, so the list keeps the same
			// adapter across refreshes.
			if (optionsListAdapter == null)
			{
				optionsListAdapter = new MyVoteOptionsListAdapter(this, datas, canVote, type, anonymous, voteDetailData);
				vote_choice_listview.setAdapter(optionsListAdapter);
			} else
			{
				optionsListAdapter.setData(datas, canVote, type, anonymous, voteDetailData);
			}
			// 发布人未投票时隐藏投票按钮
			if(VoteUtil.getUserMemberid().equals(voteDetailData.getPublishUserId())
					&& voteDetailData.getVoters() != null
					&& !voteDetailData.getVoters().contains(VoteUtil.getUserMemberid())){
				vote_btn.setVisibility(View.GONE);
			}else if(status == 0){
				// Apart from that publisher case, the button shows only while the vote is open
				// (status 0).
				vote_btn.setVisibility(View.VISIBLE);
			}else{
				vote_btn.setVisibility(View.GONE);
			}
			
			if(!fromVote){
				//主要是刷新后调用不到
				int headHeight = headView.getHeight();
				// Estimates header plus item height, and the footer container gets the screen
				// height left over, never under 250 while the button is visible. With a 1920
				// screen and 1500 used it gets 420; with 1800 used only 120 would remain, so it
				// gets 250.
				int listViewHeight = getTotalHeightofListView(vote_choice_listview)+headHeight;
				int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() ; 
				android.widget.LinearLayout.LayoutParams params ;
				// With the button hidden, the leftover height is used without the 250 floor.
				if(vote_btn.getVisibility() == View.GONE){
					params = new LayoutParams(LayoutParams.MATCH_PARENT, height - listViewHeight);
				}else{
					boolean overTistHeight = height - listViewHeight >= 250;
					if(listViewHeight >= height || !overTistHeight){
						params = new LayoutParams(LayoutParams.MATCH_PARENT, 250);
					}else{
						params = new LayoutParams(LayoutParams.MATCH_PARENT, height - listViewHeight);
					}
				
				}
				findViewById(R.id.vote_btn_container).setLayoutParams(params);
			}
			// Runs on both paths, so the list redraws after receiving new adapter data.
			optionsListAdapter.notifyDataSetChanged();
		}
		
	}

	private void initView()
	{
		// Header and footer are inflated without a parent and searched for their own widgets; the
		// list attaches them at the end of this method.
		headView = LayoutInflater.from(ctx).inflate( R.layout.vote_detail_head_view, null );
		footView = LayoutInflater.from(ctx).inflate( R.layout.vote_detail_foot_view, null );
		headview_ll = (LinearLayout) headView.findViewById( R.id.headview_ll );
		vote_detail_head_iv = (ImageView) headView.findViewById( R.id.vote_detail_head_iv );
		vote_detail_name_tv = (TextView) headView.findViewById( R.id.vote_detail_name_tv );
		vote_detail_time_tv = (TextView) headView.findViewById( R.id.vote_detail_time_tv );
		vote_title_tv = (TextView) headView.findViewById( R.id.vote_title_tv );
		single_choice_tv = (TextView) headView.findViewById( R.id.single_choice_tv );
		no_name_choice_tv = (TextView) headView.findViewById( R.id.no_name_choice_tv );
		vote_num_tv = (TextView) headView.findViewById( R.id.vote_num_tv );
		vote_num_tv.setVisibility( View.INVISIBLE );

		mIsOverIv = (TextView) headView.findViewById( R.id.is_over_iv );

		vote_detail_title = (LinearLayout) headView.findViewById( R.id.vote_detail_title );
		
		see_join_person_ll = (RelativeLayout) footView.findViewById( R.id.see_join_person_ll );
		// The participant row starts hidden until setData decides from the loaded vote.
		see_join_person_ll.setVisibility( View.GONE );
		mJoinPersonContainer = (LinearLayout) footView.findViewById(R.id.join_person_container_ll);
		detail_stop_time_tv = (TextView) footView.findViewById( R.id.detail_stop_time_tv );
		vote_btn = (Button) footView.findViewById( R.id.vote_btn );
		vote_btn.setBackgroundResource(R.drawable.vote_btn_selector);
		
		see_join_person_tv1 = (TextView) footView.findViewById( R.id.see_join_person_tv1 );
		see_join_person_tv2 = (TextView) footView.findViewById( R.id.see_join_person_tv2 );
		vote_sign = (TextView)footView.findViewById(R.id.vote_sign);
		see_join_person_tv1.setVisibility(View.VISIBLE);
		see_join_person_tv2.setVisibility(View.GONE);
		
		vote_end_time_tip = (TextView) footView.findViewById(R.id.vote_end_time_tip);
		if(VoteUtil.isAnhui(ctx)){
			vote_end_time_tip.setText("截止日期：");
		}
		findViewById( R.id.a_topbar_left_btn ).setOnClickListener( this );
		a_topbar_title_text = (TextView) findViewById( R.id.a_topbar_title_text );
		a_topbar_title_text.setText( "投票详情" );
		a_topbar_right_btn = (LinearLayout) findViewById( R.id.a_topbar_right_btn );
		a_topbar_right_btn.setVisibility(View.INVISIBLE);

		vote_detail_ll = (LinearLayout) findViewById(R.id.vote_detail_ll);
		// Under VoteUtil.isAnhui the vote button starts disabled with grey text; refreshVoteBtn
		// enables it when the adapter reports a selection, and setData restyles it later.
		if(VoteUtil.isAnhui(this)){
			vote_detail_ll.setBackgroundResource(R.color.white);
			vote_btn.setBackgroundResource(R.drawable.vote_btn_selector_ah);
			vote_btn.setTextColor(Color.parseColor("#dbdbdb"));
			vote_btn.setEnabled(false);
		}
		
		vote_choice_listview = (ListView) findViewById( R.id.vote_choice_listview );
		vote_choice_listview.setFocusable( true );
		// Header and footer are added here, before setData gives the list its adapter.
		vote_choice_listview.addHeaderView( headView );
		vote_choice_listview.addFooterView( footView );
		if(!VoteUtil.isAnhui(ctx)){
			vote_choice_listview.setDivider(getResources().getDrawable(R.color.setting_line));
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.a_topbar_left_btn)
		{
			finish();
		} else if (id == R.id.vote_btn)
		{ // 获得投票的选项
			List<String> optionIds = new ArrayList<String>();
			// A null or empty selection shows a prompt and sends nothing; otherwise the map's
			// values become the option ids for VoteAction.
			Map<Integer, String> ids = optionsListAdapter.getSelectdOptionIds();

			if (ids == null)
			{
				Toast.makeText(ctx, "请选择要投票的选项", Toast.LENGTH_SHORT).show();
				return;
			} else if (ids.size() == 0)
			{
				Toast.makeText(ctx, "请选择要投票的选项", Toast.LENGTH_SHORT).show();
				return;
			} else
			{
				Iterator iter = ids.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry entry = (Map.Entry) iter.next();
					String optionId = (String) entry.getValue();
					optionIds.add(optionId);
				}
				// The dialog opened here is closed in VoteAction.onPostExecute.
				showLoadingDialog();
				VoteAction voteAction = new VoteAction(optionIds);
				voteAction.execute();
			}
		} else if (id == R.id.see_join_person_ll)
		{
			Intent intent;
			// Same extras as the avatar touch listener in initListen; both need voteDetailData
			// loaded.
			if(VoteUtil.isAnhui(this)){
				intent = new Intent(this, VoteJoinPersonDetailActivity2.class);
				intent.putStringArrayListExtra("joinVoters", (ArrayList<String>) voteDetailData.getVoters());
				intent.putExtra("name", voteDetailData.getPublishUserName());
				intent.putExtra("theme", voteDetailData.getTitle());
				intent.putExtra("time", voteDetailData.getEndTime());
				intent.putExtra("canSeeVoter", voteDetailData.getCanSeeVoter());
				intent.putExtra("status", voteDetailData.getStatus());
				if(VoteUtil.getUserMemberid().equals(voteDetailData.getPublishUserId()))
					intent.putExtra("isPublisher", true);
				else 
					intent.putExtra("isPublisher", false);
				intent.putExtra("voteId", voteId);
				intent.putExtra("voteDate", createTime);
			}else{
				intent = new Intent(this, VoteJoinPersonDetailActivity.class);
				intent.putExtra("voteId", voteId);
				intent.putExtra("voteDate", createTime);
			}
			startActivity(intent);
		}
	}

	/**
	 * Sends the chosen option ids with request code VOTE03 off the main thread; on success it
	 * replaces voteDetailData with the returned vote and redraws through refresh.
	 */
	class VoteAction extends AsyncTask<Void, Integer, String>
	{
		List<String> selectOptionIds = new ArrayList<String>();

		public VoteAction(List<String> selectOptionIds)
		{
			this.selectOptionIds = selectOptionIds;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			HashMap<String, Object> valuesmap = new HashMap<String, Object>();
			// The body carries the vote id, the current member id and the list of option ids;
			// VoteHttpUtil.requestAES returns the raw reply text.
			valuesmap.put("voteId", voteId);
			valuesmap.put("opId", VoteUtil.getUserMemberid());

			valuesmap.put("optionIds", selectOptionIds);
			String rs_str = VoteHttpUtil.getInstance().requestAES(valuesmap, "VOTE03");
			return rs_str;
		}

		@Override
		protected void onPostExecute(String rs_str)
		{
			super.onPostExecute(rs_str);
			dismissLoadingDialog();
			// The dialog is dismissed first either way; all reply handling is skipped when detect
			// returns false for this activity.
			if (detect( VoteDetailActivity.this ))
			{
				if (rs_str != null && !rs_str.equals(""))
				{
					// An "offline" reply gets the base class's offline prompt instead of JSON
					// parsing.
					if (rs_str.equals("offline"))
					{
						showOffLineTis( VoteDetailActivity.this );
					} else
					{
						try
						{
							JSONObject obj = new JSONObject(rs_str);
							String code = obj.getString("response_code");
							String desc = obj.getString("response_code_desc");
							// response_data is decrypted with a key that AESUtil derives from the
							// context and the user's phone, then parsed by Gson into a full
							// VoteDetailModel.
							if (code.equals("000000"))
							{
								String key = obj.getString("response_data");
								String enkey = AESUtil.getAesKey(ctx, VoteUtil.getUserPhone());
								String txt = AESUtil.decode(enkey, key.toString());
								JSONObject retObj = new JSONObject(txt);

								Gson gson = new Gson();
								voteDetailData = gson.fromJson(retObj.toString(), VoteDetailModel.class);
								Toast.makeText(ctx, "投票成功", Toast.LENGTH_SHORT).show();
								// 处理数据
								refresh(voteDetailData);
								return;
							} else if (code.equals("200000"))
							{
								// Code 200000 shows the server's own description; any other code
								// shows a generic failure.
								Toast.makeText(ctx, desc, Toast.LENGTH_SHORT).show();
							} else
							{
								Toast.makeText(ctx, "投票失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							// Parse or decrypt failures are only logged, so the user sees no
							// message.
							e.printStackTrace();
						}
					}
				} else
				{
					Toast.makeText(VoteDetailActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Loads the vote with request code VOTE06 and the same reply handling as VoteAction, but ends
	 * in setData(false), so the footer is sized for the first layout.
	 */
	class GetVoteDetailInfo extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			HashMap<String, Object> valuesmap = new HashMap<String, Object>();
			valuesmap.put("voteId", voteId);
			valuesmap.put("opId", VoteUtil.getUserMemberid());
			String rs_str = VoteHttpUtil.getInstance().requestAES(valuesmap, "VOTE06");
			return rs_str;
		}

		@Override
		protected void onPostExecute(String rs_str)
		{
			super.onPostExecute(rs_str);
			dismissLoadingDialog();
			if (detect( VoteDetailActivity.this ))
			{
				if (rs_str != null && !rs_str.equals(""))
				{
					if (rs_str.equals("offline"))
					{
						showOffLineTis( VoteDetailActivity.this );
					} else
					{
						try
						{
							JSONObject obj = new JSONObject(rs_str);
							String code = obj.getString("response_code");
							String desc = obj.getString("response_code_desc");
							if (code.equals("000000"))
							{
								String key = obj.getString("response_data");
								String enkey = AESUtil.getAesKey(ctx, VoteUtil.getUserPhone());
								String txt = AESUtil.decode(enkey, key.toString());
								JSONObject retObj = new JSONObject(txt);

								Gson gson = new Gson();
								voteDetailData = gson.fromJson(retObj.toString(), VoteDetailModel.class);
								// 处理数据
								setData(false);
								return;
							} else if (code.equals("200000"))
							{
								Toast.makeText(ctx, desc, Toast.LENGTH_SHORT).show();
							} else
							{
								Toast.makeText(ctx, "数据请求失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					Toast.makeText(VoteDetailActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void refreshVoteBtn()
	{
		// Enables the vote button only when the adapter reports at least one selected option, and
		// both null and empty disable it. It needs optionsListAdapter, so it works only after the
		// first setData.
		Map<Integer, String> ids = optionsListAdapter.getSelectdOptionIds();
		if (ids == null)
		{
			vote_btn.setEnabled(false);
			return;
		} else if (ids.size() != 0)
		{
			vote_btn.setEnabled(true);
		} else
		{
			vote_btn.setEnabled(false);
			return;
		}
	}

	/**
	 * Swaps in the model from a vote reply and redraws without the footer resize.
	 */
	private void refresh(VoteDetailModel voteDetail)
	{
		this.voteDetailData = voteDetail;
		setData(true);
	}
	
	/**
	 * Sums the measured heights of every view the list's adapter returns, building each view fresh
	 * with no recycled view; returns 0 when the list has no adapter.
	 */
	public static int getTotalHeightofListView(ListView listView) {  

        ListAdapter mAdapter = listView.getAdapter();   

        if (mAdapter == null) {  

            return 0;  

        }  

        int totalHeight = 0;  

        for (int i = 0; i < mAdapter.getCount(); i++) {  
            View mView = mAdapter.getView(i, null, listView);  

            mView.measure(  
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),   
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));  

            // Each item adds its own height, so three items of 120px each give 360.
            totalHeight += mView.getMeasuredHeight();  
            

        }  
        return totalHeight;  
    } 
}
