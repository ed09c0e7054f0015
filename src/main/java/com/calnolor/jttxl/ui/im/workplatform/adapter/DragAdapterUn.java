/*
 * Backs a list of app entries and section labels for WorkGridActivity, reading that activity's
 * work preferences to decide whether an entry shows a new-content badge. Every row is built fresh
 * in getView. Tapping a visible delete control records the row in deletePosition and then removes
 * it from the shared list, while tapping the row body hides that row's badge and reports its
 * position to the OnItemListener given at construction.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.ui.im.util.CircleImageView;
import com.calnolor.jttxl.ui.im.workplatform.WorkGridActivity;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.URLConnect;

import java.util.List;

public class DragAdapterUn extends BaseAdapter {
    private static final String logTag = DragAdapterUn.class.getSimpleName();

    private boolean isItemShow = false;

    private final WorkGridActivity activity;

    /**
     * The constructor stores the caller's list reference, so removals here change the caller's
     * list too.
     */
    public List<CollectionAppDTO> appList;

    ListView listView;

    private OnItemListener itemListener;

    private boolean hasChanges = false;

    private boolean itemRemoved = false;
    /**
     * Overwritten on every getView call; click handlers must capture the views they need rather
     * than read these fields later.
     */
    private TextView titleView;
    private ImageView iconView;
    private TextView deleteView;
    private LinearLayout containerView;
    private CircleImageView menuIconView;
    private FrameLayout deleteContainer;
    boolean showPlus = true;
    /**
     * -1 means no row is marked; showDeleteAt sets it and removeDeletedItem uses it and resets it.
     */
    public int deletePosition = -1;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    public DragAdapterUn(WorkGridActivity activity, ListView listView, List<CollectionAppDTO> appList, OnItemListener itemListener) {
        this.listView = listView;
        this.activity = activity;
        this.appList = appList;
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return appList == null ? 0 : appList.size();
    }

    public CollectionAppDTO getItemAt(int position) {
        // Null only for a null or empty list; otherwise List.get applies its own bounds check.
        if (appList != null && appList.size() != 0) {
            return appList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored.
        LayoutInflater inflater = LayoutInflater.from(activity);
        convertView = inflater.inflate(R.layout.channel_item, null);
        titleView = (TextView) convertView.findViewById(R.id.text_item);
        iconView = (ImageView) convertView.findViewById(R.id.img_item);
        containerView = (LinearLayout) convertView.findViewById(R.id.ll_contaniner);
        menuIconView = (CircleImageView) convertView.findViewById(R.id.menu_GridView_warn_icon);
        deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
        deleteContainer = (FrameLayout) convertView.findViewById(R.id.ll_img_delete);
        final CollectionAppDTO model = getItemAt(position);
        // A missing entry returns the bare inflated layout without any listeners.
        if (model == null) {
            return convertView;
        }

        try{
            titleView.setText(model.getName());
            // The local image value is tried as a drawable id first; any exception from parsing or
            // loading it falls through to the remote logo via Glide, with the assistant icon as
            // placeholder and error image.
            int drawableId = Integer.parseInt(String.valueOf(model.getImgUrlLocal()));
            iconView.setBackgroundResource(drawableId);
        }catch (Exception e){
            String  imgUrl1 = URLConnect.getUrl(activity, model.getLogo()) + model.getLogo();
            Glide.with(activity.getApplicationContext()).load(imgUrl1).placeholder(R.drawable.work_assistant_icon).error(R.drawable.work_assistant_icon).
                    crossFade().transform(new GlideCircleTransform(activity.getApplicationContext())).
                    into(iconView);
        }
        ((TextView)convertView.findViewById(R.id.desc)).setText(model.getDescription());
        // showType 1 is a normal entry and 3 a section label; other values keep the inflated
        // layout with only the description and the earlier image and title steps applied.
        if (model.getShowType() == 1) {
            // 普通项
            convertView.findViewById(R.id.lable).setVisibility(View.GONE);
            if (model.getType() == 0) {
                // For type 0 the badge shows when workPrefs.hasNew reports new content for this
                // member and work type.
                boolean isAttended = activity.workPrefs.hasNew(LoginUtil.getMemberId(activity), model.getWorkType());
                if (isAttended) {
                    menuIconView.setVisibility(View.VISIBLE);

                    // For work types 1004 and 1002 a per-user stored switch can hide the badge: an
                    // empty value keeps it, and any non-empty value other than "true" hides it.
                    if (model.getWorkType() == 1004) {
                        String checkBox_notic = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName()+"checkBox_notice");
                        if (!TextUtils.isEmpty(checkBox_notic) && !checkBox_notic.equals("true")) {
                            menuIconView.setVisibility(View.GONE);
                        }
                    }else if (model.getWorkType() == 1002) {
                        String msgSet = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName()+"task_alert_box");
                        if (!TextUtils.isEmpty(msgSet) && !msgSet.equals("true")) {
                            menuIconView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    menuIconView.setVisibility(View.GONE);
                }
            } else {
                menuIconView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                // Types 1 to 3 use fixed defaults; any other type uses the entry's local image id
                // as placeholder and error image.
                int defaultImgId = R.drawable.empty_photo;
                if (model.getType() == 1) {
                    defaultImgId = R.drawable.work_default_1;
                } else if (model.getType() == 2) {
                    defaultImgId = R.drawable.work_default_2;
                } else if (model.getType() == 3) {
                    defaultImgId = R.drawable.work_default_3;
                }else {
                    defaultImgId = model.getImgUrlLocal();
                }

                //自定义图标
                String  imgUrl1 = URLConnect.getUrl(activity, model.getLogo()) + model.getLogo();
                Glide.with(activity.getApplicationContext()).load(imgUrl1).placeholder(defaultImgId).error(defaultImgId).
                        crossFade().transform(new GlideCircleTransform(activity.getApplicationContext())).
                        into(iconView);
            }
        } else if (model.getShowType() == 3) {
            // A label row hides the content block and shows only the name.
            convertView.findViewById(R.id.content).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(R.id.lable_name)).setText(model.getName());
        }


        deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap counts only when the container and its tv_delete child are both on
                // screen. showDeleteAt must run first because removeDeletedItem removes the row at
                // deletePosition.
                if (v == null || !v.isShown())
                    return;

                View bt = v.findViewById(R.id.tv_delete);
                if (bt == null || !bt.isShown())
                    return;
                    // 显示删除图标，点击删除
                    showDeleteAt(position);
                    removeDeletedItem();
            }
        });
        // 绑定当前项的提醒图标，避免点击时隐藏的是最后创建项的图标
        final CircleImageView warnIcon = menuIconView;
        // Hides this row's badge at once and passes the position bound in this getView call;
        // itemListener is called without a null check.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnIcon.setVisibility(View.GONE);
                itemListener.onItemRemove(position);
            }
        });

        return convertView;
    }

    /**
     * getView never reads deletePosition, so the marker only matters to removeDeletedItem.
     */
    public void showDeleteAt(int position) {
        deletePosition = position;
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so deletePosition must be valid; with -1 List.remove throws
     * IndexOutOfBoundsException. The marker is reset and itemRemoved set before the redraw.
     */
    public void removeDeletedItem() {
        appList.remove(deletePosition);
        deletePosition = -1;
        itemRemoved = true;
        notifyDataSetChanged();
    }

    public interface OnItemListener {
        /**
         * Receives the position the row had when its view was built.
         */
        void onItemRemove(int position);
    }
}
