/*
 * Reads and writes the app's local SQLCipher contacts store, made of the member_info and
 * enterprise_info tables and the VIEW_MEMBER_ENTERPRISE view, to serve the organization tree,
 * member cards, call lookups, searches and bulk sync. Methods get the shared database from
 * VWeChatApplication, run raw SQL, map rows by column position into WeixinInfo or other beans, and
 * mostly swallow exceptions, returning empty or default values. Member visibility is decided by
 * checkGrade and buildGradeFilter from the viewer's reserveField9, the member's reserveField9 and
 * a per-corp preference offset. Optional columns added by getAuthColumns and getPersonNumField
 * must be read back at matching positions by readAuthFields and readPersonNum.
 */
package com.calnolor.jttxl.ui.address.weixin.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.rennodor.officesms.model.bean.po.DeptInfo;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.importaddree.bean.CorpInfo;
import com.calnolor.jttxl.mail.DailyContactsActivity;
import com.calnolor.jttxl.mail.bean.DailyContactBean;
import com.calnolor.jttxl.mail.utils.IThreadListener;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactDeptBean;
import com.calnolor.jttxl.managecompany.bean.ContactPersonBean;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.netty.util.NewFieldUtil;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.db.CorpAddressInfo;
import com.calnolor.jttxl.ui.address.db.IProgressUpdate;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressSharedPre;
import com.calnolor.jttxl.ui.address.weixin.model.MemberBasicModel;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

@NotProguard
public class WeixinService {
    /**
     * Context used by showContact to start the card screen; it is null after the no-argument
     * constructor, and showContact then falls back to the application context.
     */
    Context context;

    public WeixinService() {
    }

    public WeixinService(Context context) {
        this.context = context;
    }

