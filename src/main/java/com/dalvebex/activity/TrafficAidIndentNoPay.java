/*
 * Shows the current user's unpaid orders. onCreate fills map with the request parameters and
 * starts a background thread that posts them and parses the reply. The thread hands a status code
 * to handle, which runs on the main thread, dismisses the loading dialog and fills the list or
 * shows the empty view. Tapping a row opens the re-payment screen for that order. The back button
 * and back key both open the home tab screen and finish this one.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.adapter.IndentNoAdapter;
import com.dalvebex.entity.IndentMsg;
import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.UtilTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficAidIndentNoPay extends Activity {

	// 标题
	private TextView login_title;

	// 列表和布局
	private LinearLayout show;
	private ListView listview;
	private IndentNoAdapter adapter;
	private List<IndentMsg> list = new ArrayList<IndentMsg>();

	// 返回
	private Button go_back;
	
	// 更新页面等
	private ViewTools viewTools = new ViewTools(this);
	private UtilTools utilTools=new UtilTools();
	private Map<String, String> map = new HashMap<String, String>();
	private Dialog mDialog = null;

	/**
	 * Runs on the main thread. It takes the status code from getValue: 200 means list holds parsed
	 * orders, 100 means no orders or an unreadable reply, and 500 means a network failure or an
	 * unknown result code.
	 */
	private Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num=msg.getData().getInt("msg");
			switch(num){
			case 100:
				mDialog.dismiss();
				viewTools.showToast("暂时没有订单");
				show.setVisibility(View.VISIBLE);
				break;
			case 200:
				mDialog.dismiss();
				// A new adapter is built on each success because getValue replaced list with a new
				// object.
				adapter=new IndentNoAdapter(TrafficAidIndentNoPay.this, list);
				adapter.notifyDataSetChanged();
				listview.setAdapter(adapter);
				// The title count matches the rows shown, for example "(3)" when three orders were
				// parsed.
				login_title.setText("未支付订单列表("+list.size()+")");
				if(list.size()==0){
					show.setVisibility(View.VISIBLE);
				}else{
					show.setVisibility(View.GONE);
				}
				break;
			case 500:
				mDialog.dismiss();
				viewTools.showToast("网络连接失败");
				show.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_indentnopay);
		ExitApplication.getInstance().addActivity(TrafficAidIndentNoPay.this);
		map.clear();
		// A logged-in user is queried by account id. Otherwise an 11-character stored phone number
		// is used, and failing that a fixed uid.
		if(utilTools.getValue(TrafficAidIndentNoPay.this, "traffic", "isUser").equals("true")){
			map.put("uid", utilTools.getValue(TrafficAidIndentNoPay.this, "traffic", "id"));
		}else{
			String phone=utilTools.getValue(TrafficAidIndentNoPay.this, "traffic", "tel");
			if (phone.length()==11) {
				map.put("uid", phone);
			}else {
				// 没有有效手机号时使用默认uid
				map.put("uid", "909930930393443402");
			}
		}
		// The query asks for unpaid orders, first page, up to 20 rows.
		map.put("ispay", "0");
		map.put("page", "1");
		map.put("count", "20");
		// The request starts before initItem, but handleMessage cannot run until onCreate returns
		// to the main looper, so the views are set by then.
		netWorking();
		initItem();
	}

	/**
	 * 初始化控件
	 */
	private void initItem() {
		login_title=(TextView)findViewById(R.id.login_title);
		
		show=(LinearLayout)findViewById(R.id.show);
		
		listview=(ListView)findViewById(R.id.list_forhaspay);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(TrafficAidIndentNoPay.this,TrafficAidReAlipayActivity.class);
				intent.putExtra("indent", list.get(position).getIndent());
				// The total is passed as an int, so getTotal must hold a plain integer string or
				// parseInt throws.
				intent.putExtra("total", Integer.parseInt(list.get(position).getTotal()));
				startActivity(intent);
			}});
		
		//返回
		go_back=(Button)findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(TrafficAidIndentNoPay.this,HomeTabHostAcitivity.class);
				startActivity(intent);
				finish();
			}
			
		});
	}

	/**
	 * 连接网络
	 */
	private void netWorking(){
		// The dialog is created before the thread starts, so mDialog is non-null when handle
		// dismisses it.
		showRequestDialog("正在获取订单...");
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
		// The result stays 500 when HttpPost returns "-1" or the result code is neither "101" nor
		// "102".
		int ret = 500;
		String value = HttpUtil.HttpPost(HttpUtil.url,
				"GetIndentInfoByUidAndIspPay", map);
		if (!value.equals("-1")) {
			try {
				String str = JsonTools.getResultString(value);
				if (str.equals("101")) {
					// Runs on the worker thread. list is only read by handle after the message is
					// sent.
					list=JsonTools.getIndentInfoNoPay(value);
					ret = 200;
				} else if (str.equals("102")) {
					ret = 100;
				}
			} catch (Exception e) {
				// A reply that cannot be parsed is treated like "no orders" (100), not as a
				// network failure.
				ret = 100;
			}
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(TrafficAidIndentNoPay.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(TrafficAidIndentNoPay.this);
	}
	
	private void showRequestDialog(String str) {
		// Any earlier dialog is dismissed first so only one loading dialog is on screen.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(TrafficAidIndentNoPay.this,
				str, true);
		mDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event acts, so holding the key does not start the home screen
		// repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent=new Intent(TrafficAidIndentNoPay.this,HomeTabHostAcitivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
