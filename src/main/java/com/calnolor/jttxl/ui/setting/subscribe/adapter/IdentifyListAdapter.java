/*
 * Lists the user's enterprise memberships, each with a name, a department path, an avatar and a
 * checkbox that marks it as hidden. The hidden set comes from the comma-separated ACache entry
 * "hideCrop", loaded into hiddenMemberIds by the constructor and by setEnterpriseList. Ticking or
 * clearing a box updates the set through LoginUtil. The adapter then reloads the entry and
 * refreshes the shared drawer adapter on HomeTabHostAcitivity. The current member's own row has no
 * checkbox.
 */
package com.calnolor.jttxl.ui.setting.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class IdentifyListAdapter extends BaseAdapter {
    List<EnterpriseInfo> enterpriseList = new ArrayList<>();
    Context context = null;
    ACache cache = null;
    /**
     * Parsed snapshot of the cache entry, for example "m1,m2" becomes ["m1","m2"]. Null means
     * nothing is hidden.
     */
    private String[] hiddenMemberIds = null;
    private WeixinService weixinService;


    public IdentifyListAdapter(List<EnterpriseInfo> enterpriseList, Context context) {
        this.enterpriseList = enterpriseList;
        this.context = context;
        cache = ACache.get(context);
        weixinService = new WeixinService();
        loadHiddenMemberIds();
    }

    /**
     * When the cache entry is null or empty, the array is cleared.
     */
    private void loadHiddenMemberIds() {
        String hiddenMemberids = cache.getAsString("hideCrop");
        if (hiddenMemberids != null && hiddenMemberids.length() > 0) {
            hiddenMemberIds = hiddenMemberids.split(",");
        } else {
            hiddenMemberIds = null;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index the list directly and do not
        // guard against null.
        return enterpriseList == null ? 0 : enterpriseList.size();
    }

    @Override
    public Object getItem(int position) {
        return enterpriseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder clickHolder;
        // Recycled rows reuse the holder stored in the tag, so each field set below must be reset
        // for every position.
        if (convertView == null) {
            clickHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.identify_list_item, null);
            clickHolder.container = (LinearLayout) convertView.findViewById(R.id.identify_ll);
            clickHolder.nameView = (TextView) convertView.findViewById(R.id.personal_name);
            clickHolder.numberView = (TextView) convertView.findViewById(R.id.personal_number);
            clickHolder.avatar = (ImageView) convertView.findViewById(R.id.personal_image);
            clickHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            clickHolder.hideIcon = (ImageView) convertView.findViewById(R.id.hide_iv);
            convertView.setTag(clickHolder);
        } else {
            clickHolder = (ViewHolder) convertView.getTag();
        }
        final EnterpriseInfo enterpriseInfo = this.enterpriseList.get(position);

        // The department path is looked up for each row on every bind.
        WeixinInfo memberInfo = weixinService.getMemberDetailWithPart(enterpriseInfo.getMemberID(), context);
        final String userName = enterpriseInfo.getUserName();
        clickHolder.nameView.setText(userName);

        // Prefers the member's full department path. Otherwise it joins company and department,
        // e.g. "HQ" and "Sales" give "HQ/Sales".
        String departmentFullName = "";
        if (memberInfo != null && memberInfo.getPartFullName() != null && !memberInfo.getPartFullName().equals("")) {
            departmentFullName = memberInfo.getPartFullName();
        } else {
            departmentFullName = enterpriseInfo.getCompanyName() + "/" + enterpriseInfo.getDepartmentName();
        }

        clickHolder.numberView.setText(departmentFullName);
        clickHolder.numberView.requestLayout();
        clickHolder.numberView.setSelected(true);

        // 加载头像
        HeadIconLoader.getInstance().loadHeadIcon(LoginUtil.getCurrentUserName(), enterpriseInfo.getUserName(), enterpriseInfo.getHeadPhotoUrl(), clickHolder.avatar);
        // Cleared first because a recycled row may still be ticked. It is then set only if the
        // member id matches a hidden id exactly.
        clickHolder.checkBox.setChecked(false);
        if (hiddenMemberIds != null && hiddenMemberIds.length > 0) {
            for (int i = 0; i < hiddenMemberIds.length; i++) {
                if (hiddenMemberIds[i].equals(enterpriseInfo.getMemberID())) {
                    clickHolder.checkBox.setChecked(true);
                }
            }
        }
        // Visibility is reset each time for the same recycling reason. The user's own row hides
        // the checkbox, while the icon stays INVISIBLE and so keeps its space.
        clickHolder.checkBox.setVisibility(View.VISIBLE);
        clickHolder.hideIcon.setVisibility(View.GONE);
        if (LoginUtil.getCurrentMemberId().equals(enterpriseInfo.getMemberID())) {
            clickHolder.checkBox.setVisibility(View.GONE);
            clickHolder.hideIcon.setVisibility(View.INVISIBLE);
        }
        clickHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked gives
                // the new state that is stored through LoginUtil.
                if (clickHolder.checkBox.isChecked()) {
                    clickHolder.checkBox.setChecked(true);
                    LoginUtil.addHiddenCropId(enterpriseInfo.getMemberID());
                } else {
                    clickHolder.checkBox.setChecked(false);
                    LoginUtil.removeHiddenCropId(enterpriseInfo.getMemberID());
                }
                // Re-reads the cache entry so later binds use whatever LoginUtil stored. The
                // drawer adapter is then refreshed, which needs HomeTabHostAcitivity.drawerAdapter
                // to be set.
                loadHiddenMemberIds();
                HomeTabHostAcitivity.drawerAdapter.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Swaps in a new list and reloads the hidden ids before redrawing, so checkbox states match
     * the current cache.
     */
    public void setEnterpriseList(List<EnterpriseInfo> enterpriseList) {
        this.enterpriseList = enterpriseList;
        if (weixinService == null) {
            weixinService = new WeixinService();
        }

        loadHiddenMemberIds();
        notifyDataSetChanged();
    }

    class ViewHolder {
        public LinearLayout container;
        /**
         * 名字
         */
        public TextView nameView;

        /**
         * 部门全称
         */
        public TextView numberView;

        /**
         * 头像
         */
        public ImageView avatar;

        public CheckBox checkBox;

        public ImageView hideIcon;
    }

}
