/*
 * Lists MAC address strings in the mac_item layout, each prefixed with the conn_mac label.
 * setMyList and clearList only swap or drop the list reference and leave the view refresh to the
 * caller; getCount treats a dropped list as zero rows.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.mifisetting.R;

import java.util.List;

public class MacAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<String> myList;

	public MacAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setMyList(List<String> myList) {
		this.myList = myList;
	}

	public void clearList() {
		this.myList = null;
	}

	public int getCount() {
		return null == myList ? 0 : myList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	private class Holder {
		private TextView deviceMac;
	}

	public View getView(int position, View view, ViewGroup parent) {

		Holder holder = new Holder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.mac_item,
					null);
			
			holder.deviceMac = (TextView) view
					.findViewById(R.id.device_mac);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Positions come from getCount, so this read only runs while myList is set.
		String mac = myList.get(position);
		Log.v("mifi", "mac:"+mac);
		
		holder.deviceMac.setText(mContext.getString(R.string.conn_mac)+mac);

		return view;
	}
}
