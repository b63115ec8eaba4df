/*
 * Shows and changes the device's mobile network settings: auto-connect and roaming toggles in a
 * list, plus a network mode picked from an OptionsPickerView. onCreate requests device info; its
 * result fills the list and starts a chain of device calls: disconnect, read the auto-select mode,
 * then reconnect. Picking a mode runs a second chain: disconnect, set the mode, reconnect, where a
 * failed set is retried through a fresh disconnect until six failures. Each CommonRequest reply
 * enters onBussinessSuccess, which maps the action string to a message code and posts it to
 * myHandler, and the handler issues the next step.
 */
package com.drabero.mifisetting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.NetItemAdapter;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.model.DeviceInfo;
import com.drabero.mifisetting.model.NetItem;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;

import java.util.ArrayList;

public class NetSettingActivity extends BaseActivity implements View.OnClickListener, NetItemAdapter.Netcallback {
	private ListView listView = null;
	private NetItemAdapter adapter = null;
	private ImageView back;
    /**
     * Message codes that onBussinessSuccess and onBussinessError assign from the request action;
     * myHandler switches on them.
     */
    private static final int GET_NET_INFO = 1;
	private static final int SET_NET_INFO_SUCCESS = 2;
	private static final int SET_NET_INFO_FAILURE = 9;
	private static final int GET_NET_SELECT_MODE= 3;
	private static final int DISCONNECT_SUCCESS = 4;
	private static final int SET_NET_MODE_SUCCESS = 5;
	private static final int DISCONNECT_SUCCESS_FIRST = 6;
	private static final int GET_NET_MODE_SUCCESS = 7;
	private static final int CONECTION_NET = 8;
	/**
	 * Counts consecutive failed set-mode replies within a retry chain; a successful set resets it
	 * to 0.
	 */
	private int selectModeFailureCount = 0;
	private boolean isConnectionSuccess = false;
	private TextView title;
	private OptionsPickerView pvOptions;
	private String selectMode;
	private TextView net_set_type;
	private ImageView rightMenu;
	private RelativeLayout net_set_internet_rl;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
				case GET_NET_INFO:
					if(msg.getData() != null){
						DeviceInfo info = (DeviceInfo) msg.getData().getSerializable("obj");
						ArrayList<NetItem> items = new ArrayList<NetItem>();
						boolean autoConnet = false;
						// Auto-connect is shown checked only for a dial mode of "auto_dial", in
						// any letter case.
						if(info.getDial_mode().equalsIgnoreCase("auto_dial")){
							autoConnet = true;
						}
						items.add(new NetItem(getString(R.string.net_setting_auto_connet),autoConnet));
						boolean roaming = false;
						// Roaming counts as on for any value except "off".
						if(!info.getRoam_setting_option().equalsIgnoreCase("off")){
							roaming = true;
						}
						items.add(new NetItem(getString(R.string.net_setting_roaming),roaming));
						adapter = new NetItemAdapter(NetSettingActivity.this, items);
						listView.setAdapter(adapter);
					}

					// Starting point of the startup chain: its reply arrives as
					// DISCONNECT_SUCCESS_FIRST, which reads the auto-select mode, which in turn
					// reconnects.
					CommonRequest.getInstance().disconnectNetFirst(requestHandler,"DISCONNECT_NET_FIRST");
					ProgerssUtil.dismissProgress();
					break;
				case SET_NET_INFO_SUCCESS:
					ScreenUtils.showToast(NetSettingActivity.this, getString(R.string.set_success));
					finish();
					break;
				case SET_NET_INFO_FAILURE:
					ScreenUtils.showToast(NetSettingActivity.this, getString(R.string.set_failure));
					break;
				case DISCONNECT_SUCCESS :
					// the network mode can only be changed while disconnected
					if("success".equalsIgnoreCase((String)msg.obj)){
						CommonRequest.getInstance().setNetMode(requestHandler, "SET_NET_MODE", selectMode);
					}
					break;
				case DISCONNECT_SUCCESS_FIRST:
					CommonRequest.getInstance().getAutoSelectNetMode(requestHandler, "GET_AUTO_INTERNET_MODE");
					break;
				case SET_NET_MODE_SUCCESS :

