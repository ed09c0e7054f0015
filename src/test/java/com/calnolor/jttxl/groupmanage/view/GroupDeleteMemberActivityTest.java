package com.calnolor.jttxl.groupmanage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Removing members of a chat group, opened as the group settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class GroupDeleteMemberActivityTest {

    private GroupDeleteMemberActivity screen;
    private RecyclerView members;

    @Before
    public void setUp() {
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDeleteMemberActivity.class);
        // Three member ids; fillCorp1 supplies their names, which show in this order.
        intent.putExtra(GroupDeleteMemberActivity.EXTRA_MEMBERS, new ArrayList<String>(Arrays.asList("m2", "m3", "m4")));
        intent.putExtra(GroupDeleteMemberActivity.EXTRA_GROUP_ID, "123");
        screen = Robolectric.buildActivity(GroupDeleteMemberActivity.class, intent).setup().get();
        members = (RecyclerView) screen.findViewById(R.id.group_members);
        // Robolectric does not lay out views by itself, and RecyclerView binds no rows until laid
        // out, so layout() follows every change.
        layout();
    }

    private void layout() {
        members.measure(0, 0);
        // 2000 px tall so every row is bound at once; getChildCount sees only laid-out rows.
        members.layout(0, 0, 480, 2000);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < members.getChildCount(); i++) {
            CheckedTextView name = (CheckedTextView) members.getChildAt(i).findViewById(R.id.member_name);
            // A "+" prefix marks a checked row, so one list compares names and check state
            // together.
            names.add((name.isChecked() ? "+" : "") + name.getText());
        }
        return names;
    }

    private void tap(String name) {
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView text = (TextView) members.getChildAt(i).findViewById(R.id.member_name);
            if (text.getText().toString().equals(name)) {
                members.getChildAt(i).performClick();
                // Lay out again after the click so the rows are rebound with their new check
                // state.
                layout();
                return;
            }
        }
        // Fails with the rows actually shown, to tell a missing name from a wrong one.
        throw new AssertionError(name + " not in " + shown());
    }

    @Test
    public void choosesMembersAndCountsThem() {
        assertEquals(Arrays.asList("李四", "王五", "赵六"), shown());
        TextView delete = (TextView) screen.findViewById(R.id.delete);
        // Delete stays disabled until a member is chosen; its label carries the count, e.g. two
        // chosen gives "删除（2）".
        assertFalse(delete.isEnabled());
        tap("李四");
        tap("赵六");
        assertEquals(Arrays.asList("+李四", "王五", "+赵六"), shown());
        assertEquals("删除（2）", delete.getText().toString());
        assertTrue(delete.isEnabled());
        tap("李四");
        assertEquals("删除（1）", delete.getText().toString());
        // the search matches spell, short number, phone...
        ((EditText) screen.findViewById(R.id.search_text)).setText("zhao");
        // The filtered list shows only after another layout pass.
        layout();
        assertEquals(Arrays.asList("+赵六"), shown());
        ((EditText) screen.findViewById(R.id.search_text)).setText("");
        layout();
        assertEquals(3, shown().size());
    }

    @Test
    public void deletingNothingJustCloses() {
        screen.findViewById(R.id.delete).performClick();
        assertTrue(screen.isFinishing());
        // Deleting with nothing chosen returns no result, so the caller sees no change.
        assertNull(shadowOf(screen).getResultIntent());
    }
}
