/*
 * Lists paid orders, one row per IndentMsg, showing order number, total and state. context and
 * list are protected so that IndentNoAdapter can reuse the count and lookup methods and replace
 * only the row view.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvebex.activity.R;
import com.dalvebex.entity.IndentMsg;

import java.util.List;

/**
 * 已支付订单列表适配器
 */
public class IndentHasAdapter extends BaseAdapter {

	protected Context context;
	protected List<IndentMsg> list;

	public IndentHasAdapter(Context context, List<IndentMsg> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles a row when one is offered. All three texts are set on each call, so a reused
		// row never shows the previous order.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_indentitem_haspay, null);
		}
		IndentMsg msg = list.get(position);
		((TextView) convertView.findViewById(R.id.indent)).setText("订单号: " + msg.getIndent());
		((TextView) convertView.findViewById(R.id.total)).setText("总额: " + msg.getTotal() + "元");
		((TextView) convertView.findViewById(R.id.state)).setText("状态: " + msg.getState());
		return convertView;
	}
}
