package com.rennodor.officesms.model.tool;

/**
 * 联系人数据（由 名称#号码#成员id#头像#邮箱#短号 串解析而来）：字段与慧议的ContactData相同
 */
public class ContactData extends com.rennodor.anhui.huiyilibrary.model.ContactData {
}
