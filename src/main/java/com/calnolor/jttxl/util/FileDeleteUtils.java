/*
 * Deletes files at least three days old from a directory tree on a background thread, aimed at
 * crash logs on external storage. A lazily created singleton holds an optional Activity. When it
 * is set, deleteCrashLogs first requests storage permission through it. A worker thread then
 * gathers every file under the given directory recursively and removes those past the age limit.
 * reset clears the singleton and activity, so the next getInstance builds a fresh one.
 */
package com.calnolor.jttxl.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * 清理老日志文件，目前清理3天前的文件
 */
public class FileDeleteUtils {

    /**
     * Computed once at class load; deleteCrashLogs does not read it and takes its directory as an
     * argument.
     */
    public static String crashLogDir = Environment.getExternalStorageDirectory().toString()+"/v-crash-log";

    private static FileDeleteUtils instance = null;

    Activity activity = null;

    private FileDeleteUtils(){}

    /**
     * The synchronized block rechecks null, so two threads racing here do not each create an
     * instance.
     */
    public static FileDeleteUtils getInstance() {
        if (instance==null) {
            synchronized (FileDeleteUtils.class) {
                if (instance == null) {
                    instance = new FileDeleteUtils();
                }
            }
        }
        return instance;
    }

    /**
     * requestPermissions returns without waiting for the user, so the deletion thread starts
     * whether or not permission has been granted.
     */
    public void deleteCrashLogs(final String dir){

        if(activity != null) {
            checkStoragePermission(activity);
        }else{
            //如果为null，6.0以上的手机在写到sd卡写不进去东西
            Log.e(getClass().getName(),"为了适配6.0以上的手机你最好初始化这个工具 （init（Activity））");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    ArrayList<File> result = null;
                    File dirF = new File(dir);
                    // A missing directory leaves result null, and nothing is deleted.
                    if(dirF.exists()){
                        File[] files = dirF.listFiles();
                        result = listFilesRecursive(files);
                    }

                    if(result!=null){
                        for(File f : result){
                            if(f!=null){
                                // Any exception thrown in this thread, such as a SecurityException
                                // from file access, is swallowed and ends the pass.
                                deleteIfOld(f, 3);
                            }
                        }
                    }
                }catch (Exception e){
                    //吃掉异常
                }
            }
        }).start();
    }

    //删除老的日志文件
    private void deleteIfOld(File f,int days){
        // The limit is in milliseconds: 3 days gives 3*24*60*60*1000 = 259,200,000.
        if(System.currentTimeMillis()-f.lastModified()>=days*24*60*60*1000){
            f.delete();
        }
    }

    //递归获取目录下的所有文件
    private ArrayList<File> listFilesRecursive(File[] files) {
        // Directories are descended into but never returned, so only files are deleted and empty
        // folders remain; a null listing from an unreadable directory adds nothing.
        ArrayList<File> result = new ArrayList<File>();
        if(files != null) {
            for(File f : files) {
                if(f.isDirectory()) {
                    result.addAll(listFilesRecursive(f.listFiles()));
                } else {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Clears the static instance, so later getInstance calls create a new object without the
     * activity.
     */
    public void reset(){
        instance = null;
        activity = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Below API 23 this always returns true. On 23 and up it returns true only if write access is
     * already granted; otherwise it requests read and write access with request code 1 and returns
     * false.
     */
    public static boolean checkStoragePermission(Activity context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        boolean result=false;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                context.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                // Permission has already been granted
                result=true;
            }
        }else {
            result=true;
        }
        return result;
    }
}
