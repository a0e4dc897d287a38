/*
 * Shows a grid of province-level plate prefixes and hands the chosen one back to the screen that
 * opened it. onCreate reads the launch extras, then finds the views, builds the adapter data and
 * sets the listeners, in that order, because the later steps use the views found first. The "leap"
 * extra picks the mode for every exit: 1000 leads to the home tab host, and 1001 leads to the
 * vehicle-add screen carrying "index". Picking a cell returns its prefix as the activity result
 * under "shortname". Leaving by the button or by Back starts the mode's screen instead.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dalvebex.adapter.ProvinceAdapter;
import com.dalvebex.util.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrafficAidProvinceActivity extends Activity {
	private int LEAP = 0; // 1000 返回主界面，1001 返回添加车辆界面
	/**
	 * Carried unchanged to the vehicle-add screen in mode 1001.
	 */
	private int index = 1;
	private Button go_back;
	private GridView gridview;
	private ProvinceAdapter adapter;
	/**
	 * Prefix handed to the adapter; it is replaced by the first character of the "short" extra
	 * whenever that extra is non-empty.
	 */
	private String char_shor = "粤";
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String[] shor = { "京-北京市", "沪-上海市", "津-天津市", "渝-重庆市", "冀-河北省", "晋-山西省",
			"蒙-内蒙古", "辽-辽宁省", "吉-吉林省", "黑-黑龙江", "苏-江苏省", "浙-浙江省", "皖-安徽省",
			"闽-福建省", "赣-江西省", "鲁-山东省", "豫-河南省", "鄂-湖北省", "湘-湖南省", "粤-广东省",
			"桂-广西省", "琼-海南省", "川-四川省", "黔-贵州省", "滇-云南省", "藏-西藏省", "陕-陕西省",
			"甘-甘肃省", "青-青海省", "宁-宁夏省", "疆-新疆省", "港-香港区", "澳-澳门区", "台-台湾省" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_promain);
		ExitApplication.getInstance().addActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		LEAP = bundle.getInt("leap");
		index = bundle.getInt("index");
		String temp = bundle.getString("short");
		// Only the first character is kept, so an extra such as "粤B" yields "粤".
		if (temp.length() >= 1)
			char_shor = temp.charAt(0) + "";
		initItem();
		initData();
		initListener();
		if (LEAP == 1000)
			go_back.setText("查询");
		else if (LEAP == 1001)
			go_back.setText("返回");
	}

	private void initItem() {
		go_back = (Button) findViewById(R.id.go_back);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	private void initData() {
		for (int i = 0; i < shor.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Splitting "粤-广东省" on "-" gives "粤" as shortname and "广东省" as proname; every entry in
			// shor holds exactly one "-".
			map.put("shortname", shor[i].split("-")[0]);
			map.put("proname", shor[i].split("-")[1]);
			list.add(map);
		}
		adapter = new ProvinceAdapter(this, list, char_shor);
		gridview.setAdapter(adapter);
	}

	private void initListener() {
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				if (LEAP == 1000) {
					intent.setClass(TrafficAidProvinceActivity.this,
							HomeTabHostAcitivity.class);
					startActivity(intent);
				} else if (LEAP == 1001) {
					intent.setClass(TrafficAidProvinceActivity.this,
							TrafficAidCarAddActivity.class);
					intent.putExtra("index", index);
					startActivityForResult(intent, 1);
				}
				finish();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The class set here is never started; the intent only travels back to the caller
				// as result data.
				if (LEAP == 1000) {
					intent.setClass(TrafficAidProvinceActivity.this,
							TrafficAidSerchActivity.class);
				} else if (LEAP == 1001) {
					intent.setClass(TrafficAidProvinceActivity.this,
							TrafficAidCarAddActivity.class);
					intent.putExtra("index", index);
				}
				intent.putExtra("shortname", list.get(position).get("shortname"));
				// Result code 1 with the picked prefix; finish() then returns control to the
				// caller's onActivityResult.
				TrafficAidProvinceActivity.this.setResult(1, intent);
				finish();
			}
		});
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press of a held Back key; the navigation
		// matches the back button's.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (LEAP == 1000) {
				intent.setClass(TrafficAidProvinceActivity.this,
						HomeTabHostAcitivity.class);
				startActivity(intent);
			} else if (LEAP == 1001) {
				intent.setClass(TrafficAidProvinceActivity.this,
						TrafficAidCarAddActivity.class);
				intent.putExtra("index", index);
				startActivityForResult(intent, 1);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
