/*
 * Collects the driver's name, phone number and 6-character engine number for a plate passed in the
 * launching intent, then places an order on the server and moves on to payment. onCreate fills the
 * form from the shared "traffic" preferences, the device's line number and the stored car record.
 * The commit button validates the input, saves it and builds the shared request map, and
 * orderHandle posts that map on a worker thread. The worker's status code comes back through
 * handle, which on success passes the returned indent to TrafficAidAlipayActivity. The database
 * helper is closed wherever this screen finishes itself.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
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

/*
 * 提交订单信息界面！
 */
public class TrafficAidCarFdjActivity extends Activity
{
	private Button go_back, ok_commit;
	private EditText fdj, name, tel_number;
	private DBUtil_CarInfo db = new DBUtil_CarInfo(this);
	private ViewTools vt = new ViewTools(this);
	private UtilTools ut = new UtilTools();
	private String cph = "", cont = "";
	private int payTotal = 0;
	private String cd = "";
	private int checkNum = 0;
	private String indent = "";
	/**
	 * Request parameters for the order post; they are filled on the main thread before orderHandle
	 * starts the worker that reads them.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private Dialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_fdj);
		ExitApplication.getInstance().addActivity(this);
		initItem();
		initData();
		initListener();
		
		// Extras are read after initData, so the name and phone fields are already filled from
		// preferences before the plate is known.
		Bundle bundle = TrafficAidCarFdjActivity.this.getIntent().getExtras();
		cph = bundle.getString("cph");
		cont = bundle.getString("cont");
		payTotal = bundle.getInt("payTotal");
		cd = bundle.getString("cd");
		checkNum = bundle.getInt("checkNum");
		try
		{
			CarInfo car = db.getInfoByCph(cph);
			// Prefills the engine number only when the stored one is non-empty; any exception from
			// the lookup is just printed and the field stays empty.
			if (car.getCarfdj().length() != 0)
			{
				fdj.setText(car.getCarfdj());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initItem()
	{
		go_back = (Button) findViewById(R.id.go_back);
		fdj = (EditText) findViewById(R.id.car_fdj);
		name = (EditText) findViewById(R.id.car_name);
		tel_number = (EditText) findViewById(R.id.tel_number);
		ok_commit = (Button) findViewById(R.id.ok_commit);
	}

	private void initData()
	{
		name.setText(ut.getValue(TrafficAidCarFdjActivity.this, "traffic", "name"));
		tel_number.setText(ut.getValue(TrafficAidCarFdjActivity.this, "traffic", "tel"));
		String phone = ut.getValue(TrafficAidCarFdjActivity.this, "traffic", "tel");
		// A saved phone number wins; with none saved, the device's own line number is used, and
		// that may itself be empty.
		if (phone.length() == 0)
		{
			tel_number.setText(getSelfPhoneNumber());
		}
		else
		{
			tel_number.setText(phone);
		}
	}

	private void initListener()
	{

		go_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				TrafficAidCarFdjActivity.this.finish();
				db.closeAll();
			}
		});

		ok_commit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				String n = name.getText().toString().trim();
				String t = tel_number.getText().toString().trim();
				String f = fdj.getText().toString().trim();
				CarInfo car = db.getInfoByCph(cph);
				boolean isOk = checkData(n, t, f);
				try
				{
					if (isOk)
					{
						// The engine number and contact details are saved before the order is
						// sent, so they persist even if the request later fails.
						db.setCarFdj(cph, f);
						ut.setValue(TrafficAidCarFdjActivity.this, "traffic", "tel", t);
						ut.setValue(TrafficAidCarFdjActivity.this, "traffic", "name", n);
						
						// Cleared so that entries from an earlier tap do not carry into this
						// request.
						map.clear();
						map.put("name", n);
						map.put("cph", car.getCarcph());
						map.put("tel", t);
						map.put("fdj", f);
						map.put("cl", getClx(car.getCarclx()));
						map.put("cont", cont);
						map.put("payTotal", payTotal+"");
						map.put("cd", cd);
						map.put("cjh", car.getCarcjh());
						
						// Verified users are identified by their stored id and others by the
						// stored phone, which was just overwritten above with the entered number.
						if(ut.getValue(TrafficAidCarFdjActivity.this, "traffic", "isUser").equals("true"))
						{
							map.put("userNick", ut.getValue(TrafficAidCarFdjActivity.this, "traffic", "id"));//认证用户id
						}
						else
						{
							map.put("userNick", ut.getValue(TrafficAidCarFdjActivity.this, "traffic", "tel"));//未认证用户的话就传注册手机号！
						}
						orderHandle();
					}
				}
				catch (Exception e)
				{
					vt.showToast("保存出错");
				}
			}
		});
	}
	
	/**
	 * Checks run in order and only the first failure is shown as a toast. For example, a
	 * one-letter name is rejected before the phone is looked at, and an 11-digit number still
	 * fails if ut.isMobileNO rejects it. The engine number must be exactly 6 characters.
	 */
	private boolean checkData(String name,String tel,String fdj)
	{
		boolean isOk = false;
		if (name.length() == 0)
		{
			vt.showToast("请输入真实姓名");
		}
		else if(name.length() == 1)
		{
			vt.showToast("不是真实姓名!忽悠我!");
		}
		else if (tel.length() == 0)
		{
			vt.showToast("请输入手机号码");
		}
		else if (tel.length() != 11)
		{
			vt.showToast("手机号码不足11位");
		}
		else if (! (ut.isMobileNO(tel)))
		{
			vt.showToast("手机号码不正确");
		}
		else if (fdj.length() == 0)
		{
			vt.showToast("请输入发动机号");
		}
		else if (fdj.length() != 6)
		{
			vt.showToast("发动机位数不足6位");
		}
		else
		{
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * Maps the stored vehicle-type code to its display label; any code other than "01", "02" or
	 * "06" yields an empty string.
	 */
	private String getClx(String leap)
	{
		String temp = "";
		if (leap.equals("01"))
		{
			temp = "大型汽车";
		}
		else if (leap.equals("02"))
		{
			temp = "小型汽车";
		}
		else if (leap.equals("06"))
		{
			temp = "外籍汽车";
		}
		return temp;
	}

	/**
	 * Shows a progress dialog, then runs getNetValue off the main thread and hands its code to
	 * handle inside the message bundle under the key "msg".
	 */
	private void orderHandle()
	{
		showRequestDialog("正在下单中...");
		new Thread()
		{
			public void run()
			{
				int value = getNetValue();
				Bundle b = new Bundle();
				b.putInt("msg", value);
				Message msg = new Message();
				msg.setData(b);
				handle.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views. The worker writes indent before it sends the message.
	 */
	private Handler handle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int num = msg.getData().getInt("msg");
			switch (num)
			{
			case 500:
				mDialog.dismiss();
				vt.showToast("网络连接有误...");
				break;
				
			case 300:
			case 100:
				mDialog.dismiss();
				vt.showToast("下单失败！");
				break;
				
			// On success, passes the amount, plate, checkNum and the server's indent to the
			// payment screen, then finishes this one.
			case 200:
				mDialog.dismiss();
				Intent i = new Intent(TrafficAidCarFdjActivity.this, TrafficAidAlipayActivity.class);
				i.putExtra("total", payTotal);
				i.putExtra("cph", cph);
				i.putExtra("checkNum", checkNum);
				i.putExtra("indent", indent);
				TrafficAidCarFdjActivity.this.startActivity(i);
				TrafficAidCarFdjActivity.this.finish();
				db.closeAll();
				break;
				
			default:
				break;
			}
		};
	};

	// 200: 下单成功, 100: 下单失败, 300: 服务器返回103, 500: 网络错误
	private int getNetValue()
	{
		// Stays 500 when the post returns "-1", when the result is none of the three handled
		// codes, or when parsing throws.
		int value = 500;
		String re = HttpUtil.HttpPost(HttpUtil.url, "CreatIndent", map);
		if (!re.equals("-1"))
		{
			try
			{
				String result = JsonTools.getResultString(re);
				if (result.equals("101"))
				{
					// On "101" the order's indent is taken from the response before success is
					// reported.
					indent = JsonTools.getScoreData(re);
					return 200;
				}
				else if (result.equals("102"))
				{
					return 100;
				}
				else if (result.equals("103"))
				{
					return 300;
				}
			}
			catch (Exception e)
			{
			}
		}
		return value;
	}
	
	private String getSelfPhoneNumber()
	{
		String number = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			number = tm.getLine1Number(); // 获取自己电话
			// Drops a "+86" country prefix so that an 11-digit mobile number remains for
			// checkData; a null number throws on startsWith and is caught, giving "".
			if (number.startsWith("+86"))
			{
				number = number.substring(3);
			}
		}
		catch (Exception e)
		{
			number = "";
		}
		return number;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this); // 友盟sdk接口
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this); // 友盟sdk接口
	}
	
	/**
	 * Any earlier dialog is dismissed first, so mDialog tracks only one progress dialog.
	 */
	private void showRequestDialog(String msg)
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, msg,false);
		mDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int code, KeyEvent event) // 按键
	{
		// Only the first back press (repeat count 0) finishes the screen and closes the database;
		// the event still goes to the superclass.
		if (code == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// 如果返回键按下,建立返回键事件
			finish();
			db.closeAll();
		}
		return super.onKeyDown(code, event);
	}
	
}
