package com.calnolor.jttxl.ui.address.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.addressbook.model.UpdateBackgroundModel;
import com.calnolor.jttxl.addressbook.task.UpdateBackGroundService;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.appserver.Store;
import standin.appserver.handlers.AddressHandlers;

/** The address-book check and download (5001/5002/5003) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddressSyncTest {

    /**
     * Each test starts logged in, with a server that answers the address requests; idleUntil and
     * server.store() come from this rule.
     */
    @Rule
    public AppSession session = AppSession.loggedIn();

    /**
     * State 1 runs a check and state 3 runs "update now". The lines the sync reports ("message …",
     * "finish", "complete", "error …") come back in order.
     */
    private List<String> run(int state) {
        return AddressFixture.sync(session, state);
    }

    /**
     * Keeps list order, so the assertions check the order of the entries as well as which ones are
     * there.
     */
    private static List<String> names(List<WeixinInfo> list) {
        List<String> names = new ArrayList<String>();
        for (WeixinInfo info : list) {
            names.add(info.getMemberName());
        }
        return names;
    }

    @Test
    public void firstCheckDownloadsTheWholeCompany() {
        List<String> first = run(1);
        // The first check counts 5 departments and 6 members and downloads them all.
        assertEquals(Arrays.asList("message 部门：5条\n人员：6条\n", "finish"), first);
        WeixinService service = new WeixinService();
        assertEquals(Arrays.asList("星河数据有限公司"), names(service.getRootEnterprises(null)));
        assertEquals(Arrays.asList("总经理办公室", "综合部", "技术部"), names(service.getOrgMembers("d100", null)));
        assertEquals(Arrays.asList("郑强", "研发一组"), names(service.getOrgMembers("d130", null)));
        assertEquals("m1005", service.getMemberIdByTel("13800000005"));
        // nothing changed since: the book is current
        assertEquals(Arrays.asList("complete"), run(1));
    }

    /** on the server: 孙悦 joins 研发一组, 吴芳 (m1003) leaves */
    private void changeOnServer() {
        Store store = session.server.store();
        // An ordered fastjson object, so the copied fields keep their order.
        JSONObject added = new JSONObject(true);
        // Starts from m1006's fields so the new member lands in the same department. Only the id,
        // name and phone below differ.
        added.putAll(store.find("members", "id", "m1006"));
        added.put("id", "m1007");
        added.put("memberName", "孙悦");
        added.put("telNum", "13800000007");
        // Touched like the server's other changes, so the check counts it as new.
        AddressHandlers.touch(added);
        store.table("members").add(added);
        // Removed through the handler rather than from the table, so the update can report it as
        // 人员删除.
        AddressHandlers.delete(store, "members", store.find("members", "id", "m1003"));
    }

    @Test
    public void laterChangesWaitForTheUserUnlessAnUpdateIsAsked() {
        run(1);
        changeOnServer();

        // a check only counts the changes (for the badge and the silent update)
        assertEquals(Arrays.asList("error null"), run(1));
        // Two pending changes (one added, one deleted) are within the silent-update limit.
        assertTrue(UpdateBackgroundModel.getInstance().isWithinSilentLimit());
        List<String> services = new ArrayList<String>();
        // Drains every started service; getNextStartedService returns null once none are left.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        // The list goes into the message, so a failure shows which services did start.
        assertTrue(services.toString(), services.contains(UpdateBackGroundService.class.getName()));
        WeixinService service = new WeixinService();
        // The check only counted the changes: the new phone is still unknown locally, and the
        // lookup gives "" rather than null.
        assertEquals("", service.getMemberIdByTel("13800000007"));

        // "update now" applies them: the new member comes, the deleted one goes, the rest stays
        List<String> update = run(3);
        assertEquals(Arrays.asList("message 人员：1条\n人员删除：1条\n", "finish"), update);
        assertEquals("m1007", service.getMemberIdByTel("13800000007"));
        assertEquals("", service.getMemberIdByTel("13800000003"));
        // A member the server did not touch keeps its id.
        assertEquals("m1002", service.getMemberIdByTel("13800000002"));
        assertNull(service.getMemberDetailWithPart("m1003", null));
    }

    /** the user turned the update box off (RemindSetActivity): later checks still run */
    @Test
    public void checksGoOnWithTheUpdateBoxOff() {
        // The key is per user (user name + "address_book_update_box"), and the value is the string
        // "false", not a boolean.
        SPUtils.put(RuntimeEnvironment.getApplication(), LoginUtil.getCurrentUserName() + "address_book_update_box", "false");
        // With the box off, the first download still finishes.
        assertEquals("finish", run(1).get(1));
        changeOnServer();
        assertEquals(Arrays.asList("error null"), run(1));
    }

    @Test
    public void aDeadServerReportsTheFailure() {
        // Stopped before the run, so the request itself fails.
        session.server.stop();
        // (the check reports the failed answer twice; the dialog shows it)
        assertEquals("error 网络异常,通讯录更新失败!", run(3).get(0));
    }

    @Test
    public void theSilentUpdateRunsWhenTheScreenGoesOff() {
        run(1);
        changeOnServer();
        run(1);
        // the check started the background service for the two pending changes
        ServiceController<UpdateBackGroundService> service = Robolectric.buildService(UpdateBackGroundService.class)
                .create().startCommand(0, 1);
        // Screen-off is what starts the pending silent update.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        final WeixinService db = new WeixinService();
        // The update runs off the main thread; this waits up to 20 s for the new member to appear.
        session.idleUntil(() -> "m1007".equals(db.getMemberIdByTel("13800000007")), 20000, "the silent update");
        session.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 5000, "the service to stop");
        assertEquals("", db.getMemberIdByTel("13800000003"));
        // After the silent update has run, the model no longer reports being within the silent
        // limit.
        assertTrue(!UpdateBackgroundModel.getInstance().isWithinSilentLimit());
    }

    @Test
    public void aCompanyWithNothingToUpdateAndNoDeletionListsReleasesTheCheck() {
        // a 5001 company entry with zero counts and without partHistoryList / memberHistoryList
        JSONObject body = new JSONObject();
        // Only these three fields: the history lists are absent, and the counts are zero.
        body.put("corpId", "10001");
        body.put("orgCount", 0);
        body.put("memberCount", 0);
        // A progress that ignores every callback; only the latch is under test.
        IProgressUpdate progress = new IProgressUpdate() {
            @Override
            public void onProgressForward() {
            }

            @Override
            public void setProgress(int progress) {
            }

            @Override
            public void onFailed(int type) {
            }
        };
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newSingleThreadExecutor();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new AddressUpdateTask(new WeixinService(), com.calnolor.jttxl.netty.util.ACache.getInstance(), pool, null, body,
                progress).start(done);
        // shutdown does not wait for queued work, so the zero count shows the check was released
        // by the time start returned.
        pool.shutdown();
        assertEquals(0, done.getCount());
    }
}
