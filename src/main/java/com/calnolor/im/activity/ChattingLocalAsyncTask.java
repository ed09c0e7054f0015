/*
 * Loads one more page of stored history in the background and prepends it to the activity's
 * message list. doInBackground increments pageNumber, queries the group or single-chat DAO by
 * chatType and marks the session read; onPostExecute inserts the page at index 0, refreshes the
 * adapter and ends the pull-to-refresh. For pages after the first it posts a selection of the last
 * inserted row and holds drawing until the list shows it.
 */
package com.calnolor.im.activity;

import android.os.AsyncTask;
import android.view.ViewTreeObserver;

import java.util.List;

//异步加载历史消息
class ChattingLocalAsyncTask extends AsyncTask
{
    final ChattingActivity activity;

    ChattingLocalAsyncTask(ChattingActivity activity)
    {
        this.activity= activity;
    }

    private List<ChatMsgEntity> loadHistory()
    {
        // pageNumber is shared with the activity and advances even when the page comes back empty.
        activity.pageNumber ++;
        List<ChatMsgEntity> history;
        // Chat types 1 and 3 read group messages; every other type reads single-chat messages.
        if (activity.chatType == 1
                || activity.chatType == 3)
        {
            history = activity.appHolder.dbFactory.chatGroupDAO.getGroupMessages(
                    activity.jid, activity.chatType, activity.pageNumber, activity.pageSize);
        }
        else
        {
            history = activity.appHolder.dbFactory.chatSingleDAO.queryMessages(
                    activity.jid, activity.chatType, activity.pageNumber, activity.pageSize);
        }
        // 标记已读
        activity.appHolder.dbFactory.chatMsgDAO.markSessionRead(activity.jid);
        try
        {
            // Pages after the first are delayed one second on the background thread; the first
            // page returns at once.
            if (activity.pageNumber > 1)
                Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return history;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return loadHistory();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        List<ChatMsgEntity> history = (List<ChatMsgEntity>) result;

        // A null or empty page only closes the refresh indicator.
        if (history == null || history.size() == 0)
        {
            activity.refreshView.onRefreshComplete();
            super.onPostExecute(history);
            return;
        }
        // position is the index of the last prepended message; a page of 20 gives 19.
        int position = history.size();
        if (position > 0)
            position--;
        activity.messages.addAll(0, history);
        activity.adapter.notifyDataChanged();
        // The first page keeps the list at its default position.
        if (activity.pageNumber != 1)
        {
            activity.listView.post(new SelectionRunnable(this,position));
            ViewTreeObserver observer = activity.listView.getViewTreeObserver();
            // Returning false from this listener cancels each draw until the list reaches the
            // target row.
            observer.addOnPreDrawListener(new SelectionPreDrawListener(this,position));
        }
        activity.refreshView.onRefreshComplete();
        super.onPostExecute(history);
    }

    static class SelectionRunnable implements Runnable
    {
        final ChattingLocalAsyncTask task;
        private final int position;
        SelectionRunnable(ChattingLocalAsyncTask task, int position)
        {
            this.task= task;
            this.position = position;
        }

        public void run()
        {
            task.activity.listView.setSelection(position);
        }
    }

    //加载更多消息后位置移至加载前的第一条所在位置
    static class SelectionPreDrawListener implements ViewTreeObserver.OnPreDrawListener
    {
        final ChattingLocalAsyncTask task;
        private final int position;
        SelectionPreDrawListener(ChattingLocalAsyncTask task, int position)
        {
            this.task= task;
            this.position = position;
        }

        public boolean onPreDraw()
        {
            // Drawing resumes when the target row is first visible or the last row is shown, since
            // a short list may never put that row at the top; the listener then removes itself.
            if (task.activity.listView.getFirstVisiblePosition() == position
                    || task.activity.listView.getLastVisiblePosition() >= task.activity.listView.getCount() - 1)
            {
                task.activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
            return false;
        }
    }
}
