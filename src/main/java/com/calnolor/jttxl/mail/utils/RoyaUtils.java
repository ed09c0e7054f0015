/*
 * Encrypts or decrypts a file with AES/CFB using a key derived from a password, and clears
 * downloaded files along with their system DownloadManager entries. cryptFile streams the source
 * through the cipher into a timestamped sibling file. For encryption that file then replaces the
 * source; for decryption it stays a separate copy. clearDownloadCache deletes cached files and
 * then runs removeDownloads on a background thread.
 */
package com.calnolor.jttxl.mail.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class RoyaUtils {
    /**
     * Returns the source file after encryption or the new file after decryption. It returns null
     * when the password is empty, when the mode is neither ENCRYPT_MODE nor DECRYPT_MODE, or when
     * any step throws.
     */
    public static File cryptFile(final int mode, String file, String pwd) {
        File result = null;

        if (!CommonUtils.isEmpty(pwd)) {
            File decryptFile = null;
            File inFile;
            inFile = new File(file);
            // The output goes in the same directory under a timestamped name that keeps the source
            // extension. For example, /a/doc.pdf becomes /a/roya_decrypt_<millis>.pdf.
            decryptFile = new File(file.substring(0, file.lastIndexOf("/") + 1), "roya_decrypt_" + System.currentTimeMillis() + "." + file.substring(file.lastIndexOf(".") + 1));

            FileChannel input = null;
            FileChannel output = null;

            if (mode == Cipher.ENCRYPT_MODE || mode == Cipher.DECRYPT_MODE) {
                boolean completed = false;
                try {
                    Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                    byte[] rawKey = deriveKey(pwd.getBytes());
                    input = new RandomAccessFile(inFile, "r").getChannel();
                    output = new RandomAccessFile(decryptFile, "rw").getChannel();
                    SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
                    // The IV is a fresh block-sized array left at its default values, so both
                    // modes initialize the cipher the same way.
                    byte[] iv = new byte[cipher.getBlockSize()];
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    cipher.init(mode, skeySpec, ivParams);

                    ByteBuffer buffer = ByteBuffer.allocate(4096);

                    while (input.read(buffer) != -1) {
                        buffer.flip(); // prepare for draining
                        byte[] resultBuffer = new byte[buffer.remaining()];
                        buffer.get(resultBuffer, 0, resultBuffer.length);

                        // doFinal resets the cipher after each call, so every chunk of up to 4096
                        // bytes starts again from the initial IV. CFB without padding gives each
                        // output chunk the same length as its input.
                        byte[] outBuffer = cipher.doFinal(resultBuffer);
                        ByteBuffer outBuf = ByteBuffer.wrap(outBuffer);
                        output.write(outBuf);
                        buffer.clear();
                    }
                    // This is set only after the whole input has been processed, so an encryption
                    // that throws never deletes the source.
                    completed = true;
                } catch (final Exception e) {
                    e.printStackTrace();
                    return result;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }

                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (mode == Cipher.ENCRYPT_MODE && completed) {
                        inFile.delete();
                        decryptFile.renameTo(inFile);
                    }
                }
                // encryption replaces the source file, decryption yields the separate output file
                result = mode == Cipher.ENCRYPT_MODE ? inFile : decryptFile;
            }

        }

        return result;
    }

    /**
     * Seeds a SHA1PRNG instance with the password bytes and lets a 256-bit AES KeyGenerator draw
     * from it, returning the 32 encoded key bytes. Decryption matches encryption only if the same
     * password yields the same bytes.
     */
    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keygen = null;
        SecureRandom sr = null;
        byte[] bb;
        keygen = KeyGenerator.getInstance("AES");
        if (Build.VERSION.SDK_INT >= 17) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // Deterministically generate an AES256 key value
        sr.setSeed(password);
        keygen.init(256, sr);

        SecretKey key = keygen.generateKey();
        bb = key.getEncoded();
        return bb;
    }

    public final static void clearDownloadCache() {
        String path = Constant.DOWNLOAD_DIR;
        File f = new File(path);
        // listFiles returns null for a missing or unreadable directory. In that case nothing is
        // deleted, but removeDownloads still runs.
        File[] subFiles = f.listFiles();
        if (subFiles != null) {
            for (int j = 0; j < subFiles.length; j++) {
                if (subFiles[j].isFile()) {
                    subFiles[j].delete();
                } else if (subFiles[j].isDirectory() && subFiles[j].getName().matches("[0-9]+")) {
                    File[] subFiles2 = subFiles[j].listFiles();
                    if (subFiles2 != null) {
                        for (int i = 0; i < subFiles2.length; i++) {
                            if (subFiles2[i].isFile()) {
                                subFiles2[i].delete();
                            }
                        }
                    }
                }
            }
        }
        removeDownloads();
    }

    public final static void removeDownloads() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharePreferenceUtil sp = VWeChatApplication.getInstance().getSharePreferenceUtil();
                String keylist = sp.getDownloadId();
                // Ids are stored separated by semicolons. Any id that fails to parse or remove is
                // logged and skipped, and the stored list is cleared once every id has been tried.
                String[] keys = keylist.split(";");
                if (keys == null || keys.length < 1) {
                    return;
                }
                DownloadManager downloadManager = (DownloadManager) VWeChatApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                for (String key : keys) {
                    try {
                        downloadManager.remove(Long.parseLong(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sp.clearDownloadId();
            }
        }).start();
    }
}
