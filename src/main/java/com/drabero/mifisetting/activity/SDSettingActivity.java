/*
 * Edits SD card sharing. On every resume, initView reads the "sd_share_status" and "sd_share_type"
 * extras and the stored "HTTP_SHARE_WR_AUTH" value, then presets an enable switch and an
 * access-type label backed by a two-entry picker. The switch enables or disables the row that
 * opens the picker, and choosing an option writes its label into typeTV. Tapping the right menu
 * sends "Enabled" or "Disabled" and the label text through CommonRequest under "DATA_SETTING".
 * Replies reach myHandler as 0 or -1 for a toast.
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
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.EasySwitchButton;

import java.util.ArrayList;

/**
 * share the SD card for the user
 */
public class SDSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private TextView rightMenu;

    /**
     * Dismisses the progress dialog and shows a toast for 0 or -1; any other value only dismisses
     * the dialog.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ProgerssUtil.dismissProgress();
            switch (msg.what){
                case 0://操作成功
                    ScreenUtils.showToast(mContext,getString(R.string.set_success));
                    break;
                case -1://操作失败
                    ScreenUtils.showToast(mContext,getString(R.string.set_failure));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    } ;

    private OptionsPickerView typePicker;
    private ArrayList<String> typeOpt = new ArrayList<String>();

    private TextView typeTV = null;
    private RelativeLayout typeLayout = null;

    private EasySwitchButton switchButton = null;
    private LinearLayout sdSettingLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the header is set up here. The panel is built in initView from onResume, so the
        // extras and stored value are read again on each return to the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdsetting);

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.sd_share_setting));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (TextView) findViewById(R.id.right_menu);
        rightMenu.setOnClickListener(this);

    }

    private void initView() {
        sdSettingLayout = (LinearLayout) findViewById(R.id.sd_setting_activity);

        Intent intent = getIntent();
        String status = intent.getStringExtra("sd_share_status");
        String type = intent.getStringExtra("sd_share_type");

        // The panel is shown only when both the status and type extras are non-empty. Otherwise it
        // and the save menu are hidden and none of its views or listeners are set up.
        if((!TextUtils.isEmpty(status)) && (!TextUtils.isEmpty(type))) {
            sdSettingLayout.setVisibility(View.VISIBLE);

            typeTV = (TextView) findViewById(R.id.sd_share_access_type);
            SharedPreUtil preUtil = SharedPreUtil.getInstance(SDSettingActivity.this);
            // The stored access type is accepted in English or Chinese, ignoring case. The picker
            // opens on read-only unless the value is recognized as read-write.
            initPicker(0);
            // Example traces: "READWRITE" shows the read-write label and opens the picker at index
            // 1, and "readonly" shows the read-only label at index 0. Any other value leaves the
            // label's text unchanged and the picker at 0.
            if(!TextUtils.isEmpty(preUtil.getString("HTTP_SHARE_WR_AUTH"))) {
                String wrAuth = preUtil.getString("HTTP_SHARE_WR_AUTH");
                if(((!wrAuth.equalsIgnoreCase("readWrite"))) && (!(wrAuth.equalsIgnoreCase("读写")))) {
                    if(wrAuth.equalsIgnoreCase("readOnly") || wrAuth.equalsIgnoreCase("只读")) {
                        typeTV.setText(getString(R.string.sd_share_only_read));
                        initPicker(0);
                    }
                } else {
                    typeTV.setText(getString(R.string.sd_share_read_write));
                    initPicker(1);
                }
            }

            // The row's click opens the picker in onClick; its enabled state follows the switch.
            typeLayout = (RelativeLayout) findViewById(R.id.sd_share_access_type_layout);
            typeLayout.setOnClickListener(this);

            switchButton = (EasySwitchButton) findViewById(R.id.sd_share_setting);
            switchButton.setOnCheckChangedListener(new EasySwitchButton.OnOpenedListener() {
                @Override
                public void onChecked(View switchView, boolean isChecked) {
                    // Turning the switch off disables the access-type row, so the type can only be
                    // changed while sharing is on.
                    if(!isChecked) {
                        typeLayout.setEnabled(false);
                    } else {
                        typeLayout.setEnabled(true);
                    }
                }
            });

            // Status is matched ignoring case, so "ENABLED" turns the switch on, while "Disabled"
            // or any other text turns it off and disables the row.
            if((!TextUtils.isEmpty(status)) && status.equalsIgnoreCase("Enabled")){
                switchButton.setChecked(true);
                typeLayout.setEnabled(true);
            } else {
                switchButton.setChecked(false);
                typeLayout.setEnabled(false);
            }
        } else {
            sdSettingLayout.setVisibility(View.GONE);
            // nothing is shown, so there is nothing to save
            rightMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    /**
     * opt is the initial picker index, matching the order below: 0 for read-only, 1 for
     * read-write. Each call replaces typePicker with a new instance.
     */
    private void initPicker(int opt) {
        typePicker = new OptionsPickerView(this);
        // initView runs on every resume, so start the option list afresh
        typeOpt.clear();
        typeOpt.add(getString(R.string.sd_share_only_read));
        typeOpt.add(getString(R.string.sd_share_read_write));
        typePicker.setPicker(typeOpt);
        typePicker.setTitle(getString(R.string.sd_share_access_type));
        typePicker.setCyclic(false);
        typePicker.setSelectOptions(opt);

        typePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener(){
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes typeOpt, so the label shown is the same string that
                // setDataSetting later compares.
                String content = typeOpt.get(options1).toString();
                typeTV.setText(content);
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
                setDataSetting();
                break;
            case R.id.sd_share_access_type_layout:
                // The row is clickable only after initView has set it up, which also creates
                // typePicker.
                typePicker.show();
                break;
            default:
                break;
        }
    }

    private void setDataSetting() {
        // Defaults to "Disabled" and the read-only label; each is changed only by the checks
        // below.
        String status = "Disabled";
        String type = getString(R.string.sd_share_only_read);

        if(switchButton.isOpened()){
            status = "Enabled";
        }

        // The label is compared with the read-write string ignoring case. Any other text,
        // including the layout's initial text, is sent as read-only.
        if(typeTV.getText().toString().equalsIgnoreCase(getString(R.string.sd_share_read_write))) {
            type = getString(R.string.sd_share_read_write);
        }

        // The type is sent as the localized label text, not as a fixed code.
        CommonRequest.getInstance().setDataSetting(this, status, type, "DATA_SETTING");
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
