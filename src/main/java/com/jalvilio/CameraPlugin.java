/*
 * Bridges JS calls to the camera, video recorder, image picker and video player. The action
 * methods start an external activity and keep the callback, options and target path in static
 * fields. The static result handlers (onPhotoTaken, onVideoRecorded, handleAlbumResult,
 * handleUserImage) read those fields later to answer the caller, so an action must run before its
 * handler. For photos with a "url" option, a row in t_pub_pzjl saves the path and options. If
 * mediaPath has been lost, onPhotoTaken restores them from that row, reloads the saved page and
 * keeps the result for getPzObj. Completed files are recorded in t_app_file and the "UploadThread"
 * worker is woken.
 */
package com.jalvilio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalvilio.sys.BasicWebViewActivity;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.service.CoreService;
import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;

public class CameraPlugin implements JsPluginAction
{
    /**
     * Callback that a later result handler answers; takePhoto and takeVideo call remove() on the
     * previous one before replacing it.
     */
    public static JsCallback pendingCallback = null;
    /**
     * Action name and arguments of the latest takePhoto or selectFromAlbum request.
     */
    public static String pendingAction;
    public static JSONArray pendingArgs;
    /**
     * First argument object of the current request; later handlers read keys such as "pzbw",
     * "isCut", "thumWidth", "thumHeight" and "wartermark" from it.
     */
    private static JSONObject options = null;
    /**
     * Photo result kept only when state was restored from the database; getPzObj hands it to the
     * reloaded page.
     */
    private static JSONObject lastResult = null;

    /**
     * Set when a capture or player activity is launched; onPhotoTaken and onVideoRecorded clear
     * it.
     */
    public static boolean awaitingResult = false;
    /**
     * Path the camera or recorder writes to; null when onPhotoTaken runs means the static state
     * was lost and must be reloaded from t_pub_pzjl.
     */
    public static String mediaPath = null;
    /**
     * Path resolved by handleAlbumResult; while it is still null, a failure there is reported as
     * an error.
     */
    private static String selectedPath;

    /**
     * Dispatches on the action name; an unknown action gets no reply.
     */
    @Override
    public final void handle(String action, JSONArray args, JsCallback callback) throws JSONException
    {
        if ("takePhoto".equals(action))
        {
            takePhoto(callback, action, args);
        }
        else if ("getPzObj".equals(action))
        {
            getPzObj(callback, action);
        }
        else if ("selectFromAlbum".equals(action))
        {
            selectFromAlbum(callback, action, args);
        }
        else if ("takeVideo".equals(action))
        {
            takeVideo(callback, args);
        }
        else if ("playVideo".equals(action))
        {
            playVideo(callback, args);
        }
    }

    /**
     * Builds a playable URL from "videoPath" and opens it in SDLActivity; the callback gets
     * success as soon as the player is launched, not when playback ends.
     */
    private void playVideo(JsCallback callback, JSONArray args) throws JSONException
    {
        JSONObject param = args.getJSONObject(0);
        String videoPath = param.getString("videoPath");
        videoPath = CommonUtil.toSafeString(videoPath);
        // An .flv name is served through the streaming server, e.g. "v/a.flv" becomes
        // streamServerUrl + "/v/a.flv".
        if (videoPath.endsWith("flv"))
        {// flv 使用流媒体服务地址播放
            Intent startTvIntent = new Intent(callback.getActivity(), SDLActivity.class);
            Bundle tvBundle = new Bundle();
            tvBundle.putString("url", Globals.streamServerUrl + "/" + videoPath);
            tvBundle.putInt("isTvDirect", 0);
            startTvIntent.putExtras(tvBundle);
            callback.getActivity().startActivity(startTvIntent);
        }
        else
        {
            String videoUri = videoPath;
            if (videoUri.indexOf("file://") < 0 && videoUri.indexOf("http://") < 0 && videoUri.indexOf("https://") < 0)
            {
                // Paths containing "jalvilio" are treated as local files, since createMediaFile
                // places media in a folder of that name.
                if (videoUri.indexOf("jalvilio") >= 0)
                {
                    videoUri = "file://" + videoUri;
                }
                else
                {
                    videoUri = Globals.serverUrl + "/" + videoUri;
                }
            }
            Intent startTvIntent = new Intent(callback.getActivity(), SDLActivity.class);
            Bundle tvBundle = new Bundle();
            tvBundle.putString("url", videoUri);
            tvBundle.putInt("isTvDirect", 0);
            startTvIntent.putExtras(tvBundle);
            callback.getActivity().startActivity(startTvIntent);
        }

        awaitingResult = true;
        callback.sendResult("success", "1");
    }

