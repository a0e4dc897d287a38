/*
 * Pays for one order and tells the server about it. onCreate reads the order number and total from
 * the intent extras, and initItem shows them and wires the buttons. A finished Alipay payment puts
 * indentId into the shared map, and networking posts the IndentResult action on a worker thread.
 * The thread turns the reply into one boolean and hands it to the main-thread handler. The handler
 * closes the request dialog, opens either the paid notice or the retry notice, and finishes this
 * screen. Umeng analytics is told of each resume and pause.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.stub.AlipayStandIn;
import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付界面:显示订单号和总额,支付宝支付成功后通知服务器
 */
public class TrafficAidAlipayActivity extends Activity {

	private Button go_back;// 返回
	private Button zfb_payfor;// 支付宝支付
	private TextView order_number;// 订单号
	private TextView totol;// 总额
	private String indent = "";// 订单号
	/**
	 * Whole units of currency that initItem shows with .00 appended, so a total of 30 displays as
	 * 30.00元.
	 */
	private int total = 0;// 总额
	private ViewTools vt = new ViewTools(this);
	/**
	 * Holds the parameters for the notice post. It is cleared and refilled with indentId before
	 * each post, and the worker thread reads it.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Holds at most one request dialog: showRequestDialog replaces any earlier one, and the
	 * handler dismisses it when the reply arrives.
	 */
	private Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_alipay);
		ExitApplication.getInstance().addActivity(this);
		// The starting intent must carry indent and total, and a missing total reads as 0 from
		// getInt.
		Bundle bundle = getIntent().getExtras();
		indent = bundle.getString("indent");
		total = bundle.getInt("total");
		initItem();
	}

	private void initItem() {
		order_number = (TextView) findViewById(R.id.order_number);
		order_number.setText(indent);
		totol = (TextView) findViewById(R.id.totol);
		totol.setText(total + ".00元");
		go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zfb_payfor = (Button) findViewById(R.id.zfb_payfor);
		zfb_payfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server is told only when the pay call reports a finished payment; otherwise
				// a toast is shown and the screen stays.
				if (AlipayStandIn.pay(indent, total)) {
					// 支付成功,通知服务器
					map.clear();
					map.put("indentId", indent);
					networking();
				} else {
					vt.showToast("支付未完成");
				}
			}
		});
	}

	private void networking() {
		showRequestDialog("正在通知服务器...");
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread because it is a blocking network post of the
				// IndentResult action with the indentId parameter.
				String value = HttpUtil.HttpPost(HttpUtil.url, "IndentResult", map);
				Bundle bundle = new Bundle();
				// 联网失败的"-1"不是JSON,结果为"102"
				bundle.putBoolean("msg", JsonTools.getResultString(value).equals("101"));
				Message msg = new Message();
				msg.setData(bundle);
				// The outcome goes back through the handler, because the dialog and activity calls
				// that follow must run on the main thread.
				handle.sendMessage(msg);
			}
		}.start();
	}

	// 通知成功进入支付成功界面,否则进入重新通知界面
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog shown by networking is still open at this point, so dismissing it here
			// ends the wait on both outcomes.
			mDialog.dismiss();
			Intent intent = new Intent();
			if (msg.getData().getBoolean("msg")) {
				intent.setClass(TrafficAidAlipayActivity.this, TrafficAidPayNoticeActivity.class);
				intent.putExtra("indent", indent + "#");// 订单详情返回已支付列表
			} else {
				intent.setClass(TrafficAidAlipayActivity.this, TrafficAidIndentNoticeActivity.class);
				intent.putExtra("indent", indent);
			}
			startActivity(intent);
			// Finishing removes the payment screen, so going back from either notice screen does
			// not return to this order's payment.
			finish();
		}
	};

	private void showRequestDialog(String text) {
		// Dismisses a dialog that is still showing before a new one is created, so two request
		// dialogs never stack.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, text, false);
		mDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start to the analytics agent; it pairs with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
