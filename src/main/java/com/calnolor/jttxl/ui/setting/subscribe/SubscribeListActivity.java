package com.calnolor.jttxl.ui.setting.subscribe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.setting.subscribe.adapter.SubscribeListAdapter;
import com.calnolor.jttxl.ui.setting.subscribe.util.Item;
import com.calnolor.jttxl.util.widget.PinnedSectionListView;
import com.calnolor.jttxl.util.widget.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 我的订阅：已订阅的服务号按拼音分组显示，右侧字母条快速定位
 */
public class SubscribeListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_list_activity);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText("我的订阅");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PinnedSectionListView listView = (PinnedSectionListView) findViewById(R.id.subscribe_list);
        QuickAlphabeticBar alphaBar = (QuickAlphabeticBar) findViewById(R.id.subscribe_alpha);
        alphaBar.setListView(listView);
        // Copied so later changes to the shared subscribeItems do not alter the adapter's list,
        // and the other way round.
        List<Item> items = new ArrayList<Item>(VWeChatApplication.getInstance().subscribeItems);
        SubscribeListAdapter adapter = new SubscribeListAdapter(this, listView, new ArrayList<Item>(), items, alphaBar);
        listView.setAdapter(adapter);
        // Decided once from the count at creation; nothing here updates the empty view afterwards.
        findViewById(R.id.subscribe_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
