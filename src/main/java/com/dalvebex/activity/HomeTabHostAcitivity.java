/*
 * Builds the main screen as a tab host with four tabs for search, orders, mine and more, each tab
 * running its own activity through an Intent. The addTab helper gives each tab a tag, a label and
 * its target class.
 */
package com.dalvebex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.dalvebex.util.ExitApplication;

/**
 * 主界面:查询、订单、我的、更多四个标签
 */
@SuppressWarnings("deprecation")
public class HomeTabHostAcitivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		TabHost tabHost = getTabHost();
		// The tags serch, indent, self and more are the names the tab host switches by, as
		// setCurrentTabByTag does in the account test.
		addTab(tabHost, "serch", "查询", TrafficAidSerchActivity.class);
		addTab(tabHost, "indent", "订单", TrafficAidIndentActivity.class);
		addTab(tabHost, "self", "我的", TrafficAidSelfActivity.class);
		addTab(tabHost, "more", "更多", TrafficAidMoreActivity.class);
	}

	private void addTab(TabHost tabHost, String tag, String text, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(text)
				.setContent(new Intent(this, cls)));
	}
}
