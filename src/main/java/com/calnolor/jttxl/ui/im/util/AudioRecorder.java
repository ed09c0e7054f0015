package com.calnolor.jttxl.ui.im.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.calnolor.jttxl.Constant;

import java.io.File;

/**
 * 语音录制（AMR）。只给文件名时存到当前用户目录的 .voice/ 下；准备失败时 IS_ERROR 为 true，
 * 此时 start、stop 都不做事。
 */
public class AudioRecorder {

    public boolean IS_ERROR = false;

    /** 录音文件的完整路径 */
    public String path;

    private MediaRecorder recorder;

    private boolean recording = false;

    public AudioRecorder(Context context, String name) {
        // A name containing a separator is used as a full path; otherwise the file goes under the
        // user's .voice/ folder.
        if (name.contains(File.separator)) {
            path = name;
        } else {
            path = Constant.getUserRootPath() + ".voice/" + name;
        }
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            // Creates the parent folder so the output file can be created.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare.
            // Another order throws IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            IS_ERROR = true;
            // recorder becomes null, so later start, stop and getAmplitude do nothing.
            release();
        }
    }

    public void start() {
        if (IS_ERROR || recorder == null) {
            return;
        }
        try {
            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            IS_ERROR = true;
            release();
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            // Stop only after a successful start; stopping an unstarted recorder throws.
            if (recording) {
                recorder.stop();
            }
        } catch (Exception e) {
            // 录音太短时 stop 会抛出异常，文件不可用
            IS_ERROR = true;
        } finally {
            recording = false;
            // Always released, so each instance records once and a new recording needs a new
            // instance.
            release();
        }
    }

    /**
     * 上次调用以来的最大振幅，没有录音时为 0
     */
    public double getAmplitude() {
        if (recorder == null || !recording) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (Exception e) {
            return 0;
        }
    }

    private void release() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
            }
            recorder = null;
        }
    }
}
