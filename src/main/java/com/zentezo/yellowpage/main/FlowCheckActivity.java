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
 * 流量查询页面(feixin/getFlow)：extras phoneNumber、title、lastPage
 */
public class FlowCheckActivity extends CustomActionBarActivity {

	private String phoneNumber;
	private View resultLayout, failLayout, noNetworkLayout;
	private TextView sumView, usedView, outOfPackageView, phoneView;

	/**
	 * Created on the UI thread; the worker posts the response string (possibly null) as msg.obj.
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
		setContentView(R.layout.asp_yp_feixin_flow_check_layout);
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		String title = intent.getStringExtra("title");

		CustomActionBar actionBar = getCustomActionBar();
		actionBar.setTextTitle(TextUtils.isEmpty(title) ? "流量查询" : title);
		actionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resultLayout = findViewById(R.id.layout_feixin_flow_result);
		failLayout = findViewById(R.id.layout_fail);
		noNetworkLayout = findViewById(R.id.layout_no_network);
		sumView = (TextView) findViewById(R.id.tv_dataPackageSum);
		usedView = (TextView) findViewById(R.id.tv_dataPackageUsed);
		outOfPackageView = (TextView) findViewById(R.id.tv_outOfPackageUsed);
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
		findViewById(R.id.bt_flow_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageLogger.logEvent("secondpage", "pay", "llcx");
				Intent pay = new Intent(FlowCheckActivity.this, H5Activity.class);
				pay.putExtra("title", "流量充值");
				pay.putExtra("url", "https://portal.example/wap/plugs/yellow.php?type=1021&nocombo=1&from=www&version=3.6#/chongzhi/list/1021");
				pay.putExtra("urltype", 1);
				startActivity(pay);
			}
		});
		UsageLogger.logLoaded("flowpage", null, intent.getStringExtra("lastPage"), null);
		query();
	}

	/**
	 * With no network, only the no-network state is shown. Otherwise the request runs on
	 * App.executor, and each answer, including one from a repeated retry, replaces the display.
	 */
	final void query() {
		if (!TelephonyUtils.isNetworkAvailable()) {
			showState(noNetworkLayout);
			return;
		}
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Uses the same salt as the balance query: sign = md5(SIGN_SALT + phone number).
				String sign = ApplicationUtils.md5(BalanceCheckActivity.SIGN_SALT + phoneNumber);
				String response = new YellowPageApi().getFlow(phoneNumber, sign);
				handler.obtainMessage(0, response).sendToTarget();
			}
		});
	}

	/**
	 * 应答：{"result":{"sum":"1024MB","used":"200MB","outOfPackage":"0MB"}}，出错时无result
	 */
	final void showResult(String response) {
		try {
			// sum and used are required; a missing one, a missing result, or a null response falls
			// to the fail layout.
			JSONObject result = new JSONObject(response).getJSONObject("result");
			sumView.setText(result.getString("sum"));
			usedView.setText(result.getString("used"));
			// outOfPackage is optional and shows "0" when absent.
			outOfPackageView.setText(result.optString("outOfPackage", "0"));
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
