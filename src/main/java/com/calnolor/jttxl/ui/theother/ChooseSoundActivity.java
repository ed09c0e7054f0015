/*
 * Lists notification sounds through ChooseSoundAdapter, and the back button closes the screen. The
 * volume keys step the music stream up or down, and onDestroy releases the adapter's preview
 * player.
 */
package com.calnolor.jttxl.ui.theother;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;

public class ChooseSoundActivity extends BaseActivity implements View.OnClickListener{

	private ChooseSoundAdapter soundAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_choose_sound);
		initViews();
		
	}
	
	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_sound);
		soundAdapter = new ChooseSoundAdapter(this);
		listView.setAdapter(soundAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
		 AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		 switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
				int current=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current+1,AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
				int cu=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cu-1,AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		
	     return super.onKeyDown(keyCode, event);  
	 }  

	@Override
	protected void onDestroy() {
		// Releases the preview player before the activity is torn down, so playback does not
		// outlive the screen.
		soundAdapter.releasePlayer();
		super.onDestroy();
	}
}
