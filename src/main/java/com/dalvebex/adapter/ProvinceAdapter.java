/*
 * Fills a grid of province short names and full names from maps with the keys shortname and
 * proname. The cell whose short name equals the current plate's short name is marked with a blue
 * background and white text.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvebex.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 省份简称表格适配器,当前车牌的省份突出显示
 */
public class ProvinceAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;
	private String currentShort;// 当前省份简称

	public ProvinceAdapter(Context context, List<HashMap<String, String>> list, String currentShort) {
		this.context = context;
		this.list = list;
		this.currentShort = currentShort;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_proitem, null);
		}
		TextView shortname = (TextView) convertView.findViewById(R.id.shortname);
		TextView proname = (TextView) convertView.findViewById(R.id.proname);
		// Every map needs a shortname entry, because equals is called on it just below.
		shortname.setText(list.get(position).get("shortname"));
		proname.setText(list.get(position).get("proname"));
		// Both branches set all three colors, which recycled cells need: without the else, a cell
		// that was once highlighted would stay blue after showing another province.
		if (list.get(position).get("shortname").equals(currentShort)) {
			convertView.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
			shortname.setTextColor(Color.WHITE);
			proname.setTextColor(Color.WHITE);
		} else {
			convertView.setBackgroundColor(Color.WHITE);
			shortname.setTextColor(Color.BLACK);
			proname.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
