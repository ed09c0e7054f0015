package com.bramero.vwechat.sdk.message;

import android.os.Bundle;

/**
 * 第三方应用分享到本应用的消息：标题、描述、缩略图和消息内容（图片或网页）。
 */
public class VWTMediaMessage {
    public static final String KEY_TITLE = "_vwtobject_title";
    public static final String KEY_DESCRIPTION = "_vwtobject_description";
    public static final String KEY_THUMB_DATA = "_vwtobject_thumbdata";
    public static final String KEY_OBJECT_TYPE = "_vwtobject_type";

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** 消息内容 */
    public interface IMediaObject {
        void unserialize(Bundle bundle);
    }

    /** 从分享 Intent 的参数中读出消息；没有可识别的内容类型时返回 null */
    public static VWTMediaMessage fromBundle(Bundle bundle) {
        // An unknown or missing type returns null before any other key is read.
        String type = bundle.getString(KEY_OBJECT_TYPE);
        IMediaObject object;
        if (VWTImageObject.TYPE.equals(type)) {
            object = new VWTImageObject();
        } else if (VWTWebpageObject.TYPE.equals(type)) {
            object = new VWTWebpageObject();
        } else {
            return null;
        }
        // The content is read first, then the common title, description and thumbnail.
        object.unserialize(bundle);
        VWTMediaMessage message = new VWTMediaMessage();
        message.title = bundle.getString(KEY_TITLE);
        message.description = bundle.getString(KEY_DESCRIPTION);
        message.thumbData = bundle.getByteArray(KEY_THUMB_DATA);
        message.mediaObject = object;
        return message;
    }
}
