/*
 * Shows the agreement text opened from the apply screen's agreement link; the back area, which
 * finishes the activity, is its only behaviour.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calnolor.jttxl.R;

public class VoipProtocolActivity extends Activity {
	LinearLayout backLayout;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.voipprotocol);
		initViews();
		bindListeners();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.llback);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VoipProtocolActivity.this.finish();
			}
		});
	}
}
