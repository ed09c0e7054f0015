/*
 * Mail list adapter with a selection mode. setSelectMode enters the mode with one row
 * pre-selected, or leaves it and clears the selection. toggleSelection flips a row only while the
 * mode is on. bindView shows the unread mark and bold sender, the attachment icon, and the sender,
 * subject and date. In selection mode the row content slides right by the checkbox drawable's
 * width and the box fades in, and leaving the mode reverses this. The animations are guarded so a
 * row that is already animating is not restarted.
 */
package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.EmailBean;

import java.util.ArrayList;

public class EmailAdapter extends CommonAdapter {
    private ArrayList<EmailBean> emails;
    private boolean selectMode;
    /**
     * Holds the same bean instances as emails, and contains and remove compare them with
     * EmailBean's equals.
     */
    private ArrayList<EmailBean> selectedEmails;

    @Override
    public Object getItem(int position) {
        return getEmail(position);
    }

    public EmailAdapter(Context context) {
        super(context, R.layout.email_item);
        initLists();
    }

    private void initLists() {
        emails = new ArrayList<>();
        selectedEmails = new ArrayList<>();
    }

    /**
     * The position is read only when entering the mode; for example, setSelectMode(true, 3)
     * selects row 3.
     */
    public void setSelectMode(boolean selectMode, int position) {
        this.selectMode = selectMode;
        if (selectMode) {
            selectedEmails.add(emails.get(position));
        } else {
            selectedEmails.clear();
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Does nothing outside selection mode; inside it, the row is added or removed and the list
        // redraws.
        if (selectMode) {
            EmailBean email = emails.get(position);
            if (selectedEmails.contains(email)) {
                selectedEmails.remove(email);
            } else {
                selectedEmails.add(email);
            }
            notifyDataSetChanged();
        }
    }

    public ArrayList<EmailBean> getSelectedEmails() {
        // Returns the live list, not a copy, so later selection changes show up in it.
        return selectedEmails;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setEmails(ArrayList<EmailBean> emails) {
        this.emails.clear();
        // A null argument just empties the list.
        if (emails!=null) {
            this.emails.addAll(emails);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    public EmailBean getEmail(int position) {
        return emails.get(position);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends BaseViewHolder {
        private ImageView unreadIcon;
        private TextView senderView;
        private TextView subjectView;
        private ImageView attachmentIcon;
        private TextView dateView;
        private CheckedTextView selectBox;
        private RelativeLayout contentLayout;
        private ImageView line1, line2;

        public ViewHolder(View view) {
            super(view);
            unreadIcon = (ImageView) view.findViewById(R.id.iv_unread);
            senderView = (TextView) view.findViewById(R.id.tv_send);
            subjectView = (TextView) view.findViewById(R.id.tv_subject);
            attachmentIcon = (ImageView) view.findViewById(R.id.tv_content);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            selectBox = (CheckedTextView) view.findViewById(R.id.iv_select);
            line1 = (ImageView) view.findViewById(R.id.iv_line1);
            line2 = (ImageView) view.findViewById(R.id.iv_line2);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        }

        @Override
        protected void bindView(int position, View convertView, ViewGroup parent) {
            //最后一项显示第一条分割线，其余项显示第二条
            if (position == getCount() - 1) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
            } else {
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
            }
            EmailBean email = getEmail(position);

            // The sender, subject and date are passed into formatted string resources.
            senderView.setText(convertView.getResources().getString(R.string.tv_send, email.getFromName()));
            if (email.isNews()) {
                unreadIcon.setVisibility(View.VISIBLE);
                senderView.getPaint().setFakeBoldText(true);
            } else {
                unreadIcon.setVisibility(View.GONE);
                senderView.getPaint().setFakeBoldText(false);
            }
            if (email.hasAttachments()) {
                attachmentIcon.setVisibility(View.VISIBLE);
            } else {
                attachmentIcon.setVisibility(View.GONE);
            }
            subjectView.setText(convertView.getResources().getString(R.string.tv_subject, email.getSubject()));
            dateView.setText(convertView.getResources().getString(R.string.tv_time, email.getFormatDate()));
            // The check state is set on every bind, since rows are recycled. The show and hide
            // helpers animate only when the box's visibility actually has to change.
            if (selectMode) {
                selectBox.setChecked(selectedEmails.contains(email));
                showItemView(contentLayout, selectBox);
            } else {
                hideItemView(contentLayout, selectBox);
            }
        }
    }

    private void showItemView(final View item, final View selector) {
        // Runs only in selection mode, while the box is not yet visible and the content is not
        // already animating. The content slides right by the intrinsic width of the check-off
        // drawable over 230 ms (a 48 px drawable slides 48 px). When the slide ends, the box
        // becomes visible and fades in, and the content's animation is cleared.
        if (selectMode && selector.getVisibility() != View.VISIBLE && item.getAnimation() == null) {
            Drawable drawable = item.getResources().getDrawable(R.drawable.cx_check_off);
            int boxWidth = drawable.getIntrinsicWidth();
            TranslateAnimation translateAnimation = new TranslateAnimation(0,
                    boxWidth, 0, 0);
            translateAnimation.setDuration(230);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selector.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(item.getContext(), R.anim.alpha_in);
                    selector.startAnimation(anim);
                    item.clearAnimation();
                }
            });
            item.startAnimation(translateAnimation);
        }
    }

    public void hideItemView(final View item, final View selector) {
        // Runs only when the box is visible and neither view is animating. The box fades out
        // first, and then the content slides back left by the same drawable width over 230 ms.
        if (selector.getVisibility() == View.VISIBLE && item.getAnimation() == null && selector.getAnimation() == null) {
            Animation alphaAnimation = AnimationUtils.loadAnimation(
                    item.getContext(), R.anim.alpha_out_230);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the box's layout space during the slide back, and only the
                    // final step hides it as GONE.
                    if (selector.getVisibility() == View.VISIBLE)
                        selector.setVisibility(View.INVISIBLE);

                    Drawable drawable = item.getResources().getDrawable(R.drawable.cx_check_off);
                    int boxWidth = drawable.getIntrinsicWidth();
                    TranslateAnimation translateAnimation = new TranslateAnimation(0,
                            -boxWidth, 0, 0);
                    translateAnimation.setDuration(230);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The visibility check keeps this step from hiding the box if it was
                            // made visible again during the slide.
                            if (selector.getVisibility() == View.INVISIBLE) selector.setVisibility(View.GONE);
                            item.clearAnimation();
                        }
                    });
                    item.startAnimation(translateAnimation);
                }
            });
            selector.startAnimation(alphaAnimation);
        }
    }
}