					if("success".equalsIgnoreCase((String)msg.obj)){
						ScreenUtils.showToast(NetSettingActivity.this, getString(R.string.set_success));
						// Shows the mode text that was picked, not a value read back from the
						// device.
						net_set_type.setText(selectMode);
                        CommonRequest.getInstance().startConnectNet(requestHandler, "CONNECT_NET");
						ProgerssUtil.dismissProgress();
						selectModeFailureCount = 0;
					}else{
						// retry a few times before giving up and reconnecting
						selectModeFailureCount++;
						// Trace: first failure makes the count 1 and sends DISCONNECT_NET again,
						// whose success re-sends SET_NET_MODE. The sixth failure stops retrying,
						// shows a wait notice and reconnects.
						if(selectModeFailureCount >= 6){
							ProgerssUtil.dismissProgress();
							ScreenUtils.showToast(NetSettingActivity.this, getString(R.string.wait_a_moment_notice));
							CommonRequest.getInstance().startConnectNet(requestHandler, "CONNECT_NET");
						}else{
							CommonRequest.getInstance().disconnectNet(requestHandler,"DISCONNECT_NET");
						}

					}
					break;
				case GET_NET_MODE_SUCCESS:
					// Only "NETWORK_auto", in any letter case, is given the localized auto label.
					if("NETWORK_auto".equalsIgnoreCase((String)msg.obj)){
						net_set_type.setText(getString(R.string.net_set_auto));
					}else if("Only_LTE".equalsIgnoreCase((String)msg.obj)){
						net_set_type.setText("");
					}else if("".equalsIgnoreCase((String)msg.obj)){
						net_set_type.setText("");
					}else if("".equalsIgnoreCase((String)msg.obj)){
						net_set_type.setText("");
					}else{
						net_set_type.setText("");
					}
                    // Reconnection is requested whatever mode value came back.
                    CommonRequest.getInstance().startConnectNet(requestHandler, "CONNECT_NET");
					break;
                case CONECTION_NET:

