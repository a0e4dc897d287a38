/*
 * Edits an existing vehicle record whose plate, frame and engine numbers and type code arrive as
 * intent extras and fill the form. On save they are validated and written back with
 * DBUtil_CarInfo.updateData. The stored type code is mapped to its position in clx_value, so the
 * shown name and the kept code start in agreement, and the type dialog updates both together. The
 * index extra is kept in leap and handed back to TrafficAidCarInfoActivity on save, on the back
 * button and on the Back key, each of which then finishes this screen and closes the database
 * helper.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvebex.entity.CarInfo;
import com.dalvebex.sql.DBUtil_CarInfo;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.UtilTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改车辆信息
 *
 */
public class TrafficAidCarEditActivity extends Activity {
	private EditText cph;
	private Button go_back;
	private Button go_ok;
	private EditText cjh;
	private EditText fdj;
	private TextView clx;
	private ViewTools vt = new ViewTools(this);
	private DBUtil_CarInfo db = new DBUtil_CarInfo(this);
	private UtilTools ut = new UtilTools();
	/**
	 * Caller's "index" extra, returned to the list screen; the default 1 holds only until onCreate
	 * reads the extra.
	 */
	private int leap = 1;
	/**
	 * Type code saved with the record; onCreate overwrites it from the passed "clx" code.
	 */
	private String clx_value = "02"; // 车类型
	private final static int ICON_LIST_DIALOG = 1;
	private int[] icon = new int[] { R.drawable.car11, R.drawable.car22,
			R.drawable.car33 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.traffic_edit);
		ExitApplication.getInstance().addActivity(this);
		// initItem must run before the fields are filled, because setText needs the looked-up
		// views.
		initItem();
		Bundle bundle = this.getIntent().getExtras(); // 通过bundle来获取ListIndex
		cph.setText(bundle.getString("cph"));
		cjh.setText(bundle.getString("cjh"));
		fdj.setText(bundle.getString("fdj"));
		// 打开累R文件来比较
		int indextemp = getIndex(bundle.getString("clx"));
		clx.setText(getResources().getStringArray(R.array.clx_name)[indextemp]);
		// 保持与显示的车类型一致
		clx_value = getResources().getStringArray(R.array.clx_value)[indextemp];
		leap = bundle.getInt("index");
		initListener();
	}

	private void initItem() {
		cph = (EditText) this.findViewById(R.id.car_cph);
		cjh = (EditText) this.findViewById(R.id.car_cjh);
		fdj = (EditText) this.findViewById(R.id.car_fdj);
		clx = (TextView) this.findViewById(R.id.car_clx);
		go_back = (Button) this.findViewById(R.id.go_back);
		go_ok = (Button) this.findViewById(R.id.go_ok);
	}

	private void initListener() {
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TrafficAidCarEditActivity.this,
						TrafficAidCarInfoActivity.class);
				intent.putExtra("index", leap);
				startActivityForResult(intent, 3);
				finish();
				db.closeAll();
			}
		});

		go_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String cph_value = cph.getText().toString().trim();
				String cjh_value = cjh.getText().toString().trim();
				String fdj_value = fdj.getText().toString().trim();

				// Same rules as when adding; on failure a toast names the first broken rule and
				// nothing is written.
				if (checkData(cph_value, cjh_value, fdj_value)) {
					CarInfo ct = new CarInfo();
					ct.setCarcph(cph_value);
					ct.setCarcjh(cjh_value);
					ct.setCarfdj(fdj_value);
					ct.setCarclx(clx_value);
					ct.setCartime(ut.getAllTime());
					// Navigation and closing happen only after updateData returns; an exception
					// leaves the form open for another try.
					try {
						// The stored row is located by the plate the screen was opened with, so a changed
						// plate still updates it.
						db.updateData(ct, getIntent().getExtras().getString("cph"));
						vt.showToast("修改成功");
						Intent intent = new Intent(
								TrafficAidCarEditActivity.this,
								TrafficAidCarInfoActivity.class);
						intent.putExtra("index", leap);
						startActivityForResult(intent, 3);
						finish();
						db.closeAll();
					} catch (Exception e) {
						vt.showToast("修改失败");
					}
				}
			}
		});

		clx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(ICON_LIST_DIALOG);
			}
		});

	}

	/**
	 * The first failing rule wins: a plate of exactly 7 characters passing isMatchCph, then frame
	 * and engine numbers of exactly 6 characters each. Example: a valid plate with frame "12345"
	 * gives the frame-length toast, and the engine number is not checked.
	 */
	private boolean checkData(String carcph, String carcjh, String carfdj) {
		boolean flag = false;
		if (carcph.length() == 0) {
			vt.showToast("车牌号不能为空 !");
		} else if (carcph.length() != 7) {
			vt.showToast("车牌号不足7位!");
		} else if (!isMatchCph(carcph)) {
			vt.showToast("车牌号格式不对!");
		} else if (carcjh.length() == 0) {
			vt.showToast("车架号不能为空!");
		} else if (carcjh.length() != 6) {
			vt.showToast("车架号不足6位!");
		} else if (carfdj.length() == 0) {
			vt.showToast("发动机不能为空!");
		} else if (carfdj.length() != 6) {
			vt.showToast("发动机不足6位!");
		} else {
			flag = true;
		}
		return flag;
	}

	// 车牌格式匹配
	private boolean isMatchCph(String number) {
		Pattern xx_bb = Pattern.compile("([\u0391-\uFFE5]{1})[A-Za-z0-9]{6,}"); // x为汉字,
																			// b为数字;
		Matcher m = xx_bb.matcher(number);
		// Second accepted form: a range character, five letters or digits, and a closing range
		// character.
		Pattern xx_xx = Pattern
				.compile("([\u0391-\uFFE5]{1})[A-Za-z0-9]{5,}([\u0391-\uFFE5]{1})");
		Matcher m1 = xx_xx.matcher(number);
		return m.matches() || m1.matches();
	}

	/**
	 * showDialog calls this the first time the id is requested; the dialog is then reused.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case ICON_LIST_DIALOG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("车类型选择");
			BaseAdapter adapter = new ListItemAdapter();
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Name and code are taken at the tapped position, so the label and the saved
					// code stay matched.
					clx.setText(getResources()
							.getStringArray(R.array.clx_name)[which]);
					clx_value = getResources().getStringArray(R.array.clx_value)[which];
				}
			};

			builder.setAdapter(adapter, click);
			dialog = builder.create();
		}
		}

		return dialog;
	}

	private class ListItemAdapter extends BaseAdapter {

		public int getCount() {
			return icon.length;
		}

		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Builds a fresh TextView per row without reusing convertView; icon and clx_name share the
		 * position index.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = new TextView(TrafficAidCarEditActivity.this);
			String name = getResources().getStringArray(R.array.clx_name)[position];
			item.setText(name);
			item.setTextSize(24.0f);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(params);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setMinHeight(50);
			item.setTextColor(Color.BLACK);
			item.setCompoundDrawablesWithIntrinsicBounds(icon[position], 0, 0, 0);
			item.setPadding(10, 0, 10, 0);
			item.setCompoundDrawablePadding(10);
			return item;
		}
	}

	/**
	 * Linear scan over clx_value: with duplicate codes the last match wins, and an unknown code
	 * yields 0, the first type. Example: a code equal to clx_value[2] returns 2.
	 */
	private int getIndex(String strCode) {
		int index = 0;
		String[] code = getResources().getStringArray(R.array.clx_value);
		for (int i = 0; i < code.length; i++) {
			if (strCode.equals(code[i])) {
				index = i;
			}
		}
		return index;
	}

	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press navigates; the event still reaches the default
		// handler afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(TrafficAidCarEditActivity.this,
					TrafficAidCarInfoActivity.class);
			intent.putExtra("index", leap);
			startActivityForResult(intent, 3);
			finish();
			db.closeAll();
		}
		return super.onKeyDown(keyCode, event);
	}
}
