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
 * Adapter for the settings list. Each row is an icon on the left followed by the title.
 */
public class SettingAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<MenuItem> myList;

	public SettingAdapter(Context mContext, ArrayList<MenuItem> myList) {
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
		private ImageView icon;
		private TextView name;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) view.findViewById(R.id.setting_list_icon);
			holder.name = (TextView) view.findViewById(R.id.setting_list_name);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		MenuItem item = myList.get(position);
		holder.icon.setImageResource(item.getIconResId());
		holder.name.setText(item.getMenuName());
		return view;
	}
}
