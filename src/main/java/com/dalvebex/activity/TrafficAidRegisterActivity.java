/*
 * Collects a new account together with one vehicle, checks the fields and registers them with a
 * remote service. Submitting validates the inputs in a fixed order and copies them into the shared
 * map. It then shows a progress dialog and calls the service on a worker thread. The worker posts
 * an outcome code to a handler on the UI thread, which dismisses the dialog and shows a toast.
 * Only on success does it store the vehicle in the local car table, save the profile to the
 * "traffic" preferences and open login; Back and the back button also return to login.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvebex.entity.CarInfo;
import com.dalvebex.sql.DBUtil_CarInfo;
import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.UtilTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class TrafficAidRegisterActivity extends Activity {
	private UtilTools ut = new UtilTools();
	private ViewTools vt = new ViewTools(this);
	private DBUtil_CarInfo db_car = new DBUtil_CarInfo(this);
	/**
	 * Request parameters; filled on the UI thread just before networking() starts the worker
	 * thread that reads them.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private EditText nick;
	private EditText pass;
	private EditText cph;
	private EditText cjh;
	private EditText fdj;
	private EditText name;
	private EditText tel;
	private EditText email;
	private EditText address;
	private Button go_back;
	private Button go_commit;
	/**
	 * Progress dialog for the running request; showRequestDialog replaces any earlier one, and the
	 * handler dismisses it for each outcome.
	 */
	private Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_register);
		ExitApplication.getInstance().addActivity(this);
		initItem();
	}

	private void initItem() {
		nick = (EditText) findViewById(R.id.nick);
		pass = (EditText) findViewById(R.id.pass);
		cph = (EditText) findViewById(R.id.cph);
		cjh = (EditText) findViewById(R.id.cjh);
		fdj = (EditText) findViewById(R.id.fdj);
		name = (EditText) findViewById(R.id.name);
		tel = (EditText) findViewById(R.id.tel);
		// Prefilled from the device's line number only when the layout leaves the field empty.
		if (tel.length() == 0)
			tel.setText(getSelfPhoneNumber());
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(TrafficAidRegisterActivity.this,
						TrafficAidLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		go_commit = (Button) findViewById(R.id.go_commit);
		go_commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String na = nick.getText().toString().trim();
				String pa = pass.getText().toString().trim();
				String cp = cph.getText().toString().trim();
				String cj = cjh.getText().toString().trim();
				String fd = fdj.getText().toString().trim();
				String me = name.getText().toString().trim();
				String te = tel.getText().toString().trim();
				String em = email.getText().toString().trim();
				if (checkDataInfo(na, pa, cp, cj, fd, me, te, em)) {
					map.clear();
					// Values are read from the fields again, giving the same trimmed text that was
					// just checked; the address is sent but is not validated.
					map.put("nickName", nick.getText().toString().trim());
					map.put("passWord", pass.getText().toString().trim());
					map.put("cph", cph.getText().toString().trim());
					map.put("cjh", cjh.getText().toString().trim());
					map.put("fdj", fdj.getText().toString().trim());
					map.put("name", name.getText().toString().trim());
					map.put("tel", tel.getText().toString().trim());
					map.put("addr", address.getText().toString().trim());
					map.put("email", email.getText().toString().trim());
					networking();
				}
			}
		});
	}

	/**
	 * Writes the submitted profile into the "traffic" store through ut and sets the "isUser" flag
	 * last; it is called only after the server reports success.
	 */
	private void saveData() {
		ut.setValue(this, "traffic", "id", nick.getText().toString().trim());
		ut.setValue(this, "traffic", "pwd", pass.getText().toString().trim());
		ut.setValue(this, "traffic", "cph", cph.getText().toString().trim());
		ut.setValue(this, "traffic", "cjh", cjh.getText().toString().trim());
		ut.setValue(this, "traffic", "fdj", fdj.getText().toString().trim());
		ut.setValue(this, "traffic", "name", name.getText().toString().trim());
		ut.setValue(this, "traffic", "tel", tel.getText().toString().trim());
		ut.setValue(this, "traffic", "email", email.getText().toString().trim());
		ut.setValue(this, "traffic", "addr", address.getText().toString().trim());
		ut.setValue(this, "traffic", "isUser", "true");
	}

	/**
	 * Checks the rules in order, toasts only the first failure and returns true only when all
	 * pass. For example, a 7-character plate that ut.isMatchCph rejects stops at the format
	 * message before the frame number is checked. Email is optional: an empty one passes, and a
	 * non-empty one must match ut.isMatchEmail.
	 */
	private boolean checkDataInfo(String nick, String pass, String cph,
			String cjh, String fdj, String name, String tel, String email) {
		boolean isOK = false;
		if (nick.length() == 0) {
			vt.showToast("请填写昵称账号");
		} else if (nick.length() < 4) {
			vt.showToast("昵称位数不能小于4位");
		} else if (pass.length() == 0) {
			vt.showToast("请填写密码");
		} else if (pass.length() < 6) {
			vt.showToast("密码不能少于6位");
		} else if (cph.length() == 0) {
			vt.showToast("请填写车牌号");
		} else if (cph.length() != 7) {
			vt.showToast("车牌号不足7位");
		} else if (!ut.isMatchCph(cph)) {
			vt.showToast("车牌号格式不正确");
		} else if (cjh.length() == 0) {
			vt.showToast("请填写车架号");
		} else if (cjh.length() != 6) {
			vt.showToast("车架号不足6位");
		} else if (fdj.length() == 0) {
			vt.showToast("请填写发动机号");
		} else if (fdj.length() != 6) {
			vt.showToast("发动机号不足6位");
		} else if (name.length() == 0) {
			vt.showToast("请填写姓名");
		} else if (name.length() == 1) {
			vt.showToast("不是真实姓名!忽悠我?");
		} else if (tel.length() == 0) {
			vt.showToast("请填写手机号码");
		} else if (tel.length() != 11) {
			vt.showToast("手机号码不足11位");
		} else if (email.length() != 0 && !ut.isMatchEmail(email)) {
			vt.showToast("邮箱格式不正确");
		} else {
			isOK = true;
		}
		return isOK;
	}

	private void networking() {
		showRequestDialog("正在注册中...");
		// Runs the HTTP call off the UI thread; the result crosses back as the int "msg" in the
		// message's data bundle.
		new Thread() {
			public void run() {
				int num = getValue();
				Bundle b = new Bundle();
				b.putInt("msg", num);
				Message msg = new Message();
				msg.setData(b);
				handle.sendMessage(msg);
			}
		}.start();
	}

	private int getValue() {
		// The default of 500 covers a "-1" reply from HttpUtil and any result code other than 101,
		// 102 or 103.
		int num = 500; // 错误
		String jsonString = HttpUtil.HttpPost(HttpUtil.url, "UserRegister", map);
		if (!jsonString.equals("-1")) {
			String val = JsonTools.getResultString(jsonString);
			// Service result codes map to the handler's codes: "101" to 200, "102" to 300 and
			// "103" to 100.
			if (val.equals("101"))
				num = 200; // 成功
			else if (val.equals("102"))
				num = 300; // 账号重复
			else if (val.equals("103"))
				num = 100; // 失败
		}
		return num;
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread and can touch views
	 * and the dialog; each code getValue can return has a case here.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.getData().getInt("msg");
			switch (num) {
			case 100:
				mDialog.dismiss();
				vt.showToast("注册失败");
				break;
			case 200:
				mDialog.dismiss();
				vt.showToast("注册成功");
				String cp = cph.getText().toString().trim();
				try {
					// The car is added only if no row with this plate exists; a database exception
					// is printed, and registration still goes on to saveData and login.
					if (!db_car.isExistData(cp)) {
						CarInfo car = new CarInfo();
						car.setCarcph(cp);
						car.setCarcjh(cjh.getText().toString().trim());
						car.setCarfdj(fdj.getText().toString().trim());
						car.setCarclx("02");
						car.setCartime(ut.getAllTime());
						db_car.addData(car);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				saveData();
				Intent intent = new Intent(TrafficAidRegisterActivity.this,
						TrafficAidLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 300:
				mDialog.dismiss();
				vt.showToast("账号重复,请更换昵称");
				break;
			case 500:
				mDialog.dismiss();
				vt.showToast("网络连接失败");
				break;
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

	private String getSelfPhoneNumber() {
		String tel = "";
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			tel = tm.getLine1Number();
			// Drops the "+86" country prefix so the rest can meet the 11-digit check. Any
			// exception, including one raised by a null number, leaves an empty string.
			if (tel.startsWith("+86")) {
				tel = tel.substring(3);
			}
		} catch (Exception ex) {
			tel = "";
		}
		return tel;
	}

	private void showRequestDialog(String title) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, title, true);
		mDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back counts; like the back button, it goes to login.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, TrafficAidLoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
