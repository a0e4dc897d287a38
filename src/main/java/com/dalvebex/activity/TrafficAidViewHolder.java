/*
 * Groups the views of one record row (number, time, place, city, points deducted, info and a
 * checkbox); every field starts null until the code building the row fills it in.
 */
package com.dalvebex.activity;

import android.widget.CheckBox;
import android.widget.TextView;

public class TrafficAidViewHolder {
	public TextView number;//记录标号
	public TextView time;//记录时间
	public TextView address;//记录地点
	public TextView city;//地点所在市
	public TextView cost_poun;//扣分
	public TextView info;//记录信息
	public CheckBox checked;

	public TrafficAidViewHolder() {
		number = null;
		time = null;
		address = null;
		city = null;
		cost_poun = null;
		info = null;
		checked = null;
	}
}
