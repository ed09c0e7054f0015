/*
 * Keeps the React Native JavaScript bundle current by unpacking a zip into a private app directory
 * and applying binary patches fetched from a server. checkJsBundle runs on a background thread. If
 * the stored record's app-version part differs from the installed app's, it unpacks the bundle.zip
 * shipped in assets, records patch 0.0.0 and runs again. If they match, it asks the server for
 * patch info, downloads the patch, copies the asset zip out as the base, patches it with jbsdiff
 * and unpacks the result. Both paths end, on success, with a reload broadcast.
 */
package com.calnolor.jttxl.androidrn.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.HttpUtil;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RNUpdateUtils {
    /**
     * Name passed to getDir for the private directory that bundle archives are unpacked into.
     */
    public static final String dirName = "bundle";
    public static final int RELOAD_JSBUNDLE = 4114;
    /**
     * Looked up in a bundle subfolder of the private directory, so the archive must hold it as
     * bundle/index.android.bundle.
     */
    public static final String BUNDLE_FILE_NAME = "index.android.bundle";
    public static final String JSBundleInfo_FunctionId = "SYSTEM08";
    public static final String PatchName = "patch.patch";
    /**
     * External folder holding the downloaded patch.patch and the patched bundle.zip that UnZipFile
     * reads when not using assets.
     */
    public static final String PatchPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/V_WeChat/Patch";
    /**
     * Destination of the asset copy of bundle.zip that serves as the base each patch is applied
     * to.
     */
    public static String Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/V_WeChat/bundle";
    /**
     * Used both as the getDir name and as the file name inside it for the version record.
     */
    private static final String JSBUNDLE_VERSION_KEY = "ANDROID_JSBUNDLE_KEY";
    private Context context = null;
    private static RNUpdateUtils mInstace;
    /**
     * These four paths feed only getpatch and margepatch, which build and apply a patch by hand
     * outside the update flow.
     */
    String old = getsdpath() + "oldbundle" + File.separator + "bundle.zip";
    String newp = getsdpath() + "newbundle" + File.separator + "bundle.zip";
    String patch = getsdpath() + "patch.patch";
    String tmp = PatchPath + "bundle.zip";

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static RNUpdateUtils getmInstace() {
        if (mInstace == null) {
            mInstace = new RNUpdateUtils();
        }
        return mInstace;
    }

    public File getBundleDir() {
        File bundleDir = context.getDir(dirName, Context.MODE_PRIVATE);
        return bundleDir;
    }

    /**
     * Resolves to the private bundle directory plus bundle/index.android.bundle, which is where an
     * archive entry of that name ends up after UnZipFile.
     */
    public File getBundleFile() {
        String bundleDir = context.getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath();
        File bundleFile = new File(bundleDir + File.separator + dirName, BUNDLE_FILE_NAME);
        return bundleFile;
    }

    /**
     * Unpacks either the named asset or, when BFrom_Assets is false, PatchPath/bundle.zip
     * (filename is then ignored) into the private bundle directory. Returns true only if the whole
     * archive was read without an exception.
     */
    public boolean UnZipFile(Context context, String filename, boolean BFrom_Assets) {
        boolean b = false;

        ZipInputStream inZip = null;
        InputStream stream = null;
        File _outputDir = getBundleDir();

        try {
            // The old bundle files are removed before the new archive is even opened, so a failure
            // after this point leaves the directory partly or wholly empty.
            FileUtils.cleanDirectory(_outputDir);
            if (BFrom_Assets) {
                stream = context.getAssets().open(filename);
            } else {
                File destfile = new File(PatchPath, "bundle.zip");
                if (destfile.exists()) {
                    stream = new FileInputStream(destfile);
                } else {
                    // A missing patched zip leaves the stream null; reading from it then throws,
                    // and the catch turns that into a false result.
                    stream = null;
                }
            }
            inZip = new ZipInputStream(stream);
            ZipEntry zipEntry;
            // The trailing separator keeps the prefix test from matching a sibling folder whose
            // name merely starts with the same text.
            String outputRoot = _outputDir.getCanonicalPath() + File.separator;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(_outputDir, szName);
                    // skip entries that would land outside the bundle directory
                    if (!folder.getCanonicalPath().startsWith(outputRoot)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(_outputDir, szName);
                    // skip entries that would land outside the bundle directory
                    if (!file.getCanonicalPath().startsWith(outputRoot)) {
                        continue;
                    }
                    // Needs the parent folder to exist already, so a file's directory entry must
                    // come before it in the archive; otherwise this throws and the unpack returns
                    // false.
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    int len ;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            b = true;

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return b;
    }

    /**
     * Uses the application instance rather than an activity as the context for getDir, asset
     * access and broadcasts.
     */
    public RNUpdateUtils() {
        context = VWeChatApplication.getInstance();
    }

    /**
     * Starts a new thread on each call and returns at once; results show only through the
     * broadcast and the saved version record.
     */
    public void checkJsBundle() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The record reads appVersion_patchNum, e.g. "2.1.0_5" splits to ["2.1.0","5"].
                // With no record the string is empty, the split yields one empty element, the
                // comparison fails and the assets branch runs.
                String[] localversions = getJSBundleVersion().split("_");
                if (localversions[0].equals(AppUtils.getVersionName(context))) {
                    BundleUpdateInfo bundleUpdateInfo = getWebVersionInfo();
                    // A patch is fetched only if the server flags one and its number differs from
                    // the stored one: stored 5 and offered 6 downloads, offered 5 does nothing.
                    if (bundleUpdateInfo != null && bundleUpdateInfo.getPatch() && !bundleUpdateInfo.getPatchNum().equals(localversions[1])) {
                        boolean bresult = downloadJsBundle(bundleUpdateInfo.getPatchUrl());

                        if (bresult) {
                            File file = new File(RNUpdateUtils.PatchPath, "patch.patch");
                            // The shipped asset zip is copied out again every time, so each patch
                            // must be a diff against the bundle in the app package, not against
                            // the last patched bundle.
                            copy("bundle.zip", RNUpdateUtils.Path, "bundle.zip");
                            File Mdestfile = new File(RNUpdateUtils.Path, "bundle.zip");
                            if (file.exists() && Mdestfile.exists()) {
                                boolean bresultsuccess = margeJsBundle(Mdestfile.getAbsolutePath(), file.getAbsolutePath());

                                if (bresultsuccess) {
                                    // The version is saved only after a successful merge and
                                    // unpack, so a failed download or merge is tried again on the
                                    // next check.
                                    Intent intent = new Intent("com.calnolor.jttxl.V1");
                                    intent.putExtra("type", RELOAD_JSBUNDLE);
                                    context.sendBroadcast(intent);
                                    saveJSBundleVersion(bundleUpdateInfo.getPatchNum());
                                }

                            }
                        }
                    }
                } else {

                    boolean bunziped = UnZipFile(context, "bundle.zip", true);
                    if (bunziped) {
                        Intent intent = new Intent("com.calnolor.jttxl.V1");
                        intent.putExtra("type", RELOAD_JSBUNDLE);
                        // Records patch 0.0.0 with the current app version, so the recursive call
                        // below takes the server branch instead of unpacking again.
                        RNUpdateUtils.getmInstace().saveJSBundleVersion("0.0.0");

                        context.sendBroadcast(intent);
                        // Starts another thread for the server check; it is not reached when the
                        // unpack fails.
                        checkJsBundle();
                    }


                }
            }
        }).start();

    }

    /**
     * Posts the app version and clientType 1 under the SYSTEM08 function id. Maps response_data
     * into BundleUpdateInfo only when response_code is "000000"; any other code or a parse error
     * gives null.
     */
    private BundleUpdateInfo getWebVersionInfo() {
        Map<String, Object> maps = new HashMap<>();
        String[] localversions = getJSBundleVersion().split("_");
        maps.put("versionNum", AppUtils.getVersionName(context));

        maps.put("clientType", 1);
        String result = HttpUtil.getInstance().post2(maps, JSBundleInfo_FunctionId, true);

        Log.i("JsBundle", result);

        JSONObject resultData;
        try {
            resultData = JSON.parseObject(result);
            if (resultData != null) {
                String resultCode = resultData.getString("response_code");
                if ("000000".equals(resultCode)) {
                    //查询成功
                    String dataStr = resultData.getString("response_data");
                    return JSON.parseObject(dataStr, BundleUpdateInfo.class);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams the URL into PatchPath/patch.patch after deleting any earlier file. Returns false
     * when the server reports no positive content length or any I/O step throws.
     */
    public boolean downloadJsBundle(String url) {
        boolean isSuccess = false;

        File bootFile = new File(PatchPath);
        if (!bootFile.exists()) {
            bootFile.mkdirs();
        }

        File localBootFile = new File(bootFile, "patch.patch");
        if (localBootFile.exists()) {
            localBootFile.delete();
        }


        try {
            long timenow = System.currentTimeMillis();

            URL mUrl = new URL(url);
            URLConnection conn = mUrl.openConnection();
            conn.connect();
            InputStream stream = conn.getInputStream();
            int lenghtOfFile = conn.getContentLength();
            // getContentLength gives -1 when the length is unknown, so that case is rejected along
            // with 0.
            if (lenghtOfFile <= 0) {
                throw new RuntimeException("无法获知文件大小 ");
            }
            if (stream == null) {
                throw new RuntimeException("stream is null");
            }

            File RatFile = new File(PatchPath);
            if (!RatFile.exists()) {
                RatFile.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(PatchPath + "/patch.patch");

            byte buf[] = new byte[1024];
            do {
                int numread = stream.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
            } while (true);
            stream.close();
            fos.close();

            isSuccess = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Applies patchfile to oldapkfile, writing PatchPath/bundle.zip, then unpacks that output.
     * Success depends on the output file existing and the unpack succeeding, not on patch's return
     * code.
     */
    public boolean margeJsBundle(String oldapkfile, String patchfile) {
        boolean isSuccess = false;
        File patchzip = new File(PatchPath, "bundle.zip");
        if (patchzip.exists()) {
            // Deleting first keeps the existence check below from seeing output left by an earlier
            // run.
            patchzip.delete();
        }
        patch(oldapkfile, patchzip.getAbsolutePath(), patchfile);
        if (patchzip.exists()) {
            try {
                boolean bresult = UnZipFile(context, "bundle.zip", false);
                if (bresult) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return isSuccess;

    }


    /**
     * Overwrites the record with appVersionName_version, e.g. app 2.1.0 and patch 6 give
     * "2.1.0_6"; I/O errors are only printed.
     */
    public void saveJSBundleVersion(String version) {
        File dir = context.getDir(JSBUNDLE_VERSION_KEY, Context.MODE_PRIVATE);
        try {
            File file = new File(dir, JSBUNDLE_VERSION_KEY);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeStringToFile(file, AppUtils.getVersionName(context) + "_" + version, Charset.defaultCharset(), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the record is absent or cannot be read.
     */
    private String getJSBundleVersion() {
        String version = "";
        File dir = context.getDir(JSBUNDLE_VERSION_KEY, Context.MODE_PRIVATE);

        try {
            File file = new File(dir, JSBUNDLE_VERSION_KEY);
            if (file.exists()) {
                version = FileUtils.readFileToString(file, Charset.defaultCharset());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return version;
    }

    //读取assets文件夹下的bundle文件
    private void copy(String fileName, String dirPath, String filenameTo) {
        // Copies the asset fileName to dirPath/filenameTo. mkdir creates only the last folder
        // level, so dirPath's parent must already exist.
        String filePath = dirPath + "/" + filenameTo;
        // 如果目录不存在，创建文件夹
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File bundle = new File(dir, filePath);
        if (bundle.exists())
            bundle.delete();
        InputStream stream = null;
        FileOutputStream fos = null;
        try {
            stream = context.getResources().getAssets().open(fileName);
            fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int count;
            // The loop ends at end of stream, when read returns -1; both streams are closed in
            // finally even after a failed read.
            while ((count = stream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a patch from the two RNBundle zips on the calling thread and shows the elapsed
     * milliseconds in a toast.
     */
    public void getpatch(Activity activity) {

        // 记录开始生成差分包的时间
        long startTime = System.currentTimeMillis();
        diff(old, newp, patch);
        long endTime = System.currentTimeMillis();
        Toast.makeText(activity, "生成差分包成功，用时:" + (endTime - startTime) + "ms", Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies that patch to the old zip, writing the result to tmp, and toasts the elapsed time.
     */
    public void margepatch(Activity activity) {

        // 记录合并差分包开始的时间
        long startTime = System.currentTimeMillis();
        patch(old, tmp, patch);
        long endTime = System.currentTimeMillis();
        Toast.makeText(activity, "差分包合并成功，用时:" + (endTime - startTime) + "ms", Toast.LENGTH_SHORT).show();
    }


    // 获取File路径
    private String getsdpath() {

        // Paths built from this result append to a trailing separator, e.g. external
        // root/RNBundle/oldbundle/bundle.zip.
        File sdDir = Environment.getExternalStorageDirectory();

        String rnFile = sdDir.getPath() + File.separator + "RNBundle" + File.separator;
        return rnFile;
    }

    // 生成差分包（bsdiff 格式，由 jbsdiff 完成；0 成功）
    public int diff(String oldapk, String newapk, String patch) {
        // Any exception from jbsdiff is printed and mapped to -1; success returns 0.
        try {
            FileUI.diff(new File(oldapk), new File(newapk), new File(patch));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // 合并差分包（bspatch，由 jbsdiff 完成；0 成功）
    public int patch(String oldapk, String newapk, String patch) {
        // Argument order is base file, output file, patch file; the output file is written by
        // jbsdiff.
        try {
            FileUI.patch(new File(oldapk), new File(newapk), new File(patch));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


}
