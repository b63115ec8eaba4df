/*
 * Shows and edits the hotspot's Wi-Fi settings: SSID, broadcast visibility, security mode,
 * password and maximum client count. It first displays the DeviceInfo passed in the launching
 * Intent, then requests fresh device info; the network callbacks turn each result into a Message
 * whose code the handler uses to refresh the views or report a save. Dialog and picker selections
 * only change the on-screen TextViews and switch. The right menu button reads those views back,
 * maps them to the device's parameter values in setSSID, and sends one SET_SSID request. When the
 * save succeeds, the screen returns RESULT_OK and closes.
 */
package com.drabero.mifisetting.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.model.DeviceInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.EasySwitchButton;

import java.util.ArrayList;

public class SSIDSettingActivity extends BaseActivity implements OnItemClickListener, OnDismissListener,
        View.OnClickListener {
    /**
     * Handler codes for the device-info fetch; the save result uses 0 for success and -1 for
     * failure instead.
     */
    private static final int GET_INFO_SUCCES = 101;
    private static final int GET_INFO_FAILURE = 102;
    private ImageView back;
    private TextView rightMenu;
    private TextView title;
    private CheckBox showPwd = null;
    private RelativeLayout ssidModifyLayout = null;
    private RelativeLayout secureLayout = null;
    private RelativeLayout maxLayout = null;
    private AlertView mModifySSIDAlert;
    private AlertView mModifyPwdAlert;
    private OptionsPickerView securePicker;
    private OptionsPickerView maxPicker;
    private InputMethodManager imm;
    private ArrayList<String> secureOpt = new ArrayList<>();
    private ArrayList<String> maxOpt = new ArrayList<>();
    private TextView ssidTV = null;
    private EasySwitchButton broadSsid = null;
    private TextView secureMode = null;
    private TextView pwdTv = null;
    private TextView maxNum = null;
    /**
     * Starts as the Intent extra and is replaced when the GET_DEVICE_INFO fetch succeeds; setSSID
     * reads its encryption type at save time.
     */
    private DeviceInfo info = null;

    /**
     * Created on the main thread in field initialisation, so messages are handled on the main
     * looper and may touch views. Every message first dismisses the progress dialog, whatever its
     * code.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            ProgerssUtil.dismissProgress();
            switch (msg.what) {
                // SET_SSID failed for a reason other than a timeout.
                case -1:
                    ScreenUtils.showToast(SSIDSettingActivity.this, getString(R.string.set_failure));
                    break;
                // Save accepted: the caller receives RESULT_OK and this screen closes.
                case 0:
                    ScreenUtils.showToast(SSIDSettingActivity.this, getString(R.string.set_success));
                    setResult(RESULT_OK);
                    finish();
                    break;
                case GET_INFO_SUCCES:
                    if (msg.getData() != null) {
                        info = (DeviceInfo) msg.getData().getSerializable("obj");
                        ssidTV.setText(info.getSSID1());
                        // The device reports "1" when the SSID is hidden, so the switch is checked
                        // when broadcasting.
                        broadSsid.setChecked(!info.getM_HideSSID().equalsIgnoreCase("1"));
                        secureMode.setText(displaySecureMode(info.getAuthMode()));
                        pwdTv.setText(getPwd());
                        maxNum.setText(info.getMAX_Access_num());
                        if (maxPicker != null && !TextUtils.isEmpty(info.getMAX_Access_num())) {
                            // maxOpt holds "1" to "10", so the picker index is the count minus
                            // one; for example, "8" selects index 7.
                            maxPicker.setSelectOptions(Integer.parseInt(info.getMAX_Access_num()) - 1);
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };
    private EditText ssidET = null;
    private EditText pwdET = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssid_setting);
        // Must be non-null: initAlertView and the ssidTV text below read it before any fetch
        // returns.
        info = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pickers and dialogs are built before the fetch is sent, so a fetch result can safely
        // preselect picker entries.
        initAlertView();
        initPicker();
        ssidModifyLayout = (RelativeLayout) findViewById(R.id.wifi_setting_modify_ssid_layout);
        ssidModifyLayout.setOnClickListener(this);
        secureLayout = (RelativeLayout) findViewById(R.id.wifi_setting_secure_layout);
        secureLayout.setOnClickListener(this);
        maxLayout = (RelativeLayout) findViewById(R.id.wifi_setting_max_connect_layout);
        maxLayout.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.wifi_setting_ssid));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (TextView) findViewById(R.id.right_menu);
        rightMenu.setOnClickListener(this);
        // The fetch is sent even when not connected; only the progress dialog depends on the
        // stored flag.
        if (SharedPreUtil.getInstance(this).getBoolean("isConnected")) {
            ProgerssUtil.showProgress(this);
        }
        // The reply arrives through onBussinessSuccess or onBussinessError with this tag. It is
        // handled as a main-looper message, so it runs after onCreate has finished looking up the
        // remaining views.
        CommonRequest.getInstance().getDeviceInfo(this, "GET_DEVICE_INFO");
        ssidTV = (TextView) findViewById(R.id.wifi_setting_display_ssid_name);
        ssidTV.setText(info.getSSID1());
        broadSsid = (EasySwitchButton) findViewById(R.id.ssid_setting_broad_cast);
        secureMode = (TextView) findViewById(R.id.wifi_setting_secure);
        pwdTv = (TextView) findViewById(R.id.wifi_setting_ssid_display_pwd);
        maxNum = (TextView) findViewById(R.id.wifi_setting_max_connect);
        pwdTv.setOnClickListener(this);
    }

    /**
     * Returns the stored password by Base64-decoding WPAPSK1_encode into a String with the
     * platform charset, on every path. It also records the hardware version on the DevicesInfo
     * singleton.
     */
    private String getPwd() {
        DevicesInfo.getInstance().setHardware_version(info.getHardware_version());
        if (!DevicesInfo.getInstance().isZTEV()){
            return new String(Base64.decode(info.getWPAPSK1_encode(), Base64.DEFAULT));
        }
        try {
            return new String(Base64.decode(info.getWPAPSK1_encode(), Base64.DEFAULT));
        }catch (Exception e){
            e.printStackTrace();
        }
        return new String(Base64.decode(info.getWPAPSK1_encode(), Base64.DEFAULT));
    }

    /**
     * Builds the SSID and password dialogs, each with an inflated EditText. This activity is the
     * item-click and dismiss listener for both dialogs.
     */
    private void initAlertView() {
        mModifySSIDAlert = new AlertView(getString(R.string.wifi_setting_ssid_alert), null,
                getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{
                getString(R.string.wifi_setting_ssid_alert_confirm)}, this, AlertView.Style.Alert,
                this);
        ViewGroup ssidExtView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_ssid,
                null);
        ssidET = (EditText) ssidExtView.findViewById(R.id.modify_ssid);
        ssidET.setText(info.getSSID1());
        ssidET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Raises the dialog by 120 while its field has focus and the input method is
                // active, so the keyboard does not cover it.
                boolean isOpen = imm.isActive();
                mModifySSIDAlert.setMarginBottom((isOpen && hasFocus) ? 120 : 0);
            }
        });
        mModifySSIDAlert.addExtView(ssidExtView);
        mModifyPwdAlert = new AlertView(getString(R.string.wifi_setting_ssid_alert), null,
                getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{
                getString(R.string.wifi_setting_ssid_alert_confirm)}, this, AlertView.Style.Alert,
                this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_pwd,
                null);
        pwdET = (EditText) extView.findViewById(R.id.modify_pwd);
        // The password starts masked; the checkbox below switches it between the visible and
        // masked password variations.
        pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdET.setText(getPwd());
        showPwd = (CheckBox) extView.findViewById(R.id.modify_pwd_show_pwd);
        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = imm.isActive();
                mModifyPwdAlert.setMarginBottom((isOpen && hasFocus) ? 120 : 0);
            }
        });
        mModifyPwdAlert.addExtView(extView);
    }

    /**
     * The security option order must match displaySecureMode's indices: 0 open, 1 AES, 2 TKIP.
     * getScecueModeBySelect also compares the chosen label against these same strings.
     */
    private void initPicker() {
        securePicker = new OptionsPickerView(this);
        secureOpt.add(getString(R.string.wifi_setting_ssid_secure_open));
        secureOpt.add(getString(R.string.wifi_setting_ssid_secure_aes));
        secureOpt.add(getString(R.string.wifi_setting_ssid_secure_tkip));
        securePicker.setPicker(secureOpt);
        securePicker.setTitle(getString(R.string.wifi_setting_ssid_secure));
        securePicker.setCyclic(false);
        securePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                // Only the label changes here; it is turned into a device auth mode when saving.
                String mode = secureOpt.get(option1).toString();
                secureMode.setText(mode);
                // Keeps the chosen row selected the next time the picker opens.
                securePicker.setSelectOptions(option1);
            }
        });
        maxPicker = new OptionsPickerView(this);
        // Counts are stored as strings; the value at index i is i + 1.
        maxOpt.add("1");
        maxOpt.add("2");
        maxOpt.add("3");
        maxOpt.add("4");
        maxOpt.add("5");
        maxOpt.add("6");
        maxOpt.add("7");
        maxOpt.add("8");
        maxOpt.add("9");
        maxOpt.add("10");
        maxPicker.setPicker(maxOpt);
        maxPicker.setTitle(getString(R.string.wifi_setting_ssid_max_connect));
        maxPicker.setCyclic(false);
        maxPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                String mode = maxOpt.get(option1).toString();
                maxNum.setText(mode);
                maxPicker.setSelectOptions(option1);
            }
        });
    }

    @Override
    public void onDismiss(Object o) {
        closeKeyboard();
    }

    /**
     * Confirming a dialog only updates the displayed value; nothing reaches the device until the
     * right menu is tapped.
     */
    @Override
    public void onItemClick(Object o, int position) {
        closeKeyboard();
        // position -1 is the cancel button
        if (o == mModifySSIDAlert) {
            if (position != AlertView.CANCELPOSITION) {
                String ssid = ssidET.getText().toString();
                // Empty input keeps the previous SSID. An SSID containing a space is rejected with
                // a toast, and the display stays unchanged.
                if (!ssid.isEmpty()) {
                    if (ssid.contains(" ")) {
                        ScreenUtils.showToast(this, getString(R.string.please_enter_valid_ssid));
                        return;
                    }
                    ssidTV.setText(ssid);
                }
            }
        } else if (o == mModifyPwdAlert) {
            if (position != AlertView.CANCELPOSITION) {
                String pwd = pwdET.getText().toString();
                if (!pwd.isEmpty()) {
                    // Passwords shorter than 8 characters are rejected. For example, "abc1234" has
                    // 7 characters and shows the toast. Empty input keeps the old password.
                    if (pwd.length() < 8) {
                        ScreenUtils.showToast(this,
                                getString(R.string.password_cannot_less_8_char));
                        return;
                    }
                    pwdTv.setText(pwd);
                }
            }
        }
    }

    /**
     * Hides the keyboard for both fields and resets both margins, because either dialog may be the
     * one closing.
     */
    private void closeKeyboard() {
        imm.hideSoftInputFromWindow(ssidET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(pwdET.getWindowToken(), 0);
        mModifySSIDAlert.setMarginBottom(0);
        mModifyPwdAlert.setMarginBottom(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.right_menu:
                // The save is attempted only when the stored connection flag is true; setSSID
                // reads the values currently displayed.
                if (SharedPreUtil.getInstance(this).getBoolean("isConnected")) {
                    ProgerssUtil.showProgress(this, getString(R.string.loading));
                    setSSID();
                } else {
                    ScreenUtils.showToast(mContext, getString(R.string.device_cannot_connect));
                }
                break;
            case R.id.wifi_setting_max_connect_layout:
                maxPicker.show();
                break;
            case R.id.wifi_setting_modify_ssid_layout:
                mModifySSIDAlert.show();
                break;
            case R.id.wifi_setting_secure_layout:
                securePicker.show();
                break;
            case R.id.wifi_setting_ssid_display_pwd:
                mModifyPwdAlert.show();
                break;
            default:
                break;
        }

    }

    /**
     * A GET_DEVICE_INFO result is wrapped in a Bundle for the handler. Any other tag is treated as
     * a completed save (code 0).
     */
    @Override
    public void onBussinessSuccess(String tag, Object o) {
        super.onBussinessSuccess(tag, o);
        Message msg = new Message();
        if (tag.equalsIgnoreCase("GET_DEVICE_INFO")) {
            if (o instanceof DeviceInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("obj", (DeviceInfo) o);
                msg.setData(bundle);
                msg.what = GET_INFO_SUCCES;
            }
        } else {
            msg.what = 0;
        }
        myHandler.sendMessage(msg);
    }

    @Override
    public void onBussinessError(String tag, String errorMsg) {
        super.onBussinessError(tag, errorMsg);
        Message msg = new Message();
        // GET_INFO_FAILURE has no handler case, so the only visible effect is that the progress
        // dialog is dismissed.
        if (tag.equalsIgnoreCase("GET_DEVICE_INFO")) {
            msg.what = GET_INFO_FAILURE;
        } else if (tag.equalsIgnoreCase("SET_SSID")) {
            // A SET_SSID error whose message contains "ETIMEDOUT" is reported as success, exactly
            // like a normal reply.
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("ETIMEDOUT")) {
                msg.what = 0;
            } else {
                msg.what = -1;
            }
        }
        myHandler.sendMessage(msg);
    }

    /**
     * Collects the request values from the displayed widgets rather than from info, except for the
     * encryption type.
     */
    private void setSSID() {
        String ssid = ssidTV.getText().toString();
        // The device expects "1" for a hidden SSID, so the value is "0" only when the broadcast
        // switch is on.
        String hidden = "1";
        if (broadSsid.isOpened()) {
            hidden = "0";
        }
        String authMode = getScecueModeBySelect();
        // The password is sent Base64-encoded, mirroring how getPwd decodes it.
        String wpaPsk = new String(Base64.encode(pwdTv.getText().toString().getBytes(), Base64.DEFAULT));
        String accessNumber = maxNum.getText().toString();
        String wepEncrypType = "";
        // TKIP maps to "0" and AES to "1"; any other type, including one from the device, maps to
        // "2".
        if (info.getEncrypType().equals("TKIP")) {
            wepEncrypType = "0";
        } else if (info.getEncrypType().equals("AES")) {
            wepEncrypType = "1";
        } else {
            wepEncrypType = "2";
        }
        String wpaEncrypType = "";
        // The WPA encryption code is sent only for the two WPA modes; OPEN, or an unmatched label
        // giving "", sends "NONE". For example, the AES label gives WPA2PSK, and with an info type
        // of "AES" the code is "1".
        if (authMode.equals("WPAPSKWPA2PSK") || authMode.equals("WPA2PSK")) {
            if (info.getEncrypType().equals("TKIP")) {
                wpaEncrypType = "0";
            } else if (info.getEncrypType().equals("AES")) {
                wpaEncrypType = "1";
            } else {
                wpaEncrypType = "2";
            }
        } else {
            wpaEncrypType = "NONE";
        }
        CommonRequest.getInstance().setSsid(this, ssid, hidden, authMode, wpaPsk, accessNumber,
                wepEncrypType, wpaEncrypType, "SET_SSID");
    }

    /**
     * Inverse of displaySecureMode: it matches the shown label ignoring case and returns "" when
     * no label matches.
     */
    private String getScecueModeBySelect() {
        String mode = "";
        if (secureMode.getText().toString().equalsIgnoreCase(
                getString(R.string.wifi_setting_ssid_secure_open))) {
            mode = "OPEN";
        } else if (secureMode.getText().toString().equalsIgnoreCase(
                getString(R.string.wifi_setting_ssid_secure_aes))) {
            mode = "WPA2PSK";
        } else if (secureMode.getText().toString().equalsIgnoreCase(
                getString(R.string.wifi_setting_ssid_secure_tkip))) {
            mode = "WPAPSKWPA2PSK";
        }
        return mode;
    }

    /**
     * Converts the device auth mode to a label and moves the security picker to the matching row.
     * An unknown mode returns "" and selects row 0.
     */
    private String displaySecureMode(String secureModeStr) {
        String mode = "";
        int selected = 0;
        if (secureModeStr.equalsIgnoreCase("OPEN")) {
            mode = getString(R.string.wifi_setting_ssid_secure_open);
            selected = 0;
        } else if (secureModeStr.equalsIgnoreCase("WPA2PSK")) {
            mode = getString(R.string.wifi_setting_ssid_secure_aes);
            selected = 1;
        } else if (secureModeStr.equalsIgnoreCase("WPAPSKWPA2PSK")) {
            mode = getString(R.string.wifi_setting_ssid_secure_tkip);
            selected = 2;
        }
        if (securePicker != null) {
            securePicker.setSelectOptions(selected);
        }
        return mode;
    }
}