                    break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_setting);
		listView = (ListView) findViewById(R.id.net_setting_listView);
		title = (TextView) findViewById(R.id.title);
		net_set_type = (TextView)findViewById(R.id.net_set_type);
		title.setText(getString(R.string.net_setting));
		back = (ImageView) findViewById(R.id.back);
		net_set_internet_rl = (RelativeLayout) findViewById(R.id.net_set_internet_rl);
		net_set_internet_rl.setOnClickListener(this);
		back.setOnClickListener(this);
		rightMenu = (ImageView) findViewById(R.id.right_menu);
		rightMenu.setVisibility(View.GONE);

		// The progress indicator is shown only when the stored "isConnected" flag is true; the
		// GET_NET_INFO handler dismisses it.
		if(SharedPreUtil.getInstance(this).getBoolean("isConnected")){
			ProgerssUtil.showProgress(NetSettingActivity.this);
		}

		// Passes this as the callback; the reply matches none of the named actions in
		// onBussinessSuccess and so is handled as device info.
		CommonRequest.getInstance().getDeviceInfo(this, "GET_DEVICE_INFO");
		pvOptions = new OptionsPickerView(this);

		// The picker's first entry is the localized auto label; the picked position indexes
		// straight into this list.
		optionsItems.add(getString(R.string.net_set_auto));
		optionsItems.add("");
		optionsItems.add("");
		optionsItems.add("");

		pvOptions.setPicker(optionsItems);
        pvOptions.setTitle(getString(R.string.net_set_select_mode));
		pvOptions.setCyclic(false, false, false);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 is the index of the picked entry in optionsItems; the text is kept so
				// SET_NET_MODE can send it and its success branch can display it.
				selectMode = optionsItems.get(options1).toString();
				ProgerssUtil.showProgress(NetSettingActivity.this);
				// Setting a mode starts with a disconnect; DISCONNECT_SUCCESS then sends the
				// actual set-mode request.
				CommonRequest.getInstance().disconnectNet(requestHandler,"DISCONNECT_NET");
			}
		});
	}
	/**
	 * Filled from the device-info reply before GET_NET_INFO is posted. The adapter that triggers
	 * setSelected is built only in that handler, so info is already set when the toggles exist.
	 */
	private DeviceInfo info = null;
	/**
	 * Field initializers run before onCreate, so the list exists when onCreate fills it.
	 */
	private ArrayList<String> optionsItems = new ArrayList<String>();
		@Override
	public void onBussinessSuccess(String action,Object obj) {
		super.onBussinessSuccess(action, obj);
		Message successMsg = new Message();
		Bundle b = new Bundle();
		// Any action not named in these branches falls to the final else and has its obj cast to
		// DeviceInfo.
		if(action.equalsIgnoreCase("SET_NET_CONNECT_MODE") || action.equalsIgnoreCase("SET_NET_ROAM_MODE")){
			successMsg.what = SET_NET_INFO_SUCCESS;
		}else if(action.equalsIgnoreCase("DISCONNECT_NET")){
			successMsg.what = DISCONNECT_SUCCESS;
			successMsg.obj = obj;
         }else if(action.equalsIgnoreCase("DISCONNECT_NET_FIRST")){
            successMsg.what = DISCONNECT_SUCCESS_FIRST;
            successMsg.obj = obj;
		}else if(action.equalsIgnoreCase("SET_NET_MODE")){
			 successMsg.what = SET_NET_MODE_SUCCESS;
			 successMsg.obj = obj;
		}else if(action.equalsIgnoreCase("CONNECT_NET")){
			 successMsg.what = CONECTION_NET;
			successMsg.obj = obj;
		}else if(action.equalsIgnoreCase("GET_AUTO_INTERNET_MODE")){
			successMsg.what = GET_NET_MODE_SUCCESS;
			successMsg.obj = obj;
		}else{
			info = (DeviceInfo) obj;
			b.putSerializable("obj", info);
			successMsg.setData(b);
			successMsg.what = GET_NET_INFO;
		}
		myHandler.sendMessage(successMsg);
	}

	@Override
	public void onBussinessError(String action,String error) {
		super.onBussinessError(action, error);
		// Only the two toggle requests report failure to the user; errors from the disconnect,
		// mode and connect requests only reach super.
		if(action.equalsIgnoreCase("SET_NET_CONNECT_MODE") || action.equalsIgnoreCase("SET_NET_ROAM_MODE")){
            Message failureMsg = new Message();
            failureMsg.what = SET_NET_INFO_FAILURE;
            myHandler.sendMessage(failureMsg);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back :
				finish();
				break;
			case R.id.net_set_internet_rl:
				pvOptions.show();
				break;
		}
	}

	@Override
	public void setSelected(boolean isSeleted,String tag){
		// Starts from the values last read from the device and changes only the setting named by
		// tag, because setNet always sends both. A successful set finishes the activity, so info
		// is not refreshed afterwards.
		String dialMode = info.getDial_mode();
		String roamSetting = info.getRoam_setting_option();
		if(tag.equalsIgnoreCase("SET_NET_CONNECT_MODE")){
			if(isSeleted){
				dialMode = "auto_dial";
			}else{
				dialMode = "manual_dial";
			}
			CommonRequest.getInstance().setNet(this,dialMode ,roamSetting, "SET_NET_CONNECT_MODE"); 
		}else if(tag.equalsIgnoreCase("SET_NET_ROAM_MODE")){
			if(isSeleted){
				roamSetting = "";
			}else{
				// "off" is the same value the GET_NET_INFO branch tests to show roaming as
				// unchecked.
				roamSetting = "off";
			}
			CommonRequest.getInstance().setNet(this,dialMode ,roamSetting, "SET_NET_ROAM_MODE"); 
		}
	}

	@Override
	protected void onDestroy() {
		if(myHandler != null){
			// Drops any queued messages so a chain step still in flight cannot touch views or send
			// requests after the activity is destroyed.
			myHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

}
