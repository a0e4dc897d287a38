/*
 * Reports an order's result to the server through the "IndentResult" call. The order id arrives in
 * the "indent" extra. Each tap of the update button rebuilds map, shows a loading dialog and posts
 * from a background thread. That thread maps the server code to a status for handle, which on the
 * main thread shows a toast. On success it also opens the paid-order list and finishes. The back
 * key is blocked until then.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.ViewTools;

import java.util.HashMap;
import java.util.Map;

public class TrafficAidIndentNoticeActivity extends Activity {

	// 更新通知
	private Button go_update;
	private String indent = "";

	// 更新页面等
	private ViewTools viewTools = new ViewTools(this);
	private Map<String, String> map = new HashMap<String, String>();
	private Dialog mDialog = null;

	/**
	 * On 200 the activity opens the paid-order list and closes. On 100, 300 and 500 it stays open so
	 * the user can tap again.
	 */
	private Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num=msg.getData().getInt("msg");
			switch(num){
			// Server codes "102" and "103" both end here with the same retry toast.
			case 300:
			case 100:
				mDialog.dismiss();
				viewTools.showToast("通知失败,请再猛击");
				break;
			case 200:
				mDialog.dismiss();
				viewTools.showToast("通知成功");
				Intent intent = new Intent(
						TrafficAidIndentNoticeActivity.this,TrafficAidIndentHasPay.class);
				startActivity(intent);
				finish();
				break;
			case 500:
				mDialog.dismiss();
				viewTools.showToast("网络连接失败,请再猛击");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_indentnotice);
		ExitApplication.getInstance().addActivity(
				TrafficAidIndentNoticeActivity.this);
		Intent intent = getIntent();
		// The starting intent must carry extras, since getExtras is used without a null check.
		indent = intent.getExtras().getString("indent");

		initItem();
	}

	/**
	 * 初始化控件
	 */
	private void initItem() {

		// 更新
		go_update = (Button) findViewById(R.id.go_update);
		go_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map is cleared on each tap, so a retry resends only the same indentId.
				map.clear();
				map.put("indentId", indent);
				networking();
			}

		});

	}

	/**
	 * 连接网络
	 */
	private void networking() {
		showRequestDialog("正在通知服务器...");
		new Thread() {
			@Override
			public void run() {
				int num=getValue();
				Bundle bundle=new Bundle();
				bundle.putInt("msg", num);
				Message msg=new Message();
				msg.setData(bundle);
				handle.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取服务器返回值
	 */
	private int getValue() {
		// If HttpPost returns "-1" or the reply has any other result code, the status stays 500
		// and the network-failure toast is shown.
		int ret = 500;
		String value = HttpUtil.HttpPost(HttpUtil.url, "IndentResult", map);
		if (!value.equals("-1")) {
			String str = JsonTools.getResultString(value);
			if (str.equals("101")) {
				ret = 200;
			} else if (str.equals("102")) {
				ret = 300;
			} else if (str.equals("103")) {
				ret = 100;
			}
		}
		return ret;
	}


	private void showRequestDialog(String str) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(
				TrafficAidIndentNoticeActivity.this, str, true);
		mDialog.show();
	}

	// 未通知服务器前拦截返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			viewTools.showToast("请通知服务器,否则无法办理违章!");
			// Returning true consumes the back key, so the activity cannot be left this way.
			return true;
		}
		// Other keys are reported as unhandled without calling super.
		return false;

	}

}
