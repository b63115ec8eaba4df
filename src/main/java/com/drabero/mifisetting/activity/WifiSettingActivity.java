/*
 * Shows the Wi-Fi settings screen for a device. It requests device info on creation; when the
 * result arrives it reveals the settings layout, mirrors the radio state into the switch and the
 * enabled rows, and shows the idle reset time. Network callbacks from CommonRequest arrive in
 * onBussinessSuccess and onBussinessError, which turn them into messages for myHandler, so all
 * view changes happen on the handler's thread. Picking a reset time stores it in the time field
 * and sends a set request; on success the time is redisplayed and the screen closes. The SSID and
 * WPS rows open child screens with the loaded DeviceInfo, and a RESULT_OK from any child also
 * closes this screen.
 */
package com.drabero.mifisetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.model.DeviceInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.EasySwitchButton;

import java.util.ArrayList;

/**
 * WIFI设置主页面
 */
public class WifiSettingActivity extends BaseActivity implements View.OnClickListener ,EasySwitchButton.OnOpenedListener{
    private ImageView back;
    private TextView title;
    private ImageView rightMenu;
    private EasySwitchButton switchButton;
    /**
     * Picker labels in display order. Each entry's index is the option1 value that
     * displayResetTime selects, so adding or reordering entries must be mirrored there and in the
     * select listener.
     */
    private ArrayList<String> optionsItems = new ArrayList<String>();
    private OptionsPickerView pvOptions;
    /**
     * Message codes dispatched by myHandler and set by the business callbacks below.
     */
    private static final int GET_INFO_SUCCES = 0;
    private static final int GET_INFO_FAILURE = 1;
    private static final int SET_INFO_SUCCES = 2;
    private static final int SET_INFO_FAILURE = 3;
    private TextView wifiReset = null;
    private LinearLayout wifiSettingLayout = null;
    private RelativeLayout settingSSIDLayout = null;
    private RelativeLayout settingWpsLayout = null;
    private RelativeLayout settingACLLayout = null;
    private RelativeLayout wifiResetLayout = null;

    /**
     * Set to "on" or "off" by onChecked from the switch state.
     */
    private String checkStr = null;
    /**
     * Last reset time chosen in the picker, as the device value string. SET_INFO_SUCCES redisplays
     * this field, not the value that came from device info.
     */
    private String time = null;

