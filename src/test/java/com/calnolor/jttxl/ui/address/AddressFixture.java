package com.calnolor.jttxl.ui.address;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.addressbook.view.IUpdateTaskListener;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.db.IProgressUpdate;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test data: a logged-in user with one or two companies, and the per-user address book
 * filled the way the sync fills it (WeixinService.insertEnterprises/insertMembers with the server's
 * VALUES rows).
 *
 * Company c1 "测试集团": d1 (root) > d2 研发部 > d4 测试组; d1 > d3 市场部.
 * Members: m1 张三 (the user, d1), m2 李四 (d2, 研发经理), m3 王五 (d2, grade 1), m4 赵六 (d4),
 * m5 钱七 (d3, grade -1: hidden).
 */
public final class AddressFixture {

    public static final String USER = "13800000001";
    public static final String CORP = "c1";
    public static final String CORP2 = "c2";

    private AddressFixture() {
    }

    /** The session that LoginConfigPresenter/AutoLoginPresenter leave behind after a login. */
    public static void login(boolean manager, boolean twoCorps) {
        ACache cache = ACache.getDefault();
        cache.put("CURRENT_USER", USER);
        cache.put("userName", USER);
        // an unreachable port of this machine: calls fail the way the app handles a dead server
        cache.put("sysUrl", "http://127.0.0.1:9/");
        // Only the first company has isSelect "1". internetManager is written unquoted, as a JSON
        // boolean.
        String corps = "[{\"corpId\":\"" + CORP + "\",\"memberID\":\"m1\",\"userName\":\"张三\",\"companyName\":\"测试集团\","
                + "\"isSelect\":\"1\",\"internetManager\":" + manager + "}"
                + (twoCorps ? ",{\"corpId\":\"" + CORP2 + "\",\"memberID\":\"n1\",\"userName\":\"张三\",\"companyName\":\"兄弟公司\"}" : "")
                + "]";
        LoginUtil.loadEnterpriseList(JSON.parseArray(corps));
        // Called with null, loadEnterpriseList returns the list just loaded. Its first entry, c1,
        // becomes the current company.
        LoginUtil.setCurrentEnterprise(LoginUtil.loadEnterpriseList(null).get(0));
    }

    /** enterprise_info row: id,orgNum,partName,partFullName,actTime,corpId,sort,personNum */
    public static String dept(String id, String parent, String name, String corp, int sort) {
        // dept("d2","d1","研发部","c1",1) gives 'd2','d1','研发部','研发部','0','c1',1,0. The name fills
        // both name columns, and personNum is always 0.
        return "'" + id + "','" + parent + "','" + name + "','" + name + "','0','" + corp + "'," + sort + ",0";
    }

    /** member_info row in the 31-column order of WeixinService.insertMembers */
    public static String member(String id, String org, String part, String tel, String name, String shortNum,
                                String spell, String duty, int sort, String grade, String corp) {
        return member(id, org, part, tel, name, shortNum, spell, duty, sort, grade, corp, 0, 0);
    }

