package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.yellowpage.YellowPageServer;

/** The phone bill services: StartFeiXinCheckActivity, then the balance query online or by SMS. */
@RunWith(RobolectricTestRunner.class)
public class StartFeiXinCheckActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = YpTestSupport.freshApp();
    }

    /**
     * The activity reads the number and IMSI from TelephonyManager. The IMSI prefix gives the
     * operator: 46000 China Mobile, 46001 China Unicom.
     */
    private void sim(String line1, String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(line1);
        shadowOf(tm).setSubscriberId(imsi);
    }

    /**
     * Each call builds a new activity, so a SIM set by sim() beforehand is read afresh.
     */
    private StartFeiXinCheckActivity open() {
        return Robolectric.buildActivity(StartFeiXinCheckActivity.class,
                new Intent(app, StartFeiXinCheckActivity.class).putExtra("lastPage", "secondpage")).setup().get();
    }

    @Test
    public void billServiceOfTheTelecomCatalogOpensTheBalanceQuery() throws Exception {
        YellowPageServer server = YellowPageServer.start();
        try {
            CommonConstants.jsonRpcUrl = server.url();
            sim("13800000001", "460001234567890");
            MainActivity home = MainActivityTest.openFromTile(app);
            YpTestSupport.clickText(home.findViewById(R.id.ll_all_svc), "通信运营");
            final NumSvcPageActivity page = Robolectric.buildActivity(NumSvcPageActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // The catalog page sets its adapter after a background load, so clicking earlier would
            // find no tab text.
            YpTestSupport.waitFor(() -> page.viewPager.getAdapter() != null);
            YpTestSupport.clickText(page.viewPager, "话费流量");
            Intent bill = shadowOf(page).getNextStartedActivity();
            assertEquals(StartFeiXinCheckActivity.class.getName(), bill.getComponent().getClassName());

            StartFeiXinCheckActivity services = Robolectric.buildActivity(StartFeiXinCheckActivity.class, bill).setup().get();
            ListView list = (ListView) services.findViewById(R.id.lv_num_svc);
            // An online China Mobile SIM is offered two services.
            assertEquals(List.of("余额查询", "流量查询"), YpTestSupport.texts(list)); // China Mobile SIM
            YpTestSupport.clickText(list, "余额查询");
            final BalanceCheckActivity balance = Robolectric.buildActivity(BalanceCheckActivity.class,
                    shadowOf(services).getNextStartedActivity()).setup().get();
            // The balance page shows the SIM's line1 number.
            assertEquals("13800000001", ((TextView) balance.findViewById(R.id.tv_phone_number)).getText().toString());
            // the server checks the sign; it has no operator billing system, so the page shows its failure state
            YpTestSupport.waitFor(() -> balance.findViewById(R.id.layout_fail).getVisibility() == View.VISIBLE);
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineBalanceQueryGoesBySmsToTheOperatorOfTheNumbersProvince() throws Exception {
        YpTestSupport.networkOff(app);
        // freshApp does not grant SEND_SMS; without it the query could not send its SMS.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        new InitLocalData(app).loadLocalData(); // area codes for the number location
        sim("01062345678", "460011234567890"); // a Beijing number on China Unicom
        StartFeiXinCheckActivity services = open();
        ListView list = (ListView) services.findViewById(R.id.lv_num_svc);
        // Offline only the balance query is offered.
        assertEquals(List.of("余额查询"), YpTestSupport.texts(list));
        YpTestSupport.clickText(list, "余额查询");
        // The SMS is sent only after the user confirms this dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button, which sends the SMS.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The query goes to 10010 with the body "2" for this Beijing China Unicom number.
        assertEquals("10010", sms.getDestinationAddress());
        assertEquals("2", sms.getText());

        // a China Mobile number whose location is unknown: no SMS, the user is told
        sim("13800000001", "460001234567890");
        // Clearing the last SMS means the null check below covers only this second attempt.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        services = open();
        YpTestSupport.clickText((ListView) services.findViewById(R.id.lv_num_svc), "余额查询");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // No location means no SMS, only this toast.
        assertEquals("当前手机号码归属地无法获取，请致电运营商查询！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASimIdThePageOnlyExplainsAndCloses() {
        // An empty number and IMSI make the page show a dialog instead of the service list.
        sim("", "");
        StartFeiXinCheckActivity services = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前手机号码无法获取，请致电运营商查询！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button finishes the activity.
        assertTrue(services.isFinishing());
    }
}
