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
        activity.pageNumber ++;
        List<ChatMsgEntity> localLostList;
        if (activity.chatType == 1
                || activity.chatType == 3)
        {
            localLostList = activity.appHolder.dbFactory.chatGroupDAO.getGroupMessages(
                    activity.jid, activity.chatType, activity.pageNumber, activity.pageSize);
        }
        else
        {
            localLostList = activity.appHolder.dbFactory.chatSingleDAO.queryMessages(
                    activity.jid, activity.chatType, activity.pageNumber, activity.pageSize);
        }
        // 标记已读
        activity.appHolder.dbFactory.chatMsgDAO.markSessionRead(activity.jid);
        try
        {
            if (activity.pageNumber > 1)
                Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return localLostList;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        List<ChatMsgEntity> localLostList = loadHistory();
        return localLostList;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        List<ChatMsgEntity> localLostList = (List<ChatMsgEntity>) result;

        if (localLostList == null || localLostList.size() == 0)
        {
            activity.refreshView.onRefreshComplete();
            super.onPostExecute(localLostList);
            return;
        }
        int position = localLostList.size();
        if (position > 0)
            position--;
        activity.messages.addAll(0, localLostList);
        activity.adapter.notifyDataChanged();
        if (activity.pageNumber != 1)
        {
            activity.listView.post(new ChattingActivity$LocalAsyncTask$1(this,position));
            ViewTreeObserver observer = activity.listView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ChattingActivity$LocalAsyncTask$2(this,position));
        }
        activity.refreshView.onRefreshComplete();
        super.onPostExecute(localLostList);
    }
}
