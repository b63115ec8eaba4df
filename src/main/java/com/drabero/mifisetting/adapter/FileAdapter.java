/*
 * Shows downloaded-file entries in the download_file_item layout and tracks which rows the user
 * has ticked. Entries whose attribute is document show an arrow and no checkbox, so they can never
 * be selected; the rest show a checkbox tied to selectedList. setListItems, clear and
 * setSelectedUnSelectedAll change the data or the selection and then refresh the view, while the
 * checkbox listeners update selectedList directly.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.DownloadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	private List<DownloadFileInfo> itemList = new ArrayList<DownloadFileInfo>();
	private Context mContext = null;
	/**
	 * Selected rows are stored as their position written as a decimal string, so an entry only
	 * stays valid while itemList keeps the same order.
	 */
	private ArrayList<String> selectedList = new ArrayList<String>();

	public FileAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public List<DownloadFileInfo> getItemList() {
		return this.itemList;
	}

	/**
	 * With isnewData false the data is appended and earlier selections stay valid, because
	 * existing positions do not move.
	 */
	public void setListItems(List<DownloadFileInfo> data, boolean isnewData) {
		if (isnewData) {
			itemList.clear();
			selectedList.clear();
		}
		itemList.addAll(data);
		notifyDataSetChanged();

	}

	public void clear() {
		itemList.clear();
		selectedList.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return itemList.size();
	}

	public DownloadFileInfo getItem(int arg0) {
		return itemList.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	private class Holder {
		private TextView name;
		private CheckBox check;
		private ImageView right;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		Holder holder = new Holder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.download_file_item, null);
			holder.name = (TextView) view.findViewById(R.id.file_name);
			holder.check = (CheckBox) view
					.findViewById(R.id.file_select_checkebox);
			holder.right = (ImageView) view.findViewById(R.id.file_right_arrow);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		DownloadFileInfo info = itemList.get(position);
		holder.name.setText(itemList.get(position).getFileName());
		// A recycled checkbox may still carry the previous row's listener; clearing it first keeps
		// the setChecked below from adding or removing the wrong position.
		holder.check.setOnCheckedChangeListener(null);
		if (info.getAttribute().equalsIgnoreCase("document")) {
			holder.right.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
		} else {
			holder.right.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
			// The tick is restored from selectedList because a recycled view still shows the last
			// row's state.
			holder.check.setChecked(selectedList.contains(position + ""));
			holder.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton button,
								boolean checkBoxState) {
							if (checkBoxState) {
								if (!selectedList.contains(position + "")) {
									selectedList.add(position + "");
								}
							} else {
								selectedList.remove(position + "");
							}

							Log.i("logo", "selectedList:"
									+ String.valueOf(selectedList));
						}
					});
		}
		return view;
	}

	public void setSelectedUnSelectedAll(boolean isAllSelected) {
		if (isAllSelected) {
			for (int i = 0; i < itemList.size(); i++) {
				DownloadFileInfo info = itemList.get(i);
				// Documents and null entries are skipped, so select-all never marks a row that has
				// no checkbox.
				if (info == null
						|| info.getAttribute().equalsIgnoreCase("document")) {
					continue;
				}
				if (!selectedList.contains(i + "")) {
					selectedList.add(i + "");
				}
			}
		} else {
			selectedList.clear();
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so callers see later ticks and can alter the selection.
	 */
	public ArrayList<String> getSelectedList() {
		return this.selectedList;
	}
}
