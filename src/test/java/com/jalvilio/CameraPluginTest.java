package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.calnolor.jttxl.netty.util.ACache;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.WebPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {

    private Application app;
    private MainActivity activity;
    private WebPlugin bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("sysUrl", "http://127.0.0.1:9");
        // CameraPlugin keeps its state in statics, which outlive a single test. Each test starts
        // from none, including the private lastResult, which is reached by reflection.
        CameraPlugin.pendingCallback = null;
        CameraPlugin.mediaPath = null;
        setStatic("lastResult", null);
        CameraPlugin.awaitingResult = false;
        // The storage checks in these tests start from mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = MainActivityTest.open(app);
        bridge = (WebPlugin) shadowOf(activity.webView).getJavascriptInterface("sshion");
    }

    /**
     * Writes a private static of CameraPlugin. A wrong field name fails the test instead of being
     * ignored.
     */
    private static void setStatic(String name, Object value) {
        try {
            java.lang.reflect.Field f = CameraPlugin.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 256 blocks per MB, at the shadow's 4096-byte blocks. For example, 100 gives 25600 blocks as
     * total, free and available.
     */
    private void freeStorageMb(int mb) {
        ShadowStatFs.registerStats(app.getFilesDir(), mb * 256, mb * 256, mb * 256);
    }

    /**
     * Runs the bridge call, lets the posted main-thread work finish, then returns the last URL the
     * WebView loaded, which is the page callback.
     */
    private String call(String plugin, String action, String args, String id) {
        bridge.call(plugin, action, args, id);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** The camera app writes its photo where EXTRA_OUTPUT says and returns RESULT_OK. */
    private void cameraTakesPicture(ShadowActivity.IntentForResult camera) throws Exception {
        // 100 is the camera's request code; the album picker uses 103.
        assertEquals(100, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(out.getPath());
        try (FileOutputStream fos = new FileOutputStream(photo)) {
            // A real 64×48 JPEG at the EXTRA_OUTPUT path, so the plugin finds a readable file
            // after RESULT_OK.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject callbackData(String js) throws Exception {
        // javascript:if(window.sshionCallback){sshionCallback("id","status","data");}
        String args = js.substring(js.indexOf("sshionCallback(", js.indexOf('{')) + "sshionCallback(".length(), js.lastIndexOf(");}"));
        // Starts at the second "," plus 2, which keeps the data's opening quote so JSONTokener
        // reads and unescapes it as a string before it is parsed as an object.
        String data = args.substring(args.indexOf("\",\"", args.indexOf("\",\"") + 3) + 2);
        return new JSONObject(new org.json.JSONTokener(data).nextValue().toString());
    }

    @Test
    public void takePhotoReturnsThePhotoAndRecordsItForUpload() throws Exception {
        freeStorageMb(100);
        call("CameraPlugin", "takePhoto", "[{\"pzbw\":\"门头照\"}]", "p1");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        cameraTakesPicture(camera);

        String js = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(js, js.contains("\"p1\",\"success\""));
        JSONObject result = callbackData(js);
        assertTrue(new File(result.getString("imagePath")).isFile());
        SQLiteDatabase db = DBOperator.getWritableDb(activity);
        // The photo is recorded once, under its pzid, with the pzbw label as file name.
        Cursor c = db.rawQuery("select filepath from t_app_file where fileid=? and filename=?",
                new String[] { result.getString("pzid"), "门头照" });
        assertEquals(1, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void photoOfADestroyedPageIsRestoredFromTheRecord() throws Exception {
        freeStorageMb(100);
        call("CameraPlugin", "takePhoto", "[{\"pzbw\":\"x\",\"url\":\"file:///android_asset/job.html\"}]", "p2");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // the system ended the process while the camera was open: the plugin's state is gone
        CameraPlugin.mediaPath = null;
        // options is private, so it is cleared by reflection.
        setStatic("options", null);
        cameraTakesPicture(camera);

        // The page that asked is gone, so the plugin loads the url the call passed in.
        assertEquals("file:///android_asset/job.html", shadowOf(activity.webView).getLastLoadedUrl());
        // The reloaded page fetches the photo afterwards through getPzObj.
        String js = call("CameraPlugin", "getPzObj", "[]", "p3");
        assertTrue(js, js.contains("\"p3\",\"success\""));
        assertTrue(new File(callbackData(js).getString("imagePath")).isFile());
    }

    @Test
    public void anAlbumPickWithoutAFilePathAnswersError() throws Exception {
        call("CameraPlugin", "selectFromAlbum", "[{\"pzbw\":\"x\",\"isCut\":\"0\"}]", "a1");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, picker.requestCode);
        // the document picker's address, which has no file path column
        Intent picked = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A12"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.webView).getLastLoadedUrl();
        // The picked address has no file path, so the call answers error "1".
        assertTrue(js, js.contains("\"a1\",\"error\",\"1\""));
    }

    @Test
    public void lowStorageOrCancelledCameraAnswersError() throws Exception {
        // 10 MB is under the 50M limit named in the dialog. No camera is started, and the call is
        // only answered when the dialog is dismissed.
        freeStorageMb(10);
        call("CameraPlugin", "takePhoto", "[{\"pzbw\":\"x\"}]", "p4");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("可用内存不足50M，禁止拍照", shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("\"p4\",\"error\",\"1\""));

        // With room again, a cancelled camera answers error "0", which differs from the "1" of the
        // refusal.
        freeStorageMb(100);
        call("CameraPlugin", "takePhoto", "[{\"pzbw\":\"x\"}]", "p5");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("\"p5\",\"error\",\"0\""));
    }
}
