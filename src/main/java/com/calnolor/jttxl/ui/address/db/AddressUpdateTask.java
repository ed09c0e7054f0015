/*
 * Downloads changed organization and member records for one corporation in pages on a shared
 * executor, then writes them to local storage, applies deletions and saves the new sync times. The
 * constructor reads counts, deletion id lists and maximum times from the update body and queues
 * the activation update, and start must then be called once with the caller's latch. Each page
 * task adds its decoded rows to lists guarded by synchronized adders and counts down downLatch. A
 * waiter task on the same executor writes only when every page succeeded, then counts down the
 * caller's latch and calls clear(), after which the task cannot be reused.
 */
package com.calnolor.jttxl.ui.address.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class AddressUpdateTask {

    public static final int NETWORK_ERROR = 513;
    /**
     * Failure codes passed to IProgressUpdate.onFailed: UPDATE_FAILED for a failed page, insert or
     * overall download, TIME_OUT when the pages do not all finish within 60 seconds.
     */
    public static final int UPDATE_FAILED = 512;
    public static final int TIME_OUT = 514;
    /**
     * Sent as pageSize and used to split counts into pages; for example 6500 members gives 2 full
     * pages plus 1 partial page, 3 requests in all.
     */
    public static final int REQUEST_PAGE_SIZE = 3000;
    public static final int SQL_INSERT_TERMS_LIMIT = 500;

    private int orgCount;
    private int memberCount;

    /**
     * Taken from the update body; copied into mAddressInfo only after both deletions in
     * deleteHistory complete without throwing.
     */
    private long orgMaxDelTime;
    private long memberMaxDelTime;
    private long activateTimeMax;
    private List<String> oDel;
    private List<String> mDel;

    /**
     * Filled concurrently by page tasks through addMembers and addOrgs, then inserted and emptied
     * by updateDB.
     */
    private List<String> allMemberInfo = new ArrayList<>();
    private List<String> allOrgInfo = new ArrayList<>();
    private List<String> actList;

    /**
     * Cleared by any page task whose request fails; updateDB skips all writes when it is false.
     */
    private boolean downSuccess = true;

    private ExecutorService executorService;


    private ACache cache;

    private WeixinService service;

    private CorpAddressInfo mAddressInfo;
    /**
     * downLatch counts one per page task; mainLatch is owned by the caller and is counted down
     * once when this task finishes or has nothing to do.
     */
    private CountDownLatch downLatch;
    private CountDownLatch mainLatch;
    private IProgressUpdate progressUpdate;

    AddressUpdateTask(WeixinService service, ACache cache, ExecutorService executorService,
                      CorpAddressInfo mAddressInfo, JSONObject updateBody, IProgressUpdate progressUpdate) {
        this.service = service;
        this.cache = cache;
        this.mAddressInfo = mAddressInfo;
        this.progressUpdate = progressUpdate;
        this.executorService = executorService;
        // executorService is assigned before this call because initUpdateInfo may submit the
        // activation task to it.
        initUpdateInfo(updateBody);
    }

    private void initUpdateInfo(JSONObject updateBody) {
        // With no saved info, a fresh object holds only the corp id, so its last times are 0 and
        // getCorpId returns that id.
        if (mAddressInfo == null) {
            mAddressInfo = new CorpAddressInfo();
            mAddressInfo.setCorpId(updateBody.getString("corpId"));
        }
        orgCount = updateBody.getIntValue("orgCount");
        memberCount = updateBody.getIntValue("memberCount");

        oDel = JSON.parseArray(updateBody.getString("partHistoryList"), String.class);
        mDel = JSON.parseArray(updateBody.getString("memberHistoryList"), String.class);
        // Missing deletion lists become empty lists, so start, the count getters and clear can
        // call size() and clear() on them.
        if (oDel == null) {
            oDel = new ArrayList<>();
        }
        if (mDel == null) {
            mDel = new ArrayList<>();
        }
        //最大删除时间
        try {
            orgMaxDelTime = updateBody.getLongValue("orgMaxDelTime");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            memberMaxDelTime = updateBody.getLongValue("memberMaxDelTime");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activateTimeMax = updateBody.getLongValue("activateTimeMax");
        } catch (Exception e) {
            e.printStackTrace();
        }
          // If parsing or queueing the activation task throws, actList falls back to an empty list
          // so clear() can still empty it.
          try {
            actList = JSON.parseArray(updateBody.getString("activateTimeList"), String.class);
            setActivateTime();
              } catch (Exception e) {
            e.printStackTrace();
            actList =  new ArrayList<>();
              }
    }

    public void start(final CountDownLatch mainLatch) {
        this.mainLatch = mainLatch;

        // Rounds up: orgCount 3001 gives 3001 / 3000 = 1 plus 1 for the remainder, so 2 pages; a
        // count of 0 gives 0 pages.
        int oPages = (orgCount / REQUEST_PAGE_SIZE) + ((orgCount % REQUEST_PAGE_SIZE > 0) ? 1 : 0);
        int mPages = (memberCount / REQUEST_PAGE_SIZE) + ((memberCount % REQUEST_PAGE_SIZE > 0) ? 1 : 0);

        int taskSum = mPages + oPages;
        // Total progress steps are 2 * taskSum + 1, where each page request advances exactly one
        // step whether it succeeds or fails.
        progressUpdate.setProgress(2 * taskSum + 1);
        // With nothing to download or delete, the caller is released at once and no waiter or
        // clear() runs.
        if (orgCount == 0 && memberCount == 0 && oDel.size() == 0 && mDel.size() == 0) {
            this.mainLatch.countDown();
        } else {
            // The latch must exist before page tasks are submitted because they count it down;
            // with zero pages but pending deletions its count is 0, so the waiter proceeds at once
            // and only deletions run.
            downLatch = new CountDownLatch(taskSum);
            if (oPages > 0) {
                startUpdateDept(oPages);
            }
            if (mPages > 0) {
                startUpdateMember(mPages);
            }
            update();
        }
    }

    private void update() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits at most 60 seconds for every page; on timeout nothing is written and
                    // TIME_OUT is reported.
                    if (downLatch.await(60, TimeUnit.SECONDS)) {
                        updateDB(oDel, mDel);
                        saveUpdateInfo(mAddressInfo);
                    } else {
                        progressUpdate.onFailed(TIME_OUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogFileUtil.getInstance().logAddress("5001：tune failed"+e.toString());
                }
                // Runs after success, timeout or interruption alike, and must come before clear(),
                // which sets mainLatch to null.
                mainLatch.countDown();
                clear();
            }
        });
    }

    /**
     * Page indexes start at 1, one task per page, all sharing downSuccess and the member list.
     */
    private void startUpdateMember(int mPages) {
        for (int i = 1; i <= mPages; i++) {
            final int finalI = i;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (!requestMemberUpdateInfo(finalI)) {
                        downSuccess = false;
                    }
                    downLatch.countDown();
                }
            });
        }
    }


    private void startUpdateDept(int oPages) {
        for (int i = 1; i <= oPages; i++) {
            final int finalI = i;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (!requestDeptUpdateInfo(finalI)) {
                        downSuccess = false;
                    }
                    downLatch.countDown();
                    // The 100 ms pause happens after the latch count, so it holds only the worker
                    // thread, not the waiter.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Drops every reference and empties the deletion and activation lists; afterward only the
     * count getters remain usable, and the deletion counts read 0.
     */
    void clear() {
        cache = null;
        service = null;
        executorService = null;
        if (allMemberInfo != null) {
            allMemberInfo = null;
        }
        if (allOrgInfo != null) {
            allOrgInfo = null;
        }
        mAddressInfo = null;
        downLatch = null;
        mainLatch = null;
        progressUpdate = null;
        oDel.clear();
        oDel = null;
        mDel.clear();
        mDel = null;
        actList.clear();
        actList = null;
    }


    /**
     * Runs on the executor: marks the listed ids activated when the list has entries, then always
     * stores activateTimeMax and saves the info to the cache.
     */
    private void setActivateTime() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if(actList != null && !actList.isEmpty())
                {service.setActivated(actList);}

                mAddressInfo.setActivateTime(activateTimeMax);
                saveUpdateInfo(mAddressInfo);
            }
        });
    }

    private void updateDB(List<String> oDel, List<String> mDel) {
        // Orgs are inserted before members, both with the id from getCorpId; if an insert throws,
        // UPDATE_FAILED is reported but deletions and the address list cache refresh still run.
        if (downSuccess) {
            try {
                String corpId = getCorpId();
                service.insertEnterprises(progressUpdate, allOrgInfo, corpId);
                allOrgInfo.clear();
                service.insertMembers(progressUpdate, allMemberInfo, corpId);
                allMemberInfo.clear();
            } catch (Exception e) {
                e.printStackTrace();
                LogFileUtil.getInstance().logAddress("address memberInfo插入:执行失败：" + e.getMessage());
                progressUpdate.onFailed(UPDATE_FAILED);
            }
            deleteHistory(oDel, mDel);
            LogFileUtil.getInstance().logAddressRead("通讯录删除部门"+oDel.toString()) ;
            LogFileUtil.getInstance().logAddressRead("通讯录删除人员"+mDel.toString()) ;
            checkUpAddressUtil.cacheAddressList(mAddressInfo.getCorpId());
        } else {
            progressUpdate.onFailed(UPDATE_FAILED);
        }

    }





    /**
     * 请求部门接口 并解析
     */
    private boolean requestDeptUpdateInfo(int nextRequestPage) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("telNum", LoginUtil.getCurrentUserName());
            map.put("corpId", "" + mAddressInfo.getCorpId());
            map.put("orgLastTime", "" + mAddressInfo.getOrgLastTime());
            map.put("pageIndex", "" + nextRequestPage);
            map.put("pageSize", REQUEST_PAGE_SIZE + "");
            String json = HttpUtil.getInstance().requestAes(map, "5002");
            if (StringUtils.isNotEmpty(json)) {
                LogFileUtil.getInstance().logAddress("5002：tune success");
                HttpResponse response = JSON.parseObject(json, HttpResponse.class);
                if ("0000".equals(response.getResponseCode())) {
                    // Org decoding always passes 0 as the last argument, while member decoding
                    // passes the page index.
                    addOrgs(AllUtil.decodeAddressBookEntry(VWeChatApplication.getInstance(), response.getResponseBody(), 0).getEnterpriseVOList());
                    progressUpdate.onProgressForward();
                    return true;
                } else {
                    LogFileUtil.getInstance().logAddress("5002 " + "address enterprise_info:执行失败：" + response.getResponseDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtil.getInstance().logAddress("5002 " + "address enterprise_info:执行失败：" + e.getMessage());
        }
        // Reached after an empty reply, a non-"0000" code or any exception; progress still
        // advances so the step total stays consistent.
        progressUpdate.onProgressForward();
        progressUpdate.onFailed(UPDATE_FAILED);
        return false;
    }

    /**
     * 请求人员接口 并解析
     */
    private boolean requestMemberUpdateInfo(int nextRequestPage) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("telNum", LoginUtil.getCurrentUserName());
            map.put("corpId", "" + mAddressInfo.getCorpId());
            map.put("memberLastTime", "" + mAddressInfo.getMemberLastTime());
            map.put("pageIndex", "" + nextRequestPage);
            map.put("pageSize", REQUEST_PAGE_SIZE + "");
            map.put("needOtherTel", 1 + "");
            String json = HttpUtil.getInstance().requestAes(map, "5003");
            map.clear();
            if (StringUtils.isNotEmpty(json)) {
                LogFileUtil.getInstance().logAddress("5003：tune success");
                HttpResponse response = JSON.parseObject(json, HttpResponse.class);
                if ("0000".equals(response.getResponseCode())) {
                    addMembers(AllUtil.decodeAddressBookEntry(VWeChatApplication.getInstance(), response.getResponseBody(), nextRequestPage).getMemberInfoVOList());
                    progressUpdate.onProgressForward();
                    return true;
                } else {
                    LogFileUtil.getInstance().logAddress("5003 " + "address member_info:执行失败：" + response.getResponseDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtil.getInstance().logAddress("5003 " + "address member_info:执行失败：" + e.getMessage());
        }
        progressUpdate.onProgressForward();
        progressUpdate.onFailed(UPDATE_FAILED);
        return false;
    }

    /**
     * The deletion times advance only if both deletions return normally; on an exception the error
     * is logged and both times stay unchanged.
     */
    private void deleteHistory(List<String> oDel, List<String> mDel) {
        try {
            service.deleteEnterprises(oDel);
            service.deleteMembers(mDel);
            mAddressInfo.setOrgDeleteTime(orgMaxDelTime);
            mAddressInfo.setMemberDeleteTime(memberMaxDelTime);
        } catch (Exception e) {
            LogFileUtil.getInstance().logAddress("address address删除:执行失败：" + e.getMessage());
        }
    }

    private void saveUpdateInfo(CorpAddressInfo mAddressInfo) {
        AddressCheckTask.saveUpdateTime(cache, mAddressInfo);
    }

    int getOrgCount() {
        return orgCount;
    }

    int getMemberCount() {
        return memberCount;
    }

    int getDelOrgCount() {
        return oDel == null ? 0 : oDel.size();
    }

    int getDelMemberCount() {
        return mDel == null ? 0 : mDel.size();
    }

    /**
     * Adds downloaded and deleted counts; for example 10 members, 3 orgs, 2 deleted members and 1
     * deleted org give 16.
     */
    int getCountSum() {
        return getDelMemberCount() + getDelOrgCount() + getMemberCount() + getOrgCount();
    }


    public String getCorpId() {
        // Returns the real corp id only while memberLastTime is 0; otherwise it returns "0", which
        // updateDB passes to both insert calls.
        return mAddressInfo.getMemberLastTime() == 0 ? mAddressInfo.getCorpId() : "0";
    }

    /**
     * Synchronized because several page tasks append to the same ArrayList at once.
     */
    private synchronized void addMembers(List<String> members) {
        allMemberInfo.addAll(members);
    }

    private synchronized void addOrgs(List<String> orgs) {
        allOrgInfo.addAll(orgs);
    }
}
