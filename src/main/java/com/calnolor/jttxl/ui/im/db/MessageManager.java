package com.calnolor.jttxl.ui.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.entity.MessageUnreadCountEntity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;
import com.calnolor.jttxl.ui.im.message.model.MsgRelatedModel;
import com.calnolor.jttxl.util.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地聊天数据：会话列表表 charlist_info 与消息明细表 charlist_detail_info（见 DataBaseHelper）。
 * 两张表都以 loginNum（当前登录的成员ID）区分账号。
 * <p>
 * 明细表字段约定：state "false" 为未读的收到消息，"true" 为已读或自己发出的消息；reserve1 为发送状态
 * （"200" 成功，"sending" 发送中，"false" 失败）；reserve3 为 ChatType 的编号；protrait 为特殊消息
 * （4 需回执，5 撤回提示，8 群通知，9 已读的阅后即焚，16 阅后即焚）。
 * 会话表 isRead "0" 为未读，"1" 为已读；isDel "true" 为隐藏的会话。
 */
public class MessageManager {

    private static final String DB_NAME = "im_chat.db";

    private static final String TABLE_LIST = "charlist_info";

    private static final String TABLE_DETAIL = "charlist_detail_info";

    /** 发送中的消息超过此时长（毫秒）仍未完成，视为发送失败 */
    private static final long SENDING_TIMEOUT = 2 * 60 * 1000;

    private static MessageManager instance = null;

    private Context context;

    private SQLiteTemplate template;

    private MessageManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /**
     * DBManager 是共享的单例，每次取模板前把它指回本库。
     */
    private SQLiteTemplate db() {
        DBManager dbManager = DBManager.getInstance(context, DB_NAME);
        if (template == null) {
            template = SQLiteTemplate.newInstance(dbManager, false);
        }
        return template;
    }

