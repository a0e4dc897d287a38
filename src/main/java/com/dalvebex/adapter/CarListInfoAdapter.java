/*
 * Shows violation records in a list whose rows carry a check box. The checked state is kept
 * outside the rows, in a static map keyed by list position, so it survives row recycling and other
 * code can read it. Each new adapter replaces that map and marks every row unchecked. Rows keep
 * their child views in a view holder stored in the view's tag, so the seven lookups happen only
 * when a row is first inflated.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvebex.activity.R;
import com.dalvebex.activity.TrafficAidViewHolder;
import com.dalvebex.entity.CarIllegalInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 违章信息列表适配器
 */
public class CarListInfoAdapter extends BaseAdapter {

	// 每一行是否选中,下标对应列表位置
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private List<CarIllegalInfo> list;
	private LayoutInflater inflater;

	public CarListInfoAdapter(Context context, List<CarIllegalInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// The field is static and shared by all instances, so assigning a new map here clears any
		// selections made under an earlier adapter.
		isSelected = new HashMap<Integer, Boolean>();
		// Gives every position present at construction an entry of false, and getView relies on
		// that entry existing.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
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
		TrafficAidViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.traffic_listitem, null);
			holder = new TrafficAidViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			holder.cost_poun = (TextView) convertView.findViewById(R.id.cost_poun);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.checked = (CheckBox) convertView.findViewById(R.id.checked);
			// The holder rides on the row's tag, so a recycled row skips all findViewById calls in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (TrafficAidViewHolder) convertView.getTag();
		}
		CarIllegalInfo info = list.get(position);
		// number is an int, so it is turned into a string first; setText with a bare int would be
		// read as a resource id.
		holder.number.setText(String.valueOf(info.getNumber()));
		holder.time.setText(info.getTime());
		holder.address.setText(info.getAddress());
		holder.city.setText(info.getCity());
		holder.cost_poun.setText(info.getCost_poun());
		holder.info.setText(info.getInfo());
		// Takes the state from the shared map rather than from the record's own checked field, so
		// selection follows the list position.
		holder.checked.setChecked(isSelected.get(position));
		return convertView;
	}
}
