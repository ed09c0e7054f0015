/*
 * Lists chat messages found by a search, each row with sender, content, time and head icon.
 * getView picks the sender label by comparing the message's sender id with the current user id and
 * the isComeMsg flag, and shows the time from epoch milliseconds. formatTime turns a "yyyy-MM-dd
 * HH:mm:ss" string into a time, "昨天" or a date, relative to today. currentChat is a field
 * reassigned on each getView call.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天记录Adapter
 *
 */
public class SearchChatAdapter extends BaseAdapter {

    Context context;
    /**
     * Row time format; the values it formats are parsed as epoch milliseconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private LayoutInflater inflater;
    private ArrayList<ChatEntity> chats;
    private String currentUserId;
    /**
     * Holds the item of the latest getView call only.
     */
    private ChatEntity currentChat;

    public SearchChatAdapter(Context context, ArrayList<ChatEntity> chats,
                             String currentId) {
        this.context = context;
        inflater =  LayoutInflater.from(context);
        this.chats = chats;
        this.currentUserId = currentId;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListItemsView listItemsView = null;
        currentChat = chats.get(i);
        if (view == null) {
            listItemsView = new ListItemsView();

            view = inflater.inflate(R.layout.search_chat_item, null);
            listItemsView.icon = (ImageView) view.findViewById(R.id.iv_image_info);
            listItemsView.sender = (TextView) view.findViewById(R.id.tv_sender);
            listItemsView.content = (TextView) view.findViewById(R.id.tv_content);
            listItemsView.time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(listItemsView);
        } else {
            listItemsView = (ListItemsView) view.getTag();
        }

        if (currentChat != null) {

            String nameId = currentChat.getNameId();
            if (nameId != null) {

                // The current user's messages show "我". Otherwise an incoming message, flagged by
                // the string "true", shows the sender name, or the sender id when the name is null
                // or empty; any other flag value also shows "我".
                if (currentUserId.equals(nameId)) {
                    listItemsView.sender.setText("我");
                } else {
                    if (currentChat.getIsComeMsg().equals("true")) {
                        if (currentChat.getName() != null && !currentChat.getName().equals("")) {
                            listItemsView.sender.setText(currentChat.getName());
                        } else {
                            listItemsView.sender.setText(nameId);
                        }
                    } else {
                        listItemsView.sender.setText("我");
                    }
                }
            } else {
                listItemsView.sender.setText("");
            }
            listItemsView.content.setText(currentChat.getContent());
            listItemsView.time.setText(formatTime(
                    String.valueOf(currentChat.getTvInfoTime())
            ));
            // Replaces the text set just above: incoming messages use tvInfoTime, others chatTime,
            // both read as epoch milliseconds, so a non-numeric value throws
            // NumberFormatException.
            if (currentChat.getIsComeMsg().equals("true")) {
                listItemsView.time.setText(dateFormat.format(new Date(Long.parseLong(currentChat.getTvInfoTime()))));
            } else {
                listItemsView.time.setText(dateFormat.format(new Date(Long.parseLong(currentChat.getChatTime()))));
            }

            String memberId = currentChat.getNameId();
            // The icon is keyed by sender id, with a display name looked up through LoginUtil.
            String headName = LoginUtil.getNameById(memberId);
            HeadIconLoader.getInstance().loadHeadIcon(memberId, headName, listItemsView.icon);
        }
        return view;
    }

    public final class ListItemsView {
        ImageView icon;
        TextView sender;
        TextView content;
        TextView time;
    }

    /**
     * Gives "HH:mm" for today, "昨天" for yesterday and "yyyy-MM-dd" otherwise; null or empty input
     * gives "". Yesterday is found only within the same month and year: the 13th seen on the 14th
     * gives "昨天", but the 31st seen on the 1st of the next month gives the full date.
     */
    String formatTime(String formatThis) {
        String result = "";
        Calendar now = Calendar.getInstance();
        SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();

        if (formatThis != null && !"".equals(formatThis)) {
            try {

                // On a parse failure date and calendar keep the current time, so the result is the
                // current time as "HH:mm".
                date = fullDateTimeFormat.parse(formatThis);
                calendar.setTime(date);

            } catch (ParseException e) {
            }

            int calendarYear = calendar.get(Calendar.YEAR);
            int nowYear = now.get(Calendar.YEAR);

            int calendarMonth = calendar.get(Calendar.MONTH) + 1;
            int nowMonth = now.get(Calendar.MONTH) + 1;

            int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);
            int nowDay = now.get(Calendar.DAY_OF_MONTH);

            if (calendarYear == nowYear && calendarMonth == nowMonth
                    && calendarDay == nowDay) {
                result = timeFormat.format(date);
            } else if (calendarYear == nowYear && calendarMonth == nowMonth
                    && nowDay - calendarDay == 1) {
                result = "昨天";
            } else {
                result = DateFormat.format(date);
            }
        } else {
            result = "";
        }
        return result;
    }
}