    /** the same with the member's role level and the level needed to see the member's numbers */
    public static String member(String id, String org, String part, String tel, String name, String shortNum,
                                String spell, String duty, int sort, String grade, String corp,
                                int roleAuth, int visitAuth) {
        // 31 columns. Index 7 is spell's first letter, so spell must be non-empty. Index 24 is
        // grade and 28 is corp. The null entries sit at 15, 26 and 27, which the loop replaces.
        String[] v = {id, org, part, tel, name, shortNum, spell, spell.substring(0, 1), "1", duty, "1",
                spell + "@example.com", "J" + id, "", "", null,
                "", "", "", "", "", "", "", "", grade, "", null, null, corp, "0", ""};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // sort, roleAuth and visitAuth go in unquoted, as numbers.
            if (i == 15) {
                sb.append(sort);
            } else if (i == 26) {
                sb.append(roleAuth);
            } else if (i == 27) {
                sb.append(visitAuth);
            } else {
                // Every other value is wrapped in single quotes without escaping, so values must
                // not contain a quote.
                sb.append('\'').append(v[i]).append('\'');
            }
        }
        return sb.toString();
    }

    public static void fillCorp1() {
        WeixinService service = new WeixinService();
        service.insertEnterprises(NO_PROGRESS, Arrays.asList(
                dept("d1", "1", "测试集团", CORP, 1),
                dept("d2", "d1", "研发部", CORP, 1),
                dept("d3", "d1", "市场部", CORP, 2),
                dept("d4", "d2", "测试组", CORP, 1)), CORP);
        service.insertMembers(NO_PROGRESS, Arrays.asList(
                member("m1", "d1", "测试集团", USER, "张三", "6001", "zhangsan", "总经理", 1, "3", CORP),
                member("m2", "d2", "研发部", "13800000002", "李四", "6002", "lisi", "研发经理", 1, "3", CORP),
                member("m3", "d2", "研发部", "13800000003", "王五", "6003", "wangwu", "工程师", 2, "1", CORP),
                member("m4", "d4", "测试组", "13800000004", "赵六", "6004", "zhaoliu", "测试", 1, "5", CORP),
                member("m5", "d3", "市场部", "13800000005", "钱七", "6005", "qianqi", "销售", 1, "-1", CORP)), CORP);
    }

    public static void fillCorp2() {
        WeixinService service = new WeixinService();
        service.insertEnterprises(NO_PROGRESS, Arrays.asList(
                dept("e1", "1", "兄弟公司", CORP2, 1)), CORP2);
        service.insertMembers(NO_PROGRESS, Arrays.asList(
                member("n1", "e1", "兄弟公司", USER, "张三", "7001", "zhangsan", "顾问", 1, "3", CORP2),
                member("n2", "e1", "兄弟公司", "13900000002", "李四海", "7002", "lisihai", "会计", 2, "3", CORP2)), CORP2);
    }

    /** what the update dialog would be told; state 1 = check only, 2 = full reload, 3 = update now */
    public static class SyncListener implements IUpdateTaskListener {
        final int state;
        public final List<String> events = new ArrayList<String>();
        /**
         * volatile so the idleUntil check in sync sees a write made by a callback on another
         * thread.
         */
        volatile boolean done;

        SyncListener(int state) {
            this.state = state;
        }

        public void onMessage(String msg) {
            events.add("message " + msg);
        }

        public void onFinish() {
            events.add("finish");
            done = true;
        }

        /**
         * Progress values are not recorded; tests compare only the other events.
         */
        public void onProgress(int progress) {
        }

        public void onError(String msg) {
            events.add("error " + msg);
            done = true;
        }

        public void onComplete() {
            events.add("complete");
            done = true;
        }

        public int getState() {
            return state;
        }
    }

    /** one address-book check through UpdateTaskPresenter (as the update dialog runs it); its events */
    public static List<String> sync(AppSession session, int state) {
        final SyncListener listener = new SyncListener(state);
        UpdateTaskPresenter.getInstance().update(listener);
        // Any of finish, error or complete ends the wait; the limit is 30 s.
        session.idleUntil(() -> listener.done, 30000, "address book check " + state);
        return listener.events;
    }

    /** Runs the main looper until the address book's background queries have delivered. */
    public static void settle() {
        // 15 rounds of idling with 20 ms sleeps, about 300 ms, let background threads post their
        // results. The last idle runs what arrived during the final sleep. An interrupt ends the
        // wait early.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Records the calls a sync progress listener gets. */
    public static class Progress implements IProgressUpdate {
        public int forward;
        public final List<Integer> failures = new ArrayList<Integer>();

        @Override
        public void onProgressForward() {
            forward++;
        }

        @Override
        public void setProgress(int progress) {
        }

        @Override
        public void onFailed(int type) {
            failures.add(type);
        }
    }

    /**
     * One shared instance: its forward count and failures accumulate across every call that passes
     * it.
     */
    public static final IProgressUpdate NO_PROGRESS = new Progress();
}
