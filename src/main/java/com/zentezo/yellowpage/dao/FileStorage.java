/*
 * Reads and writes whole text files in the app's private files directory through one shared
 * instance, which keeps the first context it is given. readFile returns a file's full contents or
 * an empty string. writeFile replaces a file's contents and adds a leading blank line for every
 * file except city.txt.
 */
package com.zentezo.yellowpage.dao;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 文件存储类
 */
public final class FileStorage {
    private static FileStorage instance;
    private Context context;
    public static final String dataDir = Environment
            .getExternalStorageDirectory().toString() + "/data/";

    private FileStorage(Context context) {
        this.context = context;
    }

    public static FileStorage getInstance(Context context) {
        if (instance == null) {
            instance = new FileStorage(context);
        }

        return instance;
    }

    /**
     * 读取文件内容
     */
    public final String readFile(String fileName) {
        String resultString = "";
        try {
            // Checks the same path that openFileInput reads from, so a missing file returns ""
            // instead of throwing.
            String path = this.context.getFilesDir() + "/" + fileName;
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fin = this.context.openFileInput(fileName);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                resultString = "";
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                while ((byteCount = fin.read(buffer)) > 0) {
                    // The bytes are decoded once at the end, so a multi-byte character split
                    // across two 1024-byte chunks stays whole.
                    builder.write(buffer, 0, byteCount);
                }
                // Decodes with the platform default charset.
                resultString = new String(builder.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    /**
     * 写文件内容
     */
    public final void writeFile(String fileName, String content) {
        try {
            FileOutputStream fout = this.context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            PrintStream printStream = new PrintStream(fout);

            // For example, writeFile("a.txt", "x") stores a newline, then x, then a newline, so
            // readFile returns "\nx\n"; for city.txt it returns "x\n".
            if (!fileName.equals("city.txt")) {
                printStream.println("");
            }
            printStream.println(content);
            printStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
