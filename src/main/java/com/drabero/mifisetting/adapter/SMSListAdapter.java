/*
 * Lists SMS messages in the sms_list_item layout with number, decoded content, date and an unread
 * marker, and supports a select mode for picking several messages. The owner turns select mode on
 * with setSelectMode, toggles rows with onSelectedModeClick and reads the choice back from
 * getSelectedPos; each of these refreshes the list so that getView redraws the checkboxes.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.SMSData;
import com.drabero.mifisetting.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SMSListAdapter extends BaseAdapter{

	private List<SMSData> itemList = null;
	private Context mContext = null;
	/**
	 * Selected positions are stored as decimal strings, so row 3 is kept as "3"; they index
	 * itemList and no longer match if setItemList changes the order.
	 */
	private ArrayList<String> selectedPos=new ArrayList<String>();  
	private boolean isSelectMode=false;
	public SMSListAdapter(Context mContext,List<SMSData> itemList) {
		this.itemList = itemList;
		this.mContext = mContext;
	}
	
	public boolean isSelectMode() {
		return isSelectMode;
	}
	public void setSelectMode(boolean isSelectMode) {
		this.isSelectMode = isSelectMode;
		// Entering select mode starts with no selection, while leaving it keeps selectedPos as it
		// was.
		if(this.isSelectMode){
			selectedPos.clear();
		}
		this.notifyDataSetChanged();
	}
	
	
	public void setSelectedPos(ArrayList<String> selectedPos) {
		this.selectedPos = selectedPos;
		this.notifyDataSetChanged();
	}
	/**
	 * Toggles one position, so a second click on row 3 removes "3" again.
	 */
	public void onSelectedModeClick(int position){
		if(selectedPos.contains(position+"")){
			selectedPos.remove(position+"");
		}else{
			selectedPos.add(position+"");
		}
		
		this.notifyDataSetChanged();
	}
	
	public ArrayList<String> getSelectedPos() {
		return selectedPos;
	}


	public void setItemList(ArrayList<SMSData> itemList) {
		this.itemList = itemList;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.itemList.size();
	}

	public Object getItem(int arg0) {
		return this.itemList.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}
	private class Holder {
	      private TextView number;
	      private TextView content;
	      private TextView date;
	      private CheckBox checkBox;
	      private View imgNotRead;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		
		Holder holder = new Holder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sms_list_item,
					null);
			
			holder.number = (TextView) view.findViewById(R.id.sms_number);
			holder.content = (TextView) view.findViewById(R.id.sms_content);
			holder.date = (TextView) view.findViewById(R.id.sms_date);
			holder.checkBox= (CheckBox) view.findViewById(R.id.sms_checkbox);
			holder.imgNotRead= view.findViewById(R.id.imgNotRead);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		SMSData  data = itemList.get(position);
		holder.number.setText(data.getNumber());
		holder.content.setText(Utils.unicode2string(data.getContent()));
		holder.date.setText(Utils.intDateTime(mContext,data.getDate(),false));
		// The checkbox is only written when its state differs from selectedPos, which restores the
		// right tick on a recycled row.
		if(selectedPos.contains(position+"")){
			if(!holder.checkBox.isChecked()){
				holder.checkBox.setChecked(true);
			}			
		}else{
			if(holder.checkBox.isChecked()){
				holder.checkBox.setChecked(false);
			}
		}
		
		// The tag must be numeric text or Integer.valueOf throws; tag 1 marks the message unread
		// and shows the marker, and any other number hides it.
		int state =Integer.valueOf(data.getTag());
		if(state==1){
			holder.imgNotRead.setVisibility(View.VISIBLE);
		}else{
			holder.imgNotRead.setVisibility(View.INVISIBLE);
		}
		
		// In select mode the marker is hidden whatever the tag, so the checkbox takes its place.
		if(isSelectMode){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.imgNotRead.setVisibility(View.INVISIBLE);
		}else{
			holder.checkBox.setVisibility(View.INVISIBLE);

		}
		
		return view;
	}
	
}
