/*
 * Fills list rows from VoteListModel items: publisher avatar and name, end time, title, running or
 * ended status, and an anonymity badge. getView reuses rows through a ViewHolder stored in each
 * view's tag. The publisher name comes from the model, or else from a VoteModuleInterHelper cache
 * lookup with a "未知" fallback. VoteUtil.isAnhui(context) switches the date pattern, the "today"
 * shortcut and how the badge is hidden. setVoteData only swaps the list, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.rennodor.votelibrary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;
import com.rennodor.votelibrary.models.VoteListModel;
import com.rennodor.votelibrary.utils.DefaultHeadUtil;
import com.rennodor.votelibrary.utils.VoteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyVoteAdapter extends BaseAdapter {
    List<VoteListModel> sendVoteModelList = new ArrayList<VoteListModel>();
    Context context;

    public MyVoteAdapter(Context context, List<VoteListModel> sendVoteModelList) {
        super();
        this.context = context;
        this.sendVoteModelList = sendVoteModelList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem or getView for a row.
        return sendVoteModelList == null ? 0 : sendVoteModelList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return sendVoteModelList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position serves as the id, so ids are not stable when the data changes.
        return arg0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById run only when there is no recycled view. A recycled row gets
        // its cached holder back from the tag, so every field below is written again for the new
        // row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_vote_list_item, null);
            holder.send_head_iv = (ImageView) convertView.findViewById(R.id.send_head_iv);
            holder.send_name_tv = (TextView) convertView.findViewById(R.id.send_name_tv);
            holder.stop_time_tv = (TextView) convertView.findViewById(R.id.stop_time_tv);
            holder.send_vote_title_tv = (TextView) convertView.findViewById(R.id.send_vote_title_tv);
            holder.no_name_vote_iv = (TextView) convertView.findViewById(R.id.no_name_vote_iv);
            holder.is_over_iv = (TextView) convertView.findViewById(R.id.is_over_iv);

            holder.vote_info_ll = (LinearLayout) convertView.findViewById(R.id.vote_info_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VoteListModel model = sendVoteModelList.get(position);

        // The avatar URL is the host from getUrl followed directly by the avatar path, with no
        // separator added.
        String userPicString = VoteModuleInterHelper.getInter().getUserAvatar(model.getPublishUserId());
        String host = VoteModuleInterHelper.getInter().getUrl(context);
        DefaultHeadUtil.getInstance().setImageIcon(model.getPublishUserId(), host + userPicString, holder.send_head_iv, context);

        String namefromCache = VoteModuleInterHelper.getInter().getWeixinMenberNameByID(model.getPublishUserId(), context);
        // An empty cached name becomes "未知". The cached name is used only if the model has no
        // publisher name.
        if (namefromCache.equals("")) {
            namefromCache = "未知";
        }
        // The model's publishUserName wins when it is neither null nor empty. Otherwise the cached
        // name, or "未知", is shown.
        String trueName = (model.getPublishUserName() == null || model.getPublishUserName().equals("")) ? namefromCache : model.getPublishUserName();
        holder.send_name_tv.setText(trueName);

        // Two spaces separate date and time. Under isAnhui the year, month and day carry Chinese
        // unit characters.
        String timeFormat = "yyyy-MM-dd  HH:mm";
        if (VoteUtil.isAnhui(context)){
            timeFormat = "yyyy年MM月dd日  HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        // endTime is epoch milliseconds. It is formatted first and then overridden: 0 means no end
        // time and shows blank.
        String timeString = sdf.format(new Date(model.getEndTime()));
	    if (model.getEndTime() == 0) {
	        timeString = "";
	    } else {
	    	if (!VoteUtil.isAnhui(context)) {
	    		// Only outside isAnhui: an end time on today's date shows as "今天" plus the "
	    		// HH:mm" pattern, for example "今天  18:30".
	    		if (VoteUtil.isToday(model.getEndTime())) {
		        	sdf = new SimpleDateFormat("  HH:mm");
		        	timeString = "今天" + sdf.format(new Date(model.getEndTime()));
		        }
	    	}
	    }
        holder.stop_time_tv.setText(timeString);

        holder.send_vote_title_tv.setText(model.getTitle());

        // Status 0 gives "进行中" with the voting background; status 1 gives "已结束" with the plain
        // item background.
        int isOver = model.getStatus();

        if (isOver == 0) {
            holder.is_over_iv.setText("进行中");
            holder.is_over_iv.setTextColor(Color.parseColor("#0192ff"));
            holder.vote_info_ll.setBackgroundResource(R.drawable.item_im_click_voting);
        } else if (isOver == 1) {
            holder.is_over_iv.setText("已结束");
            holder.is_over_iv.setTextColor(Color.parseColor("#a0a0a0"));
            holder.vote_info_ll.setBackgroundResource(R.drawable.item_im_click);
        }

        int anonymity = model.getAnonymous();//是否匿名投票，0记名，1匿名
        // For a named vote the badge is hidden. Under isAnhui it is GONE, which collapses its
        // space; otherwise it is INVISIBLE, which keeps the row layout fixed.
        if (anonymity == 0) {
        	if (VoteUtil.isAnhui(context)) {
        		holder.no_name_vote_iv.setVisibility(View.GONE);
        	} else {
        		holder.no_name_vote_iv.setVisibility(View.INVISIBLE);
        	}
        	
        } else if (anonymity == 1) {
            holder.no_name_vote_iv.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * Replaces the list reference without notifying; the caller must trigger notifyDataSetChanged.
     */
    public void setVoteData(List<VoteListModel> sendVoteModelList) {
        this.sendVoteModelList = sendVoteModelList;
    }

    public class ViewHolder {
        ImageView send_head_iv;
        TextView send_name_tv;
        TextView stop_time_tv;
        TextView send_vote_title_tv;
        TextView no_name_vote_iv;
        TextView is_over_iv;
        LinearLayout vote_info_ll;

    }
}
