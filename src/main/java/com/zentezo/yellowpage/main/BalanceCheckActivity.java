package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentezo.yellowpage.api.YellowPageApi;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

import org.json.JSONObject;

/**
 * 话费余额查询页面(feixin/getBalance)：extras phoneNumber、title、lastPage
 */
public class BalanceCheckActivity extends CustomActionBarActivity {

	/** 签名前缀，与MoreActivity调试入口相同：sign = md5(前缀 + 手机号) */
	static final String SIGN_SALT = "YOUR_SALT";

	private String phoneNumber;
	private View resultLayout, failLayout, noNetworkLayout;
	private TextView accountView, phoneView;

	/**
	 * Created on the UI thread, so showResult updates views there. The worker passes the raw
	 * response string (possibly null) as msg.obj.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showResult((String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_feixin_balance_check_layout);
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		String title = intent.getStringExtra("title");

		CustomActionBar actionBar = getCustomActionBar();
		actionBar.setTextTitle(TextUtils.isEmpty(title) ? "余额查询" : title);
		actionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resultLayout = findViewById(R.id.layout_feixin_result);
		failLayout = findViewById(R.id.layout_fail);
		noNetworkLayout = findViewById(R.id.layout_no_network);
		accountView = (TextView) findViewById(R.id.tv_balance_account);
		phoneView = (TextView) findViewById(R.id.tv_phone_number);
		phoneView.setText(phoneNumber);

		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		};
		findViewById(R.id.bt_check_fail).setOnClickListener(retry);
		findViewById(R.id.bt_no_network).setOnClickListener(retry);
		findViewById(R.id.bt_balance_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageLogger.logEvent("secondpage", "pay", "yecx");
				Intent pay = new Intent(BalanceCheckActivity.this, H5Activity.class);
				pay.putExtra("title", "充值");
				pay.putExtra("url", "https://portal.example/wap/plugs/yellow.php?type=1021&nocombo=1&from=www&version=3.6#/chongzhi/list/1021");
				pay.putExtra("urltype", 1);
				startActivity(pay);
			}
		});
		// The page load is logged once here; retries via query() are not logged again.
		UsageLogger.logLoaded("balancepage", null, intent.getStringExtra("lastPage"), null);
		query();
	}

	/**
	 * With no network, the no-network state is shown and nothing is sent. Otherwise the request
	 * runs on App.executor. Each retry starts a new request, and every answer replaces what is
	 * shown.
	 */
	final void query() {
		if (!TelephonyUtils.isNetworkAvailable()) {
			showState(noNetworkLayout);
			return;
		}
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				// sign = md5(SIGN_SALT + phone number). FlowCheckActivity uses the same constant,
				// so changing it affects both queries.
				String sign = ApplicationUtils.md5(SIGN_SALT + phoneNumber);
				String response = new YellowPageApi().getBalance(phoneNumber, sign);
				handler.obtainMessage(0, response).sendToTarget();
			}
		});
	}

	/**
	 * 应答：{"result":{"balance":"12.30"}}，出错时带error或无result
	 */
	final void showResult(String response) {
		try {
			// A null or malformed response, a missing result, or a missing balance all land in the
			// catch and show the fail layout.
			JSONObject result = new JSONObject(response).getJSONObject("result");
			accountView.setText(result.getString("balance"));
			showState(resultLayout);
		} catch (Exception e) {
			showState(failLayout);
		}
	}

	private void showState(View visible) {
		// Exactly one of the three layouts is visible after each call.
		resultLayout.setVisibility(visible == resultLayout ? View.VISIBLE : View.GONE);
		failLayout.setVisibility(visible == failLayout ? View.VISIBLE : View.GONE);
		noNetworkLayout.setVisibility(visible == noNetworkLayout ? View.VISIBLE : View.GONE);
	}
}
