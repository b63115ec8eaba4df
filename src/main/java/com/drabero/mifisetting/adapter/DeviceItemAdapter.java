/*
 * Binds DeviceItem label/value pairs to rows of device_info_item. The list is kept by reference,
 * so the caller can change it and then call notifyDataSetChanged. Rows are recycled through a
 * Holder stored in the view's tag, which saves looking up the two text views again on each bind.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.DeviceItem;

import java.util.ArrayList;

/**
 * Adapter for the device information list. Each row is a label and its value; a null value shows
 * as empty.
 */
public class DeviceItemAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<DeviceItem> myList;

	public DeviceItemAdapter(Context mContext, ArrayList<DeviceItem> myList) {
		this.mContext = mContext;
		this.myList = myList;
	}

	public int getCount() {
		return null == myList ? 0 : myList.size();
	}

	public Object getItem(int arg0) {
		return myList.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Created once per inflated row and kept in its tag.
	 */
	private class Holder {
		private TextView key;
		private TextView value;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// A null view means the list has no row to recycle, so a new one is inflated and gets its
		// Holder. Otherwise the Holder is read back from the tag.
		if (view == null) {
			// Passing false with the parent applies its layout params without attaching the row,
			// which the ListView does itself.
			view = LayoutInflater.from(mContext).inflate(R.layout.device_info_item, parent, false);
			holder = new Holder();
			holder.key = (TextView) view.findViewById(R.id.device_info_key);
			holder.value = (TextView) view.findViewById(R.id.device_info_value);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		DeviceItem item = myList.get(position);
		holder.key.setText(item.getKey());
		// The null check keeps a row from a missing value blank, rather than passing null to
		// setText.
		holder.value.setText(item.getValue() == null ? "" : item.getValue());
		return view;
	}
}
