/*
 * Loads the device's Wi-Fi MAC access-control mode and its whitelist and blacklist, lets the user
 * switch mode, add or delete addresses, and submits everything back. onCreate wires the views and
 * starts the load; CommonRequest answers through onBussinessSuccess or onBussinessError, tagged
 * with the request name, and these post numbered messages to myHandler, which fills the lists and
 * spinner or shows a toast. The two list fields are the shared state: the spinner handler points
 * the adapter at one of them, and the add dialog and context menu edit them directly. The spinner
 * position doubles as the mode value sent on save.
 */
package com.drabero.mifisetting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.MacAdapter;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.model.ACLInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * MAC黑白名单设置
 */
public class MACActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener{

	private ImageView back = null;
    private TextView title = null;
    private TextView rightMenu = null;
	private ListView listView;
	private MacAdapter mMacAdapter;
	private Spinner spinner;
	private Button btnAdd;
	private AlertView mAddMacAlert;
	private InputMethodManager imm;
	private EditText mMacEditText;
	/**
	 * Text last read from the dialog's field; it seeds the field once in onCreate and is
	 * overwritten on each confirm.
	 */
	String inputMac = "";
	/**
	 * Both lists start empty and are replaced, not merged, by the load; a list the device returns
	 * as empty keeps its current contents.
	 */
	ArrayList<String> wifiMacBlack = new ArrayList<String>();
	ArrayList<String> wifiMacWhite = new ArrayList<String>();

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// mac配置
				//从设备中拿到当前配置的数据并开始显示在界面上
				if(spinner == null){
					// The load can answer before the views exist, so the message is dropped until
					// the spinner is bound.
					return;
				}
				if(msg.obj != null){
					ACLInfo info = (ACLInfo)msg.obj;
					//取得返回的黑白名单字符串，并以;分割成数组，存放在两个List中
					if(!TextUtils.isEmpty(info.getWifi_mac_white_list())){
						// Splitting on ";" turns "A;B" into [A, B]; wrapping Arrays.asList in an
						// ArrayList matters because a bare asList list throws on the add and
						// remove calls made later.
						wifiMacWhite = new ArrayList<String>(Arrays.asList(info.getWifi_mac_white_list().split(";")));
					}
					if(!TextUtils.isEmpty(info.getWifi_mac_black_list())){
						wifiMacBlack = new ArrayList<String>(Arrays.asList(info.getWifi_mac_black_list().split(";")));
					}
					Log.v("mifi", "wifiMacWhite:" + wifiMacWhite);
					Log.v("mifi", "wifiMacBlack:" + wifiMacBlack);
					// Mode strings "0", "1" and "2" select spinner positions 0, 1 and 2, and
					// setACLMode sends the position back; any other value leaves the spinner as it
					// was.
					if("0".equals(info.getACL_mode())){
						//禁用
						spinner.setSelection(0);
					}else if("1".equals(info.getACL_mode())){
						//白名单
						spinner.setSelection(1);
						mMacAdapter.setMyList(wifiMacWhite);
					}else if("2".equals(info.getACL_mode())){
						//黑名单
						spinner.setSelection(2);
						mMacAdapter.setMyList(wifiMacBlack);
					}
				}
				break;
			case 1:
				//设置成功
				ScreenUtils.showToast(MACActivity.this, getString(R.string.set_success));
				// A successful save closes the screen, so no state needs resetting afterwards.
				finish();
				break;

