package com.rennodor.anhui.huiyilibrary.voicenotice.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 语音通知的录音和播放：AudioRecord录PCM到voicenotice.raw，转换为voicenotice.wav后上传或播放
 */
public class AudioUtil
{
	/**
	 * 播放状态回调
	 */
	public interface PlayerListener
	{
		void pause(boolean playlistener);

		/**
		 * true 开始播放，false 停止播放
		 */
		void gif(boolean playlistener);

		/**
		 * 播放完毕
		 */
		void end();
	}

	/**
	 * 16 kHz, mono, 16-bit PCM gives 32000 bytes per second, and the WAV header must repeat these
	 * values.
	 */
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private static AudioUtil instance;

	private AudioRecord audioRecord;
	private int bufferSize;
	private volatile boolean isRecording = false;
	private Thread recordThread;
	private MediaPlayer mediaPlayer;

	/**
	 * One shared instance, so the recording state and the player persist between callers.
	 */
	public static synchronized AudioUtil getInstance()
	{
		if (instance == null)
		{
			instance = new AudioUtil();
		}
		return instance;
	}

	private static File getDir()
	{
		// Files live under the external storage root, and the folder is created on demand.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/voicenotice/");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	private static File getRawFile()
	{
		return new File(getDir(), "voicenotice.raw");
	}

	public static File getWavFile()
	{
		return new File(getDir(), "voicenotice.wav");
	}

	/**
	 * 开始录音
	 */
	public void startRecord()
	{
		// getMinBufferSize returns a negative error code when the parameters are unsupported.
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
		if (bufferSize <= 0)
		{
			// The fallback is 32000 bytes, one second of 16-bit mono audio at 16 kHz.
			bufferSize = SAMPLE_RATE * 2;
		}
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
		audioRecord.startRecording();
		isRecording = true;
	}

	/**
	 * 在后台线程把录到的数据写入raw文件
	 */
	public void recordData()
	{
		// Call after startRecord: bufferSize and audioRecord come from there, and the loop exits
		// at once while isRecording is false.
		recordThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				writeRawData();
			}
		});
		recordThread.start();
	}

	private void writeRawData()
	{
		byte[] buffer = new byte[bufferSize];
		FileOutputStream fos = null;
		try
		{
			// Opening without append replaces the raw data from any earlier recording.
			fos = new FileOutputStream(getRawFile());
			while (isRecording && audioRecord != null)
			{
				int read = audioRecord.read(buffer, 0, bufferSize);
				// Negative values are error codes and are skipped; the loop keeps going while
				// recording.
				if (read > 0)
				{
					fos.write(buffer, 0, read);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 停止录音（等写文件的线程结束）
	 */
	public void stopRecord()
	{
		// The flag is cleared first so the write loop ends. The join then lets the last buffer
		// reach the file before the recorder is released. After two seconds it continues anyway.
		isRecording = false;
		if (recordThread != null)
		{
			try
			{
				recordThread.join(2000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			recordThread = null;
		}
		if (audioRecord != null)
		{
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * raw文件加上WAV文件头，写成voicenotice.wav
	 */
	public void convertWaveFile()
	{
		File raw = getRawFile();
		// Without a raw file nothing is written, and any existing wav file is left as it was.
		if (!raw.exists())
		{
			return;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new FileInputStream(raw);
			out = new FileOutputStream(getWavFile());
			// The length is read before copying, because the header must state the exact byte
			// count of the PCM data.
			long dataLen = raw.length();
			writeWaveFileHeader(out, dataLen, SAMPLE_RATE, 1, 16);
			byte[] data = new byte[4096];
			int n;
			while ((n = in.read(data)) != -1)
			{
				out.write(data, 0, n);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void writeWaveFileHeader(FileOutputStream out, long audioLen, int sampleRate, int channels, int bits)
			throws IOException
	{
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
		// One second of audio (32000 bytes) gives 32036.
		long totalLen = audioLen + 36;
		// 16000 * 1 * 16 / 8 = 32000 bytes per second.
		long byteRate = (long) sampleRate * channels * bits / 8;
		byte[] h = new byte[44];
		h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
		putInt(h, 4, totalLen);
		h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
		h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
		putInt(h, 16, 16);
		// Format 1 is uncompressed PCM.
		h[20] = 1; h[21] = 0;
		h[22] = (byte) channels; h[23] = 0;
		putInt(h, 24, sampleRate);
		putInt(h, 28, byteRate);
		// Block align is the bytes per sample frame: 2 for 16-bit mono.
		h[32] = (byte) (channels * bits / 8); h[33] = 0;
		h[34] = (byte) bits; h[35] = 0;
		h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
		putInt(h, 40, audioLen);
		out.write(h, 0, 44);
	}

	/**
	 * Little-endian, low byte first; only the low 32 bits are kept. 32036 (0x7D24) becomes 24 7D
	 * 00 00.
	 */
	private static void putInt(byte[] h, int offset, long value)
	{
		h[offset] = (byte) (value & 0xff);
		h[offset + 1] = (byte) ((value >> 8) & 0xff);
		h[offset + 2] = (byte) ((value >> 16) & 0xff);
		h[offset + 3] = (byte) ((value >> 24) & 0xff);
	}

	/**
	 * 删除录音文件
	 */
	public void deleteAllFile()
	{
		getRawFile().delete();
		getWavFile().delete();
	}

	/**
	 * 播放录音；正在播放时再调用则停止
	 */
	public void playVoiceRecode(final PlayerListener listener)
	{
		// A second call while playing stops playback and reports gif(false), not end(). listener
		// is used on every path, so it must not be null.
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			listener.gif(false);
			return;
		}
		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(getWavFile().getAbsolutePath());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Clearing the field lets the next call start playback instead of stopping it.
					mp.release();
					mediaPlayer = null;
					listener.end();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			listener.gif(true);
		}
		catch (IOException e)
		{
			// If the wav file is missing or unreadable, the player is dropped and end() is
			// reported.
			e.printStackTrace();
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
			listener.end();
		}
	}
}