    /**
     * Created while the activity is constructed, so it binds to the main thread's looper and its
     * handleMessage runs there. Every message dismisses the progress dialog first, whether or not
     * onCreate showed it.
     */
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            ProgerssUtil.dismissProgress();
            switch (msg.what){
                case GET_INFO_SUCCES:
                    setLayoutVisible(true);
                    if(msg.getData()!=null){

                        // The device info travels as a Serializable under "obj", the key
                        // onBussinessSuccess stores it under.
                        DeviceInfo deviceInfo = (DeviceInfo) msg.getData().getSerializable("obj");
                        // A radio value of "off" (any case) unchecks the switch and disables the
                        // rows, and any other non-empty value enables them. An empty value leaves
                        // the switch at its layout default.
                        if(!TextUtils.isEmpty(deviceInfo.getRadioOff())){
                            if(deviceInfo.getRadioOff().equalsIgnoreCase("off")){
                                setLayoutEnable(false);
                            }else{
                                setLayoutEnable(true);
                            }
                        }

                        if(!TextUtils.isEmpty(deviceInfo.getSysIdleTimeToSleep())){
                            // This local shadows the time field, so a refresh does not overwrite
                            // the picker's stored choice.
                            String time = deviceInfo.getSysIdleTimeToSleep();
                            displayResetTime(time);
                        }
                    }
                    break;
                case GET_INFO_FAILURE:
                    break;
                case SET_INFO_SUCCES:
                    // Shows the value just sent, taken from the time field, then closes the
                    // screen.
                    displayResetTime(time);
                    ScreenUtils.showToast(WifiSettingActivity.this,getString(R.string.set_success));
                    WifiSettingActivity.this.finish();
                    break;
                case SET_INFO_FAILURE:
                    ScreenUtils.showToast(WifiSettingActivity.this,getString(R.string.set_failure));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Request code shared by all three child screens; onActivityResult does not tell them apart.
     */
    private static final int REQ_SET     = 1000;

    private DeviceInfo info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.wifi_setting));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (ImageView) findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.GONE);
        // 注意 这里初始化时需要传入一个Context
        pvOptions = new OptionsPickerView(this);
        optionsItems.add(getString(R.string.wifi_setting_time_never));
        optionsItems.add(getString(R.string.wifi_setting_time_10m));
        optionsItems.add(getString(R.string.wifi_setting_time_30m));
        optionsItems.add(getString(R.string.wifi_setting_time_1h));
        optionsItems.add(getString(R.string.wifi_setting_time_2h));
        pvOptions.setPicker(optionsItems);
        pvOptions.setTitle(getString(R.string.wifi_setting_select_time));
        // Passing false keeps the single wheel from wrapping from the last entry back to the
        // first.
        pvOptions.setCyclic(false,false,false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String str = optionsItems.get(options1).toString();
                // Maps the chosen label back to the device value: never becomes "-1" and the rest
                // become "10", "30", "60" or "120". Matching is by label text, so two labels with
                // the same text would resolve to the first branch.
                if(str.equalsIgnoreCase(getString(R.string.wifi_setting_time_never))){
                    WifiSettingActivity.this.time = "-1";
                }else if(str.equalsIgnoreCase(getString(R.string.wifi_setting_time_10m))){
                    WifiSettingActivity.this.time = "10";
                }else if(str.equalsIgnoreCase(getString(R.string.wifi_setting_time_30m))){
                    WifiSettingActivity.this.time = "30";
                }else if(str.equalsIgnoreCase(getString(R.string.wifi_setting_time_1h))){
                    WifiSettingActivity.this.time = "60";
                }else if(str.equalsIgnoreCase(getString(R.string.wifi_setting_time_2h))){
                    WifiSettingActivity.this.time = "120";
                }

                // time keeps the previous choice when no label matches, so this return fires only
                // if nothing was ever matched.
                if(TextUtils.isEmpty(WifiSettingActivity.this.time)) return;

                // The tag "SET_WIFI_RESET_TIME" is what onBussinessSuccess and onBussinessError
                // compare against to choose the set-result codes.
                CommonRequest.getInstance().setWifiResetTime(WifiSettingActivity.this,time,"SET_WIFI_RESET_TIME");
            }
        });

        wifiSettingLayout = (LinearLayout) findViewById(R.id.activity_wifi_setting);
        settingSSIDLayout = (RelativeLayout) findViewById(R.id.wifi_setting_ssid_layout);
        settingSSIDLayout.setOnClickListener(this);
        settingWpsLayout = (RelativeLayout) findViewById(R.id.wifi_setting_wps_layout);
        settingWpsLayout.setOnClickListener(this);
        settingACLLayout = (RelativeLayout) findViewById(R.id.wifi_setting_acl_layout);
        settingACLLayout.setOnClickListener(this);
        wifiResetLayout = (RelativeLayout) findViewById(R.id.wifi_setting_reset_layout);
        wifiResetLayout.setOnClickListener(this);

        switchButton = (EasySwitchButton) findViewById(R.id.wifi_setting_switch);
        switchButton.setOnCheckChangedListener(this);
        wifiReset = (TextView) findViewById(R.id.wifi_setting_reset);
        // Stays hidden until device info loads, so the SSID and WPS rows cannot be tapped before
        // info is set and passed to the child screens.
        setLayoutVisible(false);

        // The progress dialog is shown only when the stored isConnected flag is true, but the
        // request is sent either way.
        if(SharedPreUtil.getInstance(this).getBoolean("isConnected")){
            ProgerssUtil.showProgress(WifiSettingActivity.this);
        }

        CommonRequest.getInstance().getDeviceInfo(this, "GET_DEVICE_INFO");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.wifi_setting_reset_layout:
                pvOptions.show();
                break;
            case R.id.wifi_setting_ssid_layout:
                Intent intent1 = new Intent(this,SSIDSettingActivity.class);
                intent1.putExtra("deviceInfo",info);
                startActivityForResult(intent1, REQ_SET);
                break;
            case R.id.wifi_setting_wps_layout:
                Intent intent2 = new Intent(this,WpsActivity.class);
                intent2.putExtra("deviceInfo",info);
                startActivityForResult(intent2, REQ_SET);
                break;
            case R.id.wifi_setting_acl_layout:
                // Unlike the other two rows, this one passes no device info to its screen.
                Intent intent3 = new Intent(this,MACActivity.class);

                startActivityForResult(intent3, REQ_SET);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WpsActivity sets RESULT_OK after a successful set, so a successful child setting closes
        // this screen as well.
        if (resultCode == RESULT_OK && requestCode == REQ_SET) {
            finish();
        }
    }

    /**
     * Turns a device time value into its label and the matching picker index; for example, "60"
     * shows the 1h label and preselects index 3. An unrecognized value leaves the label text as it
     * was and preselects index 0, and a null value throws.
     */
    private void displayResetTime(String time){
        int option1 = 0;
        if(time.equalsIgnoreCase("-1")){
            wifiReset.setText(getString(R.string.wifi_setting_time_never));
            option1 = 0;
        }else if(time.equalsIgnoreCase("10")){
            wifiReset.setText(getString(R.string.wifi_setting_time_10m));
            option1 = 1;
        }else if(time.equalsIgnoreCase("30")){
            wifiReset.setText(getString(R.string.wifi_setting_time_30m));
            option1 = 2;
        }else if(time.equalsIgnoreCase("60")){
            wifiReset.setText(getString(R.string.wifi_setting_time_1h));
            option1 = 3;
        }else if(time.equalsIgnoreCase("120")){
            wifiReset.setText(getString(R.string.wifi_setting_time_2h));
            option1 = 4;
        }

        if(pvOptions!=null){
            pvOptions.setSelectOptions(option1);
        }
    }

    @Override
    public void onBussinessSuccess(String tag, Object object) {
        super.onBussinessSuccess(tag, object);
        Message message = new Message();
        Bundle bundle = new Bundle();
        if(tag.equalsIgnoreCase("SET_WIFI_RESET_TIME")){

            message.what = SET_INFO_SUCCES;
        }else{
            if(object instanceof DeviceInfo){
                info = (DeviceInfo) object;
                bundle.putSerializable("obj", info);
                message.what = GET_INFO_SUCCES;
            }
        }
        message.setData(bundle);
        myHandler.sendMessage(message);
    }

    @Override
    public void onBussinessError(String tag, String error) {
        super.onBussinessError(tag, error);
        Message message = new Message();
        if(tag.equalsIgnoreCase("SET_WIFI_RESET_TIME")){
            message.what = SET_INFO_FAILURE;
        }else{
            message.what = GET_INFO_FAILURE;
        }

        myHandler.sendMessage(message);
    }

    private void setLayoutVisible(boolean visible){
        if(visible){
            wifiSettingLayout.setVisibility(View.VISIBLE);
        }else{
            wifiSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the switch and the SSID and reset-time rows together. The WPS and access-control rows
     * stay enabled in both states.
     */
    private void setLayoutEnable(boolean flag){
        if(flag){
            switchButton.setChecked(true);
            settingSSIDLayout.setEnabled(true);
            wifiResetLayout.setEnabled(true);
        }else{
            switchButton.setChecked(false);
            settingSSIDLayout.setEnabled(false);
            wifiResetLayout.setEnabled(false);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onChecked(View view,boolean isOpen) {
        if (isOpen) {
            checkStr = "on";
           setLayoutEnable(true);
        } else {
            checkStr = "off";
            setLayoutEnable(false);
        }
    }
}
