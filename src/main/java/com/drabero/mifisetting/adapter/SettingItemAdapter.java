/*
 * Same binding as SettingAdapter, but with the setting_item row layout. That layout must keep the
 * setting_list_icon and setting_list_name ids.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.MenuItem;

import java.util.ArrayList;

/**
 * Adapter for the apps menu: the settings list's rows with the title first and the icon on the
 * right.
 */
public class SettingItemAdapter extends SettingAdapter {

	public SettingItemAdapter(Context mContext, ArrayList<MenuItem> myList) {
		super(mContext, myList, R.layout.setting_item);
	}
}
