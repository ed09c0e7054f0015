/*
 * Builds the VoIP main screen: a title bar, a custom phone keypad and a FragmentTabHost with two
 * tabs, the call log and the local address book. findViews and setListeners fill the view fields
 * first, then the tabs are added from the two parallel arrays. Switching tabs sets the title and
 * keypad visibility: the call log tab shows the keypad with the title "拨号", and the other tab
 * hides it and shows its own name. While the keypad is visible, a key press only hides it.
 */
package com.calnolor.jttxl.ui.voip;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.ui.voip.fragment.CallLogFragment;
import com.calnolor.jttxl.ui.voip.fragment.LocalContactFragment;
import com.calnolor.jttxl.ui.voip.search.view.VoipSearchActivity;
import com.calnolor.jttxl.view.CustomPhoneNumKeyBoard;

/**
 * 网络电话主界面 activity
 */
public class VoipMainActivity extends FragmentActivity {
    private TextView titleView;
    private TextView hiddenConfigText;
    private TextView toolbarRight;
    private View toolbarLeft;
    private CustomPhoneNumKeyBoard keyboard;
    private LayoutInflater inflater;
    /**
     * Paired by index with tabTitles: entry i is the fragment class for the tab whose title and
     * tab id are tabTitles[i]. The loop in initTabs runs over tabFragments.length and indexes
     * tabTitles with it, so both arrays must keep the same length.
     */
    private Class<?> tabFragments[] = new Class<?>[]{CallLogFragment.class, LocalContactFragment.class};
    private String tabTitles[] = new String[]{"最近通话", "本地通讯录"};

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_voip_main);

        TitleBar tBar=new TitleBar();
        tBar.init(this);
        initTabs();
        initData();
    }

    /**
     * 初始化tab
     */
    private void initTabs() {
        // Must run before the tab setup below, because the tab change listener and the final
        // showKeyboard call use keyboard and titleView, which findViews assigns.
        findViews();
        setListeners();
        // Assigned before the loop because createTabView inflates each tab indicator with it.
        inflater = LayoutInflater.from(this);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Fragments of the selected tab are placed in the R.id.realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent );
        int size = tabFragments.length;
        for (int i = 0; i < size; i++) {
            // The title doubles as the tab id, so tab 0 gets the id "最近通话", and the listener below
            // compares against that string.
            TabHost.TabSpec spec = tabHost.newTabSpec(tabTitles[i]).
                    setIndicator(createTabView(i));
            tabHost.addTab(spec, tabFragments[i], null);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every switch first hides the keypad. It is shown again only when the id equals
                // tabTitles[0]. Switching to "本地通讯录" sets the title to "本地通讯录" and leaves the
                // keypad hidden.
                keyboard.hideKeyboard();
                if (tabId.equals(tabTitles[0])){
                    titleView.setText("拨号");
                    keyboard.showKeyboard();
                }else {
                    titleView.setText(tabId);
                    keyboard.hideKeyboard();
                }
            }
        });

        // Shows the keypad at start, the same state the listener gives the call log tab.
        keyboard.showKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus moves to the hidden text view on every resume, so no other view on the screen
        // holds focus when it returns.
        hiddenConfigText.requestFocus();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        hiddenConfigText = (TextView) findViewById(R.id.tv_config_hidden);
        toolbarRight = (TextView) findViewById(R.id.toolbar_right);
        toolbarLeft = findViewById(R.id.toolbar_left);
        keyboard = (CustomPhoneNumKeyBoard) findViewById(R.id.keyboard);

        // Puts the search icon on the right side of the toolbar text; tapping it opens
        // VoipSearchActivity.
        toolbarRight.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.search_icon,0);
    }

    private void setListeners() {
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keyboard.setOnCallListener(new CustomPhoneNumKeyBoard.OnCallListener() {
            @Override
            public void onCall(String number) {
                // A null or empty number leaves the keypad showing. Any non-empty number only
                // hides it here.
                if (number != null && number.length() > 0){
                    keyboard.hideKeyboard();
                }
            }
        });
        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipSearchActivity.start(VoipMainActivity.this);
            }
        });
    }

    private void initData() {

    }


    /***
     * 创建底部tab
     */
    private View createTabView(int position) {
        // The cast below needs tv_bottom_tab to sit inside a RelativeLayout in
        // view_bottom_tab_item, or it throws ClassCastException.
        View view = inflater.inflate(R.layout.view_bottom_tab_item, null);
        TextView tab = (TextView) view.findViewById(R.id.tv_bottom_tab);
        tab.setText(tabTitles[position]);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tab.getLayoutParams();
        // Tab 0 gets the call log icon and is pushed right, and tab 1 gets the contact icon and is
        // pushed left, so the two meet in the middle. Any further position would get only its
        // text.
        if (position == 0) {
            tab.setBackgroundResource(R.drawable.selector_ic_voip_call_log);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tab.setLayoutParams(params);
        }else if (position == 1){
            tab.setBackgroundResource(R.drawable.selector_ic_voip_local_contact);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tab.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This applies to any key, not just Back. While the keypad is shown, super is skipped, so
        // a first Back press only hides the keypad and a second one reaches the default handling
        // that closes the activity.
        if (keyboard.isKeyboardShown()){
            keyboard.hideKeyboard();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
