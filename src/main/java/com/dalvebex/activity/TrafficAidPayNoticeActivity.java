/*
 * Payment result screen that reads the order id from the "indent" extra. "Back" and the hardware
 * back key both open the paid-order list and finish. The details button passes the id on as
 * "indentID".
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class TrafficAidPayNoticeActivity extends Activity {

	private Button go_back;// 返回主界面
	private Button go_info;// 查看订单详情

	private String indent = "";// 缴费订单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_paynotice);
		// Expects the starting intent to carry extras; the id is kept for the details button.
		indent = getIntent().getExtras().getString("indent");

		// 初始化控件
		initItem();

	}

	/**
	 * 控件初始化
	 */
	private void initItem() {
		go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrafficAidPayNoticeActivity.this,
						TrafficAidIndentHasPay.class);
				startActivity(intent);
				finish();
			}
		});

		go_info = (Button) findViewById(R.id.go_info);
		go_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrafficAidPayNoticeActivity.this,
						TrafficAidIndentMsgActivity.class);
				intent.putExtra("indentID", indent);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press (repeat count 0) navigates, so a held key does not start the
			// list screen repeatedly.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(this, TrafficAidIndentHasPay.class);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
