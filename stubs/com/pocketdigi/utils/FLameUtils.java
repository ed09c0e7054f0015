package com.pocketdigi.utils;

/*
 * Stand-in for pocketdigi's FLameUtils (a JNI wrapper of the native LAME MP3 encoder, which no
 * registry serves): hands on to jump3r (de.sciss:jump3r, a Java port of LAME) to encode a raw
 * 16-bit little-endian PCM file into an MP3 file. Uses javax.sound.sampled.AudioFormat, which
 * the JVM (Robolectric) has and an Android device does not.
 */

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {

    public int numChannels;
    public int sampleRate;
    public int bitRate;
    private int quality = LameEncoder.QUALITY_MIDDLE;
    private LameEncoder encoder;

    public FLameUtils(int numChannels, int sampleRate, int bitRate) {
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    /**
     * @param mode    LAME channel mode (1 = joint stereo, 3 = mono; a single channel is always mono)
     * @param quality LAME quality 0 (best) .. 9 (fastest)
     */
    public void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality) {
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.quality = quality;
        AudioFormat pcm = new AudioFormat(sampleRate, 16, numChannels, true, false);
        int channelMode = numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO;
        encoder = new LameEncoder(pcm, bitRate, channelMode, quality, false);
    }

    /**
     * Encodes rawFile (16-bit little-endian PCM) into mp3File.
     *
     * @return false when the encoder is not initialised or a file can't be read or written
     */
    public boolean encodeFile(String rawFile, String mp3File) {
        if (encoder == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(rawFile));
            out = new BufferedOutputStream(new FileOutputStream(mp3File));
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int read;
            while ((read = readFully(in, pcm)) > 0) {
                int n = encoder.encodeBuffer(pcm, 0, read, mp3);
                out.write(mp3, 0, n);
            }
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    public void destroyEncoder() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
