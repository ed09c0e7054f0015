package com.calnolor.jttxl;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support: tabs as on a device. Robolectric's default shadows of TabHost, TabSpec,
 * TabActivity and ActivityGroup only record the tabs (no indicator views, no tab activities).
 * With these shadows the framework's own TabHost code runs, and LocalActivityManager starts each
 * tab's activity as a child of the tab host's activity (getParent()), through the lifecycle of
 * its parent (one resumed tab at a time). Opt in per test class:
 * <pre>
 * &#64;Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class,
 *                    RealTabs.Tabs.class, RealTabs.Children.class})
 * </pre>
 * then tabHost.setCurrentTab(i) opens tab i, and getLocalActivityManager().getCurrentActivity()
 * is the tab's activity.
 */
public final class RealTabs {

    private RealTabs() {
    }

    /** the framework's TabHost */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /** the framework's TabSpec */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** the framework's ActivityGroup */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /** the framework's TabActivity */
    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    /**
     * LocalActivityManager in single-activity mode, driving each child with an ActivityController
     * (the framework's version goes through ActivityThread internals that Robolectric doesn't set up).
     */
    @Implements(LocalActivityManager.class)
    public static class Children {

        /**
         * The states are ordered so that moves compare them with < and >=. 0 means built but not
         * created.
         */
        private static final int CREATED = 1;
        private static final int STARTED = 2;
        private static final int RESUMED = 3;

        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private final Map<String, Integer> states = new HashMap<>();
        /**
         * The parent's lifecycle as last dispatched. The current child is moved to it.
         */
        private int state;
        private String currentId;

        @Implementation
        protected void dispatchCreate(Bundle savedState) {
            // Only records the state. Children are created when startActivity first sees their id.
            state = CREATED;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) {
            // A known id reuses its child. Only the first start of an id builds and creates one.
            ActivityController<? extends Activity> child = children.get(id);
            if (child == null) {
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                Class<? extends Activity> type;
                try {
                    type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(),
                            true, parent.getClass().getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                child = Robolectric.buildActivity(type, intent);
                // mParent is set both on the field and on the shadow, so getParent() returns the
                // tab host's activity. mEmbeddedID marks it as that tab's child.
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
                ((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
                ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
                children.put(id, child);
                states.put(id, 0);
                child.create();
                states.put(id, CREATED);
            }
            // A resumed tab is paused (down to STARTED) before the new one resumes, so at most one
            // child is resumed at a time.
            if (currentId != null && !currentId.equals(id) && state == RESUMED) {
                moveTo(currentId, STARTED);
            }
            currentId = id;
            // The new current child follows the parent. Before dispatchCreate, state is 0 and the
            // child stays CREATED.
            moveTo(id, state);
            return child.get().getWindow();
        }

        private void moveTo(String id, int target) {
            ActivityController<? extends Activity> child = children.get(id);
            int now = states.get(id);
            // Moves go up start, then resume, and down pause, then stop. Going from RESUMED to
            // CREATED runs pause then stop. A move never destroys, so the stored state is at least
            // CREATED.
            if (now < STARTED && target >= STARTED) {
                child.start().postCreate(null);
            }
            if (now < RESUMED && target >= RESUMED) {
                child.resume().postResume();
            }
            if (now == RESUMED && target < RESUMED) {
                child.pause();
            }
            if (now >= STARTED && target < STARTED) {
                child.stop();
            }
            states.put(id, Math.max(target, CREATED));
        }

        @Implementation
        protected void dispatchResume() {
            state = RESUMED;
            if (currentId != null) {
                moveTo(currentId, RESUMED);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            state = STARTED;
            if (currentId != null) {
                moveTo(currentId, STARTED);
            }
        }

        @Implementation
        protected void dispatchStop() {
            state = CREATED;
            // Every child is stopped, because a tab left by a switch can still be STARTED.
            for (String id : children.keySet()) {
                moveTo(id, CREATED);
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            removeAllActivities();
        }

        @Implementation
        protected void removeAllActivities() {
            for (ActivityController<? extends Activity> child : new ArrayList<>(children.values())) {
                child.destroy();
            }
            children.clear();
            states.clear();
            currentId = null;
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            // An unknown id returns null and changes nothing else.
            ActivityController<? extends Activity> child = children.remove(id);
            states.remove(id);
            if (child == null) {
                return null;
            }
            if (id.equals(currentId)) {
                currentId = null;
            }
            child.destroy();
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : children.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = children.get(id);
            return child == null ? null : child.get();
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // Nothing is saved, so the children are not restored if the parent is recreated.
            return null;
        }

        /** the children started so far, by id */
        public List<String> ids() {
            return new ArrayList<>(children.keySet());
        }
    }
}
