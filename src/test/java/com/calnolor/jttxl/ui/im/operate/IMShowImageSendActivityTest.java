package com.calnolor.jttxl.ui.im.operate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.netty.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo preview before sending: after 拍照 the camera's answer makes the chat shrink the picture
 * and open this screen for result 10086; 发送 returns the picture and its small thumbnail, and the
 * chat sends a picture message.
 */
@RunWith(RobolectricTestRunner.class)
public class IMShowImageSendActivityTest {

    @Test
    public void aPreviewedPhotoIsSentIntoTheChat() throws Exception {
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        Intent open = new Intent(VWeChatApplication.getInstance(), IMDetailActivity.class);
        open.putExtra("taskId", "s300");
        open.putExtra("taskName", "张三");
        open.putExtra("taskPhone", "300");
        open.putExtra("senderId", ImTestSupport.MEMBER_ID);
        open.putExtra("type", "1");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();

        // what the camera wrote, shrunk as the chat does it before the preview
        File taken = new File(VWeChatApplication.getInstance().getCacheDir(), "wwc_photo.jpg");
        // A large solid-colour JPEG stands for what the camera wrote.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(taken)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // 拍照 keeps the camera's target under "theLargeThumb"; the camera then answers request 1
        ACache.get(chat).put("theLargeThumb", taken.getAbsolutePath());
        // onActivityResult is called by reflection with request 1 and RESULT_OK. An empty Intent
        // is enough here because the path was put in the cache above.
        ReflectionHelpers.callInstanceMethod(chat, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        Intent previewIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(IMShowImageSendActivity.class.getName(), previewIntent.getComponent().getClassName());
        // The chat deletes the camera's file after shrinking it. The preview gets the new file's
        // path under "theThumbnail".
        assertFalse("the full-size camera file is removed", taken.exists());
        String medium = previewIntent.getStringExtra("theThumbnail");

        IMShowImageSendActivity preview = Robolectric.buildActivity(IMShowImageSendActivity.class, previewIntent).setup().get();
        // The preview has to decode that file into its ImageView.
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_image)).getDrawable());
        preview.findViewById(R.id.video_recorder_send).performClick();
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        // Without rotation, 发送 returns the same path it was given, plus the small copy's bytes
        // under "theTemps".
        assertEquals(medium, result.getStringExtra("theThumbnail"));
        assertTrue(result.getByteArrayExtra("theTemps").length > 0);

        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), result);
        ShadowLooper.idleMainLooper();
        ListView list = chat.findViewById(R.id.im_message_list);
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ChatEntity sent = (ChatEntity) messages.getItem(messages.getCount() - 1);
        assertEquals("2", sent.getReserve3());
        // The picture message keeps the preview path as its content, and its audioInfo must not be
        // empty.
        assertEquals(medium, sent.getContent());
        assertFalse(sent.getAudioInfo().isEmpty());
    }

    @Test
    public void aRotatedPhotoIsSentRotated() throws Exception {
        File photo = new File(VWeChatApplication.getInstance().getCacheDir(), "wwc_rotate.jpg");
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Opens the preview directly, without a chat, on a 400x300 picture.
        Intent open = new Intent(VWeChatApplication.getInstance(), IMShowImageSendActivity.class);
        open.putExtra("theThumbnail", photo.getAbsolutePath());
        IMShowImageSendActivity preview = Robolectric.buildActivity(IMShowImageSendActivity.class, open).setup().get();

        // One tap turns the picture a quarter turn, so the 400x300 file comes back as 300x400.
        preview.findViewById(R.id.iv_rotating).performClick();
        preview.findViewById(R.id.video_recorder_send).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("theThumbnail"));
        assertEquals(300, sent.getWidth());
        assertEquals(400, sent.getHeight());
        byte[] small = result.getByteArrayExtra("theTemps");
        Bitmap thumb = android.graphics.BitmapFactory.decodeByteArray(small, 0, small.length);
        // The small copy's size is not fixed, so only its orientation is checked.
        assertTrue("the small copy is rotated too", thumb.getHeight() > thumb.getWidth());
    }
}
