/*
 * Shows two image buttons that open the paid and unpaid order lists, and can also check for a
 * newer app version. When the "isUpdate" preference is "true", UpdateTask posts the installed
 * version code to the server off the main thread. A "101" reply fills list with update info, and
 * the first entry's notes and download url are shown in a dialog. Accepting opens the download
 * dialog; declining turns the preference off so later launches skip the check.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.MyDialog;
import com.dalvebex.util.UpdateManager;
import com.dalvebex.util.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 我的订单界面
 */
public class TrafficAidIndentActivity extends Activity
{
	private ImageView haspay, nopay;
	private MyDialog myDialog = null;
	/**
	 * Release notes and download url taken from the first update entry and read by
	 * showNoticeDialog.
	 */
	private String about = null, url = null;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Map<String, String> map = new HashMap<String, String>();
	private UtilTools ut = new UtilTools();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_indentmain);
		ExitApplication.getInstance().addActivity(this);
		if(ut.getValue(TrafficAidIndentActivity.this, "traffic", "isUpdate").equals("true"))
		{
			UpdateTask task = new UpdateTask();
			task.execute(getVersionCode());
		}
		initItem();
	}

	private void initItem()
	{
		haspay = (ImageView) findViewById(R.id.haspay);
		haspay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(TrafficAidIndentActivity.this, TrafficAidIndentHasPay.class);
				TrafficAidIndentActivity.this.startActivity(i);
			}
		});

		nopay = (ImageView) findViewById(R.id.nopay);
		nopay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(TrafficAidIndentActivity.this, TrafficAidIndentNoPay.class);
				TrafficAidIndentActivity.this.startActivity(i);
			}
		});
	}
	
	private final class UpdateTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String result = "-1";
			// Uses the shared map, whose only entry is this version code, as the post body.
			map.put("version", getVersionCode());
			String re = HttpUtil.HttpPost(HttpUtil.url, "CheckVer", map);
			// A "-1" reply, or any result other than "101", yields "-1", so onPostExecute shows
			// nothing.
			if (re.equals("-1"))
			{
				result = "-1";
			}
			else
			{
				String resultJson = JsonTools.getResultString(re);
				if (resultJson.equals("101"))
				{
					list = JsonTools.getUpdateInfo(re);
					result = "1";
				}
				else
				{
					result = "-1";
				}
			}
			return result;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result.equals("1"))
			{
				// Only the first entry of the parsed update info is used.
				about = list.get(0).get("about");
				url = list.get(0).get("url");
				showNoticeDialog();
			}
		}
	}
	
	private void showNoticeDialog()
	{
		myDialog = new MyDialog.Builder(this).create();
		myDialog.getWindow().setContentView(R.layout.dialog_normal_layout);
		TextView tv = (TextView) myDialog.getWindow().findViewById(R.id.message);
		tv.setText("检测到最新的版本，是否需要更新？\n"+about);
		myDialog.getWindow().findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
				UpdateManager manager = new UpdateManager(TrafficAidIndentActivity.this, url);
				manager.showDownloadDialog();
			}
		});
		myDialog.getWindow().findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
				// Storing "false" stops onCreate from running the check again.
				ut.setValue(TrafficAidIndentActivity.this, "traffic", "isUpdate", "false");
			}
		});
		// Skips showing the dialog when the activity is already finishing, because the task can
		// complete after the user has left.
		if (!isFinishing())
		{
			myDialog.show();
		}
	}
	
	private String getVersionCode()
	{
		// Falls back to 0, returned as "0", when the package lookup fails.
		int versionCode = 0;
		try
		{
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = this.getPackageManager().getPackageInfo("com.dalvebex.activity", 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "" + versionCode;
	}

}
