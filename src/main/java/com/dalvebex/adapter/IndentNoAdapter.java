/*
 * Lists unpaid orders and inherits count, item and id handling from the paid-order adapter. Only
 * getView differs: it inflates the nopay row and shows the order number, total, a paid or unpaid
 * label and the business type.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvebex.activity.R;
import com.dalvebex.entity.IndentMsg;

import java.util.List;

/**
 * 未支付订单列表适配器:订单列表同已支付列表,行显示是否支付和业务
 */
public class IndentNoAdapter extends IndentHasAdapter {

	public IndentNoAdapter(Context context, List<IndentMsg> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_indentitem_nopay, null);
		}
		IndentMsg msg = list.get(position);
		((TextView) convertView.findViewById(R.id.indent)).setText("订单号: " + msg.getIndent());
		((TextView) convertView.findViewById(R.id.total)).setText("总额: " + msg.getTotal() + "元");
		// 只有"1"表示已支付
		((TextView) convertView.findViewById(R.id.isPay)).setText(msg.getIsPay().equals("1") ? "已经支付" : "没有支付");
		((TextView) convertView.findViewById(R.id.leap)).setText("业务: " + msg.getLeap());
		return convertView;
	}
}
