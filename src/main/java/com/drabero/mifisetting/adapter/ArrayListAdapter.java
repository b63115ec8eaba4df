/*
 * Base for list adapters over a List<T>. The list may be null, which reads as zero rows.
 * Subclasses supply getView and read mList and mContext directly.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base over a List<T>. setList keeps the caller's list itself, so changes the caller
 * makes to it show after notifyDataSetChanged. Neither setList nor addItem notifies.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public ArrayListAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(List<T> list) {
		this.mList = list;
	}

	public void addItem(T item) {
		// addItem creates the list on first use, so a subclass never needs to call setList.
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.add(item);
	}

	@Override
	public int getCount() {
		return null == mList ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// getCount returns 0 while mList is null, so the list does not call this in that state.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items move.
		return position;
	}
}
