/*
 * Shows channel items in a ListView using the item_main row layout: a circular logo, a title, a
 * type label, a description and an action button. setItems copies a Set into the adapter's own
 * list, so row order follows the set's iteration order. Rows report taps only as positions,
 * through two callbacks. For installable apps, the bind step also checks the hosting
 * WorksMainActivity's packageStates map and a file in the Download folder, and as a side effect it
 * adds or removes the app through AppManageService. Views are recycled through a ViewHolder kept
 * in the row tag.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.network.task.AppManageService;
import com.calnolor.jttxl.ui.im.workplatform.WorksMainActivity;
import com.calnolor.jttxl.ui.im.workplatform.model.SquareInfoDTO;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 频道列表的Adapter
 */
public class ChannelsAdapter extends BaseAdapter {
    /**
     * The list is owned by the adapter and refilled by setItems; because it is public, outside
     * changes need notifyDataSetChanged.
     */
    public List<SquareInfoDTO> items;
    /**
     * Placeholders for types 1, 2 and 3, loaded once in the constructor and indexed by type minus
     * one.
     */
    private Drawable[] defaultIcons;
    private Context context;
    private LayoutInflater inflater;
    private OnBtnClick btnClickListener;
    private OnItemClick itemClickListener;

    public Object getItem(int position) {
        return getAppItem(position);
    }

    public void setOnBtnClickListener(OnBtnClick listener) {
        btnClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        itemClickListener = listener;
    }

    public ChannelsAdapter(Context context) {
        super();
        this.context = context;
        items = new ArrayList<SquareInfoDTO>();
        this.inflater = LayoutInflater.from(context);
        Resources r = context.getResources();
        defaultIcons = new Drawable[3];
        defaultIcons[0] = r.getDrawable(R.drawable.work_default_1);
        defaultIcons[1] = r.getDrawable(R.drawable.work_default_2);
        defaultIcons[2] = r.getDrawable(R.drawable.work_default_3);
    }

    /**
     * Clearing first means the list holds exactly the latest set, in that set's iteration order.
     */
    public void setItems(Set<SquareInfoDTO> result) {
        items.clear();
        items.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SquareInfoDTO getAppItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_main, null);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_app_container);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_app);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.detailsView = (TextView) convertView.findViewById(R.id.tv_details);
            viewHolder.actionButton = (TextView) convertView.findViewById(R.id.btn_opera);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is rebound on every getView so a recycled row reports its current position.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });

        String openUrl = URLConnect.resolveUrl(items.get(position).getLogo());
        // 只有类型1-3有默认图标，其余类型（如ios）不设默认图标
        int type = items.get(position).getType();
        // For example, type 2 picks defaultIcons[1], while type 0 or 4 gives null and so gets no
        // placeholder or error image.
        Drawable defaultIcon = type >= 1 && type <= defaultIcons.length ? defaultIcons[type - 1] : null;
        Glide.with(context).load(openUrl).placeholder(defaultIcon).error(defaultIcon).crossFade().transform(new GlideCircleTransform(context)) // use glide transform function
                .into(viewHolder.icon);
        viewHolder.titleView.setText(items.get(position).getName());

        final SquareInfoDTO info = items.get(position);
        switch (items.get(position).getType()) {
            case 1:// apk
                viewHolder.typeView.setText("apk");
                // The context must be a WorksMainActivity; a non-null entry for the package name
                // in its packageStates map counts as installed.
                if (((WorksMainActivity) context).packageStates.get(info.getPackageName()) != null) { // 安装
                    viewHolder.actionButton.setText("打开");
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.actionButton.setBackgroundResource(R.drawable.h_green_sbtn);
                    // 收藏
                    if (info.getAttend() == 0 && info.getPreset() == 0) {
                        AppManageService.getInstance().addApp(info);
                    }
                } else {
                    // When the app is not installed, the file name is the last segment of ftpUrl
                    // after splitting on '/'. For example, "apps/v2/demo.apk" gives "demo.apk",
                    // which is looked up under Download on external storage.
                    String url = info.getFtpUrl();
                    String[] urls = url.split("/");
                    String file = urls[urls.length - 1];
                    File ff = new File(Environment.getExternalStorageDirectory() + "/Download/" + file);

                    // A downloaded file shows an install button, and non-preset apps are removed
                    // through AppManageService. The break leaves the switch early, after
                    // visibility is already set, so the code below the switch still runs.
                    if (ff.exists()) {
                        viewHolder.actionButton.setText("安装");
                        viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.green_k_text_color));
                        viewHolder.actionButton.setBackgroundResource(R.drawable.h_green_kbtn);
                        // 取消收藏
                        if (info.getPreset() == 0) {
                            AppManageService.getInstance().removeApp(info);
                        }
                        viewHolder.actionButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    // With no file yet, the download image replaces the text, and non-preset apps
                    // are likewise removed.
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.xiazai);
                    // 取消收藏
                    if (info.getPreset() == 0) {
                        AppManageService.getInstance().removeApp(info);
                    }
                }

                viewHolder.actionButton.setVisibility(View.VISIBLE);
                break;
            case 2:// h5
                viewHolder.typeView.setText("h5");
                // isAttend 1 shows the cancel image; any other value shows the collect image.
                if (items.get(position).getIsAttend() == 1) {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.quxiao);
                } else {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.shoucang);
                }
                // The button is hidden for preset items that cannot be cancelled (preset 1,
                // isCancelAttention 0) and for preset system apps (isSystemApp 2, preset 1);
                // preset 0 always keeps it visible.
                if ((info.getPreset() == 1 && info.getIsCancelAttention() == 0) || (info.getIsSystemApp() == 2 && info.getPreset() == 1)) {
                    // 0:预制 1：可退订 预制 且 不可退订 默认不显示收藏按钮
                    // 2:系统 预制 默认不显示收藏按钮
                    viewHolder.actionButton.setVisibility(View.GONE);
                } else {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:// service
                viewHolder.typeView.setText("service");
                if (items.get(position).getIsAttend() == 1) {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.quxiao);
                } else {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.guanzhu);
                }
                // The same visibility rule as for H5 items applies here, to the follow button.
                if ((info.getPreset() == 1 && info.getIsCancelAttention() == 0) || (info.getIsSystemApp() == 2 && info.getPreset() == 1)) {
                    // 0:预制 1：可退订 预制 且 不可退订 默认不显示关注按钮
                    // 2:系统 预制 默认不显示关注按钮
                    viewHolder.actionButton.setVisibility(View.GONE);
                } else {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                }
                break;
            // Type 4 and unknown types only set the label and leave the action button untouched.
            case 4:// ios
                viewHolder.typeView.setText("ios");
                break;
            default:
                viewHolder.typeView.setText("未知");
                break;

        }
        // The description and button listener are applied after the switch so that every type gets
        // them, including the install branch that exits early.
        viewHolder.detailsView.setText(items.get(position).getDescription());
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnClickListener.onBtnClick(position);
            }
        });
        return convertView;
    }

    /**
     * Cached child views of one row; in this layout, actionButton is a TextView.
     */
    public class ViewHolder {
        public LinearLayout container;
        public ImageView icon;

        public TextView titleView;

        public TextView typeView;

        public TextView detailsView;

        public TextView actionButton;
    }

    public interface OnBtnClick {
        public void onBtnClick(int position);
    }

    public interface OnItemClick {
        public void onItemClick(int position);
    }
}