    /**
     * Closes the cursor when it is non-null and discards any exception from close, so callers can
     * use it in finally blocks without hiding the value they are about to return.
     */
    public void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param id
     *
     * @Description:删除后台联系人
     */
    public void deleteMember(String id, String corpId) {
        // Removes a member from the stored enterprise list and from the database, and drops the
        // whole corp locally when the logged-in user is no longer among its members. The
        // enterprise list is filtered and stored back first, then a broadcast is sent, then the
        // database work runs in one transaction. The finally block closes the database and
        // broadcasts a refresh whether or not that work succeeded.
        Cursor cursor = null;
        // A CopyOnWriteArrayList lets the loop below remove matching entries while iterating
        // without a ConcurrentModificationException, because its iterator walks a snapshot of the
        // list.
        CopyOnWriteArrayList<EnterpriseInfo> enterpriseInfos = new CopyOnWriteArrayList<>();
        enterpriseInfos.addAll(LoginUtil.loadEnterpriseList(null));

        // Entries whose member ID equals id are removed; getMemberID() must be non-null on the
        // entries or equals throws before the list is stored back.
        for (EnterpriseInfo enterpriseInfo : enterpriseInfos) {
            if (enterpriseInfo.getMemberID().equals(id)) {
                enterpriseInfos.remove(enterpriseInfo);
            }
        }
        // The filtered list is converted through fastjson into a JSONArray and passed back to
        // LoginUtil.loadEnterpriseList, the same method that returns the list when called with
        // null.
        LoginUtil.loadEnterpriseList(JSON.parseArray(JSON.toJSONString(enterpriseInfos)));

        // This type 1011 broadcast goes out after the enterprise list is stored and before any
        // database work, so it is sent even if the deletion later fails.
        Intent intent2 = new Intent("com.calnolor.jttxl.V1");
        intent2.putExtra("type", 1011);
        VWeChatApplication.getAppContext().sendBroadcast(intent2);

        // The row deletion, the membership check and the corp wipe share one transaction; the
        // member's entry is also removed from the application cache keyed by ID.
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        try {
            db.beginTransaction();
            db.execSQL("DELETE FROM member_info WHERE id = ?", new Object[]{id});
            VWeChatApplication.getInstance().cache.remove(id);
            String userName = LoginUtil.getCurrentUserName();
            // Counts the rows still held for the logged-in user's phone number in this corp after
            // the deletion. count starts at 1 so that a cursor without a row is treated as still
            // being a member and nothing more is deleted.
            String sql = "SELECT count(*) FROM member_info where telNum = ? and corpId = ?";
            cursor = db.rawQuery(sql, new String[]{userName, corpId});
            int count = 1;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            // Zero rows means the current user no longer belongs to corpId, so all member and
            // organization rows of that corp are removed; for example deleting the user's own
            // record in corp C wipes C from both tables.
            if (count == 0) {
                db.execSQL("DELETE FROM member_info WHERE corpId = ?", new Object[]{corpId});

                db.execSQL("DELETE FROM enterprise_info WHERE corpId = ?", new Object[]{corpId});
            } else {
                db.execSQL("DELETE FROM member_info WHERE id = ?", new Object[]{id});
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            VWeChatApplication.getInstance().closeDatabase();
            // This broadcast sits in finally, so listeners are told to refresh even when the
            // database work threw.
            Intent intent = new Intent("com.bramero.WeixinAddressActivity");
            VWeChatApplication.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * 获取最顶部的企业
     *
     * @return
     */
    public List<WeixinInfo> getRootEnterprises(Context c) {
        // Returns the enterprise_info rows whose orgNum is '1', the top organization nodes,
        // ordered by sort across all stored corps. Each becomes a type 0 WeixinInfo whose parentId
        // holds orgNum and whose memberName holds partName.
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId FROM enterprise_info  where orgNum= '1' order by sort", null);
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setParentId(cursor.getString(1));
                w.setType(0);
                w.setMemberName(cursor.getString(2));
                w.setCorpId(cursor.getString(3));
                list.add(w);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 企业同级组织联系人
     *
     * @param id
     * @return
     */
    public List<WeixinInfo> getOrgMembers(String id, Context c) {
        // Lists one level of an organization: members whose orgNum equals id that pass checkGrade,
        // followed by the child organizations of id in the current corp. Members come back as type
        // 1 and organizations as type 0, each group in sort order. An exception yields an empty
        // list, because the combined list is filled only after both queries finish.
        String grade = getReserveField8(LoginUtil.getCurrentMemberId());/*查询方式*/
        // reserveField9 of the logged-in member is the viewer's grade passed to checkGrade;
        // getReserveField92 gives '3' when that member row is missing.
        String reserveField9 = getReserveField92(LoginUtil.getCurrentMemberId());
        List<WeixinInfo> all = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        List<WeixinInfo> users = new ArrayList<WeixinInfo>();
        // Column positions matter: the base columns occupy 0 to 13, getAuthColumns(true, false)
        // adds roleAuth and visitAuth at 14 and 15, then reserveField9 lands at 16 and orgNum at
        // 17, matching the reads below.
        sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.activation,m.corpId");
        sql.append(getAuthColumns(true, false));
        sql.append(",m.reserveField9");
        sql.append(",m.orgNum");
        String[] args = new String[]{
                id
        };
        sql.append(" from member_info m where m.orgNum=?");
        sql.append(" order by m.sort");
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                w.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                w.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                w.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                w.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                w.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                w.setParentId(id);
                w.setType(1);
                w.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                w.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                w.setActivation(StringUtils.defaultIfEmpty(cursor.getString(12)));
                w.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(13)));
                w.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(16)));
                w.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(17)));
                // Passing 13, the index of corpId, makes readAuthFields read roleAuth from 14 and
                // visitAuth from 15.
                readAuthFields(w, cursor, 13, false);
                if (checkGrade(w, reserveField9)) {
                    users.add(w);
                }
            }
            // The member cursor is closed before the variable is reused, leaving only the
            // organization cursor for the finally block.
            cursor.close();

            String otherField = "";
            // getPersonNumField appends personNum when FIELD2 is enabled, placing it at index 4
            // right after corpId; readPersonNum(w, cursor, 3) reads that index and skips it
            // quietly when the column is absent.
            otherField = getPersonNumField(c);
            String cropIDFilter = getCorpFilter();

            // Unlike the member query, the organization query is limited to the logged-in corp by
            // getCorpFilter, whose fragment starts with 'and' and so follows 'where 1=1 '
            // directly.
            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId" + otherField + " FROM enterprise_info  where 1=1 " + cropIDFilter + " and orgNum=? order by sort", new String[]{id});
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setParentId(cursor.getString(1));
                w.setType(0);
                w.setMemberName(cursor.getString(2));
                w.setCorpId(cursor.getString(3));
                w.setOrgNum(w.getParentId());
                readPersonNum(w, cursor, 3);
                users.add(w);
            }
            all.addAll(users);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return all;
    }


    /**
     * 企业通讯录1
     *
     * @param id
     */
    public List<CorpInfo> getCorpTree(String id, Context c, int margin) {
        // Builds a nested tree of the organizations below id by recursion: each child row of id
        // becomes a CorpInfo at depth margin, and its own children are fetched with margin + 1.
        // For example, a root ID with margin 0 gives children at depth 0 and grandchildren at
        // depth 1. Nodes start expanded, visible and unchecked. A parent's cursor stays open while
        // its subtrees are queried, so the number of open cursors grows with the tree depth.
        List<CorpInfo> all = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT id,orgNum,partName");
            sql.append(" FROM enterprise_info  where orgNum=? order by sort");
            cursor = db.rawQuery(sql.toString(), new String[]{id});
            while (cursor.moveToNext()) {
                CorpInfo w = new CorpInfo();
                w.setCorpCode(cursor.getString(0));
                w.setCorpName(cursor.getString(2));
                w.setDepth(margin);
                w.setExpandable(true);
                w.setExpanded(true);
                w.setVisible(true);
                w.setChecked(false);
                // Recursion ends at a node without child rows, since the query below it then
                // returns nothing and the loop body does not run.
                List<CorpInfo> list = getCorpTree(w.getCorpCode(), c, margin + 1);
                w.setChildren(list);
                all.add(w);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, null);
        }
        return all;
    }


    /**
     * 查询同级的用户
     *
     * @param id
     */
    public List<WeixinInfo> getMembersByOrg(String id) {

        // Returns the members directly under organization id with only phone, name, short number,
        // reserveField1, reserveField2, clique and reserveField9 filled, keeping those that pass
        // checkGrade against the viewer's grade; no corp filter is applied.
        List<WeixinInfo> users = new ArrayList<>();
        String reserveField9 = getReserveField92(LoginUtil.getCurrentMemberId());
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT telNum,");
            sql.append("memberName,");
            sql.append("shortNum,reserveField1,reserveField2,clique,reserveField9");
            String[] args = new String[]{
                    id
            };
            sql.append(" from member_info where orgNum=? order by sort");
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setTelNum(cursor.getString(0));
                w.setMemberName(cursor.getString(1));
                w.setShortNum(cursor.getString(2));
                w.setReserveField1(cursor.getString(3));
                w.setReserveField2(cursor.getString(4));
                w.setClique(cursor.getString(5));
                w.setReserveField9(cursor.getString(6));
                if (checkGrade(w, reserveField9)) {
                    users.add(w);
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, null);
        }
        return users;
    }

    /**
     * 获取所有关注的联系人
     *
     * @return :
     */
    public List<WeixinInfo> getFlaggedMembers() {
        // Returns members whose reserveField8 is '1' across all corps, with the same reduced
        // fields and checkGrade filtering as getMembersByOrg; here reserveField9 is at index 5 and
        // clique at 6, the reverse of that method.
        Cursor cursor = null;
        List<WeixinInfo> users = new ArrayList<>();
        String reserveField9 = getReserveField92(LoginUtil.getCurrentMemberId());
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT telNum,");
            sql.append("memberName,");
            sql.append("shortNum,reserveField1,reserveField2,reserveField9,clique");
            sql.append(" from member_info where reserveField8='1' order by sort");
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setTelNum(cursor.getString(0));
                w.setMemberName(cursor.getString(1));
                w.setShortNum(cursor.getString(2));
                w.setReserveField1(cursor.getString(3));
                w.setReserveField2(cursor.getString(4));
                w.setReserveField9(cursor.getString(5));
                w.setClique(cursor.getString(6));
                if (checkGrade(w, reserveField9)) {
                    users.add(w);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, null);
        }
        return users;
    }


    /**
     * 企业通讯录
     *
     * @param id
     */
    public List<WeixinInfo> getBasicMembersByOrg(String id, Context c) {
        // Variant of getOrgMembers that limits members to the current corp with
        // getCorpFilterWithAlias and leaves out the logged-in member. Here corpId is at 12 and
        // activation at 13, so the auth columns still start at 14 and reserveField9 is read from
        // 16; telNum and corpId are stored without defaultIfEmpty.
        String grade = getReserveField8(LoginUtil.getCurrentMemberId());/*查询方式*/
        String reserveField9 = getReserveField92(LoginUtil.getCurrentMemberId());
        List<WeixinInfo> all = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        List<WeixinInfo> users = new ArrayList<WeixinInfo>();
        sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.corpId,m.activation");
        sql.append(getAuthColumns(true, false));
        sql.append(",m.reserveField9");
        String[] args = new String[]{
                id
        };
        sql.append(" from member_info m where m.orgNum=? ");
        sql.append(getCorpFilterWithAlias());
        sql.append(" order by m.sort");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setTelNum(cursor.getString(1));
                w.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                w.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                w.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                w.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                w.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                w.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                w.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                w.setCorpId(cursor.getString(12));
                w.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                w.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(16)));
                w.setParentId(id);
                w.setType(1);
                // The logged-in member, identified by LoginUtil.getMemberID(c), is skipped before
                // readAuthFields and checkGrade run, so the user is not listed among their own
                // colleagues.
                if (!w.getId().equals(LoginUtil.getMemberID(c))) {
                    readAuthFields(w, cursor, 13, false);
                    if (checkGrade(w, reserveField9)) {
                        users.add(w);
                    }
                }
            }
            cursor.close();

            String otherField = "";
            otherField = getPersonNumField(c);
            String cropIDFilter = getCorpFilter();

            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId" + otherField + " FROM enterprise_info  where 1=1 " + cropIDFilter + " and orgNum=? order by sort", new String[]{id});
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setParentId(cursor.getString(1));
                w.setType(0);
                w.setMemberName(cursor.getString(2));
                w.setCorpId(cursor.getString(3));
                readPersonNum(w, cursor, 3);
                users.add(w);
            }
            all.addAll(users);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return all;
    }

    /**
     * 同级分页查询○★
     *
     * @param id
     * @param pageIndex
     * @return
     */
    public List<WeixinInfo> getMembersPage(String id, int pageIndex, Context c) {
        // Paged form of getOrgMembers with diagnostic logging: members under id are read 200 per
        // page, then the child organizations of the current corp are appended in full on every
        // page. It returns an empty list at once when there is no current enterprise.
        String grade = getReserveField8(LoginUtil.getCurrentMemberId());/*查询方式*/
        String reserveField9 = getReserveField92(LoginUtil.getCurrentMemberId());
        LogFileUtil.getInstance().logAddressRead("查询通讯录库:  当前用户ID:" + " " + LoginUtil.getCurrentMemberId());
        LogFileUtil.getInstance().logAddressRead("查询通讯录库:  reserveField9 : " + reserveField9);
        List<WeixinInfo> all = new ArrayList<>();
        EnterpriseInfo enterpriseInfo = LoginUtil.findCurrentEnterpriseInfo();
        if (enterpriseInfo == null) {
            return all;
        }
        // This replaces the value read from reserveField8 with the corp's stored grade offset,
        // which is only logged here; checkGrade reads the same preference for itself.
        grade = SPUtils.getString3(VWeChatApplication.getInstance(), enterpriseInfo.getCorpId() + "weixinservicegradleforfor");
        LogFileUtil.getInstance().logAddressRead("查询通讯录库:  grade : " + grade);
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        List<WeixinInfo> users = new ArrayList<WeixinInfo>();
        sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.activation,m.corpId");
        sql.append(getAuthColumns(true, false));
        sql.append(",m.reserveField9");
        sql.append(",m.orgNum");
        String[] args = new String[]{
                id
        };
        sql.append(" from member_info m where m.orgNum=?");
        sql.append(" order by m.sort");
        // 添加分页
        sql.append(" limit 200 offset " + (pageIndex - 1) * 200);
        LogFileUtil.getInstance().logAddressRead("查询通讯录库: orgNum: " + id + "   \npage: " + pageIndex);
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), args);
            LogFileUtil.getInstance().logAddressRead("查询通讯录库: sql.toString(): " + sql.toString());
            LogFileUtil.getInstance().logAddressRead("查询通讯录库: cursor.getCount(): " + cursor.getCount());
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                w.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                w.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                w.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                w.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                w.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                w.setParentId(id);
                w.setType(1);
                w.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                w.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                w.setActivation(StringUtils.defaultIfEmpty(cursor.getString(12)));
                w.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(13)));
                w.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(16)));
                w.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(17)));
                readAuthFields(w, cursor, 13, false);
                if (checkGrade(w, reserveField9)) {
                    users.add(w);
                }
            }
            // users.size() here counts members that passed checkGrade, not the rows the cursor
            // returned.
            LogFileUtil.getInstance().logAddressRead("查询通讯录库: 查询完人员  size: " + users.size());

            cursor.close();

            String otherField = "";
            otherField = getPersonNumField(c);
            String cropIDFilter = getCorpFilter();

            // The organization query has no limit, so every page repeats the full list of child
            // organizations after its members.
            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId" + otherField + " FROM enterprise_info  where 1=1 " + cropIDFilter + " and orgNum=? order by sort", new String[]{id});
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setParentId(cursor.getString(1));
                w.setType(0);
                w.setMemberName(cursor.getString(2));
                w.setCorpId(cursor.getString(3));
                w.setOrgNum(w.getParentId());
                readPersonNum(w, cursor, 3);
                users.add(w);

            }
            LogFileUtil.getInstance().logAddressRead("查询通讯录库: 查询完企业  size: " + users.size());
            all.addAll(users);
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtil.getInstance().logAddressRead("查询通讯录库: 报错: " + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // This logs users.size(), which equals the returned size when the try block completed;
        // after an exception the returned list is empty.
        LogFileUtil.getInstance().logAddressRead("查询通讯录库: 最终结果 size: " + users.size());
        return all;
    }

    /**
     * Finds organizations of corpId whose partName contains searchName, at most 200 in sort order,
     * as type 0 entries marked with typeDepartment '1'. orgNum is selected twice so it is read at
     * index 1 as parentId and at index 4 as orgNum. The database is opened before the try block,
     * so a failure to open reaches the caller. Percent and underscore characters in searchName
     * keep their LIKE pattern meaning.
     */
    private List<WeixinInfo> searchDepartments(String corpId, String searchName) {
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id,orgNum,partName,corpId,orgNum" + getPersonNumField(VWeChatApplication.getAppContext()) + " FROM enterprise_info  where 1=1 ");
        sql.append(" and corpId = ?");
        sql.append(" and partName like ? order by sort  limit 200");
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();

        try {
            cursor = db.rawQuery(sql.toString(), new String[]{corpId, "%" + searchName + "%"});
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setParentId(cursor.getString(1));
                w.setMemberName(cursor.getString(2));
                w.setCorpId(cursor.getString(3));
                w.setType(0);
                w.setOrgNum(cursor.getString(4));
                w.setTypeDepartment("1");
                // The last base column is index 4, so personNum, when the FIELD2 column is
                // selected, is read from index 5.
                readPersonNum(w, cursor, 4);
                list.add(w);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Searches members of corpId whose phone, other phone, name, short number, spellings, job
     * number, reserveField1, reserveField2 or duty contains searchName, returning at most 100. A
     * null or empty searchName returns an empty list without touching the database.
     * buildGradeFilter narrows the SQL, checkGrade then rechecks each row, and rows with an empty
     * telNum are dropped, which removeDuplicateTelNums relies on.
     */
    private List<WeixinInfo> searchMembers(String corpId, String searchName) {
        Cursor cursor = null;
        List<WeixinInfo> list;
        if (searchName != null && !searchName.isEmpty()) {
            list = new ArrayList<>();
            String reserveField9 = getReserveField92(LoginUtil.getCurrentMemberId());
            try {
                // sqls is either empty or starts with 'and', so it can follow the escaped corpId
                // literal and its trailing space directly.
                String sqls = buildGradeFilter(reserveField9);
                SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
                String seacher = "%" + searchName + "%";

                // corpId is embedded through sqlEscapeString while the ten LIKE patterns are
                // bound, so the argument array must keep exactly ten entries, one per placeholder.
                // Rows are sorted by reserveField9 ascending before the limit, so with more than
                // 100 matches those sorted first are kept.
                cursor = db.rawQuery("SELECT m.id,m.telNum,m.partName,m.memberName,m.duty,m.avatar,m.activation,m.corpId,m.roleAuth,m.visitAuth,m.reserveField9,m.email,m.otherTel " +
                                "from member_info m " +
                                "where corpId = " + DatabaseUtils.sqlEscapeString(corpId) + " " + sqls + " and m.orgNum<>0 " +
                                " and (m.otherTel like ? " +
                                "or m.telNum like ? " +
                                "or m.memberName like ? " +
                                "or m.shortNum like ? " +
                                "or m.spell like ? " +
                                "or m.firstSpell like ? " +
                                "or m.jobNum like ? " +
                                "or m.reserveField1 like ? " +
                                "or m.reserveField2 like ? " +
                                "or m.duty like ?) order by m.reserveField9 ASC limit 100",
                        new String[]{seacher, seacher, seacher, seacher, seacher, seacher, seacher, seacher, seacher, seacher});

                while (cursor.moveToNext()) {
                    WeixinInfo weixinInfo = new WeixinInfo();
                    weixinInfo.setId(cursor.getString(0));
                    weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                    weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                    weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                    weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(4)));
                    weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(5)));
                    weixinInfo.setActivation(StringUtils.defaultIfEmpty(cursor.getString(6)));
                    weixinInfo.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(7)));
                    weixinInfo.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(10)));
                    weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(11)));
                    weixinInfo.setOtherNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
                    weixinInfo.setRoleAuth(cursor.getInt(8));
                    weixinInfo.setVisitAuth(cursor.getInt(9));
                    weixinInfo.setType(1);
                    if (checkGrade(weixinInfo, reserveField9) && StringUtils.isNotEmpty(weixinInfo.getTelNum())) {
                        list.add(weixinInfo);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }


    /**
     * 联系人搜索
     *
     * @param searchName
     * @return
     */
    public List<WeixinInfo> getContacts(String searchName, int pageType, int searchRange, Context context) {
        // Searches both organizations and members by delegating with department search turned on.
        return getContactsFiltered(searchName, pageType, searchRange, context, true);
    }

    /**
     * 联系人搜索（企业去重，并移除本人重复的联系人）
     *
     * @param hasFoldEnterprise 是否同时搜索部门
     */
    public List<WeixinInfo> getContactsFiltered(String searchName, int pageType, int searchRange, Context context, boolean hasFoldEnterprise) {
        // Runs the per-corp search over the user's enterprises, current corp first. For each corp
        // it adds a type 8 header and the matching organizations, then a second header and the
        // matching members with repeated phone numbers removed. It stops after the corp that
        // brings the total to 100 or more, then passes the list through removeSelfDuplicates.
        List<WeixinInfo> allInfoList = new ArrayList<>();
        List<EnterpriseInfo> enterprises = getEnterprisesCurrentFirst();

        // Repeated enterprises are dropped while keeping first-seen order, using EnterpriseInfo's
        // own equals and hashCode.
        Set<EnterpriseInfo> set = new HashSet<>();
        List<EnterpriseInfo> enterprisesNoRepeat = new ArrayList<>();
        for (EnterpriseInfo enterprise : enterprises) {
            if (set.add(enterprise)) {
                enterprisesNoRepeat.add(enterprise);
            }
        }
        // searchRange 2 keeps only the first entry, which getEnterprisesCurrentFirst puts at the
        // front when the current corp is in the list.
        if (searchRange == 2) {
            // 只搜索当前企业
            EnterpriseInfo enterpriseInfo = enterprisesNoRepeat.get(0);
            enterprisesNoRepeat.clear();
            enterprisesNoRepeat.add(enterpriseInfo);
        }
        for (EnterpriseInfo enterprise : enterprisesNoRepeat) {
            String corpId = enterprise.getCorpId();
            String searchEnterpriseName = enterprise.getCompanyName();
            if (StringUtils.isEmpty(corpId)) {
                continue;
            }
            //所有企业中查找部门
            List<WeixinInfo> infosDepart = null;
            if (hasFoldEnterprise) {
                infosDepart = searchDepartments(corpId, searchName);
                if (infosDepart != null && infosDepart.size() > 0) {
                    WeixinInfo info = new WeixinInfo();
                    // Header rows carry the corp name plus a section label in orgNum, type 8 and
                    // reserveField9 '9'.
                    info.setOrgNum(searchEnterpriseName + "-" + "部门");
                    info.setReserveField9("9");
                    info.setType(8);
                    info.setTypeDepartment("1");// 标记为部门
                    infosDepart.add(0, info);
                }
            }
            List<WeixinInfo> infosMember = searchMembers(corpId, searchName);
            infosMember = removeDuplicateTelNums(infosMember);
            if (infosMember != null && infosMember.size() > 0) {
                // In single-corp mode no member header is added, so the member section starts
                // directly with results, while the department header is still added.
                if (searchRange != 2) {
                    WeixinInfo info = new WeixinInfo();
                    info.setOrgNum(searchEnterpriseName + "-" + "人员");
                    info.setReserveField9("9");
                    info.setType(8);
                    infosMember.add(0, info);
                }

            }

            if (infosDepart == null) {
                infosDepart = new ArrayList<WeixinInfo>();
            }
            if (infosMember == null) {
                infosMember = new ArrayList<WeixinInfo>();
            }

            if (infosDepart.size() > 0 || infosMember.size() > 0) {
                allInfoList.addAll(infosDepart);
                allInfoList.addAll(infosMember);
            }

            // The check runs after a whole corp's results are added, so one corp can push the
            // total well past 100; for example 60 results followed by 90 give 150.
            if (allInfoList.size() >= 100) {
                break;
            }
        }
        return removeSelfDuplicates(allInfoList);
    }

    /**
     * 联系人搜索1 ○★
     *
     * @param searchName
     * @return
     */
    public List<WeixinInfo> collectContacts(String searchName, int pageType, int searchRange, Context context, boolean hasFoldEnterprise) {
        // Same per-corp search as getContactsFiltered, but without removing repeated enterprises
        // and without the final removeSelfDuplicates pass. When searchRange is 2 it clears and
        // refills the list obtained from getEnterprisesCurrentFirst in place.
        List<WeixinInfo> allInfoList = new ArrayList<>();
        List<EnterpriseInfo> enterprises = getEnterprisesCurrentFirst();

        if (searchRange == 2) {
            // 只搜索当前企业
            EnterpriseInfo enterpriseInfo = enterprises.get(0);
            enterprises.clear();
            enterprises.add(enterpriseInfo);
        }
        for (EnterpriseInfo enterprise : enterprises) {
            List<WeixinInfo> infoList = new ArrayList<>();
            List<WeixinInfo> infosDepart = new ArrayList<>();
            List<WeixinInfo> infosMember = new ArrayList<>();
            String corpId = enterprise.getCorpId();
            // 企业名称
            String searchEnterpriseName = enterprise.getCompanyName();
            if (StringUtils.isEmpty(corpId)) {
                continue;
            }
            //所有企业中查找部门
            if (hasFoldEnterprise) {
                //按部门搜索
                infosDepart = searchDepartments(corpId, searchName);
                if (infosDepart != null && infosDepart.size() > 0) {
                    WeixinInfo info = new WeixinInfo();
                    info.setOrgNum(searchEnterpriseName + "-" + "部门");
                    info.setReserveField9("9");
                    info.setType(8);
                    info.setTypeDepartment("1");// 标记为部门
                    infosDepart.add(0, info);
                    infoList.addAll(infosDepart);
                }
            }
            //按人员搜索
            infosMember = searchMembers(corpId, searchName);
            infosMember = removeDuplicateTelNums(infosMember);
            if (infosMember != null && infosMember.size() > 0) {
                if (searchRange != 2) {
                    WeixinInfo info = new WeixinInfo();
                    info.setOrgNum(searchEnterpriseName + "-" + "人员");
                    info.setReserveField9("9");
                    info.setType(8);
                    infosMember.add(0, info);
                }
                infoList.addAll(infosMember);
            }

            // Only sections with content reach infoList, so this adds the corp's headers with
            // their results, or nothing.
            if (infosDepart != null && infosDepart.size() > 0 || infosMember != null && infosMember.size() > 0) {
                allInfoList.addAll(infoList);
            }

            if (allInfoList.size() >= 100) {
                break;
            }
        }
        return allInfoList;
    }

    /**
     * 判断是否是自己名下的联系人
     *
     * @param infos
     * @return
     */
    public List<WeixinInfo> removeSelfDuplicates(List<WeixinInfo> infos) {
        // Compares the first entry with each later entry, from the end backwards. When the current
        // corp owns the first entry and a later entry has the same non-empty phone number and a
        // reserveField9 at least the first entry's stored reserveField9, the first entry is
        // removed, and index 0 then holds the next one as the loop continues. Example: [X(tel 1,
        // current corp, stored grade 3), Y, Z(tel 1, reserveField9 5)] drops X, giving [Y, Z] when
        // Y has another number.
        if (0 < infos.size()) {
            for (int i = infos.size() - 1; i > 0; i--) {
                if (LoginUtil.getEnterpriseCorpId().equals(infos.get(0).getCorpId()) && !TextUtils.isEmpty(infos.get(i).getTelNum()) && !TextUtils.isEmpty(infos.get(0).getTelNum()) && infos.get(0).getTelNum().equals(infos.get(i).getTelNum())) {
                    // The first entry's grade is re-read from the database by its ID rather than
                    // taken from the list; a value that does not parse as a long makes parseLong
                    // throw out of this method.
                    if (Long.parseLong(infos.get(i).getReserveField9()) >= Long.parseLong(getReserveField92(infos.get(0).getId()))) {
                        infos.remove(0);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * 移除重复TelNum
     * 用于搜索企业列表TelNum去重
     *
     * @param users
     * @return
     */
    public static List removeDuplicateTelNums(List<WeixinInfo> users) {
        // Keeps the first occurrence of each phone number and removes later ones in place,
        // returning the same list. For each i, j scans from the end down to i + 1, so a removal
        // never shifts an index still to be checked. Example: phones [A, B, A, C, B] become [A, B,
        // C]. A null telNum at a later position makes equals throw; searchMembers returns only
        // entries with non-empty numbers.
        for (int i = 0; i < users.size() - 1; i++) {
            for (int j = users.size() - 1; j > i; j--) {
                if (users.get(j).getTelNum().equals(users.get(i).getTelNum())) {
                    users.remove(j);
                }
            }
        }
        return users;
    }

    /**
     * 按组织架构顺序分页○★
     *
     * @param id
     * @param pageIndex
     * @return
     */
    public List<WeixinInfo> getDeptsPage(String id, int pageIndex, Context c) {
        // Returns one page of child organizations of id in the current corp, 200 per page with a
        // 1-based pageIndex, as type 0 entries whose orgNum repeats the parent ID; members are not
        // included.
        List<WeixinInfo> all = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        List<WeixinInfo> users = new ArrayList<WeixinInfo>();
        try {

            String otherField = "";
            otherField = getPersonNumField(c);
            String cropIDFilter = getCorpFilter();

            // 查询企业
            // 添加分页
            String limt = " limit 200 offset " + (pageIndex - 1) * 200;
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId" + otherField + " FROM enterprise_info  where 1=1 " + cropIDFilter + " and orgNum=? order by sort" + limt, new String[]{id});
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setParentId(cursor.getString(1));
                w.setType(0);
                w.setMemberName(cursor.getString(2));
                w.setCorpId(cursor.getString(3));
                w.setOrgNum(w.getParentId());
                // The query has no column after corpId at index 3 unless FIELD2 adds personNum at
                // index 4. Index 3 makes readPersonNum read index 4.
                readPersonNum(w, cursor, 3);
                users.add(w);
            }
            all.addAll(users);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return all;
    }

    /**
     * 判断是否要暗显
     *
     * @param weixinInfo
     * @param grade
     * @return true 显示 false 隐藏
     */
    public boolean checkGrade(WeixinInfo weixinInfo, String grade) {
        // Decides whether a member is shown to the viewer. grade is the viewer's reserveField9,
        // defaulting to 3; the preference stored under the current corp's key is an offset,
        // defaulting to 0. A viewer grade of -1 shows everyone, a member grade of -1 is hidden,
        // and otherwise the member shows when its grade is at least viewer grade minus offset.
        // Example: viewer 3, offset 1 and member 2 give 2 >= 2, shown; member 1 is hidden.
        String gradle = SPUtils.getString3(VWeChatApplication.getInstance(), LoginUtil.findCurrentEnterpriseInfo().getCorpId() + "weixinservicegradleforfor");
        if (StringUtils.isEmpty(grade)) {
            grade = "3";
        }
        if (gradle == null || "".equals(gradle)) {
            gradle = "0";
        }


        // An empty member grade becomes -9 on the object itself, so it fails the check unless
        // viewer grade minus offset is -9 or lower, and the caller keeps the changed value.
        if (StringUtils.isEmpty(weixinInfo.getReserveField9())) {
            weixinInfo.setReserveField9("-9");
        }

        // A non-numeric value in any of the three strings makes parseInt throw
        // NumberFormatException; the calling query methods in this class catch it, which ends
        // their row loops early.
        int i = Integer.parseInt(grade);
        int j = Integer.parseInt(gradle);
        int k = Integer.parseInt(weixinInfo.getReserveField9());

        if (i == -1) {
            return true;
        } else if (k == -1) {
            return false;
        }

        return k >= i - j;
    }

    /**
     * 个人名片查人
     *
     * @param id
     * @return
     */
    public WeixinInfo getMemberById(String id, Context context) {
        // Loads one member card from VIEW_MEMBER_ENTERPRISE by ID, or returns null when no row
        // matches. The base columns run 0 to 12 with sort at 12, so readAuthFields with 12 reads
        // roleAuth, visitAuth and partFullName from 13 to 15. The avatar is also put into
        // LoginUtil's head-name cache.
        Cursor cursor = null;
        WeixinInfo weixinInfo = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.orgNum,m.telNum,m.partName,m.memberName,m.shortNum,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.clique,m.sort");
        sql.append(getAuthColumns(true, true));
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");
        SQLiteDatabase db = null;
        try {
            db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{
                    id
            });
            if (cursor.moveToFirst()) {
                weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setOrgNum(cursor.getString(1));
                weixinInfo.setTelNum(cursor.getString(2));
                weixinInfo.setPartName(cursor.getString(3));
                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(5)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
                weixinInfo.setSex(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(8)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(11)));
                // sort is parsed with Long.parseLong; a null or non-numeric value throws, and the
                // catch then lets the object return with only the fields set before this line.
                weixinInfo.setSort(Long.parseLong(cursor.getString(12)));
                readAuthFields(weixinInfo, cursor, 12, true);
                weixinInfo.setType(1);

                // 联系人头像缓存
                LoginUtil.putHeadNameCache(weixinInfo.getId(), weixinInfo.getAvatar());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, db);
        }
        return weixinInfo;
    }

    /**
     * 名片查人
     *
     * @param id
     * @return
     */
    public WeixinInfo getMemberDetail(String id) {
        // Same lookup as getMemberById but with spell and firstSpell at 12 and 13 instead of sort,
        // so the auth columns start at 14; it returns null when the ID is not found.
        Cursor cursor = null;
        WeixinInfo weixinInfo = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.orgNum,m.telNum,m.partName,m.memberName,m.shortNum,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.clique,m.spell,m.firstSpell");
        sql.append(getAuthColumns(true, true));
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), new String[]{
                    id
            });
            if (cursor.moveToFirst()) {
                weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setOrgNum(cursor.getString(1));
                weixinInfo.setTelNum(cursor.getString(2));
                weixinInfo.setPartName(cursor.getString(3));
                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(5)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
                weixinInfo.setSex(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(8)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixinInfo.setSpell(StringUtils.defaultIfEmpty(cursor.getString(12)));
                weixinInfo.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(13)));
                readAuthFields(weixinInfo, cursor, 13, true);
                weixinInfo.setType(1);

                // 联系人头像缓存
                LoginUtil.putHeadNameCache(weixinInfo.getId(), weixinInfo.getAvatar());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weixinInfo;
    }

    /**
     * 查询所有联系人数
     *
     * @return
     */
    public int countMembers(Context context) {
        // Counts members whose orgNum is not 0. When context is an AddressMainActivity the count
        // covers all corps; otherwise it is limited to the current corp ID, embedded as an escaped
        // literal.
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();

            StringBuffer sqlbBuffer = new StringBuffer();
            sqlbBuffer.append("SELECT count(*) from member_info where orgNum <>0");

            if (!(context instanceof AddressMainActivity)) {
                sqlbBuffer.append(" and corpId = " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginUtil.getEnterpriseCorpId())));
            }
            cursor = db.rawQuery(sqlbBuffer.toString(), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return count;
    }

    /**
     * 查询激活的联系人数
     *
     * @return
     */
    public int countActivatedMembers(Context context) {
        // Uses the same scope rule as countMembers and also requires activation to be non-null and
        // not 0.
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();

            StringBuffer sqlbBuffer = new StringBuffer();
            sqlbBuffer.append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null");

            if (!(context instanceof AddressMainActivity)) {
                sqlbBuffer.append(" and corpId = " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginUtil.getEnterpriseCorpId())));
            }

            cursor = db.rawQuery(sqlbBuffer.toString(), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return count;
    }

    /**
     * 根据手机号查id
     *
     * @param tel
     * @return String
     */
    public String getMemberIdByTel(String tel) {
        // Returns the ID of the first member with exactly this phone number, with no corp filter,
        // or an empty string when none matches.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id from VIEW_MEMBER_ENTERPRISE where telNum=?");
        Cursor cursor = null;
        String id = "";
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), new String[]{
                    tel
            });
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 根据手机号打开联系人名片；通讯录中没有该号码时不做处理
     *
     * @param tel
     */
    public void showContact(String tel) {
        // Opens the member card for a phone number and returns silently when no member has it;
        // orgName is passed empty. Starting an activity from a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK, which is why the flag is added for the application-context
        // fallback.
        String memberId = getMemberIdByTel(tel);
        if (StringUtils.isEmpty(memberId)) {
            return;
        }
        Context ctx = context != null ? context : VWeChatApplication.getAppContext();
        Intent intent = new Intent(ctx, WeixinDetailsActivity.class);
        intent.putExtra("memberId", memberId);
        intent.putExtra("orgName", "");
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 根据手机号查组织名
     */
    public String getPartFullNameByTel(String tel) {
        // Returns partFullName of the first member with this phone number, an empty string when
        // none matches, or null when that column is null.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT partFullName from VIEW_MEMBER_ENTERPRISE where telNum=?");
        Cursor cursor = null;
        String name = "";
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), new String[]{
                    tel
            });
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }


    /**
     * 更新头像
     *
     * @param id
     * @param avatar 返回TRUE代表有值修改
     */
    public synchronized Boolean updateAvatar(String id, String avatar, Context c) {
        // Stores a new avatar for member id when it differs from the stored one and reports
        // whether it did. When no row exists changeFlag stays false and nothing is written, yet
        // the head-name cache is updated in each case, even after an exception. synchronized
        // serializes calls on one WeixinService instance, not across instances.
        Cursor cursor = null;
        Boolean changeFlag = false;
        try {
            // 字符串"null"与null都按空字符串处理
            if ("null".equals(avatar) || avatar == null) {
                avatar = "";
            }

            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery("SELECT m.avatar from member_info m where m.id= ?", new String[]{
                    id
            });
            // A stored null avatar never equals the new string, so the row counts as changed; with
            // an empty new avatar this rewrites null to an empty string.
            while (cursor.moveToNext()) {
                if (!avatar.equals(cursor.getString(0))) {
                    changeFlag = true;
                }
            }

            if (changeFlag) {
                db.execSQL("update member_info set avatar=? where id=?", new Object[]{
                        avatar, id
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        // 联系人头像缓存
        LoginUtil.putHeadNameCache(id, avatar);
        return changeFlag;
    }

    /**
     * 获取联系人头像、名称
     *
     * @param ids
     * @return
     */
    public Map<String, MemberBasicModel> getMemberBasicMap(ArrayList<String> ids) {
        // Builds an ID-to-name-and-avatar map for the given IDs in one IN query. IDs are escaped
        // as SQL literals and comma-joined, empty ones are skipped and the trailing comma is
        // trimmed. IDs not found are absent from the map; the avatar goes through defaultIfEmpty
        // while the name is kept as stored.
        Cursor cursor = null;
        StringBuilder idsBuilder = new StringBuilder();
        for (String id : ids) {
            if (!StringUtils.isEmpty(id)) {
                idsBuilder.append(DatabaseUtils.sqlEscapeString(id) + ",");
            }
        }

        if (idsBuilder.toString().endsWith(",")) {
            idsBuilder.replace(idsBuilder.length() - 1, idsBuilder.length(), "");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.memberName,m.avatar");
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + idsBuilder.toString() + ")");

        Map<String, MemberBasicModel> map = new HashMap<>();
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                String memberId = cursor.getString(0);
                MemberBasicModel basicModel = new MemberBasicModel(memberId, cursor.getString(1),
                        StringUtils.defaultIfEmpty(cursor.getString(2)));
                map.put(memberId, basicModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 根据ID获取联系人的头像
     *
     * @param id 用户ID
     */
    public String getAvatarById(String id) {
        // Returns the stored avatar of one member, an empty string when the ID is unknown, or null
        // when the column is null.
        Cursor c = null;
        String returnStr = "";
        try {
            c = VWeChatApplication.getInstance().openDatabase().rawQuery("select avatar from member_info where id = ?", new String[]{
                    id
            });
            if (c.moveToFirst()) {
                returnStr = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return returnStr;
    }


    /**
     * 获取通话记录中联系人名字列表（限制6个）
     *
     * @param ids 人员ID
     */
    public String getMemberNamesLimited(String[] ids) {
        // Joins the names of at most the first six IDs into one comma-separated string with
        // group_concat. An aggregate query returns one row even without matches, and group_concat
        // then gives null, so the result is null rather than empty. Empty IDs still use up one of
        // the six slots, since the cap is applied before they are skipped.
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        String name = "";
        // 通话记录列表中，通话人数限定为6人
        int size = ids.length > 6 ? 6 : ids.length;
        for (int i = 0; i < size; i++) {
            if (! StringUtils. isEmpty(ids[i])) {
                builder.append(DatabaseUtils.sqlEscapeString(ids[i]) + ",");
            }
        }

        if (builder.toString().endsWith(",")) {
            builder.replace(builder.length() - 1, builder.length(), "");
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT group_concat(memberName)");
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + builder.toString() + ")");
        SQLiteDatabase db = null;
        try {
            db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, db);
        }
        return name;
    }

    /**
     * 获取通话记录中联系人名字列表
     *
     * @param ids 人员ID
     */
    public String getMemberNames(String[] ids) {
        // Same as getMemberNamesLimited without the six-ID cap, so the IN list grows with the
        // array.
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        String name = "";
        for (int i = 0; i < ids.length; i++) {
            if (!StringUtils.isEmpty(ids[i])) {
                builder.append(DatabaseUtils.sqlEscapeString(ids[i]) + ",");
            }
        }
        if (builder.toString().endsWith(",")) {
            builder.replace(builder.length() - 1, builder.length(), "");
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT group_concat(memberName)");
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + builder.toString() + ")");
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return name;
    }

    /**
     * Returns the member's name through getMemberById, or an empty string when that lookup gives
     * null.
     */
    public String getMemberName(String id, Context context) {
        WeixinInfo weixinInfo = getMemberById(id, context);
        if (weixinInfo != null) {
            return weixinInfo.getMemberName();
        }
        return "";
    }

    /**
     * 根据短号（或reserveField2）和clique查询联系人
     */
    public List<WeixinInfo> getMembersByShortNumOrClique(
            String shortNum, String clique, String topOrg, Context context) {
        // Resolves a contact by short number within a clique: shortNum is matched against both
        // shortNum and reserveField2, and clique must match exactly. The base columns run 0 to 14
        // with corpId at 14, so the auth columns are read from 15 to 17. On error the message goes
        // to the phone log and the rows read so far are returned.
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique,m.corpId");
        sql.append(getAuthColumns(true, true));
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where (m.shortNum=? or m.reserveField2=?) and m.clique=?");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{
                    shortNum, shortNum, clique
            });
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                w.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                w.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                w.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                w.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                w.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                w.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                w.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                w.setType(1);
                w.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
                w.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
                w.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));

                readAuthFields(w, cursor, 14, true);
                list.add(w);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logPhone("来电话信息获取异常：" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 根据电话号码查询用户信息
     *
     * @param tel
     * @return
     */
    public List<WeixinInfo> findMembersByTel(String tel, String topOrg, Context context) {
        // Finds members whose telNum or reserveField1 equals tel, with no corp filter. roleAuth,
        // visitAuth and partFullName are selected explicitly at 15 to 17 and read from those
        // positions; on error the phone log gets the message and the rows read so far are
        // returned.
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique,m.corpId,m.roleAuth,m.visitAuth,m.partFullName");
        sql.append(getAuthColumns(true, true));
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where (m.telNum=? or m.reserveField1=?)");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{
                    tel, tel
            });
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                w.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                w.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                w.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                w.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                w.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                w.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                w.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                w.setType(1);
                w.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
                w.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
                w.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));

                w.setRoleAuth(cursor.getInt(15));
                w.setVisitAuth(cursor.getInt(16));
                w.setPartFullName(StringUtils.defaultIfEmpty(cursor.getString(17)));

                list.add(w);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logPhone("来电话信息获取异常：" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 获取通讯录联系人
     *
     * @return
     */
    public List<WritableNativeMap> getMemberMaps(List<String> ids) {
        // Returns members for the given IDs as React Native WritableNativeMap objects in sort
        // order, keyed by column name and marked type 1. A null or empty list returns before any
        // query; IDs are escaped literals joined with commas, skipping empty ones.
        List<WritableNativeMap> members = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return members;
        }

        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            if (!StringUtils.isEmpty(id)) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(DatabaseUtils.sqlEscapeString(id));
            }
        }

        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.duty,m.sex,m.shortNum,m.orgNum,m.partName,m.email,m.corpId ");
        sql.append(" from member_info m where m.id in(" + builder.toString() + ") order by sort");
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                WritableNativeMap map = new WritableNativeMap();
                map.putString("id", cursor.getString(0));
                map.putString("memberName", cursor.getString(1));
                map.putString("avatar", cursor.getString(2));
                map.putString("telNum", cursor.getString(3));
                map.putString("jobNum", cursor.getString(4));
                map.putString("duty", cursor.getString(5));
                map.putString("sex", cursor.getString(6));
                map.putString("shortNum", cursor.getString(7));
                map.putString("orgNum", cursor.getString(8));
                map.putString("partName", cursor.getString(9));
                map.putString("email", cursor.getString(10));
                map.putString("corpId", cursor.getString(11));
                map.putInt("type", 1);
                members.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor, null);
        }
        return members;
    }

    /**
     * 获取企业列表
     *
     * @return
     */
    public List<WritableNativeMap> getEnterpriseMaps(List<String> ids) {
        // Returns organizations of the current corp with the given IDs as WritableNativeMap
        // objects of type 0 in sort order. The orgNum column is written under both parentId and
        // orgNum, and corpId under the key cropId.
        List<WritableNativeMap> all = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return all;
        }
        Cursor cursor = null;
        try {

            StringBuilder builder = new StringBuilder();
            for (String id : ids) {
                if (!StringUtils.isEmpty(id)) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(DatabaseUtils.sqlEscapeString(id));
                }
            }

            String otherField = "";
            otherField = getPersonNumField(VWeChatApplication.getAppContext());
            String cropIDFilter = getCorpFilter();
            String idArg = builder.toString();
            cursor = VWeChatApplication.getInstance().openDatabase()
                    .rawQuery("SELECT id,orgNum,partName,corpId" + otherField + " FROM enterprise_info  where 1=1 " + cropIDFilter + " and id in(" + idArg + ") order by sort", null);
            while (cursor.moveToNext()) {
                WritableNativeMap map = new WritableNativeMap();
                map.putString("id", cursor.getString(0));
                map.putString("parentId", cursor.getString(1));
                map.putInt("type", 0);
                map.putString("partName", cursor.getString(2));
                map.putString("cropId", cursor.getString(3));
                map.putString("orgNum", cursor.getString(1));
                all.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return all;
    }

    /**
     * Loads one member joined to its organization, so partName comes from enterprise_info,
     * together with all ten reserve fields, corpId, activation, sex and otherTel.
     * getAuthColumns(false, true) adds unqualified roleAuth, visitAuth and partFullName at 25 to
     * 27, read by readAuthFields with 24. Returns the first row or null; a member whose orgNum has
     * no organization row is not found because of the inner join.
     */
    public WeixinInfo getMemberDetailWithPart(String id, Context context) {
        Cursor cursor = null;
        WeixinInfo result = null;
        List<WeixinInfo> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName,m.avatar,m.orgNum,m.clique");
        sql.append(",reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10");
        sql.append(",m.corpId,m.activation,m.sex,m.otherTel");
        sql.append(getAuthColumns(false, true));
        sql.append(" from member_info m inner join enterprise_info e on e.id = m.orgNum where m.id=?");
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), new String[]{
                    id
            });
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                w.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                w.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(3)));
                w.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                w.setEmail(StringUtils.defaultIfEmpty(cursor.getString(5)));
                w.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
                w.setPartName(StringUtils.defaultIfEmpty(cursor.getString(7)));
                w.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(8)));
                w.setType(1);
                w.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
                w.setClique(StringUtils.defaultIfEmpty(cursor.getString(10)));
                w.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(11)));
                w.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(12)));
                w.setReserveField3(StringUtils.defaultIfEmpty(cursor.getString(13)));
                w.setReserveField4(StringUtils.defaultIfEmpty(cursor.getString(14)));
                w.setReserveField5(StringUtils.defaultIfEmpty(cursor.getString(15)));
                w.setReserveField6(StringUtils.defaultIfEmpty(cursor.getString(16)));
                w.setReserveField7(StringUtils.defaultIfEmpty(cursor.getString(17)));
                w.setReserveField8(StringUtils.defaultIfEmpty(cursor.getString(18)));
                w.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(19)));
                w.setReserveField10(StringUtils.defaultIfEmpty(cursor.getString(20)));
                w.setCorpId(cursor.getString(21));
                w.setActivation(cursor.getString(22));
                w.setSex(cursor.getString(23));
                w.setOtherNum(cursor.getString(24));
                readAuthFields(w, cursor, 24, true);

                list.add(w);
                LoginUtil.putHeadNameCache(w.getId(), w.getAvatar());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (list.size() != 0) {
            return list.get(0);
        }
        return result;
    }

    /**
     * 添加联系人都为已激活人员
     *
     * @param ids
     */
    public synchronized void setActivated(List<String> ids) {
        // Marks the listed members as activated by setting activation to '1', one UPDATE per ID
        // inside one transaction. A null list skips the updates; the transaction is still ended
        // and the database closed in finally.
        SQLiteDatabase db = null;
        try {
            db = VWeChatApplication.getInstance().openDatabase();
            db.beginTransaction();
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    db.execSQL("update member_info set activation= '1' where id = ?", new Object[]{ids.get(i)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(null, db);
            }

        }
    }

    /**
     * 进行权限字段的查询
     *
     * @param hasMemberTable true：人员表中查询   false:企业表中查询
     * @param hasPartFullName true：添加搜索组织字段   false:不添加字段
     * @return 新的几个权限字段
     */
    private String getAuthColumns(boolean hasMemberTable, boolean hasPartFullName) {
        // Returns the extra columns to append to a SELECT list: roleAuth and visitAuth, plus
        // partFullName when asked, with the m. alias when hasMemberTable is true. For example
        // (true, true) gives ',m.roleAuth,m.visitAuth,m.partFullName' and (false, false) gives
        // ',roleAuth,visitAuth'. Callers must read them at the positions readAuthFields expects.
        String authColumns = "";
        if (hasMemberTable) {
            authColumns = ",m.roleAuth,m.visitAuth";
            if (hasPartFullName) {
                authColumns = authColumns + ",m.partFullName";
            }
        } else {
            authColumns = ",roleAuth,visitAuth";
            if (hasPartFullName) {
                authColumns = authColumns + ",partFullName";
            }
        }
        return authColumns;
    }

    /**
     * 进行权限字段的读取
     * 原则：按查询的固定顺序提取！！！
     * @param weixinInfo 出参
     * @param cursor 查询出的结果
     * @param lastCursorIndex 截至上一个字段在cursor的位置
     */
    private void readAuthFields(WeixinInfo weixinInfo, Cursor cursor, int lastCursorIndex, boolean hasPartFullName) {
        // lastCursorIndex is the index of the column just before the auth columns: roleAuth is
        // read at +1, visitAuth at +2 and, when requested, partFullName at +3. With 13, for
        // example, the reads are 14, 15 and 16. A wrong index reads the wrong columns without
        // error, or throws when it runs past the end.
        weixinInfo.setRoleAuth(cursor.getInt(lastCursorIndex + 1));
        weixinInfo.setVisitAuth(cursor.getInt(lastCursorIndex + 2));
        if (hasPartFullName) {
            weixinInfo.setPartFullName(StringUtils.defaultIfEmpty(cursor.getString(lastCursorIndex + 3)));
        }
    }

    /**
     * 开启FIELD2新字段时查询personNum列
     *
     */
    private String getPersonNumField(Context context) {
        // Returns ',personNum' when NewFieldUtil reports FIELD2 enabled and an empty string
        // otherwise, so organization queries select personNum only when that flag is on.
        String otherField = "";
        if (NewFieldUtil.hasNewField("FIELD2")) {
            otherField = otherField + ",personNum";
        } else {
            otherField = otherField + "";
        }
        return otherField;
    }

    /**
     * Reads personNum from the column after lastCursorIndex and swallows any exception, so when
     * FIELD2 is off and the column does not exist, personNum stays unset instead of failing the
     * row.
     */
    private void readPersonNum(WeixinInfo weixinInfo, Cursor cursor, int lastCursorIndex) {
        try {
            weixinInfo.setPersonNum(StringUtils.defaultIfEmpty(cursor.getString(lastCursorIndex + 1)));
        } catch (Exception e) {
        }
    }

    /**
     * 批量插入人员表
     *
     * @param updateListener
     * @param data
     */
    public synchronized void insertMembers(IProgressUpdate updateListener, List<String> data, String corpId) {
        // Bulk-loads member rows for one corp with INSERT OR REPLACE, then clears the application
        // cache so later reads see the new data. Each string in data must hold the comma-separated
        // SQL values for the 31 listed columns in this order, without parentheses; batchInsert
        // wraps it in parentheses and embeds it as it is, so values must already be quoted and
        // escaped.
        String sqlBuffer = new StringBuffer(
                "INSERT OR REPLACE INTO member_info(")
                .append(
                        "id,orgNum,partName,telNum,memberName,")
                .append(
                        "shortNum,spell,firstSpell,activation,duty,")
                .append(
                        "sex,email,jobNum,avatar,clique,sort,").append(
                "reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,")
                .append(
                        "roleAuth,visitAuth,corpId,actTime,otherTel").append(
                ")VALUES").toString();

        batchInsert(sqlBuffer, data, corpId, "member_info", updateListener);
        VWeChatApplication.getInstance().cache.clear();
    }

    /**
     * 批量插入企业表
     *
     * @param updateListener
     * @param data
     */
    public void insertEnterprises(IProgressUpdate updateListener, List<String> data, String corpId) {
        // Bulk-loads organization rows; each data string supplies values for id, orgNum, partName,
        // partFullName, actTime, corpId, sort and personNum in that order, in the same raw form
        // insertMembers expects.
        String sqlBuffer = new StringBuffer(
                "INSERT OR REPLACE INTO enterprise_info(")
                .append(
                        "id,orgNum,partName,partFullName,")
                .append(
                        "actTime,corpId,sort,personNum").append(
                ")VALUES").toString();

        batchInsert(sqlBuffer, data, corpId, "enterprise_info", updateListener);
    }

    /**
     * @param sqlHeader 数据库SQL语句头
     * @param data      数据列表
     * @param corpId    企业标示ID
     * @param tableName 表名称
     */
    private void batchInsert(
            String sqlHeader, List<String> data, String corpId, String tableName,
            IProgressUpdate updateListener) {
        // Replaces a corp's rows in tableName inside one transaction: rows of corpId are deleted
        // first, then data is written as multi-row INSERT statements of up to 500 rows. Trace:
        // rows 0 to 499 accumulate, at i = 500 that statement runs and a new one starts, and the
        // rest runs after the loop, so 1,200 rows become statements of 500, 500 and 200. tableName
        // is concatenated into SQL and comes from the two insert methods as a fixed name.
        StringBuffer sqlBuffer = null;
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        try {

            db.beginTransaction();
            // With an empty or '0' corpId the delete is skipped, so rows are only added or
            // replaced by ID and older rows of that corp remain.
            if (StringUtils.isNotEmpty(corpId) && !"0".equals(corpId)) {
                db.execSQL("delete from " + tableName + " where corpId = ?", new Object[]{corpId});
            }
            for (int i = 0; i < data.size(); i++) {
                // The flush check comes before row i is appended, so a flushed statement holds
                // rows i - 500 to i - 1.
                if (sqlBuffer != null && i % 500 == 0) {
                    db.execSQL(sqlBuffer.toString());
                    sqlBuffer = null;
                }
                if (sqlBuffer == null) {
                    sqlBuffer = new StringBuffer(sqlHeader);
                } else {
                    sqlBuffer.append(",");
                }
                sqlBuffer.append("(");
                sqlBuffer.append(data.get(i));
                sqlBuffer.append(")");

                // Progress is reported at rows 3000, 6000 and so on, plus once more in finally, so
                // updateListener must be non-null.
                if (i > 0 && i % 3000 == 0) {
                    updateListener.onProgressForward();
                }
            }
            if (sqlBuffer != null) {
                db.execSQL(sqlBuffer.toString());
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // On failure the transaction is ended without being marked successful, rolling back
            // the delete and the inserts, and onFailed(512) is reported; the finally block still
            // sends one progress step after it.
            e.printStackTrace();
            // 失败的一页回滚，否则事务一直挂在库连接上
            if (db.inTransaction()) {
                db.endTransaction();
            }
            updateListener.onFailed(512);
        } finally {
            closeQuietly(null, db);
            updateListener.onProgressForward();
        }
    }

    /**
     * 修改联系人信息
     *
     * @param memberId
     * @param info
     */
    public void updateMemberFields(String memberId, WeixinInfo info) {

        // Writes the editable member fields for memberId: name, short number, email, other phone
        // and reserve fields 1 to 6 and 10. Columns not put into ContentValues keep their stored
        // values, while a null getter result writes NULL into its column.
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("memberName", info.getMemberName());
        contentValues.put("shortNum", info.getShortNum());
        contentValues.put("reserveField1", info.getReserveField1());
        contentValues.put("reserveField2", info.getReserveField2());

        contentValues.put("email", info.getEmail());
        contentValues.put("reserveField5", info.getReserveField5());
        contentValues.put("reserveField6", info.getReserveField6());
        contentValues.put("reserveField3", info.getReserveField3());
        contentValues.put("reserveField4", info.getReserveField4());
        contentValues.put("reserveField10", info.getReserveField10());
        contentValues.put("otherTel", info.getOtherNum());
        db.update("member_info", contentValues, "id=? ", new String[]{
                memberId
        });
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * Resolves organization IDs to their parent and sort. A recursive CTE starts at the root rows
     * whose orgnum is '1' and walks down through children, then keeps the rows whose id is in the
     * given list, so only organizations reachable from a root are found. Returns null for a null
     * argument, otherwise a list of DeptInfo that is empty when the database is closed or nothing
     * matches.
     */
    public ArrayList<DeptInfo> getDeptInfos(ArrayList<String> allDepartments) {
        Cursor cursor = null;
        ArrayList<DeptInfo> list = null;
        String curOrgNums = "";
        if (allDepartments == null) {
            return list;
        }
        for (Iterator iterator = allDepartments.iterator(); iterator.hasNext(); ) {
            String allOrgNum = (String) iterator.next();
            curOrgNums = curOrgNums + DatabaseUtils.sqlEscapeString(String.valueOf(allOrgNum)) + ",";
        }
        // Each ID is escaped and followed by a comma, and substring drops the last comma; for
        // example [A, B] becomes 'A','B'.
        String orgNumArg = curOrgNums.isEmpty() ? "" : curOrgNums.substring(0, curOrgNums.length() - 1);
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        String sql = "WITH tt AS(SELECT * from enterprise_info where orgnum = '1' UNION ALL SELECT enterprise_info.* from tt JOIN enterprise_info on tt.id  = enterprise_info.orgnum)SELECT id,orgnum,sort FROM tt where tt.id  in (" + orgNumArg + ")";
        list = new ArrayList<>();
        try {
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(sql, null);
                String curOrgNum = "";
                String parentOrgNum = "";
                int curOrgSort = 0;
                DeptInfo deptInfo;
                while (cursor.moveToNext()) {
                    curOrgNum = cursor.getString(0);
                    parentOrgNum = cursor.getString(1);
                    curOrgSort = cursor.getInt(2);
                    deptInfo = new DeptInfo();
                    deptInfo.setCurOrgNum(curOrgNum);
                    deptInfo.setParentOrgNum(parentOrgNum);
                    deptInfo.setCurOrgSort(curOrgSort);
                    list.add(deptInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 获取该企业所有的id，包括根节点
     *
     * @param orgId
     * @return
     */
    public ArrayList<String> getDescendantIds(String orgId) {
        // Returns orgId and every organization beneath it through a recursive CTE that follows
        // orgNum links downward. UNION rather than UNION ALL discards repeated rows, which also
        // ends the recursion when links loop. Empty IDs are skipped, and an unknown orgId yields
        // an empty list.
        Cursor cursor = null;
        ArrayList<String> ids = new ArrayList<>();
        String sql = " WITH RECURSIVE down(id,orgNum) AS ("
                + "SELECT id,orgNum FROM enterprise_info  WHERE id = ? UNION "
                + " SELECT a.id, a.orgNum  FROM enterprise_info a , down b  WHERE b.id = a.orgNum "
                + ")SELECT * from down ";
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[]{
                    orgId
            });
            while (cursor.moveToNext()) {
                String originalId = cursor.getString(0);
                if (StringUtils.isNotEmpty(originalId)) {
                    ids.add(originalId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return ids;
    }

    /**
     * Returns the root organization ID, the row with orgNum '1', of the current corp, or an empty
     * string. The query runs before the try block, so an error there reaches the caller.
     */
    public String getRootEnterpriseId() {
        String rootEnterpriseId = "";
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        String sql = "SELECT id from enterprise_info where corpId = ? and orgNum = '1' ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(LoginUtil.getEnterpriseCorpId())});
        try {
            if (cursor.moveToNext()) {
                rootEnterpriseId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return rootEnterpriseId;
    }

    /**
     * 删除联系人
     *
     * @param ids
     */
    public void deleteMembers(List<String> ids) {
        // Deletes the given members in one transaction and drops each from the application cache
        // as it goes.
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        db.beginTransaction();
        for (String id : ids) {
            db.execSQL("DELETE FROM member_info WHERE id = ?", new Object[]{id});
            VWeChatApplication.getInstance().cache.remove(id);
        }
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * 删除企业
     *
     * @param ids
     */
    public void deleteEnterprises(List<String> ids) {
        // Deletes the given organizations by ID in one transaction; the members under them stay in
        // member_info.
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        db.beginTransaction();
        for (String id : ids) {
            db.execSQL("DELETE FROM enterprise_info WHERE id = ?", new Object[]{id});
        }
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(null, db);
        }
    }

    /*根据传入的corpId 去查询多级企业的根企业*/
    public WeixinInfo getRootEnterpriseInfo(String corpId) {
        // Returns the root organization of corpId as a WeixinInfo whose memberName repeats
        // partName. When no root row exists, or on error, the returned object is new and empty
        // rather than null. personNum is selected here regardless of the FIELD2 flag.
        WeixinInfo weixinInfo = new WeixinInfo();
        Cursor cursor = null;
        String sql = "SELECT id, orgNum, partName, partFullName, corpId, personNum FROM enterprise_info where orgNum = 1 and corpId =?";
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql, new String[]{
                    corpId
            });
            if (cursor.moveToNext()) {
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setOrgNum(cursor.getString(1));
                weixinInfo.setPartName(cursor.getString(2));
                weixinInfo.setPartFullName(cursor.getString(3));
                weixinInfo.setCorpId(cursor.getString(4));
                weixinInfo.setPersonNum(cursor.getString(5));
                weixinInfo.setMemberName(weixinInfo.getPartName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return weixinInfo;
    }

    /**
     * Lists the distinct corp IDs of enterprise_info rows whose orgNum is not '0', or an empty
     * list when the database is unavailable.
     */
    public List<String> getCorpIds() {
        Cursor cursor = null;
        String sql = "SELECT DISTINCT corpId FROM enterprise_info  where orgNum != '0'";
        List<String> list = new ArrayList<String>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            if (db == null || !db.isOpen()) {
                return list;
            }
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Builds per-corp sync statistics: the first query counts members and takes the latest actTime
     * per corp, the second does the same for organizations and fills the matching entries. A corp
     * with organizations but no members gets no entry, because only member results create entries.
     */
    public List<CorpAddressInfo> getCorpAddressInfos() {
        Cursor cursor = null;
        String sql = "SELECT corpId,count(1),max(actTime) FROM member_info  where orgNum != 0 group by corpid";
        List<CorpAddressInfo> list = new ArrayList<>();
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CorpAddressInfo corpAddressInfo = new CorpAddressInfo();
                corpAddressInfo.setCorpId(cursor.getString(0));
                corpAddressInfo.setAllMemberCount(cursor.getLong(1));
                corpAddressInfo.setMemberLastTime(cursor.getLong(2));
                list.add(corpAddressInfo);
            }
            // The member cursor is closed before the variable is reassigned, leaving only the
            // organization cursor for finally.
            closeQuietly(cursor, null);
            sql = "SELECT corpId,count(1),max(actTime) FROM enterprise_info  where orgNum != 0 group by corpid";
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String corpId = cursor.getString(0);
                // For each organization corp, the member-derived list is scanned linearly and the
                // counts are copied into entries with the same corp ID.
                for (CorpAddressInfo corpAddressInfo : list) {
                    if (corpId.equals(corpAddressInfo.getCorpId())) {
                        corpAddressInfo.setAllOrgCount(cursor.getLong(1));
                        corpAddressInfo.setOrgLastTime(cursor.getLong(2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Deletes members and organizations of every corp not named in corpIds. With null or no
     * arguments the WHERE clause stays empty and both tables are emptied. Example:
     * deleteCorpsExcept("A", "B") runs delete from member_info where corpId not in ('A','B') and
     * the same on enterprise_info. The two deletes run without a transaction.
     */
    public void deleteCorpsExcept(String... corpIds) {
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        StringBuffer strBuffer = new StringBuffer();
        if (corpIds != null && corpIds.length > 0) {
            strBuffer.append(" where corpId not in (");
            for (int i = 0; i < corpIds.length; i++) {
                if (i > 0) {
                    strBuffer.append(",");
                }
                strBuffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(corpIds[i])));
            }
            strBuffer.append(")");
        }
        db.execSQL("delete from member_info" + strBuffer.toString());
        db.execSQL("delete from enterprise_info" + strBuffer.toString());
    }

    /**
     * 根据电话号码查询当前企业的联系人名字
     * @param tel
     * @return
     */
    public String getNameByTelInCorp(String tel) {
        // Returns the name of the first member of the current corp with this phone number; an
        // empty corp ID or no match gives an empty string.
        Cursor cursor = null;
        String name = "";
        try {
            String corpId = LoginUtil.getEnterpriseCorpId();
            if (StringUtils.isNotEmpty(corpId)){
                SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
                cursor = db.rawQuery("select memberName from member_info where telNum = ? and corpId = ?", new String[]{tel, corpId});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return name;
    }

    /**
     * Returns the name and phone of memberId in a HeadNameInfo; an empty ID or no match gives a
     * new HeadNameInfo with nothing set, never null.
     */
    public HeadNameInfo getHeadNameInfo(String memberId) {
        HeadNameInfo headNameInfo = new HeadNameInfo();
        Cursor cursor = null;
        try {
            if (StringUtils.isNotEmpty(memberId)) {
                SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
                cursor = db.rawQuery("select memberName,telNum from member_info where id = ?", new String[]{memberId});
                if (cursor.moveToFirst()) {
                    headNameInfo = new HeadNameInfo();
                    headNameInfo.setName(cursor.getString(0));
                    headNameInfo.setPhoneNum(cursor.getString(1));
                    headNameInfo.setMemberId(memberId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return headNameInfo;
    }

    /**
     * 获取每个组织节点所包含的联系人数量
     *
     * @param corpId
     * @return
     */
    public Map<String, Integer> countOrgPersons(String corpId) {
        // Maps each organization of corpId to the number of members in it and in all organizations
        // below it. The base step counts direct members per organization; the recursive step
        // copies that count to the parent, then the parent's parent, up the orgNum chain, and the
        // final query sums the copies per ID. Example: root R with 2 direct members and child D
        // with 3 gives D = 3 and R = 2 + 3 = 5. Errors are logged and the map keeps what was read.
        Cursor cursor = null;
        Map<String, Integer> map = new HashMap<>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            String sql = "WITH RECURSIVE CT(id,orgNum,persons) AS( " +
                    "SELECT a.id,a.orgNum,count(b.id) as persons from enterprise_info a " +
                    "LEFT JOIN member_info b on a.id = b.orgNum " +
                    "where a.corpId = ? group by a.id " +
                    "union all " +
                    "SELECT d.id,d.orgNum,c.persons from CT c " +
                    "inner join enterprise_info d on d.id = c.orgNum)" +
                    "SELECT id,sum(persons) FROM CT group by id";
            cursor = db.rawQuery(sql, new String[]{corpId});
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                int num = cursor.getInt(1);
                map.put(id, num);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtil.getInstance().logAddressRead("查询通讯录库: countORGPerson 报错 " + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogFileUtil.getInstance().logAddressRead("查询通讯录库: countORGPerson size  " + map.size());
        return map;
    }

    /**
     * Lists child organizations of parentId in sort order as ContactDeptBean entries. Each count
     * comes from AddressSharedPre under the organization ID, not from member_info. There is no
     * catch, so database errors reach the caller.
     */
    public List<BaseContactBean> getDeptContacts(String parentId) {
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        List<BaseContactBean> beans = new ArrayList<>();
        Cursor cursor = null;
        String sql = "SELECT id, partName FROM enterprise_info where orgNum =? order by sort";
        try {
            cursor = db.rawQuery(sql, new String[]{parentId});
            AddressSharedPre addressSharedPre = new AddressSharedPre(VWeChatApplication.getInstance());
            while (cursor.moveToNext()) {
                ContactDeptBean contactDeptBean = new ContactDeptBean();
                contactDeptBean.setId(cursor.getString(0));
                contactDeptBean.setName(cursor.getString(1));
                contactDeptBean.setCount(addressSharedPre.getIntByKey(contactDeptBean.getId()));
                beans.add(contactDeptBean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 根据orgNum去查联系人
     */
    public List<BaseContactBean> getPersonContacts(String orgNum) {
        // Lists members directly under orgNum in sort order as ContactPersonBean entries, setting
        // dept to the argument; database errors reach the caller.
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        List<BaseContactBean> beans = new ArrayList<>();
        Cursor cursor = null;
        String sql = "SELECT id,memberName,telNum,duty,avatar,partName FROM member_info where orgNum = ? order by sort";
        try {
            cursor = db.rawQuery(sql, new String[]{orgNum});
            while (cursor.moveToNext()) {
                ContactPersonBean contactPersonBean = new ContactPersonBean();
                contactPersonBean.setId(cursor.getString(0));
                contactPersonBean.setName(cursor.getString(1));
                contactPersonBean.setPhoneNum(cursor.getString(2));
                contactPersonBean.setJob(cursor.getString(3));
                contactPersonBean.setHeadUrl(cursor.getString(4));
                contactPersonBean.setDeptName(cursor.getString(5));
                contactPersonBean.setDept(orgNum);
                beans.add(contactPersonBean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * 获取当前组织的路径
     */
    public List<BaseContactBean> getDeptPath(String orgNum) {
        // Returns the chain of organizations from the top down to orgNum. The CTE starts at orgNum
        // with level 0 and climbs through parents, adding 1 per step, and sorting by level
        // descending puts the highest ancestor first; a row whose id is '1' is left out. Example:
        // for the chain R, D, E with E passed in, levels are E 0, D 1 and R 2, and the result is
        // R, D, E.
        Cursor cursor = null;
        List<BaseContactBean> beans = new ArrayList<>();
        String sql = "With RECURSIVE CT(id,partName,orgNum,level) AS( " +
                "SELECT id,partName,orgNum,0 as level from enterprise_info where id = ? " +
                " union all " +
                " SELECT d.id,d.partName,d.orgNum,level + 1 from CT c inner join enterprise_info d on d.id = c.orgNum " +
                ") " +
                " SELECT id,partName from CT where id is not '1' order by level desc";
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql, new String[]{orgNum});
            while (cursor.moveToNext()) {
                ContactDeptBean contactDeptBean = new ContactDeptBean();
                contactDeptBean.setId(cursor.getString(0));
                contactDeptBean.setName(cursor.getString(1));
                beans.add(contactDeptBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Returns partName of the organization with this ID, or an empty string when it is missing or
     * the query fails.
     */
    public String getDeptNameById(String ids) {
        Cursor cursor = null;
        try {
            String otherField;

            otherField = getPersonNumField(null);

            //查询企业
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery("SELECT orgNum,partName,corpId"
                    + otherField
                    + " FROM enterprise_info where id=? order by sort", new String[]{ids});
            if (!cursor.moveToFirst()) {
                return "";
            }

            return cursor.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * 根据parentId获取其上级的BaseContact
     * @param orgNum
     * @return
     */
    public BaseContactBean getParentDept(String orgNum) {
        // Returns the parent of organization orgNum through a subquery that reads its orgNum and
        // joins back to enterprise_info. Without a parent row the bean comes back empty rather
        // than null; errors reach the caller.
        Cursor cursor = null;
        BaseContactBean contactDeptBean = new ContactDeptBean();
        try {
            String sql = "Select a.id,a.partName from enterprise_info a," +
                    "(select orgNum from enterprise_info where id = ?)b where a.id = b.orgNum ";
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql, new String[]{orgNum});
            if (cursor.moveToFirst()) {
                contactDeptBean.setId(cursor.getString(0));
                contactDeptBean.setName(cursor.getString(1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return contactDeptBean;
    }


    /**
     * 获取人员搜索列表
     *
     * @param condition
     * @param listener
     * @return 取消时返回null
     */
    public List<DailyContactBean> searchDailyContacts(String condition, IThreadListener listener) {
        // Searches members that have an email. Each space-separated token adds an AND clause, so
        // all tokens must match: numeric tokens match telNum, reserveField10, email or shortNum,
        // others match memberName, reserveField1, email or reserveField2. Results are capped at
        // 100 in ID order. Returns null when the listener reports a stop, the matches so far after
        // an exception, otherwise the full list.
        Cursor cursor = null;
        List<DailyContactBean> resultList = null;
        List<DailyContactBean> searchResult = new ArrayList<>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            StringBuffer sqlbBuffer = new StringBuffer();
            List<String> args = new ArrayList<>();

            sqlbBuffer.append("SELECT id,telNum,memberName,partName,email from member_info m where email != '' and email is not null ");
            if (condition != null && !"".equals(condition)) {
                // Splitting on a single space turns double spaces into empty tokens whose pattern
                // %% matches any non-null value, so they do not narrow the search. Example: 'li
                // 138' adds a text clause and, if isNumeric accepts 138, a numeric clause, with
                // eight bound arguments.
                String[] conditions = condition.trim().split(" ");
                for (String con : conditions) {
                    if (DailyContactsActivity.isNumeric(con)) {
                        sqlbBuffer.append(" and ( telNum like ? or reserveField10 like ? or email like ? or shortNum like ?)");
                    } else {
                        sqlbBuffer.append(" and ( memberName like ? or reserveField1 like ? or email like ? or reserveField2 like ?)");
                    }
                    // 每个条件对应四个占位符
                    for (int k = 0; k < 4; k++) {
                        args.add("%" + con + "%");
                    }
                }
            }

            sqlbBuffer.append(" order by m.id limit 100 offset 0");

            cursor = db.rawQuery(sqlbBuffer.toString(), args.toArray(new String[0]));

            // The stop check runs after the query and before each row, so a cancelled search
            // returns null instead of partial results.
            if (listener.isStopped()) {
                return resultList;
            }
            while (cursor.moveToNext()) {
                if (listener.isStopped()) {
                    return resultList;
                }
                DailyContactBean bean = new DailyContactBean();
                //联系人的姓名
                bean.setContactName(cursor.getString(2));
                //部门
                bean.setDepartment(cursor.getString(3));
                //电子邮箱
                bean.setEmailAddr(cursor.getString(4));
                //拼音
                bean.setSortKey(DailyContactsActivity.toPinyinInitials(bean.getContactName()));
                searchResult.add(bean);
            }
            resultList = searchResult;
        } catch (Exception e) {
            e.printStackTrace();
            resultList = searchResult;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return resultList;
    }


    /**
     * 根据ID列表查询联系人（不含本人）
     *
     * @param ids 人员ID
     */
    public List<WeixinInfo> getMembersByIds(List<String> ids) {
        // Loads reduced member records for the given IDs from the view, skipping empty IDs and the
        // one equal to owenId, the logged-in member. A null or empty list returns at once.
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return list;
        }
        String owenId = LoginUtil.getCurrentMemberId();
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            // 过滤本人
            if (!StringUtils.isEmpty(id) && !id.equals(owenId)) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(DatabaseUtils.sqlEscapeString(id));
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum");
        sql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + builder.toString() + ")");

        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setMemberName(cursor.getString(1));
                weixinInfo.setAvatar(cursor.getString(2));
                weixinInfo.setTelNum(cursor.getString(3));
                weixinInfo.setJobNum(cursor.getString(4));
                weixinInfo.setSpell(cursor.getString(5));
                weixinInfo.setFirstSpell(cursor.getString(6));
                weixinInfo.setShortNum(cursor.getString(7));
                list.add(weixinInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Turns a JSON array of objects with an id field into strings of the form
     * name#tel#id#avatar#email, one per member found in member_info. The literal two-quote string
     * is treated as no IDs, and null fields appear as the text null through string concatenation.
     */
    public List<String> getMemberSummaries(String param) {
        //转换json
        JSONArray jsonArray = new JSONArray();
        if (!param.equals("\"\"")) {
            jsonArray = JSON.parseArray(param);
        }

        List<String> headUrlNameList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < jsonArray.size(); i++) {
            String id = jsonArray.getJSONObject(i).getString("id");
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.email");
        sql.append(" from member_info m where m.id in(" + builder.toString() + ")");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                WeixinInfo w = new WeixinInfo();
                w.setId(cursor.getString(0));
                w.setMemberName(cursor.getString(1));
                w.setAvatar(cursor.getString(2));
                w.setTelNum(cursor.getString(3));
                w.setEmail(cursor.getString(4));
                //特殊格式
                headUrlNameList.add(w.getMemberName() + "#" + w.getTelNum() + "#" + w.getId() + "#" + w.getAvatar() + "#" + w.getEmail());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return headUrlNameList;
    }

    /**
     * Returns one entry per member_info row with the logged-in user's phone number, holding the
     * role, corp and member ID of each corp that lists the user; errors reach the caller.
     */
    public List<WeixinInfo> getMyMemberRoles() {
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT roleAuth,corpId,id FROM member_info where telNum = ?";
            String currentUserName = LoginUtil.getCurrentUserName();
            cursor = db.rawQuery(sql, new String[]{currentUserName});
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setRoleAuth(cursor.getInt(0));
                weixinInfo.setCorpId(cursor.getString(1));
                weixinInfo.setId(cursor.getString(2));
                list.add(weixinInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Returns reserveField8 of the given member, an empty string when no row exists, or null when
     * the column is null.
     */
    public String getReserveField8(String ids) {
        String grade = "";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT reserveField8 from member_info where id=?");
        Cursor cursor = null;
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), new String[]{
                    ids
            });
            if (cursor.moveToNext()) {
                grade = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return grade;
    }

    /**
     * Returns the member's reserveField9 as a visibility grade: '3' when the row is missing, an
     * empty string when the query fails, and null when the column is null. checkGrade and
     * buildGradeFilter turn an empty value into 3, while removeSelfDuplicates parses the result
     * directly.
     */
    public String getReserveField92(String ids) {
        String field = "3";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT reserveField9 from member_info where id=?");
        Cursor cursor = null;
        try {
            cursor = VWeChatApplication.getInstance().openDatabase().rawQuery(sql.toString(), new String[]{
                    ids
            });
            if (cursor.moveToNext()) {
                field = cursor.getString(0);
            }
        } catch (Exception e) {
            field = "";
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return field;
    }

    /**
     * Builds the SQL fragment that pre-filters in searchMembers what checkGrade later checks. The
     * viewer grade defaults to 3 and the preference offset to 0. Grades of 3 or more keep members
     * with reserveField9 at least grade minus offset and not '-1'; grades 1 and 2 only exclude
     * '-1'; lower grades add nothing. Example: grade 5 and offset 2 give and m.reserveField9 >=
     * '3' and m.reserveField9 != '-1'.
     */
    private String buildGradeFilter(String otherGrade) {
        // 获取我要看别人的权限
        String gr = SPUtils.getString3(VWeChatApplication.getInstance(), LoginUtil.findCurrentEnterpriseInfo().getCorpId() + "weixinservicegradleforfor");
        if ("".equals(gr)) {
            gr = "0";
        }
        if ("".equals(otherGrade) || otherGrade == null) {
            otherGrade = "3";
        }
        // 特殊值判断
        int i = Integer.parseInt(otherGrade);
        if (i >= 3) {
            return "and m.reserveField9 >= '" + (Integer.parseInt(otherGrade) - Integer.parseInt(gr)) + "'" + " and  m.reserveField9 != '-1'";
        } else if (i >= 1) {
            return "and m.reserveField9 != '-1'";
        } else {
            return "";
        }
    }

    /**
     * Returns 'and corpid =' plus the escaped current corp ID, or an empty string when there is
     * none. It has no leading space, so callers place it after 'where 1=1 ', whose trailing space
     * separates the two.
     */
    private String getCorpFilter() {
        String cropIDFilter = "";
        if (LoginUtil.getEnterpriseCorpId() != null) {
            cropIDFilter = "and corpid =" + DatabaseUtils.sqlEscapeString(LoginUtil.getEnterpriseCorpId());
        } else {
            cropIDFilter = "";
        }
        return cropIDFilter;
    }

    /**
     * Same filter with the m. alias and a leading space, for queries whose WHERE clause ends right
     * before it.
     */
    private String getCorpFilterWithAlias() {
        String cropIDFilter = "";
        if (LoginUtil.getEnterpriseCorpId() != null) {
            cropIDFilter = " and m.corpid =" + DatabaseUtils.sqlEscapeString(LoginUtil.getEnterpriseCorpId());
        } else {
            cropIDFilter = "";
        }
        return cropIDFilter;
    }

    /**
     * Moves the current corp's enterprise to index 0 of the list from
     * LoginUtil.loadEnterpriseList, keeping the others in order; only the first match is moved,
     * and without a match the order is unchanged. The list is modified in place and returned.
     */
    private List<EnterpriseInfo> getEnterprisesCurrentFirst() {
        List<EnterpriseInfo> enterprises = LoginUtil.loadEnterpriseList(null);
        // 当前企业移到首位
        EnterpriseInfo currentEntInfo = null;
        Iterator<EnterpriseInfo> iterator = enterprises.iterator();
        while (iterator.hasNext()) {
            EnterpriseInfo info = iterator.next();
            if (LoginUtil.getEnterpriseCorpId().equals(info.getCorpId())) {
                currentEntInfo = info;
                break;
            }
        }
        if (currentEntInfo != null) {
            enterprises.remove(currentEntInfo);
            enterprises.add(0, currentEntInfo);
        }
        return enterprises;
    }
}
