/*
 * Settings screen whose rows are all handled by one click listener that switches on the view id:
 * login, phone call, share, update check and about. The update check sends the installed
 * versionCode as "version" from a worker thread. The result code 100, 200 or 500 comes back to a
 * main-thread Handler. On 200 the first returned record's "about" and "url" are copied into
 * fields. A confirm dialog then shows the about text, and its positive button passes the url to
 * UpdateManager's download dialog.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.MyDialog;
import com.dalvebex.util.UpdateManager;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficAidMoreActivity extends Activity {

	private RelativeLayout backlogin;// 用户登陆
	private RelativeLayout telphone;// 拨打客服电话
	private RelativeLayout share;// 分享爱车服务
	private RelativeLayout update;// 检查更新
	private RelativeLayout about;// 关于
	private TextView version_number;// 当前版本号

	private Dialog mDialog = null;// 数据请求进度提示框
	private MyDialog myDialog = null;// 数据请求返回提示框
	/**
	 * Replaced on the worker thread in getValue_update and read by the Handler only after a 200
	 * message.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();// 版本升级返回信息
	private Map<String, String> map = new HashMap<String, String>();// HttpPost提交参数
	/**
	 * Both strings are filled by the Handler just before showNoticeDialog reads them.
	 */
	private String s_about = "";// 升级说明信息
	private String s_url = "";
	private ViewTools vt = new ViewTools(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_more);
		initItem();
	}

	/**
	 * 控件初始化
	 */
	private void initItem() {
		backlogin = (RelativeLayout) findViewById(R.id.backlogin);// 用户登陆
		about = (RelativeLayout) findViewById(R.id.about);// about
		update = (RelativeLayout) findViewById(R.id.update);// 检查更新
		share = (RelativeLayout) findViewById(R.id.share);// 分享
		telphone = (RelativeLayout) findViewById(R.id.telphone);// telephone
		version_number = (TextView) findViewById(R.id.version_number);// version_number
		// The label is fixed text; the number sent to the server comes from getVersionCode
		// instead.
		version_number.setText("V" + "4.0.0");
		// 监听事件
		backlogin.setOnClickListener(new MyListener());

		about.setOnClickListener(new MyListener());

		update.setOnClickListener(new MyListener());

		share.setOnClickListener(new MyListener());

		telphone.setOnClickListener(new MyListener());
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getVersionCode() {
		// Stays 0 if the package lookup throws, so "0" is sent in that case. Otherwise the int is
		// turned into a string, e.g. 40 becomes "40".
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(
					"com.dalvebex.activity", 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode + "";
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

	@SuppressWarnings("deprecation")
	private class MyListener implements OnClickListener {
		/**
		 * Reused across clicks; each branch assigns a new Intent before starting it.
		 */
		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backlogin:
				intent = new Intent(TrafficAidMoreActivity.this,
						TrafficAidLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.telphone:
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the platform's call permission.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "400-555-0100"));
				startActivity(intent);
				break;
			case R.id.share:
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "广东交通在线");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"“广东交通在线”实时在线查询爱车违章信息,并在线缴纳违章办理订单,为您带来真正的方便！分享地址:http://download.example/shouji/apk/app.apk");
				// The chooser lets the user pick the target app for the plain-text message.
				startActivity(Intent.createChooser(intent, "分享到"));
				break;
			case R.id.update:
				// Cleared so that "version" is the only parameter posted.
				map.clear();
				map.put("version", getVersionCode());// 当前版本号
				networking_update();
				break;
			case R.id.about:
				intent = new Intent(TrafficAidMoreActivity.this,
						TrafficAidAboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// ******************************************************************************************************
	// 客户端检查更新
	private void networking_update() {

		// The dialog is created before the thread starts, so mDialog exists when the Handler
		// dismisses it.
		showRequestDialog("正在检查版本...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int update_key = getValue_update();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", update_key);
				Message msg = new Message();
				msg.setData(bundle);
				handle.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread: 100 means already current, 200 offers the update, and 500 reports a
	 * network error.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int num = msg.getData().getInt("msg");
			switch (num) {
			case 100:
				mDialog.dismiss();
				vt.showToast("已经是最新版本，不需要升级！");
				break;
			case 200:
				mDialog.dismiss();
				// Only the first record is used; a missing key gives null here.
				s_about = list.get(0).get("about");
				s_url = list.get(0).get("url");
				showNoticeDialog();
				break;
			case 500:
				mDialog.dismiss();
				vt.showToast("网络连接错误!");
			default:
				break;
			}
		}
	};

	/**
	 * 获取服务器返回数据
	 */
	private int getValue_update() {
		// Same mapping as the login request: "-1" or an unknown result stays 500, "101" stores the
		// list and gives 200, and "102" gives 100.
		int update_key = 500;
		String updateInfo = HttpUtil.HttpPost(HttpUtil.url, "CheckVer", map);
		if (!updateInfo.equals("-1")) {
			String s_update = JsonTools.getResultString(updateInfo);
			if (s_update.equals("101")) {
				list = JsonTools.getUpdateInfo(updateInfo);
				update_key = 200;
			} else if (s_update.equals("102")) {
				update_key = 100;
			}
		}
		return update_key;
	}

	// 升级版本
	private void showNoticeDialog() {
		myDialog = new MyDialog.Builder(this).create();
		myDialog.show();
		// The content view is replaced after show(), so the message and both buttons are looked up
		// in dialog_normal_layout.
		myDialog.getWindow().setContentView(R.layout.dialog_normal_layout);
		TextView tv = (TextView) myDialog.getWindow().findViewById(R.id.message);
		tv.setText("检测到最新的版本，是否需要更新？\n"+s_about);
		myDialog.getWindow().findViewById(R.id.positiveButton)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
						// 显示下载对话框
						UpdateManager mUpdateManager = new UpdateManager(
								TrafficAidMoreActivity.this, s_url);
						mUpdateManager.showDownloadDialog();
					}
				});
		myDialog.getWindow().findViewById(R.id.negativeButton)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}

	// 进度等待框
	private void showRequestDialog(String dialogText) {
		// Dismisses any earlier progress dialog so the Handler always closes the current one.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, dialogText, true);
		mDialog.show();
	}

}
