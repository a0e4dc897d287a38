/*
 * Feeds CarInfo rows into a list view and fills the plate, frame, engine and vehicle-type texts
 * from each car. The type code is turned into a readable name by looking it up in two parallel
 * string arrays from the resources.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvebex.activity.R;
import com.dalvebex.entity.CarInfo;

import java.util.List;

/**
 * 车辆列表适配器,车类型代码显示为名称
 */
public class CarInfoAdapter extends BaseAdapter {

	private Context context;
	private List<CarInfo> list;

	public CarInfoAdapter(Context context, List<CarInfo> list) {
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
		// Reuses a recycled row when one is given and inflates only when none is offered; all four
		// texts are set on every call, so a reused row never keeps the previous car.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.traffic_carlistitem, null);
		}
		CarInfo car = list.get(position);
		((TextView) convertView.findViewById(R.id.cph)).setText("车牌号: " + car.getCarcph());
		((TextView) convertView.findViewById(R.id.cjh)).setText("车架号: " + car.getCarcjh());
		((TextView) convertView.findViewById(R.id.fdj)).setText("发动机号: " + car.getCarfdj());
		((TextView) convertView.findViewById(R.id.clx)).setText("车类型: " + getClxName(car.getCarclx()));
		return convertView;
	}

	// 车类型代码对应的名称,未知代码原样显示
	private String getClxName(String code) {
		// The two arrays are parallel: the name at index i belongs to the code at index i. Both
		// must keep the same order, and names must be at least as long as values.
		String[] names = context.getResources().getStringArray(R.array.clx_name);
		String[] values = context.getResources().getStringArray(R.array.clx_value);
		for (int i = 0; i < values.length; i++) {
			// A code such as the one at index 2 of clx_value returns the name at index 2 of
			// clx_name. A null code matches nothing and falls through.
			if (values[i].equals(code)) {
				return names[i];
			}
		}
		return code;
	}
}
