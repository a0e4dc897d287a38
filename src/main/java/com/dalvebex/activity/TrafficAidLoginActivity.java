/*
 * Login screen that fills the fields from saved preferences, checks the input, then posts the
 * credentials on a worker thread. The worker turns the server reply into a code of 100, 200 or 500
 * and sends it to the main-thread Handler. The Handler shows a toast for each code. On 200 it
 * stores the first returned user in the local car database and in preferences, then opens the home
 * tab screen. The worker writes map and list, and the Handler reads them, so list is only used
 * after message 200 arrives.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvebex.entity.CarInfo;
import com.dalvebex.entity.UserInfo;
import com.dalvebex.sql.DBUtil_CarInfo;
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

public class TrafficAidLoginActivity extends Activity {

	private TextView register;// 立即注册
	private EditText user_nicname = null;// 用户名
	private EditText user_password = null;// 用户密码
	private Button login_commit = null;// 提交
	private Button direct_commit = null;// 直接访问

	private ViewFlipper mFlipper;

	private String nicname = null;// 用户昵称
	private String password = null;// 用户密码
	/**
	 * Reused on every tap; the two keys are overwritten before each request, so no stale
	 * credentials remain.
	 */
	private Map<String, String> map = new HashMap<String, String>();// HttpPost提交参数
	/**
	 * Replaced on the worker thread in getValue and read on the main thread only after a 200
	 * message.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();// 返回用户信息
	private Dialog mDialog = null;// 数据请求进度提示框
	private ViewTools vt = new ViewTools(this);
	private UtilTools ut = new UtilTools();
	/**
	 * Closed on each path that leaves for the home screen and on the first back-key press.
	 */
	private DBUtil_CarInfo db = new DBUtil_CarInfo(this);// 获取数据库访问对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_login);
		ExitApplication.getInstance().addActivity(this);// 加入Activity队列

		// 初始化控件
		initItem();

		// 绑定上次登录用户信息
		initData();

	}

	/**
	 * 控件初化始
	 */
	public void initItem() {
		user_nicname = (EditText) findViewById(R.id.user_nicname);
		user_password = (EditText) findViewById(R.id.user_password);
		register = (TextView) findViewById(R.id.register);
		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 注册并画下划线
		// 滚动的文字
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		// 提交处理
		login_commit = (Button) findViewById(R.id.login_commit);
		login_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nicname = user_nicname.getText().toString().trim();
				password = user_password.getText().toString().trim();

				// Only valid input reaches the map and the network call; invalid input just shows
				// a toast.
				if (checkBindData(nicname, password)) {// 验证输入内容
					map.put("nickName", nicname);
					map.put("passWord", password);
					// 提交
					netWorking();
				}
			}
		});
		// 直接访问
		direct_commit = (Button) findViewById(R.id.direct_commit);
		direct_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrafficAidLoginActivity.this,
						HomeTabHostAcitivity.class);
				startActivity(intent);
				finish();
				// The activity is leaving, so the database object opened for this screen is closed
				// here.
				db.closeAll();
			}
		});

		// 立即注册
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrafficAidLoginActivity.this,
						TrafficAidRegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 绑定用户信息
	 */
	private void initData() {
		// Reads the "id" and "pwd" keys that saveUserInfo writes after a successful login, so the
		// nickname field is refilled with the stored user ID.
		user_nicname.setText(ut.getValue(this, "traffic", "id"));// ID
		user_password.setText(ut.getValue(this, "traffic", "pwd"));// 密码
	}

	/**
	 * 执行登录信息验证
	 */
	private boolean checkBindData(String nicname, String password) {
		// Checks run in order and only the first failure shows a toast: an empty nickname comes
		// first, then an empty password, then one under six characters. For example, "abc12" (5
		// chars) gives the short-password toast. Input is trimmed by the caller, so a value of
		// only spaces counts as empty.
		boolean flag = false;
		if (nicname.length() == 0) {
			vt.showToast("亲,请填写昵称哟!");
		} else if (password.length() == 0) {
			vt.showToast("亲,请填写密码!");
		} else if (password.length() < 6) {
			vt.showToast("亲,密码不足六位!");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 联网操作
	 */
	private void netWorking() {
		showRequestDialog("正在登陆中...");
		// The HTTP call runs off the main thread; its result goes back through a Bundle under key
		// "msg" so the UI is only touched in the Handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int loginKey = getValue();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", loginKey);
				Message msg = new Message();
				msg.setData(bundle);
				handle.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there. getValue
	 * only returns 100, 200 or 500, so the default branch is never reached from netWorking.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.getData().getInt("msg");
			switch (num) {
			case 100:
				mDialog.dismiss();
				vt.showToast("用户名或密码错误");

				break;
			case 200:
				mDialog.dismiss();
				vt.showToast("登录成功");
				// The SQLite save runs before the preference save, and both read the first entry
				// of list.
				if (list != null) {
					saveSqlUserInfo();
					saveUserInfo(getApplication());
					Intent intent = new Intent(TrafficAidLoginActivity.this,
							HomeTabHostAcitivity.class);
					startActivity(intent);
					finish();
					db.closeAll();
				}
				break;
			case 500:
				mDialog.dismiss();
				vt.showToast("网络连接失败");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 从服务器获取用户信息
	 */
	private int getValue() {
		// Starts at 500, and a reply of "-1" keeps it. Result "101" parses the user list and gives
		// 200, and "102" gives 100. Any other result string also stays 500.
		int loginKey = 500;
		String userInfo = HttpUtil.HttpPost(HttpUtil.url, "UserLogin", map);
		if (!userInfo.equals("-1")) {
			String s_login = JsonTools.getResultString(userInfo);
			if (s_login.equals("101")) {
				list = JsonTools.getUserInfo(userInfo);
				loginKey = 200;
			} else if (s_login.equals("102")) {
				loginKey = 100;
			}
		}
		return loginKey;
	}

	/**
	 * 将已登录用户信息保存到本地SharePreference
	 */
	private void saveUserInfo(Context context) {
		// Only the first returned record is stored, all under the "traffic" preference group.
		ut.setValue(context, "traffic", "id", list.get(0).getId());// 用户ID
		ut.setValue(context, "traffic", "pwd", list.get(0).getPwd());// 绑定密码
		ut.setValue(context, "traffic", "tel", list.get(0).getTel());// 绑定手机
		ut.setValue(context, "traffic", "name", list.get(0).getName());// 绑定用户名
		ut.setValue(context, "traffic", "cph", list.get(0).getCph());// 绑定车牌号
		ut.setValue(context, "traffic", "cjh", list.get(0).getCjh());// 绑定车架号
		ut.setValue(context, "traffic", "fdj", list.get(0).getFdj());// 绑定发动机号
		ut.setValue(context, "traffic", "addr", list.get(0).getAddr());// 绑定地址
		ut.setValue(context, "traffic", "email", list.get(0).getEmail());// 绑定邮箱地址
		// Marks a signed-in user; written last, after all profile fields.
		ut.setValue(context, "traffic", "isUser", "true");// 用户已登录
	}

	/**
	 * 将用户信息保存到本地sqlite数据库
	 */
	private void saveSqlUserInfo() {
		try {
			// A row is added only when this plate is not already stored. Any exception, including
			// one from an empty list, is caught and reported with a toast instead of ending the
			// login.
			if (!db.isExistData(list.get(0).getCph())) {// 判断车牌号已存在
				CarInfo car = new CarInfo();
				car.setCarcph(list.get(0).getCph());
				car.setCarcjh(list.get(0).getCjh());
				car.setCarfdj("");
				String cph = list.get(0).getCph();
				// The plate suffix picks the vehicle type code: a plate ending in 港 or 澳 gets
				// "06", and any other plate, e.g. one ending in a digit, gets "02".
				if (cph.endsWith("港") || cph.endsWith("澳")) {
					car.setCarclx("06");// 零时号牌
				} else
					car.setCarclx("02");// 小型汽车
				car.setCartime(ut.getAllTime());// 当前时间
				db.addData(car);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vt.showToast("插入数据库失败");
		}
	}

	// 友盟统计分析
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 进度等待框
	private void showRequestDialog(String dialogText) {
		// Any earlier dialog is dismissed first so only one is on screen and mDialog always refers
		// to the one the Handler will dismiss.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, dialogText, true);
		mDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) closes the database; the key is then passed to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				db.closeAll();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
