/*
 * Feeds a list view of outgoing mail from EmailBean items that the adapter copies and keeps in
 * reverse natural order, with a select mode that tracks checked rows by message ID. setEmails and
 * the selection methods change the list, selectMode or selectedIds and then call
 * notifyDataSetChanged, so each visible row is bound again. Each bind writes subject, size and
 * date text and then either animates the check icon in or out. The animations keep their progress
 * only on the row views, so the visibility checks and the getAnimation checks are what stop
 * overlapping animations.
 */
package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.EmailBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 发件箱邮件列表适配器
 *
 */
public class EmailOutBookAdapter extends CommonAdapter {

    /**
     * Holds the rows in display order; every position argument below indexes into it, and only
     * setEmails refills it.
     */
    private ArrayList<EmailBean> draftList;
    private Object lock = new Object();
    /**
     * While false, no check icons are shown and setSelectMode has cleared selectedIds.
     */
    private boolean selectMode;
    /**
     * Keyed by message ID, so a checked mail stays checked after setEmails reorders the list.
     */
    private Set<String> selectedIds;

    public EmailOutBookAdapter(Context context) {
        super(context, R.layout.email_out_book_item);
        init();
    }

    private void init() {
        draftList = new ArrayList<EmailBean>();
        selectedIds = new HashSet<String>();
    }

