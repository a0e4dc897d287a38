/*
 * Launch screen that shows nothing itself: it sets isUpdate to true in the traffic preferences,
 * opens the login screen and finishes, so back does not return here.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvebex.util.UtilTools;

/**
 * 启动界面:打开时检查版本更新,进入登录界面
 */
public class TrafficAidStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new UtilTools().setValue(this, "traffic", "isUpdate", "true");// 订单界面据此检查新版本
		startActivity(new Intent(this, TrafficAidLoginActivity.class));
		finish();
	}
}
