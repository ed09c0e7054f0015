/*
 * Screen shown after phone verification that picks the next step from the "isRegist" extra. When
 * false, the button reads the cached city list from ACache and opens CreateCompanyActivity with
 * telNum and the application's temporary text. When true, the image and button text change, and
 * the button logs in through AutoLoginPresenter using telNum and the temporary text as password.
 * The presenter reports back through the ILoginResult and INetworkView callbacks, which this class
 * maps onto the base class's loading dialog and alert. Both the back button and the hardware back
 * key start LoginActivity.
 */
package com.calnolor.jttxl.ui.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.model.impl.ILoginResult;
import com.calnolor.jttxl.createcompany.presenter.AutoLoginPresenter;
import com.calnolor.jttxl.createcompany.presenter.IAutoLoginPresenter;
import com.calnolor.jttxl.createcompany.view.CreateCompanyActivity;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.network.view.INetworkView;

import java.util.ArrayList;
import java.util.List;

public class JudgeIsLoginOrRegist extends BaseLoginActivity implements View.OnClickListener, ILoginResult,INetworkView {

    private Button judgeButton;
    private ImageView judgeImageView;
    private TextView judgeTextView;
	private IAutoLoginPresenter loginPresenter;
	/**
	 * Defaults to false when the extra is missing, which selects the create-company path.
	 */
	private boolean isRegist;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_judge_login_or_regist);
		isRegist = getIntent().getBooleanExtra("isRegist",false);
		// This activity is passed for both presenter arguments, so it receives the presenter's
		// loading, hiding and message callbacks.
		loginPresenter = new AutoLoginPresenter(this,this);
        initViews();
    }

    private void initViews() {
        judgeImageView = (ImageView) findViewById(R.id.judge_iv);
        judgeButton = (Button) findViewById(R.id.judge_btn);
        judgeTextView = (TextView) findViewById(R.id.judge_tv);
        // The hint text is hidden by default and shown only in the registered branch below.
        judgeTextView.setVisibility(View.GONE);
        judgeButton.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        if (isRegist) {
            judgeImageView.setBackgroundResource(R.drawable.pic_enter);
            judgeButton.setText("直接进入");
            judgeTextView.setVisibility(View.VISIBLE);
            judgeTextView.setText(getResources().getString(R.string.judge_login));
        }
    }

	@Override
	public void showLoading(String message) {
		showLoadingDialog(message);
	}

	@Override
	public void hideLoading() {
		dismissLoadingDialog();
	}

	@Override
	public void showToast3(String apiString) {
		// Alert failures are caught and printed, so a presenter message can never crash this
		// screen.
		try {
			showAlertDialog(apiString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onClick(View view) {

            if (view.getId() == R.id.back_btn) {
                // Starts LoginActivity without finishing this screen, so it remains underneath in
                // the back stack.
                startActivity(new Intent(JudgeIsLoginOrRegist.this, LoginActivity.class));

            } else if (view.getId() == R.id.judge_btn ) {
                if (!isRegist) {
                	//创建企业
					List<String> cityList = JSON.parseArray(ACache.getInstance().getString("cities"), String.class);
					CreateCompanyActivity.start(this,getIntent()
							.getStringExtra("telNum"), VWeChatApplication
							.getInstance().getTemporaryText(),(ArrayList<String>) cityList);
                } else {
                	// The cast is needed because setPassword and setTelNum are called on the
                	// concrete presenter type rather than the interface.
                	AutoLoginPresenter presenter = (AutoLoginPresenter)loginPresenter;
                	presenter.setPassword(VWeChatApplication
                			.getInstance().getTemporaryText());
                	presenter.setTelNum(getIntent().getStringExtra(
                			"telNum"));
                	presenter.login(2);
                }
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Opens LoginActivity, but the event still goes to the superclass, so the default back
        // handling also proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(JudgeIsLoginOrRegist.this, LoginActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
