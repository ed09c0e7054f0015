/*
 * Plays a recorded video file onto a given SurfaceView through one shared MediaPlayer, hiding a
 * cover image while it plays and showing it again when playback completes. Each play call releases
 * the previous player first, so at most one player is held at a time.
 */
package com.calnolor.jttxl.ui.im.videoRecorder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

public class MoviePlayer {
	private MediaPlayer mediaPlayer;
	private static MoviePlayer instance;

	private ImageView coverImage;

	public static MoviePlayer getInstance() {
		if (instance == null) {
			instance = new MoviePlayer();
		}
		return instance;
	}

	public void play(String path, SurfaceView holder, ImageView cover) {
		this.coverImage = cover;
		this.coverImage.setVisibility(View.GONE);
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(holder.getHolder());
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.pause();
				coverImage.setVisibility(View.VISIBLE);
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
