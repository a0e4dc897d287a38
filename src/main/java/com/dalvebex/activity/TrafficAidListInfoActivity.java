/*
 * Shows the traffic violations fetched for one plate, lets the user pick payable ones, and submits
 * an order for them. onCreate reads the plate, frame number and vehicle type from the intent
 * extras into the shared map, then loadingCarInfoData posts it on a worker thread and handle fills
 * the list from the reply. Selection lives in the adapter's static isSelected map keyed by row
 * position; checkNum, the footer texts and getAllCost, getAllCont and getAllCdcont all read it.
 * Tapping pay_for either forwards incomplete car or user data to a completion screen or refills
 * map and lets orderHandle post it, with handle2 opening the payment screen on success. The back
 * button, back key and result dialog return to the home tab screen and close the database helper.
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

import com.dalvebex.adapter.CarListInfoAdapter;
import com.dalvebex.entity.CarIllegalInfo;
import com.dalvebex.entity.CarInfo;
import com.dalvebex.sql.DBUtil_CarInfo;
import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.MyDialog;
import com.dalvebex.util.UtilTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交通违章
 */
public class TrafficAidListInfoActivity extends Activity {
	
	public String cph = "";		//车牌号
	public String indent = "";	//订单号
	private CarListInfoAdapter car_adapter = null;	//车信息适配器
	private ListView list_forCarinfo = null;		//车信息显示
	/**
	 * Replaced wholesale by getValue on the worker thread when the query succeeds; a row position
	 * indexes both this list and isSelected.
	 */
	private List<CarIllegalInfo> list = new ArrayList<CarIllegalInfo>();	//车辆违章信息
	private Button go_back = null;		//返回按钮
	private TextView title_cph = null;  //车牌号
	private TextView sums = null;		//总数
	private TextView checks = null;		//选哪些
	private TextView money = null;		//钱
	private Dialog mDialog = null;		//对话框	
	private MyDialog myDialog = null;
	/**
	 * Count of selected payable rows, kept in step by the row-click and select-all handlers and
	 * passed on to the next screens.
	 */
	private int checkNum = 0;			//记录的个数
	private Button check_all = null;	//全选
	private Button pay_for = null;		//违章办理按钮
	private LinearLayout layout_payfor = null;		//底部的可以缴费layout
	private ViewTools vt = new ViewTools(this);				//工具类
	private UtilTools ut = new UtilTools();
	private DBUtil_CarInfo db = null;	//数据库处理类
	/**
	 * Shared request parameters: initItem fills them for the violation query and pay_for clears
	 * and refills them for the order, so the map holds whichever request was set up last.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();	//参数
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_listmain);
		// initItem must run before loadingCarInfoData, because it fills map with the query
		// parameters the worker thread posts.
		ExitApplication.getInstance().addActivity(this);	//退出程序
		//初始化控件
		initItem();
		//加载车辆信息
		loadingCarInfoData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initItem() {
		
		title_cph = (TextView) findViewById(R.id.title_cph);
		layout_payfor = (LinearLayout) findViewById(R.id.layout_payfor);
		sums = (TextView) findViewById(R.id.sums);
		checks = (TextView) findViewById(R.id.checks);
		money = (TextView) findViewById(R.id.money);
		
		//初始化变量
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with the carcph, carcjh and carclx keys.
		cph = bundle.getString("carcph");		//车牌号
		//设置查询参数
		map.clear();
		map.put("cph", cph);
		map.put("cj", bundle.getString("carcjh"));
		map.put("cl", bundle.getString("carclx"));
		map.put("islogin", "true");
		
		//设置车牌号
		title_cph.setText(bundle.getString("carcph"));
		
		list_forCarinfo = (ListView) findViewById(R.id.list_forCarinfo);
		list_forCarinfo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each row view's tag being a TrafficAidViewHolder.
				TrafficAidViewHolder holder = (TrafficAidViewHolder) view.getTag();
				holder.checked.toggle();
				// The toggled state is stored first and then overridden below for rows that cannot
				// be paid.
				CarListInfoAdapter.isSelected.put(position,
						holder.checked.isChecked());
				// Rows whose iskeban is "0" are forced back to unchecked and locked, leaving
				// checkNum alone; any other row moves checkNum by one, e.g. two rows selected
				// gives 2 and unticking one gives 1.
				if (list.get(position).getIskeban().equals("0")) {
					CarListInfoAdapter.isSelected.put(position, false);
					holder.checked.setChecked(false);
					holder.checked.setClickable(false);
					holder.checked.setFocusable(false);
					vt.showToast("\u6b64\u5355\u65e0\u6cd5\u529e\u7406");
				} else {
					if (holder.checked.isChecked() == true) {
						checkNum++;
					} else {
						checkNum--;
					}
					checks.setText(String.valueOf(checkNum));
				}
				
				//显示
				if (checkNum > 0) {
					// The payment footer is visible only while at least one row is counted.
					layout_payfor.setVisibility(View.VISIBLE);
				} else {
					layout_payfor.setVisibility(View.GONE);
				}
				// Button label and total are recomputed from the whole current selection on every
				// tap.
				pay_for.setText("\u8fdd\u7ae0\u529e\u7406(" + checkNum + ")");
				money.setText(String.valueOf(getAllCost())
						+ "\u5143");
			}
		});
			
		//返回按钮
		go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Goes to the home tab screen explicitly instead of relying on the back stack.
				Intent intent = new Intent(TrafficAidListInfoActivity.this,HomeTabHostAcitivity.class);
				startActivity(intent);
				finish();
				if (db != null) {
					db.closeAll();
				}
			}
		});
		
		//全选
		check_all = (Button) findViewById(R.id.check_all);
		check_all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With an empty list selection is untouched, but the footer below is still
				// refreshed.
				if (list.size() != 0) {
					// The button's own label records which mode the next tap runs: matching the
					// first literal selects, anything else deselects.
					if (check_all.getText().toString().equals("\u5168\u9009")) {
						check_all.setText("\u5168\u5426");
						// Starts from the row count and drops one per row whose iskeban is not
						// "1", e.g. 5 rows with 2 unpayable give 3.
						checkNum = list.size();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getIskeban().equals("1")) {
								CarListInfoAdapter.isSelected.put(i, true);
							} else {
								CarListInfoAdapter.isSelected.put(i, false);
								checkNum--;
								
							}
						}
						// Redraws the rows so their checkboxes follow the new isSelected values.
						car_adapter.notifyDataSetChanged();
					} else {
						check_all.setText("\u5168\u9009");
						// Deselect resets the count to zero and clears only selected rows with
						// iskeban "1"; it reads an isSelected entry for every position.
						checkNum = 0;
						for (int i = 0; i < list.size(); i++) {
							if (CarListInfoAdapter.isSelected.get(i)) {
								if (list.get(i).getIskeban().equals("1")) {
									CarListInfoAdapter.isSelected.put(i, false);
								}
							}
						}
						car_adapter.notifyDataSetChanged();
					}
				}
				//显示
				if (checkNum > 0) {
					layout_payfor.setVisibility(View.VISIBLE);
				} else {
					layout_payfor.setVisibility(View.GONE);
				}
				// Footer texts are refreshed after either branch.
				checks.setText(String.valueOf(checkNum));
				money.setText(String.valueOf(getAllCost())
						+ "\u5143");
				pay_for.setText("\u8fdd\u7ae0\u529e\u7406(" + checkNum + ")");
			}
		});
		
		//办理违章
		pay_for = (Button) findViewById(R.id.pay_for);
		pay_for.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// A new DBUtil_CarInfo is opened on each tap after the earlier one is closed;
					// the back button, the dialog button and the back key close the last one.
					if (db != null) {
						db.closeAll();
					}
					db = new DBUtil_CarInfo(TrafficAidListInfoActivity.this);
					// User name and phone come from the stored "traffic" values.
					String name = ut.getValue(TrafficAidListInfoActivity.this, "traffic", "name");
					String tel1 = ut.getValue(TrafficAidListInfoActivity.this, "traffic", "tel");
					CarInfo carinfo = db.getInfoByCph(cph);
					// Any empty plate, frame, engine or type field, or empty user name or phone,
					// sends the selection summary to TrafficAidCarFdjActivity instead of placing
					// an order.
					if (carinfo.getCarcph().length() == 0 || carinfo.getCarcjh().length() == 0
							|| carinfo.getCarfdj().length() == 0 || carinfo.getCarclx().length() == 0 
							|| name.length() == 0 || tel1.length() == 0) {
						//信息不全，先去完善车辆信息
						Intent intent = new Intent(TrafficAidListInfoActivity.this,
    							TrafficAidCarFdjActivity.class);
    					intent.putExtra("cph", title_cph.getText().toString());	//车牌号
    					intent.putExtra("cont", getAllCont());	//处理时的违章代码
    					intent.putExtra("payTotal", getAllCost());	//总额
    					intent.putExtra("cd", getAllCdcont());					
    					intent.putExtra("checkNum", checkNum);		//处理的单子个数
    					startActivity(intent);	//启动
					} else {
						// Cleared so none of the query parameters are sent with the order.
						map.clear();
						map.put("name", name);
						map.put("cph", carinfo.getCarcph());
						map.put("tel", tel1);
						map.put("fdj", carinfo.getCarfdj());
						map.put("cl", getClx(carinfo.getCarclx()));
						map.put("cont", getAllCont());
						map.put("payTotal", String.valueOf(getAllCost()));
						map.put("cd", getAllCdcont());
						map.put("cjh", carinfo.getCarcjh());
						
						// userNick is the stored id when isUser is "true", otherwise the stored
						// phone.
						if (ut.getValue(TrafficAidListInfoActivity.this, "traffic", "isUser").equals("true")) {
							map.put("userNick", ut.getValue(TrafficAidListInfoActivity.this, "traffic", "id"));
						} else {
							map.put("userNick", ut.getValue(TrafficAidListInfoActivity.this, "traffic", "tel"));
						}
						
						//提交订单
						orderHandle();
					}
				} catch (Exception e) {
					// Failures here, such as in the database lookup, are only printed; no dialog
					// or toast appears.
					e.printStackTrace();
				}
			}
			
		});	
	}

	/**
	 * 加载车辆违章信息数据
	 */
	private void loadingCarInfoData() {
		// The progress dialog opened here is dismissed by each handled result code in handle.
		showRequestDialog("\u6b63\u5728\u67e5\u8be2\u4e2d...");
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the UI thread; the result code goes back through
				// handle, which was created on the UI thread and so may touch views.
				int value = getValue();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", value);
				Message msg = new Message();
				msg.setData(bundle);
				handle.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 连接网络，返回value
	 */
	private int getValue() {
		// 500 stays as the result for a "-1" reply, a parse exception or an unrecognised code.
		int ret = 500;
		String result = HttpUtil.HttpPost(HttpUtil.url, "getWz", map);
		if (!result.equals("-1")) {
			try {
				// Maps "101" to 200 and parses the violation list, "102" to 100, "103" to 300 and
				// "104" to 400.
				String resultString = JsonTools.getResultString(result);
				if (resultString.equals("101")) {
					list = JsonTools.getCarIllegalInfo(result);
					ret = 200;
				} else if (resultString.equals("102")) {
					ret = 100;
				} else if (resultString.equals("103")) {
					ret = 300;
				} else if (resultString.equals("104")) {
					ret = 400;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 下单处理
	 */
	private void orderHandle() {	
		showRequestDialog("\u6b63\u5728\u4e0b\u5355\u4e2d...");
		new Thread() {
			@Override
			public void run() {
				int value = getNetValue();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", value);
				Message msg = new Message();
				msg.setData(bundle);
				handle2.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 提交订单
	 */
	private int getNetValue() {
		int ret = 500;
		// Same scheme as getValue, except "101" stores the returned order number in indent and
		// "104" has no mapping, so it yields 500.
		String result = HttpUtil.HttpPost(HttpUtil.url, "CreatIndent", map);
		if (!result.equals("-1")) {
			try {
				String resultString = JsonTools.getResultString(result);
				if (resultString.equals("101")) {
					indent = JsonTools.getScoreData(result);
					ret = 200;
				} else if (resultString.equals("102")) {
					ret = 100;
				} else if (resultString.equals("103")) {
					ret = 300;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 获得这些列表中被选中的应缴纳的费用
	 */
	private int getAllCost() {
		// Adds cost and poun of each selected row, e.g. rows of 200+30 and 100+0 give 330.
		int cost = 0;
		for (int i = 0; i < list.size(); i++) {
			if (CarListInfoAdapter.isSelected.get(i)) {
				cost += list.get(i).getCost();
				cost += list.get(i).getPoun();
			}
		}
		return cost;
	}
	
	/**
	 * 获得所有违章代码
	 */
	private String getAllCont() {
		String code = "";
		for (int i = 0; i < list.size(); i++) {
			if (CarListInfoAdapter.isSelected.get(i)) {
				// Each selected row appends "wzdm;cityId;1@", e.g. two rows give "A;X;1@B;Y;1@".
				code += list.get(i).getWzdm() + ";" + list.get(i).getCityId() + ";" + "1@";
			}
		}
		return code;
	}
	
	private String getAllCdcont() {
		String codes = "";
		for (int i = 0; i < list.size(); i++) {
			if (CarListInfoAdapter.isSelected.get(i)) {
				// Like getAllCont but each entry also carries ",time#", e.g. "A;X;1@,T#".
				codes += list.get(i).getWzdm() + ";" + list.get(i).getCityId() + ";" + "1@," + list.get(i).getTime() + "#";
			}
		}
		return codes;
	}
	
	/**
	 * 获得车辆类型
	 * @param type
	 */
	private String getClx(String type) {
		// Codes other than "01", "02" and "06" give an empty string.
		String retString = "";
		if (type.equals("01")) {
			retString = "\u5927\u578b\u6c7d\u8f66";
		} else if (type.equals("02")) {
			retString = "\u5c0f\u578b\u6c7d\u8f66";
		} else if (type.equals("06")) {
			retString = "\u5916\u7c4d\u6c7d\u8f66";
		}
		return retString;
	}
	
	/**
	 * 显示提示窗，确认后回到首页
	 */
	private void showDialog(String message) {
		myDialog = new MyDialog.Builder(TrafficAidListInfoActivity.this).create();
		myDialog.getWindow().setContentView(R.layout.dialog_normal_layout);
		TextView tv = (TextView) myDialog.getWindow().findViewById(R.id.message);
		tv.setText(message);
		// The single positive button returns to the home tab screen; the negative button is
		// hidden.
		myDialog.getWindow().findViewById(R.id.positiveButton).setOnClickListener(
				new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						Intent intent = new Intent(TrafficAidListInfoActivity.this,HomeTabHostAcitivity.class);
						startActivity(intent);
						finish();
						if (db != null) {
							db.closeAll();
						}
					}
				});
		myDialog.getWindow().findViewById(R.id.negativeButton).setVisibility(View.GONE);
		
		// Skipped while finishing, since showing a dialog on a finishing activity's window can
		// fail.
		if (!TrafficAidListInfoActivity.this.isFinishing()) {
			myDialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 自定义带进度的对话框
	 */
	private void showRequestDialog(String text) {
		// Any earlier progress dialog is dismissed so only one is open at a time.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, text, true);
		mDialog.show();
	}
	
	// 处理消息
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Carries the code returned by getValue.
			int ret = msg.getData().getInt("msg");
			switch (ret) {
			case 100:
				mDialog.dismiss();
				showDialog("\u8f66\u724c\u53f7\u6216\u8f66\u67b6\u53f7\u9519\u8bef\uff01");
				break;

			case 200:
				mDialog.dismiss();
				// A new adapter wraps the list the worker thread built, and sums shows its row
				// count.
				car_adapter = new CarListInfoAdapter(
						TrafficAidListInfoActivity.this, list);
				car_adapter.notifyDataSetChanged();
				//设置
				list_forCarinfo.setAdapter(car_adapter);
				sums.setText(String.valueOf(list.size()));
				break;
				
			case 300:
				mDialog.dismiss();
				showDialog("\u7cfb\u7edf\u7e41\u5fd9\u4e2d");
				break;
				
			case 400:
				mDialog.dismiss();
				showDialog("\u606d\u559c\u4f60\u6ca1\u6709\u8fdd\u7ae0\u4fe1\u606f");
				break;
				
			case 500:
				mDialog.dismiss();
				showDialog("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
				break;
			}
		}
	};
	
	//下单处理
	private Handler handle2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int ret = msg.getData().getInt("msg");
			switch (ret) {
			// Codes 100 and 300 give the same failure toast.
			case 300:
			case 100:
				mDialog.dismiss();
				vt.showToast("\u4e0b\u5355\u5931\u8d25\uff01");
				break;
				
			case 200:
				mDialog.dismiss();
				//下单成功，读取返回的订单号
				Intent i = new Intent(TrafficAidListInfoActivity.this, TrafficAidAlipayActivity.class);
				// The total is recomputed from the current selection; indent was set by the worker
				// thread before the message was sent.
				i.putExtra("total", getAllCost());	//总额
				i.putExtra("cph", title_cph.getText().toString());	//车牌号
				i.putExtra("checkNum", checkNum);	//处理的单子个数
				i.putExtra("indent", indent);
				startActivity(i);
				break;
				
			case 500:
				mDialog.dismiss();
				vt.showToast("\u7f51\u7edc\u8fde\u63a5\u6709\u8bef...");
				break;
			}
		}
	};
	
	//返回键回到首页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero makes a held key act once; super is still called, so default back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(TrafficAidListInfoActivity.this,
					HomeTabHostAcitivity.class);
			startActivity(intent);
			finish();
			if (db != null) {
				db.closeAll();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
