/*
 * Shows the about screen from the traffic_about layout, adds itself to the shared ExitApplication
 * list, and closes when the back button is pressed.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvebex.util.ExitApplication;

/**
 * 关于
 */
public class TrafficAidAboutActivity extends Activity {

	private Button go_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_about);
		ExitApplication.getInstance().addActivity(this);
		go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes this activity, so the screen below it shows again.
				finish();
			}
		});
	}
}
