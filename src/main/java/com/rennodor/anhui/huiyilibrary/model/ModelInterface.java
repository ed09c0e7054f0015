/*
 * Declares the services that the host application supplies to this library. These cover loading
 * member and group avatars into views, starting a contact pick from an activity with a request
 * code, and string-returning query, account-lookup and SMS-notification calls.
 */
package com.rennodor.anhui.huiyilibrary.model;

import android.app.Activity;
import android.widget.ImageView;

import com.rennodor.anhui.huiyilibrary.model.to.request.NotifySendSmsReqBody;
import com.rennodor.anhui.huiyilibrary.view.util.CircularImage;

/**
 * 功能：跟应用功能相关的接口
 */
public interface ModelInterface {

    void loadAvatarByMemberId(String memberId, String memberName, String avatar, ImageView imageView);

    void loadGroupAvatar(int grouptype ,String groupId, CircularImage image,String groupName);

    void selectContact(Activity activity, int requestCode);

    void canshowDefaule(boolean show);

    String query(String json, Object extraData);

    String getAccountInfoByMemberId(String account);

    String getAccountInfo(String number);

    /**
     * The meeting, moderator, recipient ids and passwords travel in the request body, and the
     * token is passed separately.
     */
    String notifySendSms(String token, NotifySendSmsReqBody notifySendSmsReqBody);

    String getEntId();

}
