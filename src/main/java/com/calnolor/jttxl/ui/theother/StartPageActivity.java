package com.calnolor.jttxl.ui.theother;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.ImageUtils;

import java.io.File;

/**
 * 启动页：显示当前企业的启动图（UpdateBgTask 下载到 /splash/<corpId>/splash_pic.jpg，没有时用默认图），
 * 停留几秒后返回主界面（主界面以请求码 996 打开本页，返回后做通讯录更新提示和版本检查）。
 * showCountdown 为 true 时显示倒计时的“跳过”按钮。
 */
public class StartPageActivity extends Activity {

	/** 停留时长 */
	private static final long DURATION = 3000;

	private CountDownTimer timer;
	private TextView skipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		ImageView imageView = (ImageView) findViewById(R.id.start_page_iv);
		skipView = (TextView) findViewById(R.id.start_page_skip_tv);

		String corpId = LoginUtil.getCorpIdFromCache(ACache.get(this));
		// The path has the form splashDir + "/" + corpId + "/splash_pic.jpg".
		String path = HomeTabHostAcitivity.splashDir + "/" + corpId + "/splash_pic.jpg";
		Bitmap bitmap = null;
		if (new File(path).exists()) {
			// RGB_565 uses half the memory of ARGB_8888 for a full-screen image.
			bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.createRgb565Options());
		}
		// A missing file or a failed decode both fall back to the default image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.start_page_default);
		}

		final boolean showCountdown = getIntent().getBooleanExtra("showCountdown", false);
		skipView.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		timer = new CountDownTimer(DURATION, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (showCountdown) {
					// Rounds up, so 2400 ms left shows "跳过 3", and the label never reads 0 while
					// the page is showing.
					skipView.setText("跳过 " + ((millisUntilFinished + 999) / 1000));
				}
			}

			@Override
			public void onFinish() {
				close();
			}
		};
		timer.start();
	}

	private void close() {
		// Stopping the timer keeps onFinish from calling close a second time.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Skip, back key and timer end can all arrive. Only the first one sets RESULT_OK and
		// finishes.
		if (!isFinishing()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// 返回键同跳过：回到主界面
		close();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so onFinish cannot run after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
