package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.MenuItem;

import java.util.ArrayList;

/**
 * Adapter for the apps menu. Each row is a title with its icon on the right. The caller's list is
 * kept, not copied, so the caller changes it in place and then notifies.
 */
public class SettingItemAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<MenuItem> myList;

	public SettingItemAdapter(Context mContext, ArrayList<MenuItem> myList) {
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

	private class Holder {
		private TextView name;
		private ImageView icon;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.setting_item, parent, false);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.setting_item_name);
			holder.icon = (ImageView) view.findViewById(R.id.setting_item_icon);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		MenuItem item = myList.get(position);
		holder.name.setText(item.getMenuName());
		holder.icon.setImageResource(item.getIconResId());
		return view;
	}
}
