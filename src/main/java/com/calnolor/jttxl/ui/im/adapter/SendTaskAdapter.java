/*
 * Binds sent tasks into rows showing title, creation time and receiver names. The receiver text is
 * the task's usernameGroup with one leading comma removed.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;

import java.util.ArrayList;

public class SendTaskAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TaskInfo> tasks;

    public SendTaskAdapter(Context context, ArrayList<TaskInfo> tasks) {
        super();
        this.context = context;
        this.tasks = tasks;

    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {

        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder is made and tagged only on inflate; its view fields are looked up again
            // on every bind below.
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.send_task_item, null);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title = (TextView) convertView.findViewById(R.id.send_task_title);
        holder.time = (TextView) convertView.findViewById(R.id.send_task_time);
        holder.receiver = (TextView) convertView.findViewById(R.id.send_task_reciver);

        holder.title.setText(tasks.get(position).getTitle());
        holder.time.setText(tasks.get(position).getCreateTime1());

        String taskReceiver = tasks.get(position).getUsernameGroup();

        // 过滤开头的，
        taskReceiver = StringUtils.isNotEmpty(taskReceiver) && taskReceiver.startsWith(",") ? taskReceiver.substring(1) : taskReceiver;

        holder.receiver.setText(taskReceiver);

        return convertView;
    }

    public class ViewHolder {

        public TextView title;
        public TextView receiver;
        public TextView time;

    }
}