    private static String nvl(String value) {
        return value == null ? "" : value;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    // ---------------------------------------------------------------- 行映射

    private static final SQLiteTemplate.RowMapper<ChatListInfo> LIST_MAPPER = new SQLiteTemplate.RowMapper<ChatListInfo>() {
        @Override
        public ChatListInfo mapRow(Cursor cursor, int rowNum) {
            ChatListInfo info = new ChatListInfo();
            info.setListID(cursor.getString(cursor.getColumnIndex("listId")));
            info.setSenderId(cursor.getString(cursor.getColumnIndex("senderId")));
            info.setSenderName(cursor.getString(cursor.getColumnIndex("senderName")));
            info.setLastSenderId(cursor.getString(cursor.getColumnIndex("lastSenderId")));
            info.setLastSenderName(cursor.getString(cursor.getColumnIndex("lastSenderName")));
            info.setLastContent(cursor.getString(cursor.getColumnIndex("lastContent")));
            info.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
            info.setIsDel(cursor.getString(cursor.getColumnIndex("isDel")));
            info.setType(cursor.getString(cursor.getColumnIndex("type")));
            info.setLoginNum(cursor.getString(cursor.getColumnIndex("loginNum")));
            info.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
            info.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
            info.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
            info.setIsType(cursor.getString(cursor.getColumnIndex("isType")));
            info.setIsRead(cursor.getString(cursor.getColumnIndex("isRead")));
            info.setBkField(cursor.getString(cursor.getColumnIndex("bkField")));
            return info;
        }
    };

    private static final SQLiteTemplate.RowMapper<ChatEntity> DETAIL_MAPPER = new SQLiteTemplate.RowMapper<ChatEntity>() {
        @Override
        public ChatEntity mapRow(Cursor cursor, int rowNum) {
            ChatEntity entity = new ChatEntity();
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setNameId(cursor.getString(cursor.getColumnIndex("nameId")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
            entity.setContent123(entity.getContent());
            entity.setShowImage(cursor.getString(cursor.getColumnIndex("showImage")));
            entity.setAudioInfo(cursor.getString(cursor.getColumnIndex("audioInfo")));
            entity.setChatTime(cursor.getString(cursor.getColumnIndex("chatTime")));
            entity.setTvInfoTime(cursor.getString(cursor.getColumnIndex("tvInfoTime")));
            entity.setTvInfoDes(cursor.getString(cursor.getColumnIndex("tvInfoDes")));
            entity.setIsComeMsg(cursor.getString(cursor.getColumnIndex("isComeMsg")));
            entity.setState(cursor.getString(cursor.getColumnIndex("state")));
            entity.setProtrait(cursor.getInt(cursor.getColumnIndex("protrait")));
            entity.setListId(cursor.getString(cursor.getColumnIndex("listId")));
            entity.setLoginNum(cursor.getString(cursor.getColumnIndex("loginNum")));
            entity.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
            entity.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
            entity.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
            entity.setUuid(cursor.getString(cursor.getColumnIndex("UUID")));
            return entity;
        }
    };

    /**
     * 会话行的列值；skipNulls 为 true 时只写出有值的字段（用于部分更新）。
     */
    private static ContentValues listValues(ChatListInfo info, boolean skipNulls) {
        ContentValues values = new ContentValues();
        putValue(values, "listId", info.getListID(), skipNulls);
        putValue(values, "senderId", info.getSenderId(), skipNulls);
        putValue(values, "senderName", info.getSenderName(), skipNulls);
        putValue(values, "lastSenderId", info.getLastSenderId(), skipNulls);
        putValue(values, "lastSenderName", info.getLastSenderName(), skipNulls);
        putValue(values, "lastContent", info.getLastContent(), skipNulls);
        putValue(values, "lastTime", info.getLastTime(), skipNulls);
        putValue(values, "isDel", info.getIsDel(), skipNulls);
        putValue(values, "type", info.getType(), skipNulls);
        putValue(values, "loginNum", info.getLoginNum(), skipNulls);
        putValue(values, "reserve1", info.getReserve1(), skipNulls);
        putValue(values, "reserve2", info.getReserve2(), skipNulls);
        putValue(values, "reserve3", info.getReserve3(), skipNulls);
        putValue(values, "isType", info.getIsType(), skipNulls);
        putValue(values, "isRead", info.getIsRead(), skipNulls);
        putValue(values, "bkField", info.getBkField(), skipNulls);
        return values;
    }

    private static ContentValues detailValues(ChatEntity entity) {
        ContentValues values = new ContentValues();
        values.put("nameId", entity.getNameId());
        values.put("name", entity.getName());
        values.put("content", entity.getContent());
        values.put("showImage", entity.getShowImage());
        values.put("audioInfo", entity.getAudioInfo());
        values.put("chatTime", entity.getChatTime());
        values.put("tvInfoTime", entity.getTvInfoTime());
        values.put("tvInfoDes", entity.getTvInfoDes());
        values.put("isComeMsg", entity.getIsComeMsg());
        values.put("state", entity.getState());
        values.put("protrait", entity.getProtrait());
        values.put("listId", entity.getListId());
        values.put("loginNum", entity.getLoginNum());
        values.put("reserve1", entity.getReserve1());
        values.put("reserve2", entity.getReserve2());
        values.put("reserve3", entity.getReserve3());
        values.put("UUID", entity.getUuid());
        return values;
    }

    private static void putValue(ContentValues values, String key, String value, boolean skipNulls) {
        if (value != null || !skipNulls) {
            values.put(key, value);
        }
    }

    /** 明细按时间排序：tvInfoTime 为数字，相同时按 id */
    private static final String DETAIL_ORDER_DESC = " order by cast(tvInfoTime as integer) desc, id desc";

    private static List<ChatEntity> ascending(List<ChatEntity> descList) {
        List<ChatEntity> list = new ArrayList<ChatEntity>(orEmpty(descList));
        Collections.reverse(list);
        return list;
    }

    // ---------------------------------------------------------------- 会话列表

    /**
     * 查询某账号下的一个会话，没有时返回 null（隐藏的会话也返回）
     */
    public synchronized ChatListInfo getChatListInfo(String listId, String loginNum) {
        List<ChatListInfo> list = db().query(LIST_MAPPER,
                "select * from " + TABLE_LIST + " where listId = ? and loginNum = ?",
                new String[]{nvl(listId), nvl(loginNum)});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按会话类型（isType）查询某账号下的固定会话，如 "5" 我的公告
     */
    public synchronized ChatListInfo getChatListInfoByType(String isType, String loginNum) {
        List<ChatListInfo> list = db().query(LIST_MAPPER,
                "select * from " + TABLE_LIST + " where isType = ? and loginNum = ?",
                new String[]{nvl(isType), nvl(loginNum)});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 某账号的全部会话
     */
    public synchronized List<ChatListInfo> getChatList(String loginNum) {
        return orEmpty(db().query(LIST_MAPPER,
                "select * from " + TABLE_LIST + " where loginNum = ?", new String[]{nvl(loginNum)}));
    }

    /**
     * 某账号未隐藏的会话
     */
    public synchronized List<ChatListInfo> getVisibleChatListInfos(String loginNum) {
        return orEmpty(db().query(LIST_MAPPER,
                "select * from " + TABLE_LIST + " where loginNum = ? and (isDel is null or isDel != 'true')",
                new String[]{nvl(loginNum)}));
    }

    /**
     * 某账号的服务号/轻应用会话（isType "6"）
     */
    public synchronized List<ChatListInfo> getTypeSixListInfos(String loginNum) {
        return orEmpty(db().query(LIST_MAPPER,
                "select * from " + TABLE_LIST + " where loginNum = ? and isType = '6'",
                new String[]{nvl(loginNum)}));
    }

    /**
     * 某账号未隐藏的全部会话ID
     */
    public synchronized List<String> getAllListIds(String loginNum) {
        List<String> ids = new ArrayList<String>();
        for (ChatListInfo info : getVisibleChatListInfos(loginNum)) {
            ids.add(info.getListID());
        }
        return ids;
    }

    /**
     * 消息列表页：未隐藏的会话，聊天会话（isType "1"）的最后一条内容和时间取自最新的一条消息
     */
    public synchronized List<ChatListInfo> getListInfosWithContent(String loginNum) {
        List<ChatListInfo> list = getVisibleChatListInfos(loginNum);
        for (ChatListInfo info : list) {
            if (!"1".equals(info.getIsType())) {
                continue;
            }
            List<ChatEntity> last = db().query(DETAIL_MAPPER,
                    "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ?" + DETAIL_ORDER_DESC + " limit 1",
                    new String[]{nvl(info.getListID()), nvl(loginNum)});
            if (last == null || last.isEmpty()) {
                continue;
            }
            ChatEntity entity = last.get(0);
            String content = summaryOf(entity);
            // 群聊中他人发来的消息带上发送者
            if ("2".equals(info.getType()) && "true".equals(entity.getIsComeMsg())
                    && entity.getProtrait() != 5 && entity.getProtrait() != 8
                    && StringUtils.isNotEmpty(entity.getName())) {
                content = entity.getName() + ":" + content;
            }
            info.setLastContent(content);
            info.setLastSenderId(entity.getNameId());
            info.setLastSenderName(entity.getName());
            if (StringUtils.isNotEmpty(entity.getTvInfoTime())) {
                info.setLastTime(entity.getTvInfoTime());
            }
        }
        return list;
    }

    /**
     * 一条消息在会话列表中显示的摘要
     */
    private static String summaryOf(ChatEntity entity) {
        String type = nvl(entity.getReserve3());
        if (entity.getProtrait() == 5) {
            return entity.getName() + "撤回了一条消息";
        }
        if (entity.getProtrait() == 8) {
            return nvl(entity.getName()) + nvl(entity.getContent());
        }
        if (entity.getProtrait() == 9 || entity.getProtrait() == 16) {
            return "[悄悄话]";
        }
        if ("".equals(type) || ChatType.TEXT.getValue().equals(type) || ChatType.OTHER.getValue().equals(type)) {
            return nvl(entity.getContent());
        }
        if (ChatType.GRAPHIC.getValue().equals(type)) {
            return StringUtils.isNotEmpty(entity.getTvInfoDes()) ? entity.getTvInfoDes() : ChatType.getKey(type);
        }
        return ChatType.getKey(type);
    }

    /**
     * 新增会话，已有同一 listId、loginNum 的会话时改为整行更新
     */
    public synchronized void saveChatListInfo(ChatListInfo info) {
        if (getChatListInfo(info.getListID(), info.getLoginNum()) != null) {
            updateChatListInfo(info);
        } else {
            db().insert(TABLE_LIST, listValues(info, false));
        }
    }

    public synchronized void saveChatList(ChatListInfo info) {
        saveChatListInfo(info);
    }

    public synchronized long insertChatListInfo(ChatListInfo info) {
        return db().insert(TABLE_LIST, listValues(info, false));
    }

    private int updateListRow(ChatListInfo info) {
        ContentValues values = listValues(info, true);
        values.remove("listId");
        values.remove("loginNum");
        if (values.size() == 0) {
            return 0;
        }
        return db().update(TABLE_LIST, values, "listId = ? and loginNum = ?",
                new String[]{nvl(info.getListID()), nvl(info.getLoginNum())});
    }

    /**
     * 以下几个更新都按 listId、loginNum 定位会话，只写出有值的字段
     */
    public synchronized int updateChatListInfo(ChatListInfo info) {
        return updateListRow(info);
    }

    public synchronized int updateListInfoLastMessage(ChatListInfo info) {
        return updateListRow(info);
    }

    public synchronized int updateListInfoOnReceive(ChatListInfo info) {
        return updateListRow(info);
    }

    public synchronized int updateListInfoRead(ChatListInfo info) {
        return updateListRow(info);
    }

    public synchronized int updateListInfoSender(ChatListInfo info) {
        return updateListRow(info);
    }

    /**
     * 修改群名称
     */
    public synchronized int updateSenderName(String senderName, String listId, String loginNum) {
        ContentValues values = new ContentValues();
        values.put("senderName", senderName);
        return db().update(TABLE_LIST, values, "listId = ? and loginNum = ?", new String[]{nvl(listId), nvl(loginNum)});
    }

    /**
     * 隐藏（"true"）或显示（"false"）会话
     */
    public synchronized int updateListDel(String isDel, String listId, String loginNum) {
        ContentValues values = new ContentValues();
        values.put("isDel", isDel);
        return db().update(TABLE_LIST, values, "listId = ? and loginNum = ?", new String[]{nvl(listId), nvl(loginNum)});
    }

    /**
     * 按会话类型设置已读标志，如 updateListRead("2", "1", memberId) 把"我的任务"标为已读
     */
    public synchronized int updateListRead(String isType, String isRead, String loginNum) {
        ContentValues values = new ContentValues();
        values.put("isRead", isRead);
        return db().update(TABLE_LIST, values, "isType = ? and loginNum = ?", new String[]{nvl(isType), nvl(loginNum)});
    }

    public synchronized int markTypeRead(String isType, String isRead, String loginNum) {
        return updateListRead(isType, isRead, loginNum);
    }

    public synchronized void deleteListInfo(String listId, String loginNum) {
        db().delete(TABLE_LIST, "listId = ? and loginNum = ?", new String[]{nvl(listId), nvl(loginNum)});
    }

    /**
     * 删除会话及其全部消息
     */
    public synchronized void deleteListAndDetails(String listId, String loginNum) {
        deleteListInfo(listId, loginNum);
        deleteDetailInfos(listId, loginNum);
    }

    public synchronized void deleteChat(String listId, String loginNum) {
        deleteListAndDetails(listId, loginNum);
    }

    /**
     * 删除应用（服务号）的会话和消息
     */
    public synchronized void deleteAppMessages(String appId, String loginNum) {
        deleteListAndDetails(appId, loginNum);
    }

    /**
     * 清空某账号全部服务号/轻应用（isType "6"）的会话和消息
     */
    public synchronized void clearMessages(String loginNum) {
        for (ChatListInfo info : getTypeSixListInfos(loginNum)) {
            deleteListAndDetails(info.getListID(), loginNum);
        }
    }

    /**
     * 删除某账号的全部会话和消息（清除缓存、注销时）
     */
    public synchronized void deleteByLogin(String loginNum, Context ctx) {
        db().delete(TABLE_LIST, "loginNum = ?", new String[]{nvl(loginNum)});
        db().delete(TABLE_DETAIL, "loginNum = ?", new String[]{nvl(loginNum)});
    }

    /**
     * 重新同步群组前，清掉隐藏的群会话（它们随后按服务器的群列表重建）
     */
    public synchronized void resetGroupLists() {
        db().delete(TABLE_LIST, "type = '2' and isDel = 'true'", null);
    }

    // ---------------------------------------------------------------- 消息明细

    /**
     * 保存一条消息：返回新行的 id；同一账号下已有这条消息（UUID 相同）返回 -2；失败返回 -1
     */
    public synchronized Integer saveChatEntity(ChatEntity entity) {
        if (StringUtils.isNotEmpty(entity.getUuid()) && findChatEntity(entity.getUuid(), entity.getLoginNum()) != null) {
            return -2;
        }
        return (int) insertDetail(entity);
    }

    /**
     * 插入一条消息，返回新行的 id，失败返回 -1
     */
    public synchronized int insertChatEntity(ChatEntity entity) {
        return (int) insertDetail(entity);
    }

    private long insertDetail(ChatEntity entity) {
        long id = db().insert(TABLE_DETAIL, detailValues(entity));
        return id > 0 ? id : -1;
    }

    /**
     * 按 id 更新整条消息（id 未知时按 UUID、loginNum），返回更新的行数
     */
    public synchronized int updateChatEntity(ChatEntity entity) {
        if (entity.getId() > 0) {
            return db().update(TABLE_DETAIL, detailValues(entity), "id = ?", new String[]{entity.getId() + ""});
        }
        return db().update(TABLE_DETAIL, detailValues(entity), "UUID = ? and loginNum = ?",
                new String[]{nvl(entity.getUuid()), nvl(entity.getLoginNum())});
    }

    public synchronized int updateMessage(ChatEntity entity) {
        return updateChatEntity(entity);
    }

    /**
     * 更新发送状态（reserve1）；tvInfoTime 不为空时一并更新时间
     */
    public synchronized int updateDetailReserve(int id, String reserve1, String tvInfoTime) {
        ContentValues values = new ContentValues();
        values.put("reserve1", reserve1);
        if (StringUtils.isNotEmpty(tvInfoTime)) {
            values.put("tvInfoTime", tvInfoTime);
        }
        return db().update(TABLE_DETAIL, values, "id = ?", new String[]{id + ""});
    }

    public synchronized int updateProtrait(int protrait, int id) {
        ContentValues values = new ContentValues();
        values.put("protrait", protrait);
        return db().update(TABLE_DETAIL, values, "id = ?", new String[]{id + ""});
    }

    public synchronized ChatEntity getChatEntity(String listId, String loginNum, int id) {
        List<ChatEntity> list = db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ? and id = ?",
                new String[]{nvl(listId), nvl(loginNum), id + ""});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按消息的 UUID 查询
     */
    public synchronized ChatEntity findChatEntity(String uuid, String loginNum) {
        List<ChatEntity> list = db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where UUID = ? and loginNum = ?",
                new String[]{nvl(uuid), nvl(loginNum)});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 第 page 页（从 1 开始，最新的在第 1 页）的 size 条消息，按时间升序返回
     */
    public synchronized List<ChatEntity> getChatEntitiesByPage(String listId, String loginNum, int page, int size) {
        if (size <= 0) {
            size = 1;
        }
        int offset = Math.max(page - 1, 0) * size;
        return getChatEntitiesByOffset(listId, loginNum, offset, size);
    }

    public synchronized List<ChatEntity> queryMessages(String listId, String loginNum, int page, int size) {
        return getChatEntitiesByPage(listId, loginNum, page, size);
    }

    /**
     * 跳过最新的 offset 条，再取 size 条更早的消息，按时间升序返回
     */
    public synchronized List<ChatEntity> getChatEntitiesByOffset(String listId, String loginNum, int offset, int size) {
        return ascending(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ?" + DETAIL_ORDER_DESC + " limit cast(? as integer) offset cast(? as integer)",
                new String[]{nvl(listId), nvl(loginNum), size + "", Math.max(offset, 0) + ""}));
    }

    /**
     * 下拉加载：时间早于 lastKey（当前最早一条的 tvInfoTime）的 pageSize 条消息；lastKey 为空时按页码取
     */
    public synchronized List<ChatEntity> getChatEntitiesBefore(String listId, String loginNum, int pageNumber,
                                                               int pageSize, String lastKey) {
        if (StringUtils.isEmpty(lastKey)) {
            return getChatEntitiesByPage(listId, loginNum, pageNumber, pageSize);
        }
        return ascending(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ? and cast(tvInfoTime as integer) < cast(? as integer)"
                        + DETAIL_ORDER_DESC + " limit cast(? as integer)",
                new String[]{nvl(listId), nvl(loginNum), lastKey, pageSize + ""}));
    }

    /**
     * 一个会话的全部消息（聊天记录查找）
     */
    public synchronized List<ChatEntity> getChatList(String listId, String loginNum) {
        return ascending(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ?" + DETAIL_ORDER_DESC,
                new String[]{nvl(listId), nvl(loginNum)}));
    }

    /**
     * 会话内的图片消息
     */
    public synchronized List<ChatEntity> getSpecialChatEntities(String listId, String loginNum) {
        return ascending(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ? and reserve3 = ?" + DETAIL_ORDER_DESC,
                new String[]{nvl(listId), nvl(loginNum), ChatType.IMAGE.getValue()}));
    }

    /**
     * 在会话中查找含关键字的文字消息；listId 为 "-1" 时查该账号的全部会话
     */
    public synchronized List<ChatEntity> searchChatList(String listId, String loginNum, String key) {
        if ("-1".equals(listId)) {
            return searchTextMessages(loginNum, key);
        }
        return ascending(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and loginNum = ? and reserve3 = ? and content like ?"
                        + DETAIL_ORDER_DESC,
                new String[]{nvl(listId), nvl(loginNum), ChatType.TEXT.getValue(), "%" + nvl(key) + "%"}));
    }

