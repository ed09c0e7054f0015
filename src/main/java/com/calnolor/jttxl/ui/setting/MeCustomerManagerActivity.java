/*
 * Shows a customer manager screen with three tabs (business info, a service-number chat and
 * questions), each run as a child activity whose window is embedded in pageContainer. onCreate
 * builds the title bar and layout, finds the views, opens tab 0 and then makes this activity the
 * click listener for the back button and the tab headers. A header click recolours the headers so
 * only the chosen one uses the end colour, then calls showTab with that header's index. The
 * parent's lifecycle callbacks are forwarded to the LocalActivityManager so the embedded children
 * follow the parent.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.ui.BaseActivityGroup;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.workplatform.db.ImportApp;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;

public class MeCustomerManagerActivity extends BaseActivityGroup implements
        View.OnClickListener
{
    
    /**
     * Runs the child activities under fixed ids; because each start uses FLAG_ACTIVITY_SINGLE_TOP
     * with the same id, returning to a tab reuses the running child instead of creating another.
     */
    private LocalActivityManager activityManager;
    
    private LinearLayout leftTopBarButton;
    
    private TextView titleText;
    
    LinearLayout rightTopBarButton;
    
    private TextView businessInfoTab;
    
    private TextView imTab;
    
    private TextView questionTab;
    
    private LinearLayout pageContainer;
    
    /**
     * Intent of the most recently started tab, replaced on every showTab call that starts a child.
     */
    private Intent pageIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TitleBar titleBar = new TitleBar();
        titleBar.init(this);
        setContentView(R.layout.me_customermanager_layout);
        
        // initViews must run first, because bindTabClickListeners sets listeners on the views it
        // looks up.
        initViews(savedInstanceState);
        bindTabClickListeners();
    }
    
    private void bindTabClickListeners()
    {
        leftTopBarButton.setOnClickListener(this);
        businessInfoTab.setOnClickListener(this);
        imTab.setOnClickListener(this);
        questionTab.setOnClickListener(this);
    }
    
    private void initViews(Bundle savedInstanceState)
    {
        activityManager = getLocalActivityManager();
        // Restores child state from the saved bundle before showTab(0) starts the first child.
        activityManager.dispatchCreate(savedInstanceState);
        
        leftTopBarButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        
        rightTopBarButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        // INVISIBLE rather than GONE, so the right button keeps its space in the title bar.
        rightTopBarButton.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText(R.string.me_customermanager);
        
        businessInfoTab = (TextView) findViewById(R.id.businessInfoTextView);
        imTab = (TextView) findViewById(R.id.IMTextView);
        questionTab = (TextView) findViewById(R.id.questionTextView);
        questionTab = (TextView) findViewById(R.id.questionTextView);
        // The initial colours match tab 0, which is shown at the end of this method.
        businessInfoTab.setBackgroundColor(getResources().getColor(
                R.color.me_customermanager_end));
        questionTab.setBackgroundColor(getResources().getColor(
                R.color.me_customermanager_before));
        // The question tab is shown only when the corp feature KH_FK is open; with GONE it takes
        // no space and cannot be clicked.
        if(LoginUtil.isCorpFeatureOpen("KH_FK")){
            questionTab.setVisibility(View.VISIBLE);
        }
        else{
         questionTab.setVisibility(View.GONE);
        }
        pageContainer = (LinearLayout) findViewById(R.id.pageContainer);
        showTab(0);
    }
    
    /**
     * Clears the container and embeds the chosen child activity's window. Positions 0, 1 and 2
     * start a child; for any other position, subWindow stays null and the container remains empty
     * after removeAllViews.
     */
    public void showTab(int position)
    {
        // Clearing first keeps at most one child's view in the container at a time.
        pageContainer.removeAllViews();
        Window subWindow = null;
        switch (position)
        {
            case 0:
                pageIntent = new Intent(this, BusinessInfoActivity.class);
                pageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pageIntent.putExtra("flag", 0);
                // Started under a fixed id, so later starts reuse the same child.
                subWindow = activityManager.startActivity("BusinessInfoActivity",
                        pageIntent);
                break;
            case 1:
                // The customer manager's service-number chat, opened with the same extras as the
                // customer manager entry of MeActivity; without that service number the page stays
                // empty.
                ImportApp app = SNManage.getInstance().getKhjlImportApp();
                if (app != null) {
                    pageIntent = new Intent(this, ServiceNoIMActivity.class);
                    pageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pageIntent.putExtra("app_id", app.getAppId());
                    pageIntent.putExtra("app_name", app.getAppName());
                    pageIntent.putExtra("app_url", app.getAppIcon());
                    pageIntent.putExtra("req_type", "customer");
                    pageIntent.putExtra("SN_TYPE", "3");
                    subWindow = activityManager.startActivity("ServiceNoIMActivity",
                            pageIntent);
                }
                break;
            case 2:
                pageIntent = new Intent(this,
                        RequestionAndAnswerActivity.class);
                pageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                subWindow = activityManager.startActivity("RequestionAndAnswerActivity",
                        pageIntent);
                break;
        }
        
        if (subWindow != null)
        {
            // 将Activity转化为view，并加载到容器中
            View subView = subWindow.getDecorView();
            // The child's decor view fills the container in both directions.
            pageContainer.addView(subView,
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // true tells the manager the parent is finishing, so every child is destroyed with it.
        activityManager.dispatchDestroy(true);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes the current child so it follows the parent.
        activityManager.dispatchResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Passing true marks the pause as finishing, which affects whether the children's state is
        // saved.
        activityManager.dispatchPause(true);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        activityManager.dispatchStop();
    }
    
    @Override
    public void onClick(View v)
    {
        // Header ids map to showTab indexes: businessInfoTextView to 0, IMTextView to 1 and
        // questionTextView to 2.
        int clickedView = v.getId();
        
        if (clickedView == R.id.a_topbar_left_btn)
        {
            // 返回
            try
            {
                // If the question tab was never opened, getActivity returns null and this line
                // throws; the empty catch swallows that and any other failure, so finish() always
                // runs.
                RequestionAndAnswerActivity questionActivity = (RequestionAndAnswerActivity) activityManager.getActivity("RequestionAndAnswerActivity");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(questionActivity.messageEdit.getWindowToken(), 0);
            }
            catch (Exception e)
            {
                
            }
            
            finish();
        }
        else if (clickedView == R.id.businessInfoTextView)
        {
            // Each tab branch gives its own header the end colour and the other two the before
            // colour before switching pages.
            businessInfoTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_end));
            imTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_before));
            questionTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_before));
            showTab(0);
        }
        else if (clickedView == R.id.IMTextView)
        {
            businessInfoTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_before));
            imTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_end));
            questionTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_before));
            // With no customer manager service number, tab 1 is highlighted but its page stays
            // empty.
            showTab(1);
        }
        else if (clickedView == R.id.questionTextView)
        {
            businessInfoTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_before));
            imTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_before));
            questionTab.setBackgroundColor(getResources().getColor(
                    R.color.me_customermanager_end));
            showTab(2);
        }
    }
    
}
