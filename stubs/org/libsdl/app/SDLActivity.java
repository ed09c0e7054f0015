package org.libsdl.app;

/*
 * Stand-in for libSDL's SDLActivity (the native SDL video player host, which no registry
 * serves): shows the stream address it was started with ("url" extra) in an
 * android.widget.VideoView, which plays what the platform can play.
 */

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class SDLActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
