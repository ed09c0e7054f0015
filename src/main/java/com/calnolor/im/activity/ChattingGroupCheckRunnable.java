/*
 * Checks over HTTP whether the current group still exists, posting what 5 to the handler when the
 * group-name response contains code 1. Otherwise, if there are member jids, it queries the member
 * check and posts what 6 when that response contains size 0.
 */
package com.calnolor.im.activity;

import com.calnolor.nim.utily.http.HttpURLTools;

class ChattingGroupCheckRunnable implements Runnable
{
    final ChattingActivity activity;

    ChattingGroupCheckRunnable(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void run()
    {
    	// Blocking network call, so this runnable must run off the UI thread.
    	String result = HttpURLTools.request("https://im-server.example/Group/im/group/getGroupName", activity.groupId);
            if(result!=null && result.contains("\"code\":\"1\""))
            {
    		activity.handler.sendEmptyMessage(5);
            }
            else if(activity.memberJids!=null&&activity.memberJids.size()!=0)
            {
            	// Skipped when memberJids is null or empty; a null response posts nothing.
            	String mJson= HttpURLTools.request("https://im-server.example/Group/im/member/checkMember",activity.memberJids);                
                if(mJson!=null&&mJson.contains("\"size\":\"0\""))
                {
                	activity.handler.sendEmptyMessage(6);
                }
            }
    }
}
