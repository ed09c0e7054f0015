package com.jalvilio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音写文件线程：录音期间把PCM(16位小端)写入raw文件
 */
final class RecordingTask implements Runnable {

	private final CommonUtil owner;
	private final File rawFile;

	RecordingTask(CommonUtil owner, File rawFile) {
		this.owner = owner;
		this.rawFile = rawFile;
	}

	@Override
	public void run() {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(rawFile));
			short[] pcm = owner.pcmBuffer;
			byte[] bytes = new byte[pcm.length * 2];
			// Keeps reading after recording is cleared while the recorder still reports
			// RECORDSTATE_RECORDING, so samples already buffered are drained to the file.
			while (owner.recording || owner.recorder.getRecordingState() == android.media.AudioRecord.RECORDSTATE_RECORDING) {
				int read = owner.recorder.read(pcm, 0, pcm.length);
				// An empty read is retried while recording is set; once it is cleared, the loop
				// ends.
				if (read <= 0) {
					if (!owner.recording) {
						break;
					}
					continue;
				}
				// Writes each sample low byte first, e.g. 0x1234 becomes 0x34, 0x12.
				for (int i = 0; i < read; i++) {
					bytes[i * 2] = (byte) (pcm[i] & 0xff);
					bytes[i * 2 + 1] = (byte) ((pcm[i] >> 8) & 0xff);
				}
				out.write(bytes, 0, read * 2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
