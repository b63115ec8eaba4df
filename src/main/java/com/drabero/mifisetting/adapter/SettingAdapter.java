/*
 * Binds MenuItem icon/title pairs to list rows. The row layout is chosen when the adapter is
 * built: the public constructor uses setting_list_item, and subclasses pass their own layout
 * through the protected one. Any layout must hold the views setting_list_icon and
 * setting_list_name. getView recycles rows through a Holder kept in each view's tag, so the two
 * views are looked up only when a row is inflated.
 */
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
 * Adapter for the settings list. Each row is an icon on the left followed by the title. The
 * caller's list is kept, not copied, so the caller may change it in place and then notify.
 */
public class SettingAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<MenuItem> myList;
	/**
	 * A layout resource id, fixed for the adapter's lifetime. Every row, new or recycled, uses the
	 * same layout.
	 */
	private int rowLayout;

	public SettingAdapter(Context mContext, ArrayList<MenuItem> myList) {
		this(mContext, myList, R.layout.setting_list_item);
	}

	/**
	 * The row layout holds setting_list_icon and setting_list_name.
	 */
	protected SettingAdapter(Context mContext, ArrayList<MenuItem> myList, int rowLayout) {
		this.mContext = mContext;
		this.myList = myList;
		this.rowLayout = rowLayout;
	}

	public int getCount() {
		return null == myList ? 0 : myList.size();
	}

	/**
	 * Like getView, this indexes myList directly. Only getCount tolerates a null list.
	 */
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
		// A recycled row always comes from this same adapter, so its tag is a Holder made for
		// rowLayout.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(rowLayout, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) view.findViewById(R.id.setting_list_icon);
			holder.name = (TextView) view.findViewById(R.id.setting_list_name);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		MenuItem item = myList.get(position);
		// The icon is a resource id, so the image is decoded from resources on every bind.
		holder.icon.setImageResource(item.getIconResId());
		holder.name.setText(item.getMenuName());
		return view;
	}
}
