/*
 * Sets the SIM PIN lock on or off. The switch starts from the "pin_status" extra, where only "1"
 * means on. Tapping the right menu sends the entered PIN with status "1" or "0" through
 * CommonRequest. The BaseActivity reply callbacks post 0 or -1 to myHandler, which dismisses the
 * progress dialog and shows a success or failure toast.
 */
package com.drabero.mifisetting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.view.EasySwitchButton;

/**
 * Turns the SIM PIN lock on or off.
 */
public class PINSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private TextView rightMenu;

    /**
     * Any what value other than 0 or -1 only dismisses the progress dialog.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ProgerssUtil.dismissProgress();
            switch (msg.what){
                case 0://操作成功
                    ScreenUtils.showToast(PINSettingActivity.this,getString(R.string.set_success));
                    break;
                case -1://操作失败
                    ScreenUtils.showToast(PINSettingActivity.this,getString(R.string.set_failure));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    } ;

    private EasySwitchButton pinSwitch = null;
    private EditText confirmPin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinsetting);

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.device_setting_sim_manager));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (TextView) findViewById(R.id.right_menu);
        rightMenu.setOnClickListener(this);

        pinSwitch = (EasySwitchButton) findViewById(R.id.pin_setting_switch);
        confirmPin = (EditText) findViewById(R.id.pin_confirm);

        // A missing extra or any value other than "1" leaves the switch off.
        pinSwitch.setChecked("1".equals(getIntent().getStringExtra("pin_status")));

        // Both ENABLE_PIN and DISABLE_PIN need the PIN, so the field stays editable either way.
        pinSwitch.setOnCheckChangedListener(new EasySwitchButton.OnOpenedListener() {
            @Override
            public void onChecked(View switchView, boolean isChecked) {
                if(isChecked) {
                    confirmPin.setEnabled(true);
                } else {
                    confirmPin.setEnabled(true);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.right_menu:
                setPinSwitch();
                break;
            default:
                break;
        }
    }

    private void setPinSwitch() {
        // An empty PIN stops before any request is made.
        if(TextUtils.isEmpty(confirmPin.getText())) {
            ScreenUtils.showToast(PINSettingActivity.this,getString(R.string.input_can_not_null));
            return;
        }

        // The status is read from the switch at tap time: "1" when opened, otherwise "0".
        String status = "0";

        if(pinSwitch.isOpened()){
            status = "1";
        }

        CommonRequest.getInstance().setPinSwitch(this, confirmPin.getText().toString(), status, "SET_PIN_SWITCH");
    }

    @Override
    public void onBussinessSuccess(String action, Object result) {
        super.onBussinessSuccess(action, result);
        Message message = new Message();
        message.what = 0;
        myHandler.sendMessage(message);
    }

    @Override
    public void onBussinessError(String action, String error) {
        super.onBussinessError(action, error);
        Message message = new Message();
        message.what = -1;
        myHandler.sendMessage(message);
    }
}
