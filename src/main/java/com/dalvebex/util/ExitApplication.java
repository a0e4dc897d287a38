/*
 * Lazily created singleton that keeps every activity passed to addActivity in a linked list, in
 * call order. Nothing here removes entries.
 */
package com.dalvebex.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存已打开的Activity(单例)
 */
public class ExitApplication {

	private List<Activity> activityList = new LinkedList<Activity>();// Activity队列
	private static ExitApplication instance = null;

	private ExitApplication() {
	}

	// 获取唯一的ExitApplication实例
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// 添加Activity到队列中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
