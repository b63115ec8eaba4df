/*
 * Renders NetItem key and switch pairs in the net_setting_item layout and forwards switch changes
 * to the hosting activity. Each getView sets the switch state from the item and then installs a
 * fresh listener bound to that position, so a recycled row reports for the row it now shows.
 */
package com.drabero.mifisetting.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.activity.NetSettingActivity;
import com.drabero.mifisetting.model.NetItem;
import com.drabero.mifisetting.view.EasySwitchButton;

import java.util.ArrayList;

public class NetItemAdapter extends BaseAdapter {

	public interface Netcallback {
		void setSelected(boolean isSelected,String setting);
	}

	private ArrayList<NetItem> items = null;
	/**
	 * Held as Activity because the switch listener casts it to NetSettingActivity; with any other
	 * activity, a toggle on the first two rows throws ClassCastException.
	 */
	private Activity mContext = null;

	public NetItemAdapter(Activity mContext, ArrayList<NetItem> items) {
		this.items = items;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	private class Holder {
		private TextView key;
		private EasySwitchButton aSwitch;
	}

	@Override
	public Object getItem(int arg0)    {  
        return null;  
    }  
  
    @Override  
    public long getItemId(int arg0)   {  
        return 0;  
    }  
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		Holder holder = new Holder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.net_setting_item,
					null);
			
			holder.key = (TextView) view.findViewById(R.id.net_setting_key);
			holder.aSwitch = (EasySwitchButton) view.findViewById(R.id.net_setting_switch);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		NetItem item = items.get(position);
		holder.key.setText(item.getKey());
		holder.aSwitch.setChecked(item.isCheckd());
		holder.aSwitch.setOnCheckChangedListener(new EasySwitchButton.OnOpenedListener() {  
            @Override  
            public void onChecked(View switchView, boolean isChecked) { 
            	// A toggle on row 0 maps to SET_NET_CONNECT_MODE and on row 1 to
            	// SET_NET_ROAM_MODE; toggles on later rows are not reported.
            	if (position==0){
            		((NetSettingActivity) mContext).setSelected(isChecked,"SET_NET_CONNECT_MODE");
            	} else if (position==1) {
            		((NetSettingActivity) mContext).setSelected(isChecked,"SET_NET_ROAM_MODE");
            	}
            }  
        });
		
		return view;
	}
	
}
