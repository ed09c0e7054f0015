package com.bramero.vwechat.sdk.message;

import android.os.Bundle;

/**
 * 分享的图片：图片数据或图片文件路径。
 */
public class VWTImageObject implements VWTMediaMessage.IMediaObject {
    static final String TYPE = "image";
    private static final String KEY_IMAGE_DATA = "_vwtimageobject_imageData";
    private static final String KEY_IMAGE_PATH = "_vwtimageobject_imagePath";

    public byte[] imageData;
    public String imagePath;

    @Override
    public void unserialize(Bundle bundle) {
        // Either field is null when the sender left it out.
        imageData = bundle.getByteArray(KEY_IMAGE_DATA);
        imagePath = bundle.getString(KEY_IMAGE_PATH);
    }
}
