/*
 * Shows the device settings menu and drives the account, PIN, SD card, reboot and factory-reset
 * actions. Each time the screen resumes it requests account info through CommonRequest under the
 * tag "GET_ACCOUNT_INFO". The success and error callbacks only turn the tag into a message code
 * and post it to myHandler, which dismisses any progress dialog and updates the screen. The
 * fetched AccountInfo is kept in info and copied into the sub-screen intents when present. Reboot
 * and restore first show a confirmation AlertView, only the confirm button sends the request, and
 * its success shows a toast and closes the screen.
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
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.model.AccountInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, OnDismissListener {

    /**
     * Row views wired to this activity's onClick in onCreate; each one opens a sub-screen or a
     * confirmation dialog.
     */
    RelativeLayout accountLayout = null;
    RelativeLayout simLayout = null;
    RelativeLayout recoveryLayout = null;
    RelativeLayout rebootLayout = null;
    RelativeLayout sdcardLayout = null;

    /**
     * Container of the settings rows; it is shown only after account info loads and hidden when
     * loading fails.
     */
    LinearLayout deviceSettingLayout = null;

    private TextView title;
    private ImageView back;
    private ImageView rightMenu;

    /**
     * Confirmation dialogs built once in initAlert; onItemClick tells them apart by comparing
     * references.
     */
    private AlertView mRebootAlert;
    private AlertView mRestoreAlert;

    /**
     * Message codes that the business callbacks post to myHandler. A message whose what stays 0
     * matches no case and only dismisses the progress dialog.
     */
    private static final int GET_ACCOUNT_INFO_SUCCESS = 101;
    private static final int GET_ACCOUNT_INFO_FAILURE = 102;

    private static final int SET_REBOOT_OR_RESTORE_SUCCESS = 103;
    private static final int SET_REBOOT_OR_RESTORE_FAILURE = 104;

    /**
     * Last AccountInfo received. It stays null until the first successful fetch, and until then
     * the sub-screens are opened without extras.
     */
    private AccountInfo info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.device_setting));

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        rightMenu = (ImageView) findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.GONE);

        accountLayout = (RelativeLayout) findViewById(R.id.device_setting_account_layout);
        accountLayout.setOnClickListener(this);

        simLayout = (RelativeLayout) findViewById(R.id.device_setting_sim_layout);
        simLayout.setOnClickListener(this);

        recoveryLayout = (RelativeLayout) findViewById(R.id.device_setting_recovery_layout);
        recoveryLayout.setOnClickListener(this);

        rebootLayout = (RelativeLayout) findViewById(R.id.device_setting_restart_layout);
        rebootLayout.setOnClickListener(this);

        sdcardLayout = (RelativeLayout) findViewById(R.id.device_setting_sd_layout);
        sdcardLayout.setOnClickListener(this);

        deviceSettingLayout = (LinearLayout) findViewById(R.id.device_setting_layout);

        // The dialogs must exist before any click, since onClick shows them and closeKeyboard
        // dereferences both.
        initAlert();
    }

    private void initAlert() {
        // Both dialogs pass this activity as item listener, so the confirm and cancel buttons both
        // end up in onItemClick.
        mRestoreAlert = new AlertView(mContext.getString(R.string.device_setting_recvoery), mContext.getString(R.string.confirm_recovery_device),
                mContext.getString(R.string.wifi_setting_ssid_alert_cancel), null,
                new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)}, mContext, AlertView.Style.Alert, this);

        mRebootAlert = new AlertView(mContext.getString(R.string.restart), mContext.getString(R.string.confirm_reboot_device),
                mContext.getString(R.string.wifi_setting_ssid_alert_cancel), null,
                new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)}, mContext, AlertView.Style.Alert, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Started for a result so that a successful account change (RESULT_OK) also closes
            // this screen; see onActivityResult.
            case R.id.device_setting_account_layout: {
                Intent intent = new Intent(DeviceSettingActivity.this, ModifyAccountActivity.class);

                if (info != null) {
                    intent.putExtra("account", info.getAdmin_user());
                    intent.putExtra("pwd", info.getAdmin_Password());
                }
                startActivityForResult(intent, REQ_SET);
                break;
            }
            case R.id.device_setting_sim_layout: {
                Intent intent = new Intent(DeviceSettingActivity.this, PINSettingActivity.class);
                if (info != null) {
                    intent.putExtra("pin_status", info.getPin_status());
                }
                startActivity(intent);
                break;
            }
            case R.id.device_setting_recovery_layout:
                mRestoreAlert.show();
                break;
            case R.id.device_setting_restart_layout:
                mRebootAlert.show();
                break;
            case R.id.device_setting_sd_layout:
                // When DevicesInfo reports isZTEV, a not-supported toast is shown instead of
                // opening the SD screen.
                if (DevicesInfo.getInstance().isZTEV()) {
                    Toast.makeText(getContext(), R.string.file_no_support, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intentSd = new Intent(DeviceSettingActivity.this, SDSettingActivity.class);
                    if (info != null) {
                        intentSd.putExtra("sd_share_status", info.getHTTP_SHARE_STATUS());
                        intentSd.putExtra("sd_share_type", info.getHTTP_SHARE_WR_AUTH());
                    }
                    startActivity(intentSd);
                }
                break;
        }
    }

    /**
     * Request code for the account screen; onActivityResult ignores every other request code.
     */
    private static final int REQ_SET = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold, so a cancelled account change leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == REQ_SET) {
            finish();
        }
    }

    @Override
    public void onBussinessSuccess(String tag, Object obj) {
        super.onBussinessSuccess(tag, obj);
        // Each call posts exactly one message, so myHandler gets the chance to dismiss the
        // progress dialog.
        Message message = new Message();

        if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase("GET_ACCOUNT_INFO")) {
            // If the object is not an AccountInfo, what stays 0 and the handler only dismisses the
            // progress dialog.
            if (obj instanceof AccountInfo) {
                info = (AccountInfo) obj;
                message.what = GET_ACCOUNT_INFO_SUCCESS;
            }
        } else if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase("RESTORE_FACTORY_SETTING")) {
            SharedPreUtil spu = SharedPreUtil.getInstance(this);
            spu.putBoolean("isSavePwd", false);
            spu.putString("account", "");
            spu.putString("pwd", "");
            message.what = SET_REBOOT_OR_RESTORE_SUCCESS;
        } else {
            message.what = SET_REBOOT_OR_RESTORE_SUCCESS;
        }
        myHandler.sendMessage(message);
    }

    @Override
    public void onBussinessError(String tag, String text) {
        super.onBussinessError(tag, text);
        Message message = new Message();

        // An empty or null tag leaves what at 0, so the handler only dismisses the progress
        // dialog.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase("GET_ACCOUNT_INFO")) {
                message.what = GET_ACCOUNT_INFO_FAILURE;
            } else {
                message.what = SET_REBOOT_OR_RESTORE_FAILURE;
            }
        }

        myHandler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching again on every resume keeps info and the layout visibility current after
        // returning from a sub-screen.
        getAccountInfo();
    }

    private void getAccountInfo() {
        SharedPreUtil spu = SharedPreUtil.getInstance(this);
        // The progress dialog is shown only when the "isConnected" preference is true, but the
        // request is sent either way.
        boolean isConnected = spu.getBoolean("isConnected");
        if (isConnected) {
            ProgerssUtil.showProgress(this);
        }
        CommonRequest.getInstance().getAccountInfo(this, "GET_ACCOUNT_INFO");
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * callbacks' messages are handled there and can touch views.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            ProgerssUtil.dismissProgress();
            switch (msg.what) {
                case GET_ACCOUNT_INFO_SUCCESS:
                    deviceSettingLayout.setVisibility(View.VISIBLE);
                    break;
                case GET_ACCOUNT_INFO_FAILURE:
                    deviceSettingLayout.setVisibility(View.GONE);
                    break;
                // A successful reboot or reset request closes this screen after the toast.
                case SET_REBOOT_OR_RESTORE_SUCCESS:
                    ScreenUtils.showToast(DeviceSettingActivity.this, getString(R.string.set_success));
                    finish();
                    break;
                case SET_REBOOT_OR_RESTORE_FAILURE:
                    ScreenUtils.showToast(DeviceSettingActivity.this, getString(R.string.set_failure));
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onDismiss(Object o) {
        closeKeyboard();
    }

    @Override
    public void onItemClick(Object o, int position) {
        closeKeyboard();
        // Any position other than CANCELPOSITION is the single confirm button. The outcome comes
        // back through onBussinessSuccess or onBussinessError under the given tag.
        if (o == mRebootAlert && position != AlertView.CANCELPOSITION) {
            CommonRequest.getInstance().rebootDevice(this, "REBOOT_DEVICE");
        } else if (o == mRestoreAlert && position != AlertView.CANCELPOSITION) {
            CommonRequest.getInstance().restoreFactory(this, "RESTORE_FACTORY_SETTING");
        }
    }


    /**
     * Sets the bottom margin of both confirmation dialogs to 0. It runs on dismiss and on every
     * button click.
     */
    private void closeKeyboard() {
        mRebootAlert.setMarginBottom(0);
        mRestoreAlert.setMarginBottom(0);
    }
}
