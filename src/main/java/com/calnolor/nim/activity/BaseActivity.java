/*
 * Base class for activities that registers each instance with ActivitysManager over its lifecycle
 * and supplies empty async task callbacks for subclasses to override. Creating the activity pushes
 * it, resuming it moves it to the top, and destroying it removes it, which keeps the shared stack
 * in foreground order.
 */
package com.calnolor.nim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calnolor.nim.asynctack.AsyncTaskCallback;
import com.calnolor.nim.utily.ResolutionUtily;

import java.util.Map;

public abstract class BaseActivity extends Activity implements AsyncTaskCallback{
	private final String TAG = "BaseActivity";
	private Toast toast;

	@Override
	public void onCancel(int code){
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ActivitysManager.getInstance();
		ActivitysManager.pushActivity(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		ActivitysManager.getInstance();
		ActivitysManager.removeActivity(this);
	}

	@Override
	public void onPostExecute(int result, Map<String, Object> data){
		
	}

	@Override
	public void onProgressUpdate(int progress, int max){
		
	}

	@Override
	protected void onResume(){
		super.onResume();
		ActivitysManager.getInstance();
		ActivitysManager.moveToTop(this);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onUserLeaveHint(){
		super.onUserLeaveHint();
	}

	@Override
	public void setContentView(int layoutResId){
		super.setContentView(layoutResId);
		// In any layout with a tvTitle view, that view's height is set from the gtsh dimension,
		// scaled by ResolutionUtily for the screen.
		View titleView = findViewById(R.id.tvTitle);
		if (titleView != null){
			int height = ResolutionUtily.scaleSize(this, getResources().getDimensionPixelSize(R.dimen.gtsh));
			titleView.getLayoutParams().height = height;
		}
	}

	public void showToastMsg(String msg){
		// One Toast is reused per activity, so a new message replaces the visible text instead of
		// queuing another toast.
		if (this.toast == null)
			this.toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		else
			this.toast.setText(msg);
		this.toast.show();
	}

	protected void showToastMsg(String msg, int duration){
		// The duration applies only when the Toast is first created; later calls keep the original
		// duration and change just the text.
		if (this.toast == null)
			this.toast = Toast.makeText(getApplicationContext(), msg,
					duration);
		else
			this.toast.setText(msg);
		this.toast.show();
	}
}