    /**
     * Launches the system recorder with a fresh .mp4 path as output; onVideoRecorded answers
     * pendingCallback afterwards.
     */
    private void takeVideo(JsCallback callback, JSONArray args) throws JSONException
    {
        JSONObject param = args.getJSONObject(0);
        CameraPlugin.options = param;
        // The earlier pending callback is removed first so only the newest request receives the
        // later result.
        if (CameraPlugin.pendingCallback != null)
        {
            CameraPlugin.pendingCallback.remove();
            CameraPlugin.pendingCallback = null;
        }
        CameraPlugin.pendingCallback = callback;
        BasicWebViewActivity activity = callback.getActivity();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10000);
        // createMediaFile returns null when storage is not mounted or the folder cannot be made;
        // the caller then gets an error and no recorder starts.
        CameraPlugin.mediaPath = createMediaFile(2, activity);
        if (CameraPlugin.mediaPath == null)
        {
            callback.sendResult("error", "当前设备无SD卡，无法进行摄像。");
        }
        else
        {
            // EXTRA_OUTPUT makes the recorder write to mediaPath, so the handler reads the file
            // from that path rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(CameraPlugin.mediaPath));
            // Request code 101 identifies this launch when the result comes back to the activity's
            // onActivityResult.
            activity.startActivityForResult(intent, 101);
            awaitingResult = true;
        }
    }

    /**
     * Opens an image picker; handleAlbumResult turns the returned URI into a file path and,
     * depending on "isCut", answers the callback.
     */
    private void selectFromAlbum(JsCallback callback, String action, JSONArray args) throws JSONException
    {
        CameraPlugin.pendingAction = action;
        CameraPlugin.pendingArgs = args;
        BasicWebViewActivity activity = callback.getActivity();
        JSONObject param = args.getJSONObject(0);
        CameraPlugin.options = param;
        CameraPlugin.pendingCallback = callback;
        Intent intent = new Intent();
        // ACTION_OPEN_DOCUMENT exists only from KitKat (API 19), so older devices use
        // ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        else
        {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.setType("image/*");
        // CATEGORY_OPENABLE restricts the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Checks free storage, then starts the camera writing to a new .jpg path; onPhotoTaken
     * processes the result.
     */
    private void takePhoto(JsCallback callback, String action, JSONArray args) throws JSONException
    {
        // Below 50 MB the capture is refused with a non-cancelable dialog whose button sends error
        // "1" through LowStorageListener.
        if (AppUtil.getAvailableStorageMb(callback.getActivity()) < 50.0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(callback.getActivity());
            builder.setTitle("提示");
            builder.setCancelable(false);
            builder.setMessage("可用内存不足50M，禁止拍照");
            builder.setPositiveButton("确定", new LowStorageListener(this, callback));
            builder.show();
        }
        else
        {
            CameraPlugin.pendingAction = action;
            CameraPlugin.pendingArgs = args;
            JSONObject param = args.getJSONObject(0);
            CameraPlugin.options = param;
            if (CameraPlugin.pendingCallback != null)
            {
                CameraPlugin.pendingCallback.remove();
                CameraPlugin.pendingCallback = null;
            }
            CameraPlugin.pendingCallback = callback;
            BasicWebViewActivity activity = callback.getActivity();
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            CameraPlugin.mediaPath = createMediaFile(1, activity);
            if (CameraPlugin.mediaPath == null)
            {
                callback.sendResult("error", "当前设备无SD卡，无法进行拍照。");
            }
            else
            {
                // With a "url" option the request is saved to t_pub_pzjl so onPhotoTaken can
                // recover it; the table is emptied first so loadPendingRecord's single-row query
                // finds this entry.
                if (CameraPlugin.options.has("url"))
                {
                    clearPendingRecord(callback.getActivity());
                    // DBOperator.lock serialises this open, write and close sequence with the
                    // other database work in this file.
                    synchronized (DBOperator.lock)
                    {
                        SQLiteDatabase db = DBOperator.getWritableDb(callback.getActivity());
                        db.execSQL("insert into t_pub_pzjl(url, pzlj, args)values(?, ?, ?)", new Object[]{
                                CameraPlugin.options.getString("url"), CameraPlugin.mediaPath,
                                CameraPlugin.options.toString() });
                        db.close();
                    }
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(CameraPlugin.mediaPath));
                // Request code 100 marks a photo capture when the result returns to the activity.
                activity.startActivityForResult(cameraIntent, 100);
                awaitingResult = true;
            }
        }
    }

    private static Uri toFileUri(String path)
    {
        File file = new File(path);
        return Uri.fromFile(file);
    }

    /**
     * lastResult is set only on the restore path of finishPhotoCapture; without it the caller gets
     * error "1".
     */
    private void getPzObj(JsCallback callback, String action)
    {
        if (lastResult != null)
        {
            callback.sendResult("success", lastResult.toString());
        }
        else
        {
            callback.sendResult("error", "1");
        }
    }

    /**
     * Handles an intent with a "path" extra: replies with the path and an id, records the file,
     * wakes the uploader and posts the id with the user id to the server.
     */
    public static void handleUserImage(Intent data, Activity activity)
    {
        String imagePath = data.getStringExtra("path");  // 拿到返回来的路径
        JSONObject result = new JSONObject();
        // An empty path replies with an empty userImagePath and returns; the "path" extra must be
        // present, since equals is called on it.
        if (imagePath.equals(""))
        {
            try
            {
                result.put("userImagePath", "");
                pendingCallback.sendResult("success", result.toString());
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String fileId = IdGenerator.generateUuid();  // 生成链接用的ID
        try
        {

            Calendar c = Calendar.getInstance();
            String year = String.valueOf(c.get(Calendar.YEAR));
            year = year.trim();  // 拿到现在的年份
            // The id has the form uuid + "_" + current year, e.g. fileId "abc" in year Y gives
            // "abc_Y".
            StringBuilder s = new StringBuilder();  // 生成 ID_年份 形式的标识
            s.append(fileId).append("_").append(year);
            result.put("userImagePath", imagePath);
            result.put("userImage", s.toString());
            // The caller is answered before the insert and the server post, so a failure after
            // this point is only logged.
            pendingCallback.sendResult("success", result.toString());

            // 将图片的ID，路径，图片的名字插入数据库
            synchronized (DBOperator.lock)
            {
                SQLiteDatabase db = DBOperator.getWritableDb(activity);
                StringBuffer sb = new StringBuffer();
                sb.append(" INSERT INTO t_app_file (fileid, filepath, filename, creatTime) ").append(
                                "      VALUES (?, ?, ?, ?) ");
                // The filename column takes the "pzbw" option, so options must already hold it
                // from an earlier request.
                db.execSQL(sb.toString(), new Object[]{fileId, imagePath, CameraPlugin.options.getString("pzbw"), DateUtil.dateTimeFormat.format(CommonUtil.currentTimestamp())});
                db.close();
            }
            // 通知上传线程
            CoreService.notifyWorkers("UploadThread");
            // 提交用户头像信息
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pzid", fileId);
            params.put("userId", AppConfig.getUserId());
            // Sends pzid and the user id to the server; the return value is not used.
            CommonUtil.httpPost(Globals.serverUrl + "/app/plugins/bui/wtz/bz.xp?doAction=uploadUserImager", params);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 处理用户从相册返回
     */
    public static void handleAlbumResult(Intent intent, Activity activity)
    {
        // A null intent leaves the callback unanswered.
        if (intent != null)
        {
            Uri fileUri = intent.getData();
            try
            {
                // Reset first so the catch block can tell a failed path lookup (still null) from a
                // failure after the path was found.
                CameraPlugin.selectedPath = null;
                String[] dataFields = { MediaStore.Images.ImageColumns.DATA };
                // Reads the legacy DATA column to get a file path; a URI whose provider does not
                // supply it fails inside the catch and an error is returned.
                Cursor cursor = activity.getContentResolver().query(fileUri, dataFields, null, null, null);
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndex(dataFields[0]));
                CameraPlugin.selectedPath = filePath;
                cursor.close();
                // Only when "isCut" is "0" does this method reply and record the file; otherwise
                // the path is just kept in selectedPath.
                if (CameraPlugin.options.has("isCut") && "0".equals(CameraPlugin.options.getString("isCut")))
                {
                    String fileId = IdGenerator.generateUuid();
                    Calendar c = Calendar.getInstance();
                    String year = String.valueOf(c.get(Calendar.YEAR));
                    year = year.trim();
                    StringBuilder s = new StringBuilder();
                    // Same uuid + "_" + year form as in handleUserImage; the bare uuid is also
                    // returned as "pzid".
                    s.append(fileId).append("_").append(year);

                    JSONObject result = new JSONObject();
                    result.put("userImagePath", CameraPlugin.selectedPath);
                    result.put("pzid", fileId);
                    result.put("userImage", s.toString());
                    CameraPlugin.pendingCallback.sendResult("success", result.toString());
                    synchronized (DBOperator.lock)
                    {
                        SQLiteDatabase db = DBOperator.getWritableDb(activity);
                        StringBuffer sb = new StringBuffer();
                        sb.append(" INSERT INTO t_app_file (fileid, filepath, filename, creatTime) ").append(
                                        "      VALUES (?, ?, ?, ?) ");
                        db.execSQL(sb.toString(), new Object[]{fileId, CameraPlugin.selectedPath,
                                CommonUtil.toSafeString(CameraPlugin.options.getString("pzbw")), DateUtil.dateTimeFormat.format(CommonUtil.currentTimestamp())});
                        db.close();
                    }
                    // 通知上传线程
                    CoreService.notifyWorkers("UploadThread");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An error is sent only if the path was never resolved and a callback is waiting.
                if (CameraPlugin.selectedPath == null && CameraPlugin.pendingCallback != null)
                {
                    CameraPlugin.pendingCallback.sendResult("error", "1");
                }
            }
        }
    }

    /**
     * 处理拍照完成后的操作，必要时从数据库恢复状态。
     */
    @SuppressLint("SimpleDateFormat")
    public static void onPhotoTaken(Context context)
    {
        // Cleared before the work below so the flag is reset even if processing throws.
        awaitingResult = false;
        try
        {
            BasicWebViewActivity activity = (BasicWebViewActivity)context;
            Map params = null;
            // spmn marks that state came from the database; finishPhotoCapture then reloads the
            // saved page instead of answering pendingCallback.
            boolean spmn = false;
            if (CameraPlugin.mediaPath == null)
            { // 当系统把我们的嵌入摄像机的Activity关闭时，不得不从数据库恢复状态
                params = CameraPlugin.loadPendingRecord(context);
                CameraPlugin.mediaPath = (String)params.get("pzlj");
                CameraPlugin.options = new JSONObject((String)params.get("args"));
                spmn = true;
            }
            // The saved row is deleted whether or not it was used, so it cannot be replayed by a
            // later call.
            clearPendingRecord(context);

            // Resize limits come from the "systemSetting" preferences with 0 as default; the
            // values returned in ImageSettings' fields are the ones used.
            SharedPreferences settings = context.getSharedPreferences("systemSetting", AppUtil.getPrefsMode());
            int sjzpWidth = settings.getInt("sjzpWidth", 0);
            int sjzpHeight = settings.getInt("sjzpHeight", 0);
            int sjzpQuality = settings.getInt("sjzpQuality", 0);
            ImageSettings is = new ImageSettings(sjzpWidth, sjzpHeight, sjzpQuality);
            sjzpWidth = is.width;
            sjzpHeight = is.height;
            sjzpQuality = is.quality;
            int degree = CommonUtil.readPictureDegree(CameraPlugin.mediaPath);

            // The photo is resized in place only if a width or height is set. For a rotated photo
            // the limits are passed swapped, so they fit the image after the rotation below:
            // 800x600 settings with degree 90 are passed as 600x800.
            if (sjzpWidth != 0 || sjzpHeight != 0)
            {
                if (degree > 0)
                {
                    CommonUtil.saveThumbnail(CameraPlugin.mediaPath, CameraPlugin.mediaPath, sjzpHeight, sjzpWidth, sjzpQuality, context);
                }
                else
                {
                    CommonUtil.saveThumbnail(CameraPlugin.mediaPath, CameraPlugin.mediaPath, sjzpWidth, sjzpHeight, sjzpQuality, context);
                }
            }

            // The rotation is applied to the pixels and the result is written over the same path
            // through saveBitmapPng.
            if (degree > 0)
            {
                String photoPath = CameraPlugin.mediaPath;
                Bitmap bitmap = CommonUtil.decodeFile(photoPath);
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                CommonUtil.saveBitmapPng(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), photoPath, context);
            }

            // With a "wartermark" template, completion waits for a location:
            // WatermarkedPhotoHandler draws the text and then finishes, or finishes unmarked on
            // error. Without one, the photo is finished at once.
            if (CameraPlugin.options.has("wartermark"))
            {
                String wm = CameraPlugin.options.getString("wartermark");
                CoreService.getAdManager(activity).requestLocation(new WatermarkedPhotoHandler(wm, context, activity, params, sjzpQuality, spmn));
            }
            else
            {
                finishPhotoCapture(context, activity, params, sjzpQuality, spmn);
            }
        }
        catch (Exception e)
        {
            Globals.logError("照片拍摄后", e, context);
        }
    }

    /**
     * Makes the optional thumbnail, builds the result, delivers it by reloading the saved page
     * (restore case) or through pendingCallback, and records the photo. Called from onPhotoTaken,
     * PhotoFinishTask and WatermarkedPhotoHandler.onError.
     */
    static void finishPhotoCapture(Context context, BasicWebViewActivity activity, Map params, int sjzpQuality, boolean spmn)
            throws JSONException
    {
        // 处理缩略图
        int thumWidth = 0, thumHeight = 0;
        // Thumbnail sizes are string options parsed with 0 as fallback, e.g. "abc" gives 0.
        if (CameraPlugin.options != null)
        {
            if (CameraPlugin.options.has("thumWidth"))
            {
                thumWidth = CommonUtil.parseIntOrDefault(CameraPlugin.options.getString("thumWidth"), 0);
            }
            if (CameraPlugin.options.has("thumHeight"))
            {
                thumHeight = CommonUtil.parseIntOrDefault(CameraPlugin.options.getString("thumHeight"), 0);
            }
        }
        String thumPath = CameraPlugin.mediaPath;
        // Without a thumbnail size the photo itself serves as the thumbnail; otherwise a new .jpg
        // is written next to it.
        if (thumWidth != 0 || thumHeight != 0)
        {
            thumPath = createMediaFile(1, context);
            CommonUtil.saveThumbnail(CameraPlugin.mediaPath, thumPath, thumWidth, thumHeight, sjzpQuality, context);
        }

        // When "isCut" is present, nothing is sent or recorded here.
        if (CameraPlugin.options == null || !CameraPlugin.options.has("isCut"))
        {
            String fileId = IdGenerator.generateUuid();
            JSONObject result = new JSONObject();
            result.put("imagePath", CameraPlugin.mediaPath);
            result.put("thumPath", thumPath);
            result.put("pzid", fileId);
            // The JS request that started this capture is gone, so the result is stored in
            // lastResult and the page saved under "url" is reloaded; that page can fetch it via
            // getPzObj.
            if (spmn)
            { // 用于照片拍摄完成后，隐藏界面被摧毁的后期恢复
                activity.loadFinished = true;
                CameraPlugin.lastResult = result;
                activity.webView.loadUrl((String)params.get("url")); // 重新加载拍照前的页面
            }
            else
            {
                CameraPlugin.pendingCallback.sendResult("success", result.toString());
            }
            synchronized (DBOperator.lock)
            {
                SQLiteDatabase db = DBOperator.getWritableDb(context);
                StringBuffer sb = new StringBuffer();
                sb.append(" INSERT INTO t_app_file (fileid, filepath, filename, creatTime) ").append("      VALUES (?, ?, ?, ?) ");
                db.execSQL(sb.toString(), new Object[]{fileId, CameraPlugin.mediaPath,
                        CameraPlugin.options.getString("pzbw"), DateUtil.dateTimeFormat.format(CommonUtil.currentTimestamp())});
                db.close();
            }
            // 通知上传线程
            CoreService.notifyWorkers("UploadThread");
        }
    }

    /**
     * 处理视频录制完成后的操作。
     */
    public static void onVideoRecorded(Context context)
    {
        // Cleared before the work below so the flag is reset even if processing throws.
        awaitingResult = false;
        try
        {
            // fileId names the thumbnail file and its t_app_file row; wjid keys the t_pub_wj row
            // for the video.
            String fileId = IdGenerator.generateUuid();
            String wjid = IdGenerator.generateUuid();
            // The thumbnail goes into the same Pictures/jalvilio folder that createMediaFile uses,
            // named after fileId.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File jalvilioFolder = new File(path, "jalvilio");
            String folderPath = String.valueOf(jalvilioFolder.getPath());
            folderPath += File.separator;
            String thumPath = folderPath + fileId + ".jpg";

            // A frame of the recorded video, saved as JPEG at quality 100 to thumPath.
            Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(CameraPlugin.mediaPath, MediaStore.Video.Thumbnails.MINI_KIND);
            File jpgFile = CommonUtil.createFile(thumPath, context);
            FileOutputStream fos = new FileOutputStream(jpgFile);
            if (videoThumb.compress(Bitmap.CompressFormat.JPEG, 100, fos))
            {
                fos.flush();
                fos.close();
            }
            JSONObject result = new JSONObject();
            result.put("videoPath", CameraPlugin.mediaPath);
            result.put("thumPath", thumPath);
            result.put("slt", fileId);
            result.put("wjid", wjid);
            // The caller is answered before the rows are inserted.
            CameraPlugin.pendingCallback.sendResult("success", result.toString());

            synchronized (DBOperator.lock)
            {
                SQLiteDatabase db = DBOperator.getWritableDb(context);
                StringBuffer sb = new StringBuffer();
                sb.append(" INSERT INTO t_app_file (fileid, filepath, filename, creatTime) ").append("      VALUES (?, ?, ?, ?) ");
                db.execSQL(sb.toString(), new Object[]{ fileId, thumPath, "缩略图",
                        DateUtil.dateTimeFormat.format(CommonUtil.currentTimestamp()) });
                sb.delete(0, sb.length());
                // The same buffer is reused; the second row registers the original video under
                // wjid with wjszpy 0.
                sb.append(" INSERT INTO t_pub_wj (wjid, owjlj, wjszpy, wjsj) ").append("      VALUES (?, ?, ?, ?) ");
                db.execSQL(sb.toString(), new Object[] { wjid, CameraPlugin.mediaPath, 0,
                        DateUtil.dateTimeFormat.format(CommonUtil.currentTimestamp()) });
                db.close();
            }
            // 通知上传线程和视频转换线程
            CoreService.notifyWorkers("UploadThread");
            CoreService.notifyWorkers("VideoConvertorThread");
        }
        catch (Exception e)
        {
            Globals.logError("摄像后", e, context);
        }
    }

    /**
     * 
     * @param mediaType 1-照片(jpg)；2-视频(mp4)；3-音频(amr)；4-音频(mp3)
     */
    public static String createMediaFile(int mediaType, Context context)
    {
        // Returns null when storage is not mounted, when the folder cannot be created, or when
        // mediaType is not 1 to 4.
        String mfp = null;
        if (AppUtil.isSdCardMounted())
        {
            File tmpPath = null;
            tmpPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // All media types go into one app subfolder of the public Pictures directory, created
            // on first use.
            File jalvilioFolder = new File(tmpPath, "jalvilio");
            boolean e = jalvilioFolder.exists();
            if (!e && !jalvilioFolder.mkdirs())
            {
                Globals.logError("设置拍照路径", "不能成功创建文件夹", context);
            }
            else
            {
                // Each type yields folder + separator + a new UUID + extension, e.g. type 2 gives
                // ".../<uuid>.mp4".
                if (mediaType == 1)
                {
                    mfp = String.valueOf(jalvilioFolder.getPath());
                    mfp += File.separator;
                    mfp += IdGenerator.generateUuid();
                    mfp += ".jpg";
                }
                else if (mediaType == 2)
                {
                    mfp = String.valueOf(jalvilioFolder.getPath());
                    mfp += File.separator;
                    mfp += IdGenerator.generateUuid();
                    mfp += ".mp4";

                }
                else if (mediaType == 3)
                {
                    mfp = String.valueOf(jalvilioFolder.getPath());
                    mfp += File.separator;
                    mfp += IdGenerator.generateUuid();
                    mfp += ".amr";
                }
                else if (mediaType == 4)
                {
                    mfp = String.valueOf(jalvilioFolder.getPath());
                    mfp += File.separator;
                    mfp += IdGenerator.generateUuid();
                    mfp += ".mp3";
                }
            }
        }
        return mfp;
    }

    /**
     * 加载待返回的拍照对象
     */
    public static Map loadPendingRecord(Context context)
    {
        // Returns an empty map when the table has no row; Hashtable rejects null values, so a null
        // column makes put throw.
        Map params = new Hashtable();
        synchronized (DBOperator.lock)
        {
            SQLiteDatabase db = DBOperator.getWritableDb(context);
            // Only the first row is read; takePhoto empties the table before each insert.
            Cursor c = db.rawQuery("select * from t_pub_pzjl limit 1", null);
            if (c.moveToFirst())
            {
                params.put("url", c.getString(c.getColumnIndex("url")));
                params.put("pzlj", c.getString(c.getColumnIndex("pzlj")));
                params.put("args", c.getString(c.getColumnIndex("args")));
            }
            c.close();
            db.close();
        }
        return params;
    }

    /**
     * 清空记录
     */
    public static void clearPendingRecord(Context context)
    {
        // Deletes every row; runs before takePhoto saves a new record and after onPhotoTaken has
        // used one.
        synchronized (DBOperator.lock)
        {
            SQLiteDatabase db = DBOperator.getWritableDb(context);
            db.execSQL("delete from t_pub_pzjl", new Object[] {});
            db.close();
        }
    }
}
