/*
 * Shows the settings menu and lets the user into a settings screen only after the device has been
 * logged into. A tap on a row is ignored while the device is disconnected. It opens the screen at
 * once if a login is already stored as "ok", and otherwise asks first for the SIM PIN (when the
 * modem waits for one) and then for the account and password. Replies from CommonRequest come back
 * through onBussinessSuccess and onBussinessError, which post codes to myHandler. The handler
 * saves or clears the stored credentials, retries a failed login once with the password only, and
 * opens the screen for the row the user tapped.
 */
package com.drabero.mifisetting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.activity.DataSettingActivity;
import com.drabero.mifisetting.activity.DeviceInfoActivity;
import com.drabero.mifisetting.activity.DeviceSettingActivity;
import com.drabero.mifisetting.activity.NetSettingActivity;
import com.drabero.mifisetting.activity.WifiSettingActivity;
import com.drabero.mifisetting.adapter.SettingAdapter;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.model.MenuItem;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment implements OnItemClickListener, OnDismissListener {
    /**
     * Message codes that the business callbacks post to myHandler so that each outcome is handled
     * in one place.
     */
    private static final int LOGIN_SUCCESS = 0x01;
    private static final int LOGIN_FAILURE = 0x02;
    private static final int LOGIN_FAILURE2 = 0x03;
    private static final int VERIFY_PIN_SUCCESS = 0x04;
    private static final int VERIFY_PIN_FAILURE = 0x05;
    ListView listView = null;
    private EditText loginAccount;
    private EditText loginPwd, pin;
    private CheckBox savePwd;
    /**
     * Follows the "save password" box; the password is written to preferences only when this is
     * true on a successful login.
     */
    private boolean isSavePwd = false;
    private Context mContext = null;
    private String account, pwd;
    private AlertView mLoginAlert, mPinAlert;
    private InputMethodManager imm;
    private SharedPreUtil sharedPreUtil = null;
    /**
     * Kept across the login round trip so that LOGIN_SUCCESS can open the screen for the row that
     * started it.
     */
    private int clickedPosition = 0;
    View rootView;
    /**
     * A Handler built with no looper binds to the thread that creates the fragment, so all results
     * are handled there in the order they were posted.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FAILURE:
                    // Any stored login is wiped once the password-only retry has also failed.
                    sharedPreUtil.putBoolean("isSavePwd", false);
                    sharedPreUtil.putString("account", "");
                    sharedPreUtil.putString("pwd", "");
                    ScreenUtils.showToast(mContext, mContext.getString(R.string.login_failure));
                    break;
                case LOGIN_FAILURE2:
                    // A failed full login is retried once through login2, which sends only the
                    // password.
                    login(1);
                    break;
                case LOGIN_SUCCESS:
                    // Saving happens only after the device accepts the login, so a wrong password
                    // is never stored.
                    sharedPreUtil.putBoolean("isSavePwd", isSavePwd);
                    sharedPreUtil.putString("account", account);
                    if (isSavePwd) {
                        sharedPreUtil.putString("pwd", pwd);
                    } else {
                        sharedPreUtil.putString("pwd", "");
                    }
                    // clickedPosition holds the list position tapped before the login started, so the user
                    // lands on the screen they picked, unless the fragment has left its activity.
                    Intent intent = isAdded() ? getIntent(clickedPosition) : null;
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;

                case VERIFY_PIN_SUCCESS:
                    // A correct PIN leads straight to the login dialog, because the screens still
                    // need a login.
                    mLoginAlert.show();
                    break;

                case VERIFY_PIN_FAILURE:
                    ScreenUtils.showToast(mContext, mContext.getString(R.string.confrim_pin_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the same view, so listeners
        // and dialogs are not built twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            mContext = getActivity();
            sharedPreUtil = SharedPreUtil.getInstance(mContext);
            imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            listView = (ListView) rootView.findViewById(R.id.setting_listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (SharedPreUtil.getInstance(getActivity()).getBoolean("isConnected")) {
                        clickedPosition = position;
                        String loginfo = sharedPreUtil.getString("loginfo");
                        Log.v("logo", "loginfo:" + loginfo);
                        // A stored "ok" (in any case) skips both dialogs.
                        if (!TextUtils.isEmpty(loginfo) && loginfo.equalsIgnoreCase("ok")) {
                            Intent intent = getIntent(clickedPosition);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            String modeMainState = sharedPreUtil.getString("mode_main_state");
                            // While the modem waits for a PIN, the PIN dialog comes first, and on
                            // success it opens the login dialog.
                            if (modeMainState.equalsIgnoreCase("modem_waitpin")) {
                                mPinAlert.show();
                            } else {
                                // The password field is refilled each time, because
                                // onCheckedChanged may have cleared the stored one since the
                                // dialog was built.
                                if (sharedPreUtil.getBoolean("isSavePwd")) {
                                    loginPwd.setText(sharedPreUtil.getString("pwd"));
                                } else {
                                    loginPwd.setText("");
                                }
                                mLoginAlert.show();
                            }
                        }
                    } else {
                        ScreenUtils.showToast(mContext, getString(R.string.device_cannot_connect));
                    }
                }

            });
            init();
            initAlertView();
        }
        return rootView;
    }

    /**
     * Positions 0 to 4 match the order of the rows built in init; any other position returns null,
     * and callers then start nothing.
     */
    private Intent getIntent(int position) {
        Intent intent = null;
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), DeviceInfoActivity.class);
                break;
            case 1:
                intent = new Intent(getActivity(), NetSettingActivity.class);
                break;
            case 2:
                intent = new Intent(getActivity(), WifiSettingActivity.class);
                break;
            case 3:
                intent = new Intent(getActivity(), DeviceSettingActivity.class);
                break;
            case 4:
                intent = new Intent(getActivity(), DataSettingActivity.class);
                break;
        }
        return intent;
    }

    private void initAlertView() {
        mLoginAlert = new AlertView(mContext.getString(R.string.login_title), null,
                mContext.getString(R.string.wifi_setting_ssid_alert_cancel),
                null, new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)},
                mContext, AlertView.Style.Alert, this);

        // The login form is placed inside the alert, so its fields live as long as mLoginAlert.
        ViewGroup loginLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.login_layout, null);
        loginAccount = (EditText) loginLayout.findViewById(R.id.login_username);
        loginPwd = (EditText) loginLayout.findViewById(R.id.login_pwd);
        loginAccount.setText(sharedPreUtil.getString("account"));
        savePwd = (CheckBox) loginLayout.findViewById(R.id.login_save_pwd);
        // The box and the flag are both set only when a password was saved before; otherwise both
        // stay off.
        if (sharedPreUtil.getBoolean("isSavePwd")) {
            loginPwd.setText(sharedPreUtil.getString("pwd"));
            savePwd.setChecked(true);
            isSavePwd = true;
        }
        savePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isSavePwd = isChecked;
                // Unchecking clears the stored password at once, while checking takes effect only
                // on the next successful login.
                if (!isSavePwd) {
                    sharedPreUtil.putBoolean("isSavePwd", false);
                    sharedPreUtil.putString("pwd", "");
                }

            }
        });

        loginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isActive = imm.isActive();
                // Raises the dialog by 120 while the keyboard is active and this field has focus,
                // so the keyboard does not cover it.
                mLoginAlert.setMarginBottom(isActive && hasFocus ? 120 : 0);
            }
        });


        mLoginAlert.addExtView(loginLayout);

        // Both dialogs report to this fragment, and onItemClick tells them apart by comparing the
        // object it receives.
        mPinAlert = new AlertView(mContext.getString(R.string.confrim_pin_alert), null,
                mContext.getString(R.string.wifi_setting_ssid_alert_cancel),
                null, new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)},
                mContext, AlertView.Style.Alert, this);

        ViewGroup pinLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.pin_layout, null);
        pin = (EditText) pinLayout.findViewById(R.id.pin_input);

        pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isActive = imm.isActive();
                mPinAlert.setMarginBottom(isActive && hasFocus ? 120 : 0);
            }
        });


        mPinAlert.addExtView(pinLayout);

    }


    private void init() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        MenuItem item1 = new MenuItem(getString(R.string.device_info), R.mipmap.device_info);
        MenuItem item2 = new MenuItem(getString(R.string.net_setting), R.mipmap.setting_net);
        MenuItem item3 = new MenuItem(getString(R.string.wifi_setting), R.mipmap.setting_wifi);
        MenuItem item4 = new MenuItem(getString(R.string.device_setting), R.mipmap.setting_device);
        MenuItem item5 = new MenuItem(getString(R.string.data_setting), R.mipmap.setting_flow);
        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        list.add(item5);

        listView.setAdapter(new SettingAdapter(getActivity(), list));
    }


    @Override
    public void onDismiss(Object o) {
        closeKeyboard();
    }

    /**
     * Step 0 needs both fields and sends a full login tagged LOGIN. Step 1 is the retry after that
     * fails, sends only the password tagged LOGIN2, and does nothing if the password is empty.
     */
    private void login(int step) {
        account = loginAccount.getText().toString();
        pwd = loginPwd.getText().toString();
        if (step == 0) {
            if (!account.isEmpty() && !pwd.isEmpty()) {
                closeKeyboard();
                CommonRequest.getInstance().login(account, pwd, "LOGIN", SettingFragment.this);
            } else {
                ScreenUtils.showToast(mContext, getString(R.string.input_can_not_null));
            }
        } else if (step == 1) {
            if (!pwd.isEmpty()) {
                CommonRequest.getInstance().login2(pwd, "LOGIN2", SettingFragment.this);
            }
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Any button other than cancel counts as confirm, for both dialogs.
        if (o == mLoginAlert) {
            if (position != AlertView.CANCELPOSITION) {
                login(0);
            }
        } else if (o == mPinAlert) {
            if (position != AlertView.CANCELPOSITION) {
                String pinCode = pin.getText().toString();
                if (!pinCode.isEmpty()) {
                    closeKeyboard();
                    // The tag VERIFY_PIN_CODE reaches the final else branch of both callbacks,
                    // which treat it as the PIN outcome.
                    CommonRequest.getInstance().verifyPin(SettingFragment.this, pinCode, "VERIFY_PIN_CODE");
                } else {
                    ScreenUtils.showToast(mContext, getString(R.string.input_can_not_null));
                }
            }
        }

    }

    /**
     * All three fields are cleared of the keyboard because any of them may hold focus, and both
     * dialogs drop the 120 margin set by the focus listeners.
     */
    private void closeKeyboard() {
        imm.hideSoftInputFromWindow(loginAccount.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(loginPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
        mLoginAlert.setMarginBottom(0);
        mPinAlert.setMarginBottom(0);
    }

    private void checkDevices() {
        CommonRequest.getInstance().checkHardwareVersion("CHECK_HARDWARE_VERSION", this);
    }

    @Override
    public void onBussinessSuccess(String tag, Object content) {
        super.onBussinessSuccess(tag, content);
        if ("CHECK_HARDWARE_VERSION".equals(tag)) {
            // Concatenation turns any content into text, and a null becomes "null".
            DevicesInfo.getInstance().setHardware_version(content + "");
        } else {
            Message msg = new Message();
            if (tag.equalsIgnoreCase("LOGIN")) {
                msg.what = LOGIN_SUCCESS;
                // Either kind of login success also asks for the hardware version, and that reply
                // comes back through the branch above.
                checkDevices();
            } else if (tag.equalsIgnoreCase("LOGIN2")) {
                msg.what = LOGIN_SUCCESS;
                checkDevices();
            } else {
                // Any other tag, which here is only the PIN check, counts as a PIN success.
                msg.what = VERIFY_PIN_SUCCESS;
            }
            myHandler.sendMessage(msg);
        }

    }


    @Override
    public void onBussinessError(String tag, String errorDesc) {
        super.onBussinessError(tag, errorDesc);
        // A failed hardware-version request is no PIN failure; the stored version stays as it was.
        if ("CHECK_HARDWARE_VERSION".equals(tag)) {
            return;
        }
        Message msg = new Message();
        if (tag.equalsIgnoreCase("LOGIN")) {
            // A failed full login leads to the password-only retry rather than straight to an
            // error.
            msg.what = LOGIN_FAILURE2;
        } else if (tag.equalsIgnoreCase("LOGIN2")) {
            msg.what = LOGIN_FAILURE;
        } else {
            msg.what = VERIFY_PIN_FAILURE;
        }
        myHandler.sendMessage(msg);
    }
}
