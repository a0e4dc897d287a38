/*
 * A form screen lets the user either register as a member or update the profile of an existing
 * member. Fields are filled from values saved under "traffic" and from the first stored car
 * record. On submit, the input is checked and a request map is built. A worker thread posts the
 * map and turns the reply into a status code. That code is sent to a Handler on the main thread,
 * which shows the result and saves the form. After a successful registration, the Handler also
 * stores the car and switches the form into member mode. The LEAP field is shared by the button,
 * the worker and the Handler, and it records whether the current request is an update (0) or a
 * registration (1).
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.List;
import java.util.Map;

public class TrafficAidSelfActivity extends Activity {

	private EditText nick, pass, cph, cjh, fdj, name, tel, email, address;
	private TextView toast;
	private Button go_commit;
	private RelativeLayout gocar_manager;
	private UtilTools ut = new UtilTools();
	private ViewTools vt = new ViewTools(this);
	private DBUtil_CarInfo db_car = new DBUtil_CarInfo(this);
	private List<CarInfo> list = null;
	/**
	 * Read from the "isUser" key in onCreate and again on every submit, so a registration made on
	 * this screen is picked up on the next click.
	 */
	private boolean isLogin = false;
	/**
	 * Request parameters, cleared and refilled on each valid submit, then read by the worker
	 * thread inside getValue.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Dialog mDialog = null;
	/**
	 * Indexes the method-name array in getValue and chooses between "update" and "register"
	 * wording in the Handler.
	 */
	private int LEAP = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_self);
		ExitApplication.getInstance().addActivity(this);
		
		isLogin = Boolean.parseBoolean(ut.getValue(this, "traffic", "isUser"));
		
		initItem();
		initData();
	}
	
	private void initItem() {
		nick = (EditText) findViewById(R.id.nick);
		pass = (EditText) findViewById(R.id.pass);
		cph = (EditText) findViewById(R.id.cph);
		cjh = (EditText) findViewById(R.id.cjh);
		fdj = (EditText) findViewById(R.id.fdj);
		name = (EditText) findViewById(R.id.name);
		tel = (EditText) findViewById(R.id.tel);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		
		toast = (TextView) findViewById(R.id.show);
		
		go_commit = (Button) findViewById(R.id.go_commit);
		go_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is re-read here rather than trusting the field, because the Handler
				// writes "isUser" as true after a successful registration.
				isLogin = Boolean.parseBoolean(ut.getValue(TrafficAidSelfActivity.this, "traffic", "isUser"));
				
				String ni = nick.getText().toString().trim();
				String pa = pass.getText().toString().trim();
				String cp = cph.getText().toString().trim();
				String cj = cjh.getText().toString().trim();
				String fd = fdj.getText().toString().trim();
				
				String na = name.getText().toString().trim();
				String te = tel.getText().toString().trim();
				String em = email.getText().toString().trim();
				
				// Nothing is sent unless every field passes validation; the address field is never
				// checked.
				if(checkDataInfo(ni, pa, cp, cj, fd, na, te, em)) {
					if(isLogin) {
						// In the update path the stored "id" is sent as nickName instead of the
						// typed nickname, and no password is sent; the nick and pass fields are
						// locked in this mode.
						map.clear();
						map.put("nickName", ut.getValue(TrafficAidSelfActivity.this, "traffic", "id"));
						map.put("cph", cph.getText().toString().trim());
						map.put("cjh", cjh.getText().toString().trim());
						map.put("fdj", fdj.getText().toString().trim());
						map.put("name", name.getText().toString().trim());
						map.put("tel", tel.getText().toString().trim());
						map.put("email", email.getText().toString().trim());
						map.put("addr", address.getText().toString().trim());
						LEAP = 0;
						networking(LEAP);
					} else {
						// In the registration path the typed nickname and password are sent, and
						// LEAP=1 selects "UserRegister".
						map.clear();
						map.put("nickName", nick.getText().toString().trim());
						map.put("passWord", pass.getText().toString().trim());
						map.put("cph", cph.getText().toString().trim());
						map.put("cjh", cjh.getText().toString().trim());
						map.put("fdj", fdj.getText().toString().trim());
						map.put("name", name.getText().toString().trim());
						map.put("tel", tel.getText().toString().trim());
						map.put("addr", address.getText().toString().trim());
						map.put("email", email.getText().toString().trim());
						LEAP = 1;
						networking(LEAP);
					}
				}
			}
		});
		
		gocar_manager = (RelativeLayout) findViewById(R.id.gocar_manager);
		gocar_manager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrafficAidSelfActivity.this, TrafficAidCarInfoActivity.class);
				intent.putExtra("index", 2); //进入车辆管理
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		list = db_car.getCarInfoList();
		nick.setText(ut.getValue(this, "traffic", "id"));
		pass.setText(ut.getValue(this, "traffic", "pwd"));
		// With no car rows in the database, the plate, frame and engine fields fall back to saved
		// values; otherwise the first row wins.
		if(list.size() == 0) {
			cph.setText(ut.getValue(this, "traffic", "cph"));
			cjh.setText(ut.getValue(this, "traffic", "cjh"));
			fdj.setText(ut.getValue(this, "traffic", "fdj"));
		} else {
			try {
				CarInfo car = list.get(0);
				cph.setText(car.getCarcph());
				cjh.setText(car.getCarcjh());
				fdj.setText(car.getCarfdj());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		name.setText(ut.getValue(this, "traffic", "name"));
		String phone = ut.getValue(this, "traffic", "tel");
		// An empty saved phone number falls back to the device's own line number, which may itself
		// be empty.
		if(phone.length() == 0) {
			tel.setText(getSelfPhoneNumber());
		} else {
			tel.setText(phone);
		}
		email.setText(ut.getValue(this, "traffic", "email"));
		address.setText(ut.getValue(this, "traffic", "addr"));
		
		// Members cannot edit the nickname or password; non-members can edit both fields to
		// register.
		if(isLogin) {
			toast.setText("*您是会员可提交修改个人资料");
			
			nick.setEnabled(false);
			nick.setClickable(false);
			
			pass.setEnabled(false);
			pass.setClickable(false);
		} else {
			toast.setText("*您是非会员可提交注册，信息暂时保存本地");
			
			nick.setEnabled(true);
			nick.setClickable(true);
			
			pass.setEnabled(true);
			pass.setClickable(true);
		}
	}
	
	/**
	 * Called only after a successful server reply, so that the next initData refills the form with
	 * what was accepted.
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
	}
	
	/**
	 * Rules are checked in a fixed order and only the first failure is reported. For example, a
	 * nick of "abc" fails the length-4 rule, and the password is never examined. The result is
	 * false unless every rule passes.
	 */
	private boolean checkDataInfo(String nick, String pass, String cph, String cjh, String fdj, String name, String phone,
			String email) {
		boolean isOk = false;
		if (nick.length() == 0) {
			vt.showToast("请填写昵称用户号");
		} else if (nick.length() < 4) {
			vt.showToast("昵称号不能小于4位");
		} else if (pass.length() == 0) {
			vt.showToast("请设置密码");
		} else if (pass.length() < 6) {
			vt.showToast("密码位数不能小于6位");
		} else if (cph.length() == 0) {
			vt.showToast("请填写车牌号");
		} else if (cph.length() != 7) {
			vt.showToast("车牌号不足7位");
		} else if (!ut.isMatchCph(cph)) {
			vt.showToast("车牌号格式不对");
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
		} else if (phone.length() == 0) {
			vt.showToast("请填写手机号码");
		} else if (phone.length() != 11) {
			vt.showToast("手机号码不足11位");
		} else if (!ut.isMobileNO(phone)) {
			vt.showToast("手机号码格式不正确");
		} else if (email.length() != 0 && !ut.isMatchEmail(email)) {
			vt.showToast("邮箱格式不正确");
		} else {
			isOk = true;
		}
		return isOk;
	}
	
	//联网
	private void networking(int index) {
		// The worker reads the LEAP field when it runs, not the index argument, so both must
		// agree; the click handler sets both.
		LEAP = index;
		showRequestDialog("正在提交服务器...");
		new Thread() {
			public void run() {
				// The network call runs off the main thread. The Handler then receives the status
				// under the "msg" key on the thread that created it, which is the activity's
				// thread.
				int flag = getValue(LEAP);
				Bundle bundle = new Bundle();
				bundle.putInt("msg", flag);
				Message msg = new Message();
				msg.setData(bundle);
				handle.sendMessage(msg);
			};
		}.start();
	}
	
	//网络获取值
	private int getValue(int index) {
		// The reply is mapped to a status code, with 500 as the default. "101" maps to 200. "102"
		// maps to 100 for an update but to 300 (duplicate account) for a registration. "103" maps
		// to 100. A "-1" reply or any other code stays 500.
		int flag = 500;
		String mothed[] = { "setUserInfo", "UserRegister" };
		String result = HttpUtil.HttpPost(HttpUtil.url, mothed[index], map);
		if (!result.equals("-1")) {
			String res = JsonTools.getResultString(result);
			if (res.equals("101")) {
				flag = 200;
			} else if (res.equals("102")) {
				if (index == 0) {
					flag = 100;
				} else {
					flag = 300;
				}
			} else if (res.equals("103")) {
				flag = 100;
			}
		}
		return flag;
	}
	
	/**
	 * Returns an empty string on any exception. This includes a null line number, since that makes
	 * startsWith throw.
	 */
	private String getSelfPhoneNumber() {
		String tel = "";
		try {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			tel = tm.getLine1Number();

			if (tel.startsWith("+86")) { // 切掉手机号码中的+86，只取11位数字
				tel = tel.substring(3);
			}
		} catch (Exception e) {
			tel = "";
		}
		return tel;
	}
	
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
	
	/**
	 * Each branch for a known code dismisses the progress dialog before reporting. Unknown codes
	 * leave the dialog showing.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int flag = bundle.getInt("msg");
			switch (flag) {
			case 200:
				mDialog.dismiss();
				if (LEAP == 0) {
					vt.showToast("修改成功");
				} else {
					// LEAP is reset so later replies are treated as updates, matching the member
					// mode that the following lines switch on.
					LEAP = 0;
					vt.showToast("注册成功");
					
					String cp = cph.getText().toString().trim();
					try {
						// A car row is added only if its plate is not already stored. This keeps
						// duplicates out when the same plate is registered again.
						if(!db_car.isExistData(cp)) {
							CarInfo car = new CarInfo();
							car.setCarcph(cp);
							car.setCarcjh(cjh.getText().toString().trim());
							car.setCarfdj(fdj.getText().toString().trim());
							car.setCarclx("02");
							car.setCartime(ut.getAllTime());
							db_car.addData(car);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Marks the user as a member, so the next submit takes the update path.
					ut.setValue(TrafficAidSelfActivity.this, "traffic", "isUser", "true");
					toast.setText("*您是会员可提交修改个人资料");
					nick.setEnabled(false);
					nick.setClickable(false);
					pass.setEnabled(false);
					pass.setClickable(false);
				}
				// Runs for both update and registration success, saving every field including the
				// password.
				saveData();
				break;
			case 300:
				mDialog.dismiss();
				vt.showToast("账号重复");
				break;
			case 500:
				mDialog.dismiss();
				vt.showToast("网络连接失败");
				break;
			case 100:
				mDialog.dismiss();
				if (LEAP == 0) {
					vt.showToast("修改失败");
				} else {
					vt.showToast("注册失败");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Any dialog still showing is dismissed first, so mDialog always refers to the single dialog
	 * the Handler will close.
	 */
	private void showRequestDialog(String msg) {  
        if (mDialog != null) {  
            mDialog.dismiss();  
            mDialog = null;  
        }  
        mDialog = DialogFactory.creatRequestDialog(this, msg, true);  
        mDialog.show();  
	}
}
