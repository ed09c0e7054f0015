/*
 * Runs contact-directory queries against the WeixinService off the main thread and hands each
 * resulting list back through an AddressCallback on the main thread. There are three kinds of
 * query: members, either paged or by organization; paged departments; and filtered search. Each
 * kind has its own AsyncTask field, and starting a new query of a kind cancels the previous task
 * of that kind. A cancelled task skips its callback. The running flags are set in doInBackground
 * and cleared in onPostExecute or onCancelled, but only searchAddress checks its flag.
 */
package com.calnolor.jttxl.ui.address;

import android.os.AsyncTask;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AddreessOptimizeUtil {
    private WeixinService weixinService;
    private AddressTask addressTask;
    private AddressSearchTask searchTask;
    private AddressPartTask partTask;
    private boolean addressTaskRunning = false;
    private boolean searchTaskRunning = false;
    private boolean partTaskRunning = false;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AddreessOptimizeUtil instance;

    public static interface AddressCallback {
        public void onResult(List<WeixinInfo> result);
    }

    /**
     * The service is built from the application context rather than from an activity.
     */
    public AddreessOptimizeUtil() {
        weixinService = new WeixinService(VWeChatApplication.getAppContext());
    }

    public static AddreessOptimizeUtil getInstance() {
        if (instance == null) {
            instance = new AddreessOptimizeUtil();
        }
        return instance;
    }

    /**
     * Cancels the previous member query with interruption, then runs the new one on a newly
     * created cached thread pool, so it does not wait behind other AsyncTasks on the default
     * serial executor.
     */
    public void queryAddress(String keyword, int mode, int limit,
                             AddressCallback callback) {
        if (addressTask != null) {
            if (addressTask != null) {
                addressTask.cancel(true);
            }
        }
        addressTask = new AddressTask(keyword, mode, limit, callback);
        addressTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // 加载部分人员企业
    public void queryPartAddress(String keyword, int mode, int limit,
                                 AddressCallback callback) {
        if (partTask != null) {
            if (partTask != null) {
                partTask.cancel(true);
            }
        }
        // Same cancel-and-replace pattern as queryAddress, applied to the paged department query.
        partTask = new AddressPartTask(keyword, mode, limit, callback);
        partTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void searchAddress(String keyword, int mode, AddressCallback callback) {
        // A null or empty keyword returns at once, and the callback is never called.
        if (keyword == null || keyword.length() <= 0) {
            return;
        }

        // Only a task that has already reached doInBackground has the flag set, so a task still
        // queued is not cancelled and will also deliver its result.
        if (searchTaskRunning) {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
        }
        searchTask = new AddressSearchTask(keyword, mode, callback);
        // execute uses AsyncTask's serial executor, so searches run one after another, unlike the
        // other two kinds of query.
        searchTask.execute();
    }

    private class AddressSearchTask extends
            AsyncTask<Void, Void, List<WeixinInfo>> {
        String keyword;

        public AddressSearchTask(String keyword, int mode,
                                 AddressCallback callback) {
            this.keyword = keyword;
            this.callback = callback;
            this.mode = mode;
        }

        AddressCallback callback;
        int mode = 0;

        @Override
        protected List<WeixinInfo> doInBackground(Void... params) {
            // Written on the worker thread and read by searchAddress on the calling thread.
            searchTaskRunning = true;
            List<WeixinInfo> list = new ArrayList<WeixinInfo>();

            // Modes 1 to 4 pick the service call; any other mode returns the empty list created
            // above.
            if (mode == 1) {
                list = weixinService.getContactsFiltered(keyword, 0, 0, VWeChatApplication.getAppContext(), true);
            } else if (mode == 2) {
                list = weixinService.getContactsFiltered(keyword, 0, 2, VWeChatApplication.getAppContext(), false);
            } else if (mode == 3) {
                list = weixinService.getContacts(keyword, 0, 0, VWeChatApplication.getAppContext());
            } else if (mode == 4) {
                list = weixinService.collectContacts(keyword, 0, 2, VWeChatApplication.getAppContext(), false);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<WeixinInfo> result) {
            super.onPostExecute(result);
            searchTaskRunning = false;
            // The callback must not be null; it receives the list on the main thread.
            callback.onResult(result);
        }

        /**
         * Cancelled tasks end here instead of in onPostExecute, so a superseded search never
         * reaches its callback.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            searchTaskRunning = false;
        }
    }

    private class AddressTask extends AsyncTask<Void, Void, List<WeixinInfo>> {

        String keyword;
        int mode;
        int pageSize;

        AddressCallback callback;

        AddressTask(String keyword, int mode, int limit, AddressCallback callback) {
            this.keyword = keyword;
            this.callback = callback;
            this.mode = mode;
            this.pageSize = limit;
        }

        @Override
        protected List<WeixinInfo> doInBackground(Void... params) {
            addressTaskRunning = true;
            List<WeixinInfo> list = new ArrayList<WeixinInfo>();
            // Mode 0 fetches a page of members and mode 1 fetches the basic members of the
            // organization given as keyword; any other mode yields an empty list.
            if (mode == 0) {
                list = weixinService.getMembersPage(keyword, pageSize, VWeChatApplication.getAppContext());
            } else if (mode == 1) {
                list = weixinService.getBasicMembersByOrg(keyword, VWeChatApplication.getAppContext());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<WeixinInfo> result) {
            super.onPostExecute(result);
            addressTaskRunning = false;
            callback.onResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            addressTaskRunning = false;
        }
    }

    private class AddressPartTask extends
            AsyncTask<Void, Void, List<WeixinInfo>> {

        String keyword;
        int mode;
        int pageSize;

        AddressCallback callback;

        AddressPartTask(String keyword, int mode, int limit,
                        AddressCallback callback) {
            this.keyword = keyword;
            this.callback = callback;
            this.mode = mode;
            this.pageSize = limit;
        }

        @Override
        protected List<WeixinInfo> doInBackground(Void... params) {
            partTaskRunning = true;
            List<WeixinInfo> list = new ArrayList<WeixinInfo>();
            list = weixinService.getDeptsPage(keyword, pageSize, VWeChatApplication.getAppContext());
            return list;
        }

        @Override
        protected void onPostExecute(List<WeixinInfo> result) {
            super.onPostExecute(result);
            partTaskRunning = false;
            callback.onResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            partTaskRunning = false;
        }
    }
}
