/*
 * Shows one SMS conversation as chat bubbles: items whose tag is 1 or 0 use the left-hand layout
 * (SYSTEM), and all others use the right-hand layout (USER). Data storage and getItem come from
 * ArrayListAdapter. This class only picks the row type, inflates the matching layout with its
 * holder, and fills in the decoded content and formatted date. New messages arrive through
 * insertItemInList.
 */
package com.drabero.mifisetting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.model.SMSData;
import com.drabero.mifisetting.util.Utils;

public class SMSDetailAdapter extends ArrayListAdapter<SMSData>{
	/**
	 * 0:用户
	 */
	private final int USER=0;
	/**
	 * 1:系统
	 */
	private final int SYSTEM=1;

	private Context mContext;

	private LayoutInflater mInflater;

	
	public SMSDetailAdapter(Context context) {
		super(context);
		mContext=context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder userHolder = null;
		SystemHolder systemHolder = null;
		//重新获得bean新数据
		SMSData  data = getItem(position);
		// The type decides both which layout is inflated and which holder the tag is cast to;
		// because getViewTypeCount reports two types, ListView only passes back a convertView of
		// the same type, so the cast matches.
		int type = getItemViewType(position);
		View view = convertView;
		if (null == convertView) {
			switch (type) {
			case USER:
				userHolder = new UserHolder();
				view = mInflater.inflate(R.layout.item_list_sms_right_text, null);
				userHolder.tvUserMassage=(TextView) view.findViewById(R.id.tv_item_list_sms_content);
				userHolder.tvUserTime=(TextView) view.findViewById(R.id.iv_item_list_chat_time);
				view.setTag(userHolder);
				break;
			case SYSTEM:
				systemHolder = new SystemHolder();
				view = mInflater.inflate(R.layout.item_list_sms_left_text, null);
				systemHolder.tvSystemMassage=(TextView) view.findViewById(R.id.tv_item_list_sms_content);
				systemHolder.tvSystemTime=(TextView) view.findViewById(R.id.iv_item_list_chat_time);
				view.setTag(systemHolder);
				break;

			}
		} else {
			switch (type) {
			case USER:
				userHolder = (UserHolder) view.getTag();
				break;
			case SYSTEM:
				systemHolder = (SystemHolder) view.getTag();
				break;
			default:
				break;
			}
		}

		switch (type) {
		case USER:
			userHolder.tvUserMassage.setText(Utils.unicode2string(data.getContent()));//读短信
			userHolder.tvUserTime.setText(Utils.intDateTime(mContext,data.getDate()));//接收短信时间

			break;
		case SYSTEM:

			systemHolder.tvSystemMassage.setText(Utils.unicode2string(data.getContent()));
			systemHolder.tvSystemTime.setText(Utils.intDateTime(mContext,data.getDate()));//接收短信时间
			break;
		}
		return view;
	}

	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int arg0) {
		// For example, tag "0" gives SYSTEM and tag "2" gives USER; a null tag throws
		// NullPointerException.
		String tag=getItem(arg0).getTag();
		if (tag.equals("1")||tag.equals("0")) {
			return SYSTEM;
		}else{
			return USER;
		}
	}
	

	/**
	 * 系统ViewHolder
	 */
	private class SystemHolder {
		private TextView tvSystemMassage;
		private TextView tvSystemTime;
	}
	/**
	 * 用户
	 */
	private class UserHolder {
		private TextView tvUserMassage;
		private TextView tvUserTime;
	}

	public void insertItemInList(SMSData msg) {
		addItem(msg);
	}
	

}
