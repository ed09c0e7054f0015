package com.calnolor.jttxl.ui.im.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The received-task list of the native task module (a page of TaskMainActivity, which the
 * program no longer opens: the 任务 tile goes to the React Native task page).
 */
@RunWith(RobolectricTestRunner.class)
public class MyReciveTaskActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private MyReciveTaskActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyReciveTaskActivity.class);
        MyReciveTaskActivity tasks = Robolectric.buildActivity(MyReciveTaskActivity.class, intent).setup().get();
        // The list is ready only once request 1502 has been made and the adapter is set. tasks()
        // returns null until then.
        session.idleUntil(() -> session.server.calls().contains("1502") && tasks(tasks) != null, 10000, "the task list");
        return tasks;
    }

    private static ListView list(MyReciveTaskActivity a) {
        return (ListView) a.findViewById(R.id.my_recive_task_lv);
    }

    private static ListAdapter tasks(MyReciveTaskActivity a) {
        // The ListView has a header, so the task adapter is unwrapped. Before any adapter is set,
        // this returns null.
        return list(a).getAdapter() == null ? null : ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
    }

    private static String cell(MyReciveTaskActivity a, int position, int id) {
        return ((TextView) tasks(a).getView(position, null, list(a)).findViewById(id)).getText().toString();
    }

    /** taps a filter tab and waits for the list it asks for */
    private void filter(MyReciveTaskActivity a, int tabId) {
        // The calls are counted before the tap, so any new request ends the wait. The extra 100 ms
        // lets the answer reach the list.
        int before = session.server.calls().size();
        a.findViewById(tabId).performClick();
        session.idleUntil(() -> session.server.calls().size() > before, 10000, "the filtered list");
        session.idleFor(100);
    }

    @Test
    public void receivedTasksAreListedNewestFirstAndFiltered() {
        MyReciveTaskActivity tasks = open();
        assertEquals("m1001", session.server.lastRequest("1502").field("toUserId"));
        // The unfiltered list sends no hasRead. The unread tab sends "0" and the done tab sends
        // "2".
        assertEquals(null, session.server.lastRequest("1502").field("hasRead"));
        assertEquals(3, tasks(tasks).getCount());
        // long titles are cut on a narrow screen
        assertEquals("核对季度报销单据，整理后交财...", cell(tasks, 0, R.id.task_title));
        assertEquals("郑强", cell(tasks, 0, R.id.send_person_tv));
        assertEquals("未读", cell(tasks, 0, R.id.read_or_not_tv));
        assertEquals("已读", cell(tasks, 2, R.id.read_or_not_tv));

        filter(tasks, R.id.unread_tv_tag);
        assertEquals("0", session.server.lastRequest("1502").field("hasRead"));
        assertEquals(2, tasks(tasks).getCount());
        assertEquals("提交六月份部门周报", cell(tasks, 1, R.id.task_title));

        filter(tasks, R.id.done_tv_tag);
        assertEquals("2", session.server.lastRequest("1502").field("hasRead"));
        assertEquals(0, tasks(tasks).getCount());
    }

    @Test
    public void openingAnUnreadTaskMarksItRead() {
        MyReciveTaskActivity tasks = open();
        // Builds the view of task 0 to pass to the click.
        View first = tasks(tasks).getView(0, null, list(tasks));
        // row 0 of the tasks sits under the pull-to-refresh header
        list(tasks).performItemClick(first, 1, 0);

        Intent detail = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskDetail1Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t502", ((TaskInfo) detail.getSerializableExtra("TaskInfo")).getId());
        // Opening the detail also sends 1507. The wait and the idle let the row show the new
        // state.
        session.idleUntil(() -> session.server.calls().contains("1507"), 10000, "the read mark");
        session.idleFor(100);
        assertEquals("t502", session.server.lastRequest("1507").field("sendTaskId"));
        assertEquals("已读", cell(tasks, 0, R.id.read_or_not_tv));
        // The stored receipt of the opened task gets status "1".
        assertEquals("1", session.server.store().select("taskReceipts", "taskId", "t502").get(0).getString("status"));
    }

    @Test
    public void unreadableAnswerKeepsAnEmptyList() {
        // the stand-in knows no such member: the answer has no list
        session.server.store().table("members").removeIf(m -> "m1001".equals(m.getString("id")));
        MyReciveTaskActivity tasks = open();
        // Without the member the answer holds no list, so the list stays empty and a toast reports
        // the answer.
        assertEquals(0, tasks(tasks).getCount());
        assertEquals("服务器响应异常", ShadowToast.getTextOfLatestToast());
    }
}