    /**
     * 某账号全部会话中含关键字的文字消息
     */
    public synchronized List<ChatEntity> searchTextMessages(String loginNum, String key) {
        return ascending(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where loginNum = ? and reserve3 = ? and content like ?" + DETAIL_ORDER_DESC,
                new String[]{nvl(loginNum), ChatType.TEXT.getValue(), "%" + nvl(key) + "%"}));
    }

    public synchronized void deleteDetailInfos(String listId, String loginNum) {
        db().delete(TABLE_DETAIL, "listId = ? and loginNum = ?", new String[]{nvl(listId), nvl(loginNum)});
    }

    /**
     * 清空会话的聊天记录，会话本身保留
     */
    public synchronized void clearChatList(String listId, String loginNum) {
        deleteDetailInfos(listId, loginNum);
        ContentValues values = new ContentValues();
        values.put("lastContent", "");
        db().update(TABLE_LIST, values, "listId = ? and loginNum = ?", new String[]{nvl(listId), nvl(loginNum)});
    }

    public synchronized void deleteDetailInfo(String listId, String loginNum, int id) {
        db().delete(TABLE_DETAIL, "listId = ? and loginNum = ? and id = ?", new String[]{nvl(listId), nvl(loginNum), id + ""});
    }

    public synchronized void deleteByUuid(String uuid, String loginNum) {
        db().delete(TABLE_DETAIL, "UUID = ? and loginNum = ?", new String[]{nvl(uuid), nvl(loginNum)});
    }

    public synchronized void deleteDetailByUuid(String uuid, String loginNum) {
        deleteByUuid(uuid, loginNum);
    }

    /**
     * 对方撤回消息：原消息删除（撤回提示另行插入）
     */
    public synchronized void updateReceiptState(String msgId, String loginNum) {
        deleteByUuid(msgId, loginNum);
    }

    /**
     * 删除已读过的阅后即焚消息
     */
    public synchronized void deleteProtraitDetails() {
        db().delete(TABLE_DETAIL, "protrait = 9", null);
    }

    /**
     * 发送中超时的消息改为发送失败，可重发
     */
    public synchronized void deleteExpiredSending() {
        long expired = System.currentTimeMillis() - SENDING_TIMEOUT;
        ContentValues values = new ContentValues();
        values.put("reserve1", "false");
        db().update(TABLE_DETAIL, values, "reserve1 = 'sending' and cast(chatTime as integer) < cast(? as integer)",
                new String[]{expired + ""});
    }

    /**
     * 某账号在 time 之前仍在发送中的消息数
     */
    public synchronized Integer getMessageCount(String loginNum, long time) {
        return db().queryCount("select id from " + TABLE_DETAIL
                        + " where loginNum = ? and reserve1 = 'sending' and cast(chatTime as integer) <= cast(? as integer)",
                new String[]{nvl(loginNum), time + ""});
    }

    // ---------------------------------------------------------------- 未读

    /**
     * 会话内的未读消息数
     */
    public synchronized int countUnreadListIds(String listId, String loginNum) {
        return db().queryCount("select id from " + TABLE_DETAIL + " where listId = ? and loginNum = ? and state = 'false'",
                new String[]{nvl(listId), nvl(loginNum)});
    }

    /**
     * 全部账号未隐藏会话中的未读消息数
     */
    public synchronized int getUnreadMessageCount() {
        return db().queryCount("select d.id from " + TABLE_DETAIL + " d, " + TABLE_LIST + " l"
                + " where d.listId = l.listId and d.loginNum = l.loginNum and d.state = 'false'"
                + " and (l.isDel is null or l.isDel != 'true')", null);
    }

    /**
     * 每个账号（memberId）的未读消息数，及其中最新一条的发送人和内容（SQLite 里与 max() 同查的列取自 max 所在的那一行）
     */
    public synchronized List<MessageUnreadCountEntity> getUnreadCounts() {
        List<MessageUnreadCountEntity> list = db().query(new SQLiteTemplate.RowMapper<MessageUnreadCountEntity>() {
            @Override
            public MessageUnreadCountEntity mapRow(Cursor cursor, int rowNum) {
                MessageUnreadCountEntity entity = new MessageUnreadCountEntity();
                entity.setMemberId(cursor.getString(0));
                entity.setUnreadCount(cursor.getInt(1));
                entity.setLastMessageSender(cursor.getString(2));
                entity.setLastMessageContext(cursor.getString(3));
                return entity;
            }
        }, "select d.loginNum, count(d.id), d.name, d.content, max(cast(d.tvInfoTime as integer)) from " + TABLE_DETAIL + " d, " + TABLE_LIST + " l"
                + " where d.listId = l.listId and d.loginNum = l.loginNum and d.state = 'false'"
                + " and (l.isDel is null or l.isDel != 'true') group by d.loginNum", null);
        return orEmpty(list);
    }

    /**
     * 工作台角标：服务号/轻应用（isType "6"）会话的未读消息数；用户关闭了应用提醒时为 0
     */
    public synchronized int countUnreadByNotifySettings(String loginNum) {
        String setting = SPUtils.getString3(context, LoginUtil.getCurrentUserName() + "public_warning_box");
        if (StringUtils.isNotEmpty(setting) && !"true".equals(setting)) {
            return 0;
        }
        return db().queryCount("select d.id from " + TABLE_DETAIL + " d, " + TABLE_LIST + " l"
                + " where d.listId = l.listId and d.loginNum = l.loginNum and d.state = 'false'"
                + " and l.isType = '6' and l.loginNum = ?", new String[]{nvl(loginNum)});
    }

    /**
     * 会话内的消息全部标为已读，会话本身也标为已读
     */
    public synchronized void markAllRead(Context ctx, String listId, String loginNum) {
        updateReadStatus("false", listId, loginNum);
        ContentValues values = new ContentValues();
        values.put("isRead", "1");
        db().update(TABLE_LIST, values, "listId = ? and loginNum = ?", new String[]{nvl(listId), nvl(loginNum)});
    }

    public synchronized void markChatRead(Context ctx, String listId, String loginNum) {
        markAllRead(ctx, listId, loginNum);
    }

    /**
     * 会话内状态为 unreadState 的消息改为已读（state "true"）
     */
    public synchronized int updateReadStatus(String unreadState, String listId, String loginNum) {
        ContentValues values = new ContentValues();
        values.put("state", "true");
        return db().update(TABLE_DETAIL, values, "state = ? and listId = ? and loginNum = ?",
                new String[]{nvl(unreadState), nvl(listId), nvl(loginNum)});
    }

    // ---------------------------------------------------------------- 回执

    /**
     * 会话中收到的、需回执（protrait 4）且尚未回执的消息：组成回执列表，并清掉各自的待回执标记
     */
    public synchronized List<MsgRelatedModel> queryRelatedMessages(MsgRelatedSharedPre sharedPre, String listId, String userId) {
        List<MsgRelatedModel> result = new ArrayList<MsgRelatedModel>();
        List<ChatEntity> list = orEmpty(db().query(DETAIL_MAPPER,
                "select * from " + TABLE_DETAIL + " where listId = ? and protrait = 4 and isComeMsg = 'true'",
                new String[]{nvl(listId)}));
        for (ChatEntity entity : list) {
            // ChatManager 收到消息时以 (loginNum, UUID) 记下待回执标记
            if (sharedPre.isReceiptPending(entity.getLoginNum(), entity.getUuid())) {
                continue;
            }
            MsgRelatedModel model = new MsgRelatedModel();
            model.setMsgId(entity.getUuid());
            model.setRoleId(userId);
            model.setToRoleId(entity.getNameId());
            model.setTaskId(listId);
            model.setUserName(LoginUtil.getCurrentVwtUsername());
            result.add(model);
            sharedPre.clearReceipt(entity.getLoginNum(), entity.getUuid());
        }
        return result;
    }

    /**
     * 服务器返回的已读/未读名单写入本地（只处理本账号发出的、本地有的消息）
     */
    public synchronized void updateMsgRelated(MsgRelatedSharedPre sharedPre, List<MsgRelatedModel> list, String loginNum) {
        if (list == null) {
            return;
        }
        for (MsgRelatedModel model : list) {
            if (model == null || StringUtils.isEmpty(model.getMsgId())) {
                continue;
            }
            if (findChatEntity(model.getMsgId(), loginNum) == null) {
                continue;
            }
            if (model.getUnreadIds() != null) {
                sharedPre.removeSelfFromUnread(model.getMsgId(), model.getUnreadIds());
            }
            if (StringUtils.isNotEmpty(model.getReadIds())) {
                for (String id : model.getReadIds().split(",")) {
                    if (StringUtils.isNotEmpty(id)) {
                        sharedPre.markRead(model.getMsgId(), id);
                    }
                }
            }
        }
    }
}
