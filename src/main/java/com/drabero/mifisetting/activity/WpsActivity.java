/*
 * Lets the user choose a WPS mode, PIN or PBC, for the device passed in as the "deviceInfo" extra,
 * and submit it. The current mode from that DeviceInfo preselects a radio button, and the radio
 * group shows the PIN rows only while PIN is checked. The PIN is typed into an EditText hosted
 * inside an AlertView built once in initAlertView. The right menu button validates it and calls
 * setWps. Request results come back through onBussinessSuccess or onBussinessError and are posted
 * to myHandler; a success finishes with RESULT_OK, so the calling screen closes too.
 */
package com.drabero.mifisetting.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.model.DeviceInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.MyRadioGroup;

/**
 * WPS设置页面
 */
public class WpsActivity extends BaseActivity implements View.OnClickListener ,OnDismissListener ,OnItemClickListener {
    private ImageView back;
    private TextView title;
    private TextView rightMenu;
    private EditText inputPin = null;

    private static final int SET_SUCCES = 1;
    private static final int SET_FAILURE = 2;

    private RadioButton pinRadio = null;
    private RadioButton pbcRadio = null;
    private MyRadioGroup radioGroup = null;
    private RelativeLayout pinLayout = null;
    private LinearLayout inputPinLayout = null;


    private AlertView mPinAlert;
    private InputMethodManager imm;
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            ProgerssUtil.dismissProgress();
            switch (msg.what){
                case SET_SUCCES:
                    ScreenUtils.showToast(WpsActivity.this,getString(R.string.set_success));
                    WpsActivity.this.setResult(RESULT_OK);
                    WpsActivity.this.finish();
                    break;
                case SET_FAILURE:
                    ScreenUtils.showToast(WpsActivity.this,getString(R.string.set_failure));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private DeviceInfo info = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wps);
        // Requires the "deviceInfo" extra. onCreate reads its WPS mode and setWps reads its SSID,
        // so a missing extra leaves info null and those calls throw.
        info = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.wifi_setting_wps));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (TextView) findViewById(R.id.right_menu);
        rightMenu.setOnClickListener(this);

        inputPinLayout = (LinearLayout) findViewById(R.id.pin_all_layout);
        radioGroup = (MyRadioGroup) findViewById(R.id.wps_radio_group);
        pinRadio = (RadioButton) findViewById(R.id.pin_radio);
        pbcRadio = (RadioButton) findViewById(R.id.pbc_radio);

        pinLayout = (RelativeLayout) findViewById(R.id.input_pin_layout);
        pinLayout.setOnClickListener(this);

        // Any mode other than "PIN" (case ignored), including "PBC", selects the PBC radio and
        // hides both PIN layouts.
        if(info.getWps_mode().equalsIgnoreCase("PIN")){
            pinRadio.setChecked(true);
            pinLayout.setVisibility(View.VISIBLE);
            inputPinLayout.setVisibility(View.VISIBLE);
        }else{
            pbcRadio.setChecked(true);
            pinLayout.setVisibility(View.GONE);
            inputPinLayout.setVisibility(View.GONE);
        }
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Reads the buttons' checked state rather than checkedId, so only the two known
                // radios change the layouts.
                if(pinRadio.isChecked()){
                    pinLayout.setVisibility(View.VISIBLE);
                    inputPinLayout.setVisibility(View.VISIBLE);
                }else if(pbcRadio.isChecked()){
                    pinLayout.setVisibility(View.GONE);
                    inputPinLayout.setVisibility(View.GONE);
                }
            }
        });

        initAlertView();
    }

    private void initAlertView(){
        // One alert with a cancel button and a single confirm button. This activity receives both
        // its item clicks and its dismissal.
        mPinAlert = new AlertView(getString(R.string.input_pin), null, getString(R.string.wifi_setting_ssid_alert_cancel), null,
                new String[]{getString(R.string.wifi_setting_ssid_alert_confirm)},
                WpsActivity.this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.input_pin, null);
        inputPin = (EditText) extView.findViewById(R.id.input_pin);
        // When the field gains focus while the input method is active, the alert gets a bottom
        // margin of 120. Losing focus, or an inactive input method, sets it back to 0.
        inputPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isOpen=imm.isActive();
                int flag = 0;
                if(isOpen&&hasFocus){
                    flag = 120;
                }
                mPinAlert.setMarginBottom(flag);
            }
        });
        mPinAlert.addExtView(extView);
    }

    @Override
    public void onDismiss(Object object) {
        closeKeyboard();
    }
    @Override
    public void onItemClick(Object o, int position) {
        closeKeyboard();
        if(o == mPinAlert && position != AlertView.CANCELPOSITION){
            String pin = inputPin.getText().toString();
            if(pin.isEmpty()){
                ScreenUtils.showToast(this,getString(R.string.input_pin_alert));
            }
        }
    }

    /**
     * Called on both confirm and dismiss, so the margin set by the focus listener is cleared
     * whenever the keyboard is hidden this way.
     */
    private void closeKeyboard(){
        imm.hideSoftInputFromWindow(inputPin.getWindowToken(), 0); //强制隐藏键盘
        mPinAlert.setMarginBottom(0);
    }

    @Override
    public void onBussinessSuccess(String tag, Object object) {
        super.onBussinessSuccess(tag, object);
        Message message = new Message();
        message.what = SET_SUCCES;
        myHandler.sendMessage(message);
    }

    @Override
    public void onBussinessError(String tag, String error) {
        super.onBussinessError(tag, error);
        Message message = new Message();
        message.what = SET_FAILURE;
        myHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.right_menu:
                // Only PIN mode needs a non-empty PIN; PBC submits straight away.
                if(pinRadio.isChecked()){
                    if(TextUtils.isEmpty(inputPin.getText().toString())){
                        ScreenUtils.showToast(this,getString(R.string.input_pin_alert));
                        return;
                    }
                }
                // Progress is shown only when the stored isConnected flag is true, and myHandler
                // dismisses it on either result.
                if(SharedPreUtil.getInstance(this).getBoolean("isConnected")){
                    ProgerssUtil.showProgress(WpsActivity.this);
                }
                setWps();
                break;
            case R.id.input_pin_layout:
                mPinAlert.show();
                break;
        }
    }

    /**
     * Builds the WPS request. PIN mode sends the typed PIN with key 1, and PBC sends an empty PIN
     * with key 0. Both use info's SSID1 value and the tag "SET_WPS".
     */
    private void setWps(){
        int key;
        String pin_key;
        String wpsMode;
        String ssid = info.getSSID1();
        if(pinRadio.isChecked()){
            pin_key = inputPin.getText().toString();
            wpsMode = "PIN";
            key = 1;
        }else{
            wpsMode = "PBC";
            pin_key = "";
            key = 0;
        }
        CommonRequest.getInstance().setWps(this,wpsMode,ssid,pin_key,key,"SET_WPS");
    }
}
