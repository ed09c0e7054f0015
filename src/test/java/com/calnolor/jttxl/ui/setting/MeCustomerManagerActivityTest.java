package com.calnolor.jttxl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.BusinessInfo;
import com.calnolor.jttxl.model.bean.CorpModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The customer manager (Messages tab row of type 4, "最新活动"): business news and questions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class MeCustomerManagerActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /** IMMainAdapter opens it for a row of type 4 with flag 1. */
    private MeCustomerManagerActivity open() {
        return Robolectric.buildActivity(MeCustomerManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeCustomerManagerActivity.class).putExtra("flag", 1))
                .setup().get();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void businessNewsAreListedAndOpen() {
        MeCustomerManagerActivity manager = open();
        assertEquals(manager.getString(R.string.me_customermanager),
                ((TextView) manager.findViewById(R.id.a_topbar_title_text)).getText().toString());
        // questions are a company option (corp parameter KH_FK), off here
        assertEquals(View.GONE, manager.findViewById(R.id.questionTextView).getVisibility());
        Activity news = manager.getLocalActivityManager().getActivity("BusinessInfoActivity");
        ListView list = news.findViewById(R.id.businessInfoListView);
        session.idleUntil(() -> rows(list) == 3, 10000, "the business news");
        assertEquals("五月流量优惠活动", text(list, 0, R.id.businessinfo_title));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusinessInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("五月流量优惠活动", ((BusinessInfo) detail.getSerializableExtra("businessInfo")).getTitle());
    }

    @Test
    public void theOnlineTabShowsTheCustomerManagersChat() {
        // the customer manager's service number, as the work list's importAppList brings it
        com.calnolor.jttxl.ui.im.workplatform.db.SNManage.getInstance().saveImportAppList(
                "[{\"appId\":\"khjl1\",\"appName\":\"客户经理\",\"appSign\":\"KHJL\"}]");
        MeCustomerManagerActivity manager = open();
        manager.findViewById(R.id.IMTextView).performClick();
        Activity chat = manager.getLocalActivityManager().getActivity("ServiceNoIMActivity");
        assertEquals("khjl1", chat.getIntent().getStringExtra("app_id"));
        assertEquals(chat.getWindow().getDecorView(),
                ((android.view.ViewGroup) manager.findViewById(R.id.pageContainer)).getChildAt(0));
    }

    @Test
    public void answeredQuestionsAreListedAndANewOneIsSent() {
        CorpModel questions = new CorpModel();
        questions.setParameterCode("KH_FK");
        questions.setIsOpen("1");
        VWeChatApplication.getInstance().corpModels.put("KH_FK", questions);
        MeCustomerManagerActivity manager = open();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.questionTextView).getVisibility());
        manager.findViewById(R.id.questionTextView).performClick();
        RequestionAndAnswerActivity qa = (RequestionAndAnswerActivity)
                manager.getLocalActivityManager().getActivity("RequestionAndAnswerActivity");
        ListView list = qa.findViewById(R.id.businessInfoListView);
        // the unanswered question of the two is not shown
        session.idleUntil(() -> rows(list) == 1, 10000, "the answered questions");
        assertEquals("办公短信怎么开通？", text(list, 0, R.id.question_content));
        assertEquals("客户经理：在工作台点击办公短信，按提示开通即可。", text(list, 0, R.id.answer_content));

        EditText message = qa.findViewById(R.id.msg_content);
        message.setText("  ");
        qa.findViewById(R.id.msg_submit).performClick();
        message.setText("云盘扩容需要申请吗？");
        qa.findViewById(R.id.msg_submit).performClick();
        session.idleUntil(() -> "提交成功，客户经理会尽快答复".equals(ShadowToast.getTextOfLatestToast()), 10000, "the question sent");
        assertEquals("", message.getText().toString());
        assertEquals(3, session.server.store().table("questions").size());
        assertTrue(session.server.calls().stream().filter("send"::equals).count() == 1);
    }
}
