/*
 * Shows the options of one vote in VoteDetailActivity, in two modes chosen by canVote. In mode 0
 * it shows results: counts, the user's own choice icon, and under isAnhui percentage bars and a
 * voter drill-down for named votes. In mode 1 the user picks options. Picks live in two maps: the
 * static isSelected, which maps position to flag and is shared by all instances, and
 * selecteOptionIds, which maps position to option id and is returned by getSelectdOptionIds. The
 * constructor and setData both reset both maps and recompute the vote total. The context must be a
 * VoteDetailActivity, which is told to refresh its vote button after each pick under isAnhui.
 */
package com.rennodor.votelibrary.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.activities.VoteDetailActivity;
import com.rennodor.votelibrary.activities.VoteJoinPersonDetailActivity2;
import com.rennodor.votelibrary.models.VoteDetailModel;
import com.rennodor.votelibrary.ui.MyImageDialog;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVoteOptionsListAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every instance of this adapter. Building a new adapter or calling
	 * setData clears it for all of them.
	 */
	static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();// 用来控制CheckBox的选中状况
	List<VoteDetailModel.OptionsBean> optionss = new ArrayList<VoteDetailModel.OptionsBean>();
	/**
	 * The key is the row position and the value is the option id. setSelectOptions clears it.
	 */
	Map<Integer, String> selecteOptionIds;// 投票选中选项的id集合

	Context context;
	int canVote = 0;// 是否可以投票0不可以1可以
	int anonymous = 0;// 是否匿名投票，0记名，1匿名
	/**
	 * 1 means single choice; any other value is handled as multiple choice in getView.
	 */
	int type = 0;
	private int voteNum = 0;// 总票数
	private MyImageDialog myImageDialog;
	private VoteDetailActivity voteDetailActivity;// 投票详细主界面
	private VoteDetailModel voteDetailModel;// 投票类

	public MyVoteOptionsListAdapter(Context context,
			List<VoteDetailModel.OptionsBean> optionss, 
			int canVote, 
			int type,
			int anonymous, 
			VoteDetailModel voteDetailModel) {
		super();
		selecteOptionIds = new HashMap<Integer, String>();
		voteDetailActivity = null;
		this.context = context;
		this.optionss = optionss;
		this.canVote = canVote;
		this.type = type;
		this.anonymous = anonymous;
		// Throws ClassCastException if the context is not a VoteDetailActivity.
		voteDetailActivity =  (VoteDetailActivity) context;
		this.voteDetailModel = voteDetailModel;
		// Clears any chosen ids, resets a false flag for each option, then sums the total used for
		// percentages.
		setSelectOptions();
		initIsSelectes();
		initAllVoteNum(voteDetailModel);
	}
	
	// 计算总票数 
	private void initAllVoteNum(VoteDetailModel voteDetailModel) {
		// Sums getNum over the results. For example, results of 3, 5 and 2 give 10. A null or
		// empty result list leaves 0, and percentages are then skipped.
		voteNum = 0;
		if (voteDetailModel.getResults() != null && voteDetailModel.getResults().size() > 0) {
			for (int i = 0; i < voteDetailModel.getResults().size(); i++) {
				voteNum += voteDetailModel.getResults().get(i).getNum();
			}
		}
	}

	// 初始化选择（全为false）
	private void initIsSelectes() {
		if (isSelected != null) {
			isSelected.clear();
		}

		// Needs optionss to be non-null. It puts a false flag at each index 0..size-1, so
		// getView's lookup finds a flag for every row.
		for (int i = 0; i < optionss.size(); i++) {
			isSelected.put(i, false);
		}
	}

	// 清空已选选项
	private void setSelectOptions() {
		if (selecteOptionIds != null) {
			selecteOptionIds.clear();
		}
	}

	/**
	 * Replaces the shared map for every instance. Inside this class it is only called with the
	 * same map, which was already modified.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyVoteOptionsListAdapter.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		return optionss == null ? 0 : optionss.size();
	}

	@Override
	public Object getItem(int arg0) {
		return optionss.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_vote_optionslist_item, null);
			holder.choice_cb = (CheckBox) convertView.findViewById(R.id.choice_cb);
			holder.option_picture_iv = (ImageView) convertView.findViewById(R.id.option_picture_iv);
			holder.option_title_tv = (TextView) convertView.findViewById(R.id.option_title_tv);
			holder.vote_num_tv = (TextView) convertView.findViewById(R.id.vote_num_tv);
			holder.vote_options_item_ll = (LinearLayout) convertView.findViewById(R.id.vote_options_item_ll);
			holder.vote_or_not_ll = (LinearLayout) convertView.findViewById(R.id.vote_or_not_ll);
			holder.vote_ll = (LinearLayout) convertView.findViewById(R.id.vote_ll);
			holder.vote_percent_tv = (TextView) convertView.findViewById(R.id.vote_percent_tv);
			holder.vote_select_detail = (LinearLayout) convertView.findViewById(R.id.vote_select_detail);
			holder.vote_percent_detail = (LinearLayout) convertView.findViewById(R.id.vote_percent_detail);
			holder.vote_percent_container = (LinearLayout) convertView.findViewById(R.id.vote_percent_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 判断自己是否可以参与投票
		if (voteDetailModel.getVoters() != null && !voteDetailModel.getVoters().contains(VoteUtil.getUserMemberid())) {
			holder.choice_cb.setVisibility(View.GONE);
		}
		
		final VoteDetailModel.OptionsBean optionsBean = optionss.get(position);// 投票主题选项
		holder.option_title_tv.setText(optionsBean.getName());
		
		// A non-empty picture URL is loaded with Glide, with empty_photo as placeholder and error
		// image. Otherwise the image is INVISIBLE, so the layout keeps its space.
		if (optionsBean.getPic() != null && !optionsBean.getPic().equals("")) {
			holder.option_picture_iv.setVisibility(View.VISIBLE);
			Glide.with(context).load(optionsBean.getPic())
							   .placeholder(R.drawable.empty_photo)
							   .error(R.drawable.empty_photo)
							   .crossFade()
							   .into(holder.option_picture_iv);
		} else {
			holder.option_picture_iv.setVisibility(View.INVISIBLE);
		}
		
		// Under isAnhui the image is removed from the layout whatever the picture value.
		if (VoteUtil.isAnhui(context)) {
			holder.option_picture_iv.setVisibility(View.GONE);
		}
		
		final ViewHolder finalHolder = holder;
		if (canVote == 0) {// 不可投票
			// 显示投票详情
			finalHolder.vote_select_detail.setVisibility(View.VISIBLE);
			finalHolder.vote_percent_detail.setVisibility(View.VISIBLE);
			finalHolder.vote_num_tv.setVisibility(View.VISIBLE);
			finalHolder.vote_num_tv.setText(optionsBean.getNum() + "票");
			// The drill-down is active only under isAnhui, for a named vote (anonymous 0), and for
			// an option with at least one vote. Both the detail area and the percent container
			// then open VoteJoinPersonDetailActivity2 with this option's voters. The cast requires
			// getVoters to return an ArrayList.
			if (VoteUtil.isAnhui(context)) {
				if (anonymous == 0) {
					if (optionsBean.getNum() != 0) {
						finalHolder.vote_num_tv.setTextColor(Color.parseColor("#0192ff"));
						finalHolder.vote_num_tv.setBackgroundResource(R.drawable.duop_22);
						finalHolder.vote_select_detail.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,VoteJoinPersonDetailActivity2.class);
								intent.putStringArrayListExtra("joinVoters", (ArrayList<String>) optionsBean.getVoters());
								intent.putExtra("name", voteDetailModel.getPublishUserName());
								intent.putExtra("theme", voteDetailModel.getTitle());
								intent.putExtra("time", voteDetailModel.getEndTime());
								// Fixed extras are sent: canSeeVoter 0, isPublisher false, voteId
								// 0 and voteDate "0".
								intent.putExtra("canSeeVoter", 0);
								intent.putExtra("isPublisher", false);
								intent.putExtra("voteId", 0);
								intent.putExtra("voteDate", "0");
								context.startActivity(intent);
							}
						});
						
						finalHolder.vote_percent_container.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,VoteJoinPersonDetailActivity2.class);
								intent.putStringArrayListExtra("joinVoters", (ArrayList<String>) optionsBean.getVoters());
								intent.putExtra("name", voteDetailModel.getPublishUserName());
								intent.putExtra("theme", voteDetailModel.getTitle());
								intent.putExtra("time", voteDetailModel.getEndTime());
								intent.putExtra("canSeeVoter", 0);
								intent.putExtra("isPublisher", false);
								intent.putExtra("voteId", 0);
								intent.putExtra("voteDate", "0");
								context.startActivity(intent);
							}
						});
					} else {
						finalHolder.vote_num_tv.setTextColor(Color.parseColor("#87c7f7"));
						finalHolder.vote_num_tv.setBackgroundResource(R.drawable.zerop_22);
						// The listeners are cleared so a recycled row does not keep a drill-down
						// from an earlier option.
						finalHolder.vote_select_detail.setOnClickListener(null);
						finalHolder.vote_percent_container.setOnClickListener(null);
					}
				} else {
					finalHolder.vote_select_detail.setOnClickListener(null);
					finalHolder.vote_percent_container.setOnClickListener(null);
					finalHolder.vote_num_tv.setTextColor(Color.parseColor("#a0a0a0"));
				}
			} else {
				finalHolder.vote_select_detail.setOnClickListener(null);
				finalHolder.vote_percent_container.setOnClickListener(null);
				finalHolder.vote_num_tv.setTextColor(Color.parseColor("#a0a0a0"));
			}
			// This local hides the static map inside this block. It is the bean's own flag: 0
			// shows the unselected icon and 1 the chosen-result icon.
			int isSelected = optionsBean.getSelected();//该选项是否被选中，0未选中，1已选中
			if (isSelected == 0) {
				finalHolder.choice_cb.setButtonDrawable(R.drawable.no_selected);
			} else if (isSelected == 1) {
				finalHolder.choice_cb.setButtonDrawable(R.drawable.wufxz_22);
			} 
			finalHolder.choice_cb.setClickable(false);
			
			if (VoteUtil.isAnhui(context)) {
				finalHolder.vote_percent_tv.setVisibility(View.VISIBLE);
				if (voteNum > 0) {
					// Rounds half up. For example, 3 of 8 votes gives 37.5, then floor(38.0) = 38,
					// shown as "38%". vote_ll then gets width 0, height -1 (MATCH_PARENT) and a
					// layout weight equal to that percentage.
					double percent = optionsBean.getNum() * 100.0 / voteNum;
					int num = (int) Math.floor(percent + 0.5);
					finalHolder.vote_percent_tv.setText(num + "%");
					finalHolder.vote_or_not_ll.setVisibility(View.VISIBLE);
					finalHolder.vote_ll.setLayoutParams(new LinearLayout.LayoutParams(0, -1, num));
				}
			}

		} else if (canVote == 1) {
			// 隐藏投票详情
			finalHolder.vote_select_detail.setVisibility(View.GONE);
			finalHolder.vote_percent_detail.setVisibility(View.GONE);
			
			finalHolder.choice_cb.setButtonDrawable(R.drawable.no_selected);

			// In single choice, a row whose shared flag is true clears selecteOptionIds and
			// records only its own id, so at most one id remains after a redraw.
			if (type == 1) {// 单选
				// Unboxes a Boolean, so a flag must exist for this position. initIsSelectes
				// guarantees one for each option index.
				if (isSelected.get(position)) {
					setSelectOptions();
					selecteOptionIds.put(position, optionsBean.getId());
					finalHolder.choice_cb.setChecked(true);
					finalHolder.choice_cb.setButtonDrawable(R.drawable.selected);
				} else {
					finalHolder.choice_cb.setChecked(false);
					finalHolder.choice_cb.setButtonDrawable(R.drawable.no_selected);
				}
			} else {
				// In multiple choice the checked state comes only from whether the position is in
				// selecteOptionIds.
				boolean checked = selecteOptionIds.containsKey(position);
				finalHolder.choice_cb.setChecked(checked);
				finalHolder.choice_cb.setButtonDrawable(checked ? R.drawable.selected : R.drawable.no_selected);
			}

			// A tap toggles the row. If checked, it removes the id and sets the flag false. If
			// unchecked, it adds the id, resets every flag to false and sets only this one true.
			// Example in single choice: with row 0 picked, tapping row 2 gives ids {0, 2} and
			// flags true only at 2. The redraw then unchecks row 0, and row 2 rebuilds the ids as
			// {2}.
			finalHolder.vote_options_item_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (finalHolder.choice_cb.isChecked()) {
						selecteOptionIds.remove(position);
						finalHolder.choice_cb.setChecked(false);
						finalHolder.choice_cb.setButtonDrawable(R.drawable.no_selected);
						isSelected.put(position, false);
						setIsSelected(isSelected);
					} else {

						selecteOptionIds.put(position, optionsBean.getId());

						finalHolder.choice_cb.setChecked(true);
						finalHolder.choice_cb.setButtonDrawable(R.drawable.selected);
						initIsSelectes();
						isSelected.put(position, true);// 先把其他的都置为false，只保留当前选项
						setIsSelected(isSelected);

					}
					// Only single choice redraws the list, because its other rows must drop their
					// checks. In multiple choice the other rows are unaffected.
					if (type == 1) {
						notifyDataSetChanged();
					}
					if (VoteUtil.isAnhui(context)) {
						voteDetailActivity.refreshVoteBtn();
					}
					
				}
			});

		}
		holder.option_picture_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pop-up is built with this style, offsets 0 and -300, and the option's
				// picture URL.
				myImageDialog = new MyImageDialog(context, R.style.popwin_anim_style, 0, -300, optionsBean.getPic());
				myImageDialog.show();
			}
		});

		holder.choice_cb.setOnClickListener(null);
		return convertView;
	}

	/*
	 * 返回投票选中选项的id集合
	 */
	public Map<Integer, String> getSelectdOptionIds() {
		return selecteOptionIds;
	}
    
	// 数据
	public void setData(List<VoteDetailModel.OptionsBean> optionss, int canVote, int type, int anonymous, VoteDetailModel voteDetailModel) {
		this.optionss = optionss;
		this.canVote = canVote;
		this.type = type;
		this.anonymous = anonymous;
		this.voteDetailModel = voteDetailModel;
		this.initAllVoteNum(voteDetailModel);
		setSelectOptions();
		initIsSelectes();
		notifyDataSetChanged();
	}

	/**
	 * Caches each row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		CheckBox choice_cb;// 选中按钮
		ImageView option_picture_iv;// 选项图片
		TextView option_title_tv;// 选项标题
		TextView vote_num_tv;// 票数
		LinearLayout vote_options_item_ll;// 选项整个栏
		LinearLayout vote_select_detail;// 查看选项详情
		LinearLayout vote_percent_detail;// 选项详情
		LinearLayout vote_or_not_ll;// 是否有选项（票数）
		LinearLayout vote_percent_container;// 投票百分比
		LinearLayout vote_ll;// 票数区域
		TextView vote_percent_tv;// 投票百分比
	}
}
