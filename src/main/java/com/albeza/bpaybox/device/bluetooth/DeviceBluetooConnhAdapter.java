/*
 * List adapter that shows each string of the caller's list in a one-line platform row. It keeps
 * the caller's list reference, so callers change that list and then call notifyDataSetChanged to
 * refresh.
 */
package com.albeza.bpaybox.device.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 蓝牙设备名称列表适配器，显示调用方列表的当前内容
 */
public class DeviceBluetooConnhAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public DeviceBluetooConnhAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused. The cast below relies on this platform layout's root being
			// a TextView.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position));
		return convertView;
	}
}
