package com.calnolor.jttxl.ui.setting.subscribe.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.password.GetH5Token;
import com.calnolor.jttxl.ui.setting.subscribe.bean.MeServiceInfo;
import com.calnolor.jttxl.util.InitIdentitySetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.sdk.DuowanH5Sdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 「我的」页的服务列表：名称为空的项是分组间隔；用户关闭的服务（身份开关为"false"）不显示；
 * 点击打开服务地址，"0.9"项（掼蛋）取H5令牌后启动H5游戏
 */
public class MeServiceAdapter extends BaseAdapter {

    /**
     * Gap rows and normal rows use different layouts, so the view types must stay 0 and 1 to match
     * getViewTypeCount.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_GAP = 1;

    private final Activity activity;
    private final List<MeServiceInfo.ContentBean> items = new ArrayList<>();

    /**
     * The list is filtered once at construction. Call loadStates again after a service switch
     * changes.
     */
    public MeServiceAdapter(Activity activity, MeServiceInfo info) {
        this.activity = activity;
        loadStates(info);
    }

    /**
     * 按当前的身份开关重新筛选显示的服务项
     */
    public void loadStates(MeServiceInfo info) {
        // A null info or null content leaves the list empty rather than failing.
        items.clear();
        if (info != null && info.getContent() != null) {
            ACache cache = ACache.getDefault();
            for (MeServiceInfo.ContentBean bean : info.getContent()) {
                String name = bean.getName();
                // Only names listed in SERVICE_CODES can be hidden. The key is the current user
                // name plus the service name, and only the exact value "false" hides the item. A
                // missing value keeps it. Gap items have no name and are never hidden.
                if (!TextUtils.isEmpty(name) && InitIdentitySetUtil.SERVICE_CODES.containsKey(name)
                        && "false".equals(cache.getAsString(LoginUtil.getCurrentUserName() + name))) {
                    continue;
                }
                items.add(bean);
            }
        }
        // This also runs from the constructor, before any list is attached.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of TYPE_ constants, so a recycled convertView always comes
        // from the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TextUtils.isEmpty(items.get(position).getName()) ? TYPE_GAP : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Gap rows are not clickable and show no selection.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MeServiceInfo.ContentBean bean = items.get(position);
        if (getItemViewType(position) == TYPE_GAP) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.me_service_gap_item, parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_service_item, parent, false);
        }
        // Views are looked up on every bind because no holder is kept.
        ImageView iconView = (ImageView) convertView.findViewById(R.id.me_service_icon);
        ((TextView) convertView.findViewById(R.id.me_service_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.me_service_desc)).setText(bean.getDesc());
        // The default icon is set explicitly so a recycled row does not keep the previous item's
        // picture.
        if (!TextUtils.isEmpty(bean.getIcon())) {
            ImageLoader.getInstance().displayImage(bean.getIcon(), iconView);
        } else {
            iconView.setImageResource(R.drawable.application_default_icon);
        }
        // The listener is replaced on every bind, so a recycled row opens the item now bound to
        // it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openService(bean);
            }
        });
        return convertView;
    }

    private void openService(MeServiceInfo.ContentBean bean) {
        // The sort value is compared as text. The "0.9" item always goes through the H5 token,
        // even if it also has a url.
        if ("0.9".equals(bean.getSort())) {
            new GetH5Token(activity, new GetH5Token.GetTokenListener() {
                @Override
                public void onTokenReceived(String token) {
                    // The time text is sent with the token in the game address.
                    String systemtime = new SimpleDateFormat("yyyyMMddHHmmSSSSS").format(new Date());
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", "https://game.example/pay/auth/client/ssoAuth.do?token=" + token + "&systemtime=" + systemtime);
                    // The H5 page is opened in landscape.
                    bundle.putString("ORIENTATION", "horizontal");
                    DuowanH5Sdk.getInstance(activity).startH5Activity(bundle);
                }
            });
        } else if (!TextUtils.isEmpty(bean.getUrl())) {
            Intent intent = new Intent(activity, ServiceBrowserActivity.class);
            intent.putExtra("url", bean.getUrl());
            intent.putExtra("app_name", bean.getName());
            activity.startActivity(intent);
        }
    }
}
