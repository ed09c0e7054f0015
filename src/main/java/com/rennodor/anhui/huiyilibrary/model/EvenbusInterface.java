package com.rennodor.anhui.huiyilibrary.model;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表的登记处：两个会议列表页把各自的列表和适配器登记在这里（弱引用，页面销毁后自动失效）
 */
public class EvenbusInterface {

    /**
     * Created eagerly; one instance is shared by both list pages.
     */
    private static EvenbusInterface instance = new EvenbusInterface();

    /**
     * Weak references keep a destroyed page from being held in memory. Entries are never removed,
     * so a cleared reference stays and yields null. Not synchronized, so register from the main
     * thread.
     */
    private List<WeakReference<ListView>> listViews = new ArrayList<WeakReference<ListView>>();
    private List<WeakReference<BaseAdapter>> adapters = new ArrayList<WeakReference<BaseAdapter>>();

    private EvenbusInterface() {
    }

    public static EvenbusInterface getInstance() {
        return instance;
    }

    public void addListView(ListView listView) {
        listViews.add(new WeakReference<ListView>(listView));
    }

    public void addAdapter(BaseAdapter adapter) {
        adapters.add(new WeakReference<BaseAdapter>(adapter));
    }
}
