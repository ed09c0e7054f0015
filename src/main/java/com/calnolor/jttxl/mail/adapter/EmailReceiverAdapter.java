/*
 * Keeps the editable recipient list: setContacts replaces it, and addContact puts new contacts at
 * the top after two duplicate checks. Each row's delete icon collapses that row to zero height.
 * Only after the collapse does the contact leave the list, after which the list is refreshed and a
 * broadcast with a fixed action tells other components a recipient was removed.
 */
package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收件人列表编辑适配器
 *
 */
public class EmailReceiverAdapter extends CommonAdapter {

    private ArrayList<DailyContactBean> contacts;

    public EmailReceiverAdapter(Context context) {
        super(context, R.layout.email_receiver_item);
        init();
    }

    private void init() {
        contacts = new ArrayList<DailyContactBean>();
    }

    /**
     * Replaces the held contacts with a copy of the given list's entries.
     */
    public void setContacts(List<DailyContactBean> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    /**
     * A contact is rejected with a toast if contains finds it through the bean's equals, or if an
     * existing entry has both the same email address and the same phone number. Otherwise it is
     * inserted at index 0, so the newest recipient is listed first.
     */
    public void addContact(DailyContactBean contact) {
        if (contacts.contains(contact)) {
            Toast.makeText(context, "已经存在", Toast.LENGTH_LONG).show();
        } else {
            if (contacts.size()>0){
                for (DailyContactBean contactitem: contacts){
                    if (contact.getEmailAddr().equals(contactitem.getEmailAddr()) && contact.getTelNum().equals(contactitem.getTelNum())){
                        Toast.makeText(context, "已经存在", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            contacts.add(0, contact);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<DailyContactBean> getContacts(){
        return contacts;
    }

    @Override
    protected boolean usesRecycledHolder() {
        return true;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public DailyContactBean getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder {
        private ImageView deleteView;
        private TextView receiverView;

        public ViewHolder(View view) {
            super(view);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            receiverView = (TextView) view.findViewById(R.id.tv_receiver);
        }

        @Override
        protected void bindView(int position, final View rowView,
                ViewGroup parent) {
            final DailyContactBean bean = getContact(position);
            receiverView.setText(bean.getEmailAddr());
            // A new listener is set on every bind, so it always refers to the contact and row view
            // of the current position.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeWithAnimation(rowView, bean);
                }
            });
        }

        /**
         * The contact stays in the list until the collapse ends, so the row keeps its data while
         * it shrinks.
         */
        private void removeWithAnimation(final View rowView,
                final DailyContactBean bean) {
            collapseView(rowView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // remove drops the first entry equal to bean. The row's tag is taken to be its
                    // BaseViewHolder, and its reusable flag is set before the list is rebound.
                    contacts.remove(bean);
                    BaseViewHolder tag = (BaseViewHolder) rowView.getTag();
                    tag.reusable = true;
                    notifyDataSetChanged();
                    // 广播收件人已移除
                    context.sendBroadcast(new Intent("com.calnolor.jttxl.mail.constant.ACTION_REMOVE"));
                }
            });
        }

        /**
         * Shrinks view over 300 ms using height = initialHeight - (int)(initialHeight * t); a 120
         * px row is 90 px tall at t = 0.25. At t == 1 the view is set to GONE instead of being
         * given height 0.
         */
        private void collapseView(final View view,
                Animation.AnimationListener listener) {
            // The height is measured once at the start, so every frame scales from the same base.
            final int initialHeight = view.getMeasuredHeight();
            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime,
                        Transformation t) {
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().height = initialHeight
                                - (int) (initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                // Returning true tells the animation system that the view's bounds change while
                // this runs.
                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            if (null != listener) {
                anim.setAnimationListener(listener);
            }
            anim.setDuration(300);
            view.startAnimation(anim);
        }
    }
}
