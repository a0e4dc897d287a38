/*
 * Drop-down list of plate numbers whose rows report back to the owning screen through a Handler.
 * Tapping the text sends what 1 with the row position under selIndex. Tapping the delete icon
 * removes that plate's car record from the local database and sends what 2 with the position under
 * delIndex. The adapter never changes its own list, so removing the entry and refreshing is left
 * to the code that receives the message.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvebex.activity.R;
import com.dalvebex.sql.DBUtil_CarInfo;

import java.util.ArrayList;

/**
 * 车牌号下拉列表适配器:点选车牌发送what=1(selIndex),删除车牌发送what=2(delIndex)
 */
public class OptionsAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ArrayList<String> list;// 车牌号

	public OptionsAdapter(Context context, Handler handler, ArrayList<String> list) {
		this.context = context;
		this.handler = handler;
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

	/**
	 * position is final because the click listeners capture it. Listeners are set again on every
	 * call, so a recycled row reports its current position and not an old one.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_pullitem, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textview);
		ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
		textView.setText(list.get(position));
		// 选中车牌号
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				sendMessage(1, data);
			}
		});
		// 删除车牌号及其车辆信息
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by the plate text shown in the row, while the message carries only the
				// position.
				new DBUtil_CarInfo(context).deleteData(list.get(position));
				Bundle data = new Bundle();
				data.putInt("delIndex", position);
				sendMessage(2, data);
			}
		});
		return convertView;
	}

	/**
	 * Builds a message and posts it to the given handler. It runs on that handler's thread, so a
	 * handler made on the main thread may update views.
	 */
	private void sendMessage(int what, Bundle data) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
