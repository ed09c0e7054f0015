/*
 * Lists a mail's attachments with a name, a formatted size and an action cell, using
 * CommonAdapter's inflate-and-bind flow. setAttachments swaps in a new list and refreshes. The
 * action cell depends on whether the file at the EmailBean's path for that position exists, so
 * setEmail has to be called before rows are bound.
 */
package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class AttachmentAdapter extends CommonAdapter {
    /**
     * Starts empty, so getCount is 0 until setAttachments is called.
     */
    private ArrayList<AttachmentBean> attachments;
    private AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public Object getItem(int position) {
        return getAttachment(position);
    }

    private EmailBean email;

    public AttachmentAdapter(Context context) {
        super(context, R.layout.email_simple_textview_item);
        initAttachments();
    }

    public void setEmail(EmailBean email) {
        this.email = email;
    }

    private void initAttachments() {
        attachments=new ArrayList<>();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The caller's list itself is kept rather than copied, so changes made to it later show up
     * after the next refresh.
     */
    public void setAttachments(ArrayList<AttachmentBean> attachments) {
        this.attachments=attachments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    public AttachmentBean getAttachment(int position) {
        return attachments.get(position);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder{
        private TextView downloadView;
        private TextView nameView;
        private TextView sizeView;

        public ViewHolder(View view) {
            super(view);
            downloadView= (TextView) view.findViewById(R.id.iv_download);
            nameView= (TextView) view.findViewById(R.id.tv_name);
            sizeView= (TextView) view.findViewById(R.id.tv_size);
        }

        @Override
        protected void bindView(int position, View convertView, ViewGroup parent) {
            AttachmentBean attachment = getAttachment(position);
            nameView.setText(attachment.getFileName());
            sizeView.setText(CommonUtils.formatFileSize(attachment.getFileSize()));

            // The path is looked up with the same position as the attachment, so the email's
            // attachment order must match this list. An existing file turns the cell into a text
            // label with no background. Otherwise the cell shows the download icon with empty
            // text.
            String attachmentFilePath = email.getAttachmentFilePath(position);
            File file = new File(attachmentFilePath);
            if (file.exists()) {
                downloadView.setText("打开");
                downloadView.setBackground(null);
            } else {
                downloadView.setText("");
                downloadView.setBackground(downloadView.getResources().getDrawable(R.drawable.email_icon_download));
            }
        }
    }
}
