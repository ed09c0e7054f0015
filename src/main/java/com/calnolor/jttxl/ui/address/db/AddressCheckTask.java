/*
 * Runs on its own thread to check the signed-in user's corporate address books against the server
 * and to drive any incremental update. run builds a request from locally stored corps and cached
 * per-corp sync times, posts it as request type "5001", and parses the reply into an
 * AddressBookEntry. It then refreshes the stored company list and per-corp preferences, builds one
 * AddressUpdateTask per corp in the reply, and uses their summed counts to decide whether to
 * finish, only report a pending count, or start the tasks and wait. The tasks share this object's
 * service, cache and thread pool, and report back through the IProgressUpdate methods.
 */
package com.calnolor.jttxl.ui.address.db;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.presenter.ITaskListener;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.presenter.AutoLoginPresenter;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.model.RoleAuthModel;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AddressCheckTask extends Thread implements IProgressUpdate {
    /**
     * Results of checkUpdateInfo, acted on by doTask: 0 reports a pending count without updating,
     * 2 means nothing changed, and 3 starts the update tasks.
     */
    private final int STATE_NOTIFY_UPDATE = 0;
    private final int STATE_NOTIFY_NOUPDATE = 1;
    private final int STATE_IS_NEW = 2;
    private final int STATE_UPDATE = 3;
    /**
     * maxProgress starts at 1 so the percentage division in onProgressForward has a non-zero
     * divisor before any task adds its share.
     */
    private int progress;
    private int maxProgress = 1;

    private int limitSize = 0;
    /**
     * Cleared by onFailed; startUpdate reports success only while this is still true.
     */
    private boolean updateStatus = true;

    private ITaskListener taskListener;

    /**
     * Assigned in createRequest and then used by checkCompanys and by every update task, so
     * createRequest has to run before either of them.
     */
    private WeixinService service;
    private ExecutorService executorService;

    private ACache cache;

    /**
     * Human-readable change summary built by checkUpdateInfo and passed to onMessage just before
     * the tasks start.
     */
    private String updateInfo;

    private static final String CORP_UPDATE_TIME_KEY = "corp_update_time_key_";

    public AddressCheckTask(ITaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public AddressCheckTask(int limitSize, ITaskListener taskListener) {
        this.limitSize = limitSize;
        this.taskListener = taskListener;
    }

    /**
     * Writes the corp's sync record as JSON under the same key format that getUpdateTime reads, so
     * a later check starts from these values.
     */
    static void saveUpdateTime(ACache cache, CorpAddressInfo update) {
        String key = CORP_UPDATE_TIME_KEY + "_" + LoginUtil.getTelNum() + "_" + update.getCorpId();
        cache.put(key, JSON.toJSONString(update));
    }

    @Override
    public void run() {
        // The cache has to be set before createRequest, because getUpdateTime and saveUpdateTime
        // both read and write it.
        cache = ACache.getInstance();
        // The pool is shared by all update tasks and shut down when run ends, including on the
        // forced-logout return.
        executorService = Executors.newFixedThreadPool(16);
        //请求更新
        CheckAddressReq request = createRequest();
        //判断结果是否成功
        HttpResponse response = getResponse(HttpUtil.getInstance().requestAes(request, "5001"));
        LogFileUtil.getInstance().log("5001：tune success");
        // A null response means getResponse has already notified the listener, so the task just
        // shuts the pool down.
        if (response != null) {
            if ((!TextUtils.isEmpty(response.getResponseCode()))
                    && "-1011".equals(response.getResponseCode())) {
                try {
                    LoginUtil.forceLogout();
                    LogFileUtil.getInstance().log("5001：CODE_DELETE_1");
                    executorService.shutdown();
                    return;
                } catch (Exception e1) {
                    LogFileUtil.getInstance().log("5001：tune failed" + e1.toString());
                }
            }
            try {
                AddressBookEntry check = AllUtil.decodeAddressBookEntry(VWeChatApplication.getInstance(), response.getResponseBody(), -1);

                // Runs before the tasks are built; a true result forces checkUpdateInfo to start
                // an update whenever there are changes.
                boolean isNewAdd = checkCompanys(check);
                List<AddressUpdateTask> tasks = createTask(check, request);
                JSONArray c = check.getCompanyList();
                if (c != null) {
                    for (int i = 0; i < c.size(); i++) {
                        // The casts expect every listed field to be present; a missing or
                        // non-boolean IS_HLW_MEM or internetManager value throws, reaching the
                        // catch below, which reports a network error.
                        String logo = (String) ((JSONObject) c.get(i)).get("corplogo");
                        String corpId = (String) ((JSONObject) c.get(i)).get("corpId");
                        String memberId = (String) ((JSONObject) c.get(i)).get("memberID");
                        String copId = (String) ((JSONObject) c.get(i)).get("CLIQUE_ID");
                        boolean il = (boolean) ((JSONObject) c.get(i)).get("IS_HLW_MEM");
                        boolean flag = (boolean) ((JSONObject) c.get(i)).get("internetManager");
                        // Preference keys are the corp id followed by a suffix, and the logo key
                        // also appends the member id, so each corp keeps separate flags.
                        SPUtils.put(VWeChatApplication.getInstance().getApplicationContext(), corpId + "IS_HLW_MEM", il);
                        SPUtils.put(VWeChatApplication.getInstance().getApplicationContext(), corpId + "internetManager", flag);
                        SPUtils.put(VWeChatApplication.getInstance().getApplicationContext(), corpId + "COPID", copId);
                        SPUtils.put(VWeChatApplication.getInstance().getApplicationContext(), corpId + "icon" + memberId, logo);
                        EnterpriseInfo enterpriseInfo = new Gson().fromJson(c.getString(i), EnterpriseInfo.class);
                        //保存公司信息
                        AutoLoginPresenter.saveCompany(enterpriseInfo, ACache.getGlobalCache());
                    }
                }
                LogFileUtil.getInstance().log("5001：tune success");
                doTask(isNewAdd, tasks);
            } catch (Exception e) {
                e.printStackTrace();
                LogFileUtil.getInstance().log("5001：tune failed" + e.toString());
                taskListener.onNetworkError();
            }
        }
        executorService.shutdown();
    }

    private void doTask(boolean company, List<AddressUpdateTask> tasks) {
        // The listener hears one of onNoUpdate, onComplete or onMessage followed by the update
        // result; state 1 produces no callback here.
        int state = checkUpdateInfo(company, tasks);
        switch (state) {
            case STATE_NOTIFY_UPDATE:
                taskListener.onNoUpdate();
                break;
            case STATE_NOTIFY_NOUPDATE:
                break;
            case STATE_IS_NEW:
                taskListener.onComplete();
                break;
            case STATE_UPDATE:
                taskListener.onMessage(updateInfo);
                startUpdate(tasks);

                break;
        }
    }

    private void startUpdate(List<AddressUpdateTask> tasks) {
        // One count per task; each task is given the latch and is expected to count down once when
        // it finishes.
        CountDownLatch cdl = new CountDownLatch(tasks.size());
        for (AddressUpdateTask task : tasks) {
            task.start(cdl);
        }
        boolean onTimeOut = true;
        try {
            // await returns true only if every task counted down within 120 seconds; an interrupt
            // leaves the variable at true, so the outcome then rests on updateStatus.
            onTimeOut = cdl.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogFileUtil.getInstance().log("5001：tune failed" + e.toString());
        }
        // Success needs both no reported failure and completion in time; a failure within time
        // reports a network error, and a timeout reports onTimeout.
        if (updateStatus && onTimeOut) {
            RoleAuthModel.getInstance().refreshCache();
            taskListener.onProgress(100);
            taskListener.onSuccess();
        } else {
            if (onTimeOut) {
                taskListener.onNetworkError();
                LogFileUtil.getInstance().log("5001：startUpdate tune failed");
            } else {
                taskListener.onTimeout();
                LogFileUtil.getInstance().log("5001：startUpdate tune onTimeOut");
            }
        }
    }

    private int checkUpdateInfo(boolean isService, List<AddressUpdateTask> tasks) {

        int state = STATE_NOTIFY_UPDATE;
        int countSum = 0;
        int orgCount = 0;
        int delOrgCount = 0;
        int memberCount = 0;
        int delMemberCount = 0;
        // Totals across all corps; countSum is taken from each task as given, not derived from the
        // four other counts.
        for (AddressUpdateTask task : tasks) {
            orgCount += task.getOrgCount();
            delOrgCount += task.getDelOrgCount();
            memberCount += task.getMemberCount();
            delMemberCount += task.getDelMemberCount();
            countSum += task.getCountSum();
        }

        // With no changes anywhere, the tasks are released and run reports the book as current.
        if (countSum == 0) {
            state = STATE_IS_NEW;
            clearTask(tasks);
        } else {
            // The update starts when companies changed, when the listener state is anything but 1,
            // or when the user is not logged in; otherwise only the count is reported.
            if (isService || taskListener.getState() != 1 || !LoginUtil.checkLogin()) {
                updateInfo = "";
                // For example, 3 departments, 0 members, 0 department deletions and 2 member
                // deletions produce "部门：3条\n人员删除：2条\n"; zero counts add no line.
                if (orgCount > 0) {
                    updateInfo = "部门：" + orgCount + "条\n";
                }
                if (memberCount > 0) {
                    updateInfo = updateInfo + "人员：" + memberCount + "条\n";
                }
                if (delOrgCount > 0) {
                    updateInfo = updateInfo + "部门删除：" + delOrgCount + "条\n";
                }
                if (delMemberCount > 0) {
                    updateInfo = updateInfo + "人员删除：" + delMemberCount + "条\n";
                }
                state = STATE_UPDATE;
            } else {
                // Tasks are cleared so nothing runs, and the listener gets the total to show as
                // pending.
                clearTask(tasks);
                taskListener.setUpdateCount(countSum);
            }
        }
        return state;
    }

    /**
     * Each task releases its own data before the list is emptied, so a cleared list cannot be
     * started by startUpdate.
     */
    private void clearTask(List<AddressUpdateTask> tasks) {
        for (AddressUpdateTask task : tasks) {
            task.clear();
        }
        tasks.clear();
    }

    private List<AddressUpdateTask> createTask(AddressBookEntry entry, CheckAddressReq request) {
        JSONArray responseAddressInfos = entry.getCorpUpdateInfo();
        List<AddressUpdateTask> tasks = new ArrayList<>();
        // Builds one task per corp in the reply, pairing it with the request record of the same
        // corp id; if none matches, or the reply corp id is null, the task gets null.
        if (responseAddressInfos != null && responseAddressInfos.size() > 0) {
            for (int i = 0; i < responseAddressInfos.size(); i++) {
                JSONObject responseORG = responseAddressInfos.getJSONObject(i);
                String corpId = responseORG.getString("corpId");
                CorpAddressInfo reqCorp = null;
                List<CorpAddressInfo> reqCorps = request.getCorpAddressInfo();
                for (CorpAddressInfo corp : reqCorps) {
                    if (corpId != null && corpId.equals(corp.getCorpId())) {
                        reqCorp = corp;
                        break;
                    }
                }
                AddressUpdateTask task = new AddressUpdateTask(service, cache, executorService, reqCorp, responseORG, this);
                tasks.add(task);
            }
            //清理结果
            responseAddressInfos.clear();
        }
        return tasks;
    }

    /**
     * Returns the parsed reply only when its code is "0000"; a parse failure or any other code
     * makes the listener hear of a network error and yields null.
     */
    private HttpResponse getResponse(String body) {
        HttpResponse resp;
        try {
            resp = JSON.parseObject(body, HttpResponse.class);
        } catch (Exception e1) {
            e1.printStackTrace();
            resp = null;
        }
        if (resp == null || !("0000".equals(resp.getResponseCode()))) {
            if (resp != null && (!TextUtils.isEmpty(resp.getResponseCode())) &&
                    "-1011".equals(resp.getResponseCode())) {
                // Code -1011 forces a logout here, and -1013 forces one with a revoked-permission
                // message.
                LoginUtil.forceLogout("no");
            }
            taskListener.onNetworkError();
            if (resp != null && "-1013".equals(resp.getResponseCode())) {
                LoginUtil.forceLogout("您的权限已被收回,请联系管理员", "true");
            }
            if (resp != null && "0000".equals(resp.getResponseCode())) {
                resp = null;
            } else {
                taskListener.onNetworkError();
                resp = null;
            }
        }
        return resp;
    }

    private CorpAddressInfo getUpdateTime(String corpId) {
        CorpAddressInfo updateTime;
        // The prefix already ends in "_", so keys read as prefix, "__", phone number, "_", corp
        // id; saveUpdateTime must build the same string.
        String value = cache.getAsString(CORP_UPDATE_TIME_KEY + "_" + LoginUtil.getTelNum() + "_" + corpId);
        try {
            updateTime = JSON.parseObject(value, CorpAddressInfo.class);
            if (updateTime == null) {
                LogFileUtil.getInstance().logErrorWithStatus("解析CorpAddressInfo异常:  NULL");
                throw new Exception("AddressCheckTask property Error in 287");
            }
            // A stored zero delete time is replaced with the current time, so the request never
            // sends zero for these.
            if (0L == updateTime.getOrgDeleteTime()) {
                updateTime.setOrgDeleteTime(System.currentTimeMillis());
            }
            if (0L == updateTime.getMemberDeleteTime()) {
                updateTime.setMemberDeleteTime(System.currentTimeMillis());
            }
        } catch (Exception e1) {
            LogFileUtil.getInstance().logErrorWithStatus("解析CorpAddressInfo异常1:  " + e1.toString());
            // A missing or unreadable entry yields a fresh record with both delete times set to
            // now and no other times set.
            try {
                updateTime = new CorpAddressInfo();
                updateTime.setMemberDeleteTime(System.currentTimeMillis());
                updateTime.setOrgDeleteTime(System.currentTimeMillis());
                updateTime.setCorpId(corpId);
            } catch (Exception e3) {
                LogFileUtil.getInstance().logErrorWithStatus("解析CorpAddressInfo异常2:  " + e3.toString());
                ACache.getInstance().put("start", "false");
                updateTime = null;
            } finally {
                System.gc();
            }
        }
        return updateTime;
    }

    /**
     * 接口回调进行进度更新
     */
    @Override
    public void onProgressForward() {
        // Progress is a whole-number percentage of steps done; with maxProgress at 10, the fifth
        // call reports 5 * 100 / 10 = 50.
        taskListener.onProgress(++progress * 100 / maxProgress);
    }

    @Override
    public void setProgress(int progress) {
        // Tasks add their step counts to the total; the starting 1 stays in the total, so the
        // reported value can stay just under 100 until startUpdate reports 100 itself.
        this.maxProgress += progress;
    }

    private boolean checkCompanys(AddressBookEntry countInfos) {
        boolean isNewAdd = false;
        // Only a false flag triggers the company refresh; otherwise the method returns false and
        // no member comparison happens.
        if (!countInfos.isCheckFlag()) {
            LoginUtil.saveCompanyList(countInfos.getCompanyList());
            String companyId = LoginUtil.getCompanyIds();
            Intent intent = new Intent("com.calnolor.jttxl.V1");
            intent.putExtra("type", 257); //广播类型
            VWeChatApplication.getInstance().sendBroadcast(intent);
            if (StringUtils.isNotEmpty(companyId)) {
                // Company ids are comma-separated; an empty list passes an empty array, which
                // leaves none of the local corps on the keep list.
                service.deleteCorpsExcept(companyId.split(","));
            } else {
                service.deleteCorpsExcept(new String[0]);
            }
            boolean addNew = checkMembers();
            isNewAdd = addNew;
        }
        return isNewAdd;
    }

    private boolean checkMembers() {
        List<WeixinInfo> members = service.getMyMemberRoles();
        String newComapnyId = LoginUtil.getNewCompanyIds();
        // No member roles or no new company ids counts as a change.
        if (members == null || (members.size() <= 0) || !StringUtils.isNotEmpty(newComapnyId)) {
            return true;
        }
        List<String> array = new ArrayList<>(members.size());
        for (WeixinInfo m : members) {
            array.add(m.getId());
        }
        // New ids are '#'-separated; with member ids [a, b] and "a#c", the sizes match, removing a
        // leaves [b], so the result is true.
        List<String> newIds = Arrays.asList(newComapnyId.split("#"));
        if (array.size() != newIds.size()) {
            return true;
        } else {
            array.removeAll(newIds);
            return (!array.isEmpty());
        }
    }

    /**
     * Code 513 additionally tells the listener there is no data; every code marks the run as
     * failed.
     */
    @Override
    public void onFailed(int errorCode) {
        switch (errorCode) {
            case 513:
                taskListener.onNoData();
                break;
        }
        updateStatus = false;
    }

    /**
     * 创建请求体
     */
    private CheckAddressReq createRequest() {
        VWeChatApplication.getInstance().ensureInitialized();
        CheckAddressReq request = new CheckAddressReq();

        request.setTelNum(LoginUtil.getTelNum());

        // The service is created here, so this method has to run before any other use of the
        // field.
        service = new WeixinService();

        try {
            // If the local store cannot supply corp ids or corp records, an empty list is sent
            // instead and the check still goes ahead.
            request.setCorpIds(service.getCorpIds());
        } catch (IllegalStateException e) {
            request.setCorpIds(new ArrayList<String>());
        }

        List<CorpAddressInfo> update;
        try {
            update = service.getCorpAddressInfos();
        } catch (Exception e) {
            update = new ArrayList<>();
        }
        request.setCorpAddressInfo(update);
        // Each local corp record takes its activation and delete times from the cache before it is
        // sent.
        for (CorpAddressInfo addressInfo : update) {
            if (addressInfo != null) {
                String corpId = addressInfo.getCorpId();
                CorpAddressInfo updateInfo = getUpdateTime(corpId);
                addressInfo.setActivateTime(updateInfo.getActivateTime());
                //存储人员删除更新时间
                addressInfo.setMemberDeleteTime(updateInfo.getMemberDeleteTime());
                //存储组织删除更新时间
                addressInfo.setOrgDeleteTime(updateInfo.getOrgDeleteTime());
                if (0L == updateInfo.getMemberDeleteTime()) {
                    addressInfo.setMemberDeleteTime(System.currentTimeMillis());
                }
                if (0L == updateInfo.getOrgDeleteTime()) {
                    addressInfo.setOrgDeleteTime(System.currentTimeMillis());
                }
                // With listener state 2, counts and last-sync times are zeroed before sending,
                // while the delete times are kept.
                if (taskListener.getState() == 2) {
                    addressInfo.setAllMemberCount(0L);
                    addressInfo.setAllOrgCount(0L);
                    addressInfo.setMemberLastTime(0L);
                    addressInfo.setOrgLastTime(0L);
                }
                // The merged record is written back at once, so the next run's getUpdateTime reads
                // these values even if this check fails.
                saveUpdateTime(cache, addressInfo);
            }
        }

        return request;
    }
}
