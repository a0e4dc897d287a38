/*
 * Shows one order's details, fetched by its indent id. onCreate reads the id from the starting
 * intent and finds the views. netWorking then runs getValue on a worker thread and posts a status
 * code to handle, which fills the views from the first parsed row on success. A trailing '#' on
 * the id sets isFromPay, and then the back key and the back button open TrafficAidIndentHasPay
 * instead of only finishing.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dalvebex.entity.IndentMsg;
import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficAidIndentMsgActivity extends Activity {
	private Button go_back ;
	private TextView indentNum ;
	private TextView username ;
	private TextView totalall ;
	private TextView paydate ;
	private TextView ywleap ;
	private TextView paystate ;
	private TextView indentstate ;
	private String indentId = "" ;
	/**
	 * Set once in onCreate; it decides where both back actions lead.
	 */
	private boolean isFromPay = false ;
	private ViewTools viewTools = new ViewTools(this) ;
	private Map<String,String> map = new HashMap<String ,String>() ;
	private List<IndentMsg> list = new ArrayList<IndentMsg>() ;
	private Dialog mDialog = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_indentmsg);
		ExitApplication.getInstance().addActivity(this) ;
		indentId = this.getIntent().getExtras().getString("indentID") ;
		if(indentId.endsWith("#")){
			isFromPay = true ;
			// replace removes every '#', so "A123#" becomes "A123" before the id is sent as
			// indentId.
			indentId = indentId.replace("#","") ;
		}else{
			isFromPay = false ;
		}
		// The views are found before the request starts, because the handler writes into them when
		// the reply arrives.
		initItem() ;
		map.put("indentId",indentId) ;
		netWorking() ;
	}
	
	private void initItem(){
		indentNum = (TextView)this.findViewById(R.id.indentNum) ;
		username = (TextView)this.findViewById(R.id.username) ;
		totalall = (TextView)this.findViewById(R.id.totalall) ;
		paydate = (TextView)this.findViewById(R.id.paydate) ;
		ywleap = (TextView)this.findViewById(R.id.ywleap) ;
		paystate = (TextView)this.findViewById(R.id.paystate) ;
		indentstate = (TextView)this.findViewById(R.id.indentstate) ;
		
		go_back = (Button)this.findViewById(R.id.go_back) ;
		go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFromPay){
					Intent intent = new Intent(TrafficAidIndentMsgActivity.this,TrafficAidIndentHasPay.class) ;
					startActivity(intent) ;
					finish() ;
				}else{
					finish() ;
				}
			}
		});
	}
	
	/**
	 * Reads only the first parsed row. The amount gets ".00元" appended, so a total of "25" shows
	 * as "25.00元".
	 */
	private void initData(){
		indentNum.setText(list.get(0).getIndent()) ;
		username.setText(list.get(0).getName()) ;
		totalall.setText(list.get(0).getTotal()+".00元") ;
		paydate.setText(list.get(0).getDate()) ;
		ywleap.setText(list.get(0).getLeap()) ;
		// An isPay of "1" shows as paid; any other value is shown in red as unpaid.
		if(list.get(0).getIsPay().equals("1")){
			paystate.setText("已经支付") ;
		}else{
			paystate.setTextColor(Color.RED) ;
			paystate.setText("没有支付") ;
		}
		indentstate.setText(list.get(0).getState()) ;
	}
	
	private void netWorking(){
		  showRequestDialog("正在查询订单...") ;
		  new Thread(){
			  public void run(){
				  int num = getValue() ;
				  Bundle bundle = new Bundle() ;
				  bundle.putInt("msg",num) ;
				  Message msg = new Message() ;
				  msg.setData(bundle) ;
				  handle.sendMessage(msg) ;
			  }
		  }.start() ;
	  }
	
	/**
	 * Returns 500 for HttpPost's "-1" or an unknown result, and 200 after parsing for 101. It
	 * returns 100 for 102 or a parse exception, which handle reports with a failure toast.
	 */
	private int getValue(){
		String value = HttpUtil.HttpPost(HttpUtil.url,"GetIndentInfo",map) ;
		if(value.equals("-1")){
			return 500 ;
		}
		try{
			String temp = JsonTools.getResultString(value) ;
			if(temp.equals("101")){
				list = JsonTools.getIndentInfo(value) ;
				return 200 ; 
			}else if(temp.equals("102")){
				return 100 ;
			}else{
				return 500 ;
			}
		}catch(Exception e){
			return 100 ;
		}
	}
	
	private Handler handle = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg) ;
			int num = msg.getData().getInt("msg") ;
			// Every case closes the dialog from netWorking. Only 200 calls initData, so list is
			// read only after a successful parse.
			switch(num){
				case 100:
					mDialog.dismiss() ;
					viewTools.showToast("获取订单详情失败") ;
				break ;
				case 200:
					mDialog.dismiss() ;
					initData() ;
				break ;
				case 500:
					mDialog.dismiss() ;
					viewTools.showToast("网络连接失败") ;	
				break ;
			}
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showRequestDialog(String value){
		// Dismisses any earlier dialog so that only one request dialog is shown at a time.
		if(mDialog != null){
			mDialog.dismiss() ;
			mDialog = null ;
		}
		mDialog = DialogFactory.creatRequestDialog(this, value, true);
		mDialog.show() ;
	}
	
	
	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When isFromPay is set, the paid-order list is started before this screen finishes. The
		// key event is still passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK )
				&& event.getRepeatCount() == 0) {
			if(isFromPay){
				Intent intent = new Intent(this, TrafficAidIndentHasPay.class);
				startActivity(intent);
				finish();
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
