/*
 * Lists the saved cars from the local database and lets the user edit, delete or add one. The
 * "index" extra sets the back button's label and is forwarded to the edit and add screens. Every
 * path that leaves this screen (edit, add, the back button and the back key) finishes it and
 * closes the database helper. Deleting goes through a confirmation dialog and keeps the database,
 * the list, the adapter and the empty-state view in step.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.adapter.CarInfoAdapter;
import com.dalvebex.entity.CarInfo;
import com.dalvebex.sql.DBUtil_CarInfo;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.MyDialog;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 车辆信息列表界面！
 */
public class TrafficAidCarInfoActivity extends Activity
{
	private Button go_back, go_addcar;
	private ListView listview;
	/**
	 * Empty-state view, shown only while list holds no cars.
	 */
	private LinearLayout show;
	private MyDialog myDialog=null;

	private CarInfoAdapter adapter;
	private List<CarInfo> list = new ArrayList<CarInfo>();
	private DBUtil_CarInfo db = new DBUtil_CarInfo(TrafficAidCarInfoActivity.this);
	private ViewTools vt = new ViewTools(this);
	/**
	 * Action labels; their positions 0 and 1 are the which values handled in the item dialog.
	 */
	private String[] array = { "查看编辑车辆", "删除车辆信息" };
	/**
	 * Entry mode from the launching intent; 1 and 2 pick the back button's label, and any other
	 * value leaves the layout's label.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_carmain);
		ExitApplication.getInstance().addActivity(this);
		Bundle bundle = TrafficAidCarInfoActivity.this.getIntent().getExtras();
		index = bundle.getInt("index");
		initItem();
		initData();
		initListener();
	}

	private void initItem()
	{
		go_back = (Button) findViewById(R.id.go_back);
		go_addcar = (Button) findViewById(R.id.go_addcar);
		listview = (ListView) findViewById(R.id.listfor_carinfo);
		show = (LinearLayout) findViewById(R.id.show);
	}

	private void initData()
	{
		// The adapter is given this same list object, so removing from list and then calling
		// notifyDataSetChanged updates the rows.
		list = db.getCarInfoList();
		adapter = new CarInfoAdapter(TrafficAidCarInfoActivity.this, list);
		listview.setAdapter(adapter);
		if (list.size() == 0)
		{
			show.setVisibility(View.VISIBLE);
		}
		else
		{
			show.setVisibility(View.GONE);
		}
		if (index == 1)
		{
			go_back.setText("查询");
		}
		else if (index == 2)
		{
			go_back.setText("信息");
		}
	}

	private void initListener()
	{

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(TrafficAidCarInfoActivity.this);
				builder.setTitle("选择操作");
				builder.setItems(array, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Option 0 opens the editor with the car's fields; option 1 asks for
						// confirmation before deleting.
						switch (which)
						{
						case 0:
							Intent intent = new Intent(TrafficAidCarInfoActivity.this, TrafficAidCarEditActivity.class);
							intent.putExtra("cph", list.get(position).getCarcph());
							intent.putExtra("cjh", list.get(position).getCarcjh());
							intent.putExtra("fdj", list.get(position).getCarfdj());
							intent.putExtra("clx", list.get(position).getCarclx());
							intent.putExtra("index", index);
							// Started for result with request code 3, and this screen then
							// finishes right away.
							startActivityForResult(intent, 3);
							TrafficAidCarInfoActivity.this.finish();
							db.closeAll();
							break;

						case 1:
							myDialog = new MyDialog.Builder(TrafficAidCarInfoActivity.this).create();
							myDialog.show();
							// The content view is replaced after show(), and the message and
							// buttons are then looked up inside that layout.
							myDialog.getWindow().setContentView(R.layout.dialog_normal_layout);
							((TextView) myDialog.getWindow().findViewById(R.id.message)).setText("确定要删除吗?");
							myDialog.getWindow().findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Removes the database row keyed by plate first, then the same
									// position from list, so storage and display stay aligned. The
									// empty view is checked again because the last car may have
									// been removed.
									db.deleteData(list.get(position).getCarcph());
									list.remove(position);
									adapter.notifyDataSetChanged();
									vt.showToast("删除成功");
									if (list.size() == 0)
									{
										show.setVisibility(View.VISIBLE);
									}
									else
									{
										show.setVisibility(View.GONE);
									}
									myDialog.dismiss();
								}
							});
							myDialog.getWindow().findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									myDialog.dismiss();
								}
							});
							break;
						}
					}
				});
				builder.create().show();
			}
		});

		go_addcar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(TrafficAidCarInfoActivity.this, TrafficAidCarAddActivity.class);
				i.putExtra("index", index);
				TrafficAidCarInfoActivity.this.startActivityForResult(i, 3);
				TrafficAidCarInfoActivity.this.finish();
				db.closeAll();
			}
		});

		go_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The back button opens the home tab host rather than just finishing.
				Intent i = new Intent(TrafficAidCarInfoActivity.this, HomeTabHostAcitivity.class);
				TrafficAidCarInfoActivity.this.startActivity(i);
				TrafficAidCarInfoActivity.this.finish();
				db.closeAll();
			}
		});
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 is handled, and it restores index from the returned extras.
		switch (resultCode)
		{
		case 3:
			Bundle bundle = data.getExtras();
			index = bundle.getInt("index");
			break;
		}
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) // 按键
	{
		// The back key behaves like the back button: the first press opens the home screen,
		// finishes this one and closes the database.
		if (code == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// 如果返回键按下,建立返回键事件
			Intent i = new Intent(TrafficAidCarInfoActivity.this, HomeTabHostAcitivity.class);
			TrafficAidCarInfoActivity.this.startActivity(i);
			finish();
			db.closeAll();
		}
		return super.onKeyDown(code, event);
	}

}
