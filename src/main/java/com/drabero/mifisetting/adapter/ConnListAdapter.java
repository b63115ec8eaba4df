/*
 * Binds a list of ConnDevice records to rows of the device_item layout, one row per connected
 * device showing host name, connect time, IP and MAC. The owner hands the list in through the
 * constructor or setMyList and then refreshes the view; getView keeps each row's Holder in the
 * view tag, so the view lookups run once per inflated row.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.ConnDevice;

import java.util.ArrayList;

public class ConnListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ConnDevice> myList;

	public ConnListAdapter(ArrayList<ConnDevice> myList, Context mContext) {
		this.myList = myList;
		this.mContext = mContext;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
	 * the refresh.
	 */
	public void setMyList(ArrayList<ConnDevice> myList) {
		this.myList = myList;
	}

	public int getCount() {
		// A null list reads as zero rows, though getItem and getView still need a non-null list.
		return null == myList ? 0 : myList.size();
	}

	public Object getItem(int arg0) {
		return myList.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	private class Holder {
	      private TextView deviceName;
	      private TextView connectTime;
	      private TextView deviceIp;
	      private TextView deviceMac;
	}

	public View getView(int position, View view, ViewGroup parent) {

		Holder holder = new Holder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.device_item,
					null);

			holder.deviceName = (TextView) view
					.findViewById(R.id.device_name);
			holder.connectTime = (TextView) view
					.findViewById(R.id.connect_time);
			holder.deviceIp = (TextView) view
					.findViewById(R.id.device_ip);
			holder.deviceMac = (TextView) view
					.findViewById(R.id.device_mac);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		ConnDevice device = myList.get(position);

		holder.deviceName.setText(device.getHostname());
		// TextUtils.isEmpty covers both null and empty, and the row then shows the label alone; a
		// duration of 00:05 gives the label followed by -00:05.
		if(TextUtils.isEmpty(device.getConn_duration())){
			holder.connectTime.setText(mContext.getString(R.string.conn_connect_time));
		}else{
			holder.connectTime.setText(mContext.getString(R.string.conn_connect_time)+"-"+device.getConn_duration());
		}
		holder.deviceIp.setText(mContext.getString(R.string.conn_ip)+device.getIp_addr());
		holder.deviceMac.setText(mContext.getString(R.string.conn_mac)+device.getMac_addr());
		
		return view;
	}
}
