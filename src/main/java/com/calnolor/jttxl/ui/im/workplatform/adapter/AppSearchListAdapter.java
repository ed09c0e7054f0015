/*
 * Binds search results into a ListView using the app_search_list row layout. Each row shows a
 * name, a description, a circular logo and one action button whose look depends on the item type.
 * The caller passes its list to the constructor and registers two callbacks, and both row taps and
 * button taps report only the row position, so the owner looks the item up in appList itself. Row
 * views are recycled through a ViewHolder stored in the view tag, and every bind reapplies the
 * listeners, text, image and button state.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.ui.im.workplatform.model.SquareInfoDTO;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.List;

/**
 * 搜索页面list适配器
 */
public class AppSearchListAdapter extends BaseAdapter {
    private OnBtnClick btnClickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference and read on every getCount and getView, so changes to
     * it appear once notifyDataSetChanged is called.
     */
    public List<SquareInfoDTO> appList;

    public void setOnBtnClickListener(OnBtnClick listener) {
        btnClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private OnItemClick itemClickListener;

    public AppSearchListAdapter(Context context, List<SquareInfoDTO> appList) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.appList = appList;
    }

    public int getCount() {
        return appList.size();
    }

    public Object getItem(int position) {
        return appList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when the ListView has no recycled view to offer; the holder
        // caches the five child views in the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_search_list, null);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_apps_container);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_app);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
            viewHolder.detailsView = (TextView) convertView.findViewById(R.id.tv_details);
            viewHolder.actionButton = (Button) convertView.findViewById(R.id.btn_opera);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind because a recycled row would otherwise report the
        // position it was first bound to. Both callbacks must be registered before a row is
        // tapped.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnClickListener.onBtnClick(position);
            }
        });

        viewHolder.nameView.setText(appList.get(position).getName());
        viewHolder.detailsView.setText(appList.get(position).getDescription());
        // The logo address is the prefix that URLConnect.getUrl returns for this logo, followed by
        // the logo value itself.
        String openUrl = URLConnect.getUrl(context, appList.get(position).getLogo()) + appList.get(position).getLogo();
        // Types 1 to 3 pick a matching placeholder, and any other type leaves this at 0.
        int defaultIconId = 0;
        if (appList.get(position).getType() == 1) {
            defaultIconId = R.drawable.work_default_1;
        }
        else if (appList.get(position).getType() == 2) {
            defaultIconId = R.drawable.work_default_2;
        }
        else if (appList.get(position).getType() == 3) {
            defaultIconId = R.drawable.work_default_3;
        }

        // The same drawable serves as the placeholder while loading and as the fallback on error,
        // and the loaded image is cropped to a circle.
        Glide.with(context).load(openUrl).placeholder(defaultIconId).error(defaultIconId).crossFade().transform(new GlideCircleTransform(context)) // use glide transform function
                .into(viewHolder.icon);

        final SquareInfoDTO info = appList.get(position);

        // Button state follows the type: 1 is an installable app, 2 an H5 app that can be
        // collected and 3 a service that can be followed; any other type leaves the button
        // untouched.
        switch (appList.get(position).getType()) {
            case 1:// apk
                // An installed app gets a green launch button with white text; otherwise the text
                // is cleared and the download image is shown.
                if (ApkUtil.isAppInstalled(context, info.getPackageName())) {
                    viewHolder.actionButton.setText("启动");
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.actionButton.setBackgroundResource(R.drawable.h_green_sbtn);
                }
                else {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.xiazai);
                }
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                break;
            case 2:// h5
                // isAttend 1 shows the cancel image, and any other value shows the collect image.
                if (appList.get(position).getIsAttend() == 1) {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.quxiao);
                }
                else {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.shoucang);
                }
                // The button is hidden for preset items that cannot be cancelled (preset 1,
                // isCancelAttention 0) and for preset system apps (isSystemApp 2, preset 1). For
                // example, preset 1 with isCancelAttention 1 and isSystemApp 0 keeps it visible.
                if ((info.getPreset() == 1 && info.getIsCancelAttention() == 0) || (info.getIsSystemApp() == 2 && info.getPreset() == 1)) {
                    // 0:预制 1：可退订 预制 且 不可退订 默认不显示收藏按钮
                    // 2:系统 预制 默认不显示收藏按钮
                    viewHolder.actionButton.setVisibility(View.GONE);
                }
                else {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:// service
                if (appList.get(position).getIsAttend() == 1) {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.quxiao);
                }
                else {
                    viewHolder.actionButton.setText("");
                    viewHolder.actionButton.setBackgroundResource(R.drawable.guanzhu);
                }
                // The same visibility rule as for H5 items applies here, to the follow button.
                if ((info.getPreset() == 1 && info.getIsCancelAttention() == 0) || (info.getIsSystemApp() == 2 && info.getPreset() == 1)) {
                    // 0:预制 1：可退订 预制 且 不可退订 默认不显示关注按钮
                    // 2:系统 预制 默认不显示关注按钮
                    viewHolder.actionButton.setVisibility(View.GONE);
                }
                else {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Holds one row's child views so a recycled row can be rebound without lookups.
     */
    public class ViewHolder {

        public LinearLayout container;
        public ImageView icon;

        public TextView nameView;

        public TextView detailsView;

        public Button actionButton;
    }

    /**
     * Receives the position of the row whose action button was tapped.
     */
    public interface OnBtnClick {
        public void onBtnClick(int position);
    }

    /**
     * Receives the position of the row whose container was tapped.
     */
    public interface OnItemClick {
        public void onItemClick(int position);
    }
}