            case 3:
            	//获取失败: the save is hidden, as it would send empty lists over the device's lists
            	rightMenu.setVisibility(View.GONE);
            	ScreenUtils.showToast(MACActivity.this, getString(R.string.device_cannot_connect));
            	break;
            case 4:
            	//设置失败
                ScreenUtils.showToast(MACActivity.this, getString(R.string.set_failure));
                break;
            }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mac);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.menu_mac);
        rightMenu = (TextView) findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setOnClickListener(this);

		btnAdd = (Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		listView = (ListView)findViewById(R.id.listView);
		mMacAdapter = new MacAdapter(this);
		listView.setAdapter(mMacAdapter);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {            
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 0, 0, R.string.operation_delete);   
                menu.add(0, 1, 0, R.string.cancel); 
            }
		});

		spinner = (Spinner)findViewById(R.id.spinner);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				
				// Each position shows a different list in the same adapter, so add and delete must
				// edit whichever list matches the current position.
				switch(pos){
				case 0:
					//禁用
					mMacAdapter.clearList();
					// With access control off there is no list to edit, so adding is blocked.
					btnAdd.setEnabled(false);
					break;
				case 1:
					//白名单
					mMacAdapter.setMyList(wifiMacWhite);
					// The whitelist admits ten entries; this check runs again after each add or
					// delete.
					btnAdd.setEnabled(wifiMacWhite.size() == 10 ? false : true);
					break;
				case 2:
					//黑名单
					mMacAdapter.setMyList(wifiMacBlack);
					// The blacklist has no size cap in this code, so adding is always allowed
					// here.
					btnAdd.setEnabled(true);
					break;					
				}
					mMacAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		
			}
		});

		imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		mAddMacAlert = new AlertView(getString(R.string.wifi_setting_ssid_alert),
				getString(R.string.input_mac), getString(R.string.wifi_setting_ssid_alert_cancel), null,
				new String[] { getString(R.string.wifi_setting_ssid_alert_confirm) }, this, AlertView.Style.Alert, this);
		
		final ViewGroup macExtView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_ssid, null);
		mMacEditText = ((EditText) macExtView.findViewById(R.id.modify_ssid));
		mMacEditText.setText(inputMac);
		mMacEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The alert's bottom margin goes to 120 only while the keyboard is active and the
				// field has focus, and back to 0 otherwise.
				Boolean isOpen = imm.isActive();
				if (isOpen && hasFocus) {
					mAddMacAlert.setMarginBottom(120);
				} else {
					mAddMacAlert.setMarginBottom(0);
				}
			}
		});
		// The inflated field becomes the alert's body; onItemClick reads it when the user
		// confirms.
		mAddMacAlert.addExtView(macExtView);
		//获取当前ＭＡＣ设置
		getACLMode();
	    
   	}
	
	/*-------------------------------------------------------*
	 * 方法名				：getACLMode
	 * 功能描述			：获取当前黑白名单列表的配置
	 *-------------------------------------------------------*/

	public void getACLMode(){
		// The progress shown here is dismissed by whichever callback answers; the "GET_ACL_MODE"
		// tag is how those callbacks recognise this request.
		ProgerssUtil.showProgress(MACActivity.this);
		CommonRequest.getInstance().getACLMode(MACActivity.this, "GET_ACL_MODE");
	}
	/*-------------------------------------------------------*
	 * 方法名				：setACLMode
	 * 功能描述			：提交当前黑白名单模式及黑白名单列表
	 *-------------------------------------------------------*/
	private void setACLMode(){
		ProgerssUtil.showProgress(MACActivity.this);
		// Position becomes the mode string, e.g. blacklist at position 2 gives "2".
		String mode = "" + spinner.getSelectedItemPosition();
		//白名单，需要将白名单数组每个元素之间加上;
		String wifiMacWhiteStr = "";
		if(wifiMacWhite != null){
			// Entries are joined with ";" and no trailing separator: [A, B] gives "A;B", one entry
			// gives "A", an empty list gives "".
			StringBuffer wifiMacWhiteSb = new StringBuffer();
			for(int i = 0; i < wifiMacWhite.size(); i++){
				wifiMacWhiteSb.append(wifiMacWhite.get(i));
				if(i != (wifiMacWhite.size() - 1)){
					wifiMacWhiteSb.append(";");
				}
			}
			wifiMacWhiteStr = wifiMacWhiteSb.toString();
		}
		//黑名单，需要将黑名单数组每个元素之间加上;
		String wifiMacBlackStr = "";
		if(wifiMacBlack != null){
			StringBuffer wifiMacBlackSb = new StringBuffer();
			for(int i = 0; i < wifiMacBlack.size(); i++){
				wifiMacBlackSb.append(wifiMacBlack.get(i));
				if(i != (wifiMacBlack.size() - 1)){
					wifiMacBlackSb.append(";");
				}
			}
			wifiMacBlackStr = wifiMacBlackSb.toString();
		}
		// Both lists are sent whatever the mode, so switching mode does not discard the other list
		// on the device.
		CommonRequest.getInstance().setACLMode(MACActivity.this, mode, wifiMacWhiteStr, wifiMacBlackStr, "SET_ACL_MODE");
	}

	@Override
	public void onClick(View view) {
		Log.v("mifi", "onClick");
		switch(view.getId()){
		case R.id.right_menu:
			//提交配置
			Log.v("mifi", "right_menu");
			setACLMode();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.btnAdd:
			// The alert is built once in onCreate and reused, so the field keeps its last text
			// between openings.
			mAddMacAlert.show();
			break;
		}
	}

    /**
     * 长按菜单项时回调函数
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, which indexes the list currently shown in the
        // adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Log.v("mifi", "info.position:" + info.position);
        switch (item.getItemId()) {
        case 0:
        	//删除配置
        	switch(spinner.getSelectedItemPosition()){
        	case 1:
                //删除白名单
           		wifiMacWhite.remove(info.position);
           		btnAdd.setEnabled(true);
        		break;
        	case 2:
                //删除黑名单
    			wifiMacBlack.remove(info.position);
        		// In disabled mode neither list is touched, since the adapter shows nothing there.
        		break;
        	}
        	// Item 0 is delete; item 1 (cancel) falls through to the default branch.
        	mMacAdapter.notifyDataSetChanged();
        	return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

	@Override
	public void onBussinessSuccess(String resultType, Object bussinessObj) {
		super.onBussinessSuccess(resultType, bussinessObj);
		ProgerssUtil.dismissProgress();
		// The tag passed to CommonRequest comes back as resultType, which picks message 0 (load)
		// or 1 (save) for the handler.
		if(resultType.equals("GET_ACL_MODE")){//MAC配置
			Message msg = myHandler.obtainMessage(0, bussinessObj);
            myHandler.sendMessage(msg);
		}else if(resultType.equals("SET_ACL_MODE")){//设置MAC
			Message msg = myHandler.obtainMessage(1, bussinessObj);
			myHandler.sendMessage(msg);
		}
	}

	@Override
	public void onBussinessError(String resultType, String errorCode) {
		super.onBussinessError(resultType, errorCode);
		ProgerssUtil.dismissProgress();
		// Load failure maps to message 3 and save failure to message 4.
		if(resultType.equals("GET_ACL_MODE")){
		  myHandler.sendEmptyMessage(3);
		}else if(resultType.equals("SET_ACL_MODE")){
			myHandler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Six pairs of hex digits joined by colons, either letter case: "0a:1B:2c:3D:4e:5F" matches,
	 * while hyphens, a missing pair or a trailing colon fail.
	 */
	String trueMacAddress = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";

	@Override
	public void onItemClick(Object alert, int position) {
        // The keyboard is hidden on both confirm and cancel.
        imm.hideSoftInputFromWindow(mMacEditText.getApplicationWindowToken(), 0);
        if (position != AlertView.CANCELPOSITION){
        	inputMac = mMacEditText.getText().toString();
        	Log.v("mifi", "inputMac:" + inputMac);
        	// Matching the whole string rejects empty or badly formatted input before any list
        	// changes.
        	if(TextUtils.isEmpty(inputMac) || !inputMac.matches(trueMacAddress)){
        		//mac地址格式不对
        		ScreenUtils.showToast(MACActivity.this, getString(R.string.input_mac_err));
        		return;
        	}
			//添加到当前列表中
			if(spinner.getSelectedItemPosition() == 1){
				wifiMacWhite.add(inputMac);
				// The cap is checked after the add: with nine entries, adding one makes ten and
				// disables the button.
				btnAdd.setEnabled(wifiMacWhite.size() == 10 ? false : true);
			}else{
				// The blacklist branch also covers disabled mode, but the add button is disabled
				// there, so that path is not reached from the button.
				wifiMacBlack.add(inputMac);
			}
			mMacAdapter.notifyDataSetChanged();
        } 
	}
}
