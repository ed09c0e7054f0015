/*
 * Runs an export or a delete of device contacts off the UI thread while a non-cancelable loading
 * dialog is shown. For export, it gathers members, by organisation in modes 1 and 2 or as flagged
 * members in mode 3. It then writes each member as a raw contact with a name and four
 * custom-labelled phone rows, through recursive ContentResolver.applyBatch batches. Mode 4 finds
 * raw contacts carrying the name suffix used on export and deletes their data rows and raw
 * contacts in batches. The outcome is kept in resultStatus and contactCount, and onPostExecute
 * passes it to the ResultCallBack or, for deletes, shows a toast.
 */
package com.calnolor.jttxl.importaddree;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImportAddressTask extends AsyncTask {
    private Context context;
    private int mode;
    /**
     * Outcome read by showResult: "ok" unless something fails, "error" on a failure, and "none"
     * when a delete finds nothing. Each delete batch overwrites the status left by the one before.
     */
    private String resultStatus = "ok";
    private String logTag = "ImportAddressTask";
    private ResultCallBack callback;
    private WeixinService weixinService;
    private LoadingDialog progressDialog;
    private List<String> orgIds = new ArrayList<String>();
    /**
     * Raw contacts per delete batch; each batch holds two delete operations whose selections carry
     * one argument per id.
     */
    int deleteBatchLimit = 800;
    private int contactCount = 0;
    /**
     * Members per insert batch; at six operations per member, a full batch holds 2400 operations.
     */
    private int batchLimit = 400;
    /**
     * Short numbers are only written for members whose clique equals this cached value.
     */
    private String cliqueId = StringUtils.defaultIfEmpty(ACache.getDefault().getAsString("CLIQUE_ID"));

    /**
     * This form leaves orgIds empty and callback and weixinService unset; the mode 4 delete path
     * reads none of them.
     */
    public ImportAddressTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public ImportAddressTask(Context context, List<String> orgIds, int mode, ResultCallBack callback) {
        this.context = context;
        this.orgIds = orgIds;
        this.mode = mode;
        this.callback = callback;
        weixinService = new WeixinService(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new LoadingDialog(context, R.style.dialogNeed);
        if (mode == 4) {
            progressDialog.setLoadingText("正在删除，请勿关闭！");
        } else {
            progressDialog.setLoadingText("正在导出，请勿关闭！");
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // execute() with no arguments (the drawer's delete) hands an Object[]: the mode decides, not the arguments
        return processContacts();
    }

    // Mode 4 deletes previously exported contacts; the other modes export members
    protected String processContacts(Void... params) {
        try {
            if (mode != 4) {
                List<WeixinInfo> weixinInfos = new ArrayList<>();
                if (mode == 1 || mode == 2) {
                    // Codes can repeat in the activity's selection, so they are made unique first
                    // to avoid fetching the same organisation's members twice.
                    orgIds = removeDuplicates(orgIds);
                    weixinInfos.clear();
                    for (String orgId : orgIds) {
                        weixinInfos.addAll(weixinService.getMembersByOrg(orgId));
                    }
                } else if (mode == 3) {
                    weixinInfos.clear();
                    weixinInfos.addAll(weixinService.getFlaggedMembers());
                }
                // A mode outside 1 to 3 reaches here with an empty list and inserts no contacts.
                insertContacts(weixinInfos);
                // Counts the members handed to insertContacts; a failed batch is reported only
                // through resultStatus.
                contactCount = weixinInfos.size();
            } else {
                deleteContacts(queryContactIds());
            }
        } catch (Exception e) {
            // Errors from fetching members end the run with status "error"; insert and delete
            // batch failures are caught inside those methods, which set the status themselves.
            e.printStackTrace();
            resultStatus = "error";
        }
        return resultStatus;
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((String) o);
    }

    protected void showResult(String status) {
        // The status argument equals resultStatus, since processContacts returns that field.
        super.onPostExecute(status);
        progressDialog.dismiss();
        if (mode != 4) {
            callback.onResult(resultStatus, contactCount);
        } else {
            if (resultStatus.equals("ok")) {
                new ToastUtils(context).show("数据删除成功");
            } else if (resultStatus.equals("none")) {
                new ToastUtils(context).show("本地无同步数据");
            } else {
                new ToastUtils(context).show("数据删除失败");
            }
        }
    }

    /**
     * Keeps the first occurrence of each id, judged by equals and hashCode, in the original order.
     */
    private List removeDuplicates(List list) {
        Set s = new HashSet();
        List<Object> newList = new ArrayList<>();
        for (Object obj : list) {
            if (s.add(obj))
                newList.add(obj);
        }
        return newList;
    }

    // Inserts at most batchLimit contacts per batch and recurses on the remainder
    private void insertContacts(List<WeixinInfo> list) {
        int pagination = -1;
        if (list.size() > batchLimit) {
            pagination = batchLimit;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < (pagination == -1 ? list.size() : pagination); i++) {
            // backRef is the index this member's raw contact insert will have in the batch, so the
            // data rows that follow link to the raw contact created in the same applyBatch. For
            // the second member it is 6, after the first member's six operations.
            int backRef = operations.size();
            // A null account type and name create the raw contact without a sync account.
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true).build());
            // The suffix appended to the display name is the marker that queryContactIds searches
            // for when deleting.
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, list.get(i).getMemberName() + "_和助理").withYieldAllowed(true)
                    .build());
            // A number equal to the fixed placeholder literal is written as an empty number.
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, list.get(i).getTelNum().equals("11111111111") ? "" : list.get(i).getTelNum()).withValue(Phone.TYPE,
                    Phone.TYPE_CUSTOM)
                    .withValue(Phone.LABEL, "手机长号").withYieldAllowed(true)
                    .build());
            // Short numbers are filled only when the member's clique matches cliqueId: the mobile
            // one in this row and the landline one in the last row. Otherwise an empty number is
            // stored.
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, backRef)
                    .withValue(
                            Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, list.get(i).getClique().equals(cliqueId) ? list.get(i).getShortNum() : "")
                    .withValue(Phone.LABEL, "手机短号").withValue(Phone.TYPE, Phone.TYPE_CUSTOM).withYieldAllowed(true)
                    .build());
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, backRef)
                    .withValue(
                            Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, list.get(i).getReserveField1()).withValue(Phone.LABEL, "固话长号")
                    .withValue(Phone.TYPE, Phone.TYPE_CUSTOM).withYieldAllowed(true)
                    .build());
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, backRef)
                    .withValue(
                            Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, list.get(i).getClique().equals(cliqueId) ? list.get(i).getReserveField2() : "")
                    .withValue(Phone.LABEL, "固话短号").withValue(Phone.TYPE, Phone.TYPE_CUSTOM).withYieldAllowed(true)
                    .build());
        }
        try {
            // A failed batch sets the error status but does not stop the remaining batches.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            resultStatus = "error";
            e.printStackTrace();
            e.printStackTrace();
        }
        // Example: 1000 members are written as 400, 400 and 200 in three calls. Exactly 400 fits
        // in one batch, because a split needs more than batchLimit members.
        if (pagination != -1) {
            insertContacts(list.subList(pagination, list.size()));
        }
    }

    private List<Integer> queryContactIds() {
        List<Integer> rawContactIds = new ArrayList<>();
        try {
            // Collects the raw contact id of each data row whose DATA1 matches the export suffix;
            // for StructuredName rows, DATA1 holds the display name.
            Cursor cursor = context.getContentResolver().query(
                    Data.CONTENT_URI,
                    new String[]{Data.RAW_CONTACT_ID},
                    Data.DATA1 + " like ?",
                    new String[]{"%_和助理%"}, null);
            while (cursor.moveToNext()) {
                rawContactIds.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            // On a query failure the ids read so far are returned, and an empty list makes
            // deleteContacts report "none".
            e.printStackTrace();
        }
        return rawContactIds;
    }

    // Deletes at most deleteBatchLimit raw contacts per batch and recurses on the remainder
    private void deleteContacts(List<Integer> rawContactIds) {
        // An empty list only arrives straight from queryContactIds. The recursive call is made
        // only when more than deleteBatchLimit ids were given, which always leaves a non-empty
        // remainder.
        if (rawContactIds.size() == 0) {
            resultStatus = "none";
        } else {
            int pagination = -1;
            if (rawContactIds.size() > deleteBatchLimit) {
                pagination = deleteBatchLimit;
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // One placeholder and one argument per id; for three ids the selection suffix becomes
            // " in(?,?,?)" once the trailing comma is cut.
            String[] args = new String[pagination == -1 ? rawContactIds.size() : pagination];
            String idsStrExclusive = " in(";
            for (int i = 0; i < (pagination == -1 ? rawContactIds.size() : pagination); i++) {
                Log.i(logTag, "i=" + i);
                idsStrExclusive += "?,";
                args[i] = "" + String.valueOf(rawContactIds.get(i));
            }
            idsStrExclusive = idsStrExclusive.substring(0, idsStrExclusive.length() - 1);
            idsStrExclusive += ")";
            // Data rows are deleted before their raw contacts. With caller_is_syncadapter=true the
            // provider removes raw contacts outright rather than only marking them deleted.
            operations.add(ContentProviderOperation.newDelete(Uri.parse(Data.CONTENT_URI.toString()
                    + "?caller_is_syncadapter=true"))
                    .withSelection(RawContacts.Data.RAW_CONTACT_ID + idsStrExclusive,
                            args)
                    .withYieldAllowed(true).build());
            operations.add(ContentProviderOperation.newDelete(Uri.parse(RawContacts.CONTENT_URI.toString()
                    + "?caller_is_syncadapter=true"))
                    .withSelection(RawContacts._ID + idsStrExclusive,
                            args)
                    .withYieldAllowed(true).build());
            try {
                ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                for (ContentProviderResult result : results) {
                    // contactCount sums the rows removed by both operations over all batches. Each
                    // exported contact was inserted with five data rows and one raw contact row,
                    // hence the division by six in the log.
                    contactCount += result.count;
                }
                Log.i(logTag, "删除数量：" + contactCount / 6);
                resultStatus = "ok";
            } catch (Exception e) {
                Log.i(logTag, "error:" + e.getMessage());
                resultStatus = "error";
                e.printStackTrace();
            }
            // Example: 1000 ids are deleted as 800 then 200, and the status of the last batch is
            // what the caller sees.
            if (pagination != -1) {
                deleteContacts(rawContactIds.subList(pagination, rawContactIds.size()));
            }
        }

    }

    public interface ResultCallBack {
        public void onResult(String result, int contactCount);
    }
}