    /**
     * With true, the row at position is added to the selection and position must be in range; with
     * false, position is unused and every selection is dropped.
     */
    public void setSelectMode(boolean flag, int position) {
        selectMode = flag;
        if (selectMode) {
            selectedIds.add(draftList.get(position).getMessageID());
        } else {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Ignored unless select mode is on; otherwise adds the row's ID if absent or removes it if
     * present, then rebinds so the check image updates.
     */
    public void toggleSelection(int position) {
        if (selectMode) {
            String id = draftList.get(position).getMessageID();
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Hands out the adapter's own set, not a copy; edits by the caller change what bindView shows.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * The rows are copied, so the caller may reuse its list; selectedIds is not reset, and IDs no
     * longer present simply match no row.
     */
    public void setEmails(ArrayList<EmailBean> list) {
        draftList.clear();
        draftList.addAll(list);
        // 按 EmailBean 自然顺序的逆序排列
        Collections.sort(draftList, new Comparator<EmailBean>() {
            @Override
            public int compare(EmailBean lhs, EmailBean rhs) {
                // Comparing rhs to lhs yields the reverse of EmailBean's natural order, and equal
                // items keep the order they had in list because the sort is stable.
                return rhs.compareTo(lhs);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return draftList.size();
    }

    @Override
    public Object getItem(int position) {
        return getEmail(position);
    }

    public EmailBean getEmail(int position) {
        return draftList.get(position);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Keeps references to one row's views, found once when the holder is created.
     */
    class ViewHolder extends BaseViewHolder {
        private TextView subjectView;
        private TextView contentView;
        private TextView dateView;
        private ImageView line1View;
        private ImageView line2View;
        private ImageView checkView;
        private RelativeLayout rowLayout;

        public ViewHolder(View view) {
            super(view);
            subjectView = (TextView) view.findViewById(R.id.tv_subject);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            checkView = (ImageView) view.findViewById(R.id.iv_select);
            line1View = (ImageView) view.findViewById(R.id.iv_line1);
            line2View = (ImageView) view.findViewById(R.id.iv_line2);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        }

        @Override
        protected void bindView(int position, View rowView, ViewGroup parent) {
            // Exactly one position, getCount() - 1, uses line1 instead of line2; with 5 rows,
            // positions 0 to 3 show line2 and position 4 shows line1.
            if (position == getCount() - 1) {
                line1View.setVisibility(View.VISIBLE);
                line2View.setVisibility(View.GONE);
            } else {
                line1View.setVisibility(View.GONE);
                line2View.setVisibility(View.VISIBLE);
            }
            EmailBean email = getEmail(position);
            // isNews switches the size text between black and gray, while the date keeps the same
            // colour either way.
            if (email.isNews()) {
                contentView.setTextColor(rowView.getResources().getColor(R.color.color_black));
                dateView.setTextColor(rowView.getResources().getColor(R.color.color_4f94cd));
            } else {
                contentView.setTextColor(rowView.getResources().getColor(R.color.gray));
                dateView.setTextColor(rowView.getResources().getColor(R.color.color_4f94cd));
            }
            // Sets or removes the right-hand attachment icon on every bind, so no icon carries
            // over from whatever the views showed before.
            if (email.hasAttachments()) {
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.detail_attacted, 0);
            } else {
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
            }
            subjectView.setText(rowView.getResources().getString(
                    R.string.tv_subject, email.getSubject()));
            // -1 marks an unknown size and gets a fixed label; any other value goes through
            // getFormatSize.
            if (-1 == email.getSize()) {
                contentView.setText(rowView.getResources().getString(
                        R.string.tv_size, "未知"));
            } else {
                contentView.setText(rowView.getResources().getString(
                        R.string.tv_size, email.getFormatSize()));
            }
            dateView.setText(rowView.getResources().getString(R.string.tv_time,
                    email.getFormatDate()));
            // In select mode the check image reflects selectedIds on every bind. showCheckbox then
            // only acts if the icon is hidden, so repeated rebinds just update the image.
            if (selectMode) {
                checkView
                        .setImageResource(selectedIds.contains(email
                                        .getMessageID()) ? R.drawable.cx_check_on
                                : R.drawable.cx_check_off);
                showCheckbox(rowLayout, checkView);
            } else {
                hideCheckbox(rowLayout, checkView);
            }
        }

    }

    /**
     * Moves rowLayout right over 230 ms by the width of the off-state check drawable, and once
     * that ends shows the icon with a fade-in; for a 40 px drawable the move is 40 px.
     */
    private void showCheckbox(final View rowLayout, final View checkView) {
        if (selectMode && checkView.getVisibility() != View.VISIBLE) {
            // A running animation on the row blocks a new slide, so rebinding mid-slide does not
            // restart it.
            if (rowLayout.getAnimation() == null) {
                Animation translate = new TranslateAnimation(0, rowLayout
                        .getResources().getDrawable(R.drawable.cx_check_off)
                        .getIntrinsicWidth(), 0, 0);
                translate.setDuration(230L);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        checkView.setVisibility(View.VISIBLE);
                        checkView.startAnimation(AnimationUtils.loadAnimation(
                                rowLayout.getContext(), R.anim.alpha_in));
                        // Removing the ended slide from rowLayout lets later getAnimation null
                        // checks succeed.
                        rowLayout.clearAnimation();
                    }
                });
                rowLayout.startAnimation(translate);
            }
        }
    }

    /**
     * Fades the icon out first, then slides rowLayout left by the drawable width, and finally sets
     * the icon GONE. Nothing happens unless the icon is visible and neither view has an animation
     * attached.
     */
    public void hideCheckbox(final View rowLayout, final View checkView) {
        if (checkView.getVisibility() == View.VISIBLE
                && rowLayout.getAnimation() == null
                && checkView.getAnimation() == null) {
            Animation anim = AnimationUtils.loadAnimation(
                    rowLayout.getContext(), R.anim.alpha_out_230);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (checkView.getVisibility() == View.VISIBLE) {
                        // Staying INVISIBLE keeps the icon's space occupied until the slide has
                        // run.
                        checkView.setVisibility(View.INVISIBLE);
                    }

                    Animation translate = new TranslateAnimation(0, -rowLayout
                            .getResources().getDrawable(R.drawable.cx_check_off)
                            .getIntrinsicWidth(), 0, 0);
                    translate.setDuration(230L);
                    translate.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Changes the icon to GONE only if it is still INVISIBLE, so an icon
                            // shown again meanwhile is left visible.
                            if (checkView.getVisibility() == View.INVISIBLE) {
                                checkView.setVisibility(View.GONE);
                            }
                            // Detaching the slide lets later show or hide calls pass their
                            // animation checks.
                            rowLayout.clearAnimation();
                        }
                    });
                    rowLayout.startAnimation(translate);
                }
            });
            checkView.startAnimation(anim);
        }
    }
}
