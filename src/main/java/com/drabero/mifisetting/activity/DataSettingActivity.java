/*
 * Screen for turning a usage limit on or off, choosing whether it counts time or data, and
 * entering a total and an alert percentage. onResume calls initView each time. initView builds the
 * picker and both input dialogs, then fills the rows from SharedPreUtil when "isLimit" is stored
 * as true. Edits live only in the row TextViews until the right menu is tapped. saveData then
 * reads those rows and sends one "SET_LIMIT_DATA" request through CommonRequest. Both result
 * callbacks post a message to myHandler, which dismisses the progress dialog and shows a toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.drabero.mifisetting.MifiSettingApplication;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.EasySwitchButton;

import java.util.ArrayList;

public class DataSettingActivity extends BaseActivity implements OnItemClickListener,
        OnDismissListener, View.OnClickListener{

    /**
     * Message codes posted by the result callbacks and handled by myHandler; only the success code
     * also sets MifiSettingApplication.connetNetWhenLimit.
     */
    private static final int SET_INFO_SUCCES = 101;
    private static final int SET_INFO_FAILURE = 102;

    private InputMethodManager imm;
    private ImageView back;
    private TextView title;
    private TextView rightMenu;
    private AlertView mTotalAlert;
    private AlertView mAlarmAlert;
    private OptionsPickerView methodPicker;

    private EasySwitchButton switchButton = null;
    private RelativeLayout limitMethodLayout = null;
    private RelativeLayout totalLayout = null;
    private RelativeLayout alarmLayout = null;
    /**
     * Picker entries: index 0 is the time label and index 1 the data label, matching the
     * setSelectOptions indexes used in initData.
     */
    private ArrayList<String> methodOpt = new ArrayList<>();

    private TextView methodTV = null;
    private TextView totalTV = null;
    private TextView totalUnitTV = null;
    private TextView alarmTV = null;

    /**
     * Input fields inside the two dialogs' extra views; each initAlertView call inflates new ones
     * and replaces these references.
     */
    private EditText totalET = null;
    private EditText alarmET = null;

    private SharedPreUtil sharedUtil = null;

    /**
     * Group holding the limit detail rows, shown only while the switch is on.
     */
    private LinearLayout hideLayout = null;

    private LinearLayout dataSettingLayout = null;

    /**
     * Only the title bar, input method manager and preferences are set up here; the rest of the
     * views are bound in onResume, so they reflect the stored state each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_setting);

        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.data_setting));
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (TextView)findViewById(R.id.right_menu);
        rightMenu.setOnClickListener(this);

        sharedUtil = SharedPreUtil.getInstance(this);

    }

    /**
     * initPicker must run before initData, because initData calls methodPicker.setSelectOptions
     * and the picker does not exist until initPicker builds it.
     */
    private void initView(){
        dataSettingLayout = (LinearLayout)findViewById(R.id.data_setting_layout);
        // The whole settings area is hidden unless the stored "isConnected" flag is true.
        if(sharedUtil.getBoolean("isConnected")){
            dataSettingLayout.setVisibility(View.VISIBLE);
        }else{
            dataSettingLayout.setVisibility(View.GONE);
        }
        limitMethodLayout = (RelativeLayout)findViewById(R.id.data_limit_method_layout);
        limitMethodLayout.setOnClickListener(this);
        totalLayout = (RelativeLayout)findViewById(R.id.data_limit_total_layout);
        totalLayout.setOnClickListener(this);
        alarmLayout = (RelativeLayout)findViewById(R.id.data_limit_alarm_layout);
        alarmLayout.setOnClickListener(this);

        methodTV = (TextView)findViewById(R.id.data_limit_method);
        totalTV = (TextView)findViewById(R.id.data_limit_total);
        totalUnitTV = (TextView)findViewById(R.id.data_limit_total_unit);
        alarmTV = (TextView)findViewById(R.id.data_limit_alarm);

        initPicker();
        initAlertView();

        hideLayout = (LinearLayout)findViewById(R.id.activity_data_setting);

        switchButton = (EasySwitchButton)findViewById(R.id.data_limit_switch);
        // A stored "isLimit" lets initData switch the control on and fill the rows; otherwise the
        // switch is set off and the rows are hidden.
        if(sharedUtil.getBoolean("isLimit")){
            initData();
        }else{
            switchButton.setChecked(false);
            hideLayout.setVisibility(View.GONE);
        }
        //设置监听
        switchButton.setOnCheckChangedListener(new EasySwitchButton.OnOpenedListener() {
            @Override
            public void onChecked(View view, boolean isOpen) {
                // Turning the switch on reloads the stored values, so any unsaved text shown in
                // the rows is replaced.
                if(isOpen){
                    hideLayout.setVisibility(View.VISIBLE);
                    initData();
                }else{
                    hideLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        initView();
    }

    /**
     * "limit_unit" chooses the branch, compared ignoring case. "data" shows the MB total from
     * "limit_data_total_size" and selects picker index 1. "time" shows hours from
     * "limit_time_total_size" and selects index 0. Any other value leaves the method and total
     * rows as they were.
     */
    private void initData(){
        switchButton.setChecked(true);
        hideLayout.setVisibility(View.VISIBLE);

        if(sharedUtil.getString("limit_unit").equalsIgnoreCase("data")){
            methodTV.setText(getString(R.string.data_limit_method_data));
            totalTV.setText(sharedUtil.getString("limit_data_total_size"));
            totalUnitTV.setText("MB");
            methodPicker.setSelectOptions(1);
        }else if(sharedUtil.getString("limit_unit").equalsIgnoreCase("time")){
            methodTV.setText(getString(R.string.data_limit_method_time));
            totalTV.setText(sharedUtil.getString("limit_time_total_size"));
            totalUnitTV.setText(getString(R.string.time_h));
            methodPicker.setSelectOptions(0);
        }
        // The alert value is stored without a sign and shown with "%" appended, e.g. "80" becomes
        // "80%"; an empty value leaves the row untouched.
        if(!TextUtils.isEmpty(sharedUtil.getString("alert_percent"))){
            alarmTV.setText(sharedUtil.getString("alert_percent") + "%");
        }
    }

    /**
     * Builds a new picker on every call from initView, so the option list is refilled to keep
     * exactly two entries.
     */
    private void initPicker(){
        //选项选择器
        methodPicker = new OptionsPickerView(this);
        // initView runs on every resume, so start the option list afresh
        methodOpt.clear();
        //选项1
        methodOpt.add(getString(R.string.data_limit_method_time));
        methodOpt.add(getString(R.string.data_limit_method_data));
        methodPicker.setPicker(methodOpt);
        methodPicker.setTitle(getString(R.string.data_limit_method));
        methodPicker.setCyclic(false);

        //监听确定选择按钮
        methodPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = methodOpt.get(options1).toString();
                methodTV.setText(tx);
                if(methodTV.getText().toString().equalsIgnoreCase(getString(R.string.data_limit_method_time))){
                    totalUnitTV.setText(getString(R.string.time_h));
                }else{
                    totalUnitTV.setText("MB");
                }
            }
        });
    }

    /**
     * Both dialogs use this activity as item and dismiss listener, so onItemClick tells them apart
     * by object identity. Each field's focus listener lifts its dialog by 120 while the input
     * method is active and the field has focus, and drops it to 0 otherwise.
     */
    private void initAlertView() {
        mTotalAlert = new AlertView(getString(R.string.wifi_setting_ssid_alert), getString(R.string.data_limit_all_data_title), getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{getString(R.string.wifi_setting_ssid_alert_confirm)}, this, AlertView.Style.Alert, this);
        ViewGroup exroot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_total, null);
        totalET = ((EditText) exroot.findViewById(R.id.modify_total));
        totalET.setText("");
        totalET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = imm.isActive();
                mTotalAlert.setMarginBottom(isOpen&&hasFocus ? 120 : 0);
            }
        });
        mTotalAlert.addExtView(exroot);

        mAlarmAlert = new AlertView(getString(R.string.wifi_setting_ssid_alert), getString(R.string.data_limit_alarm_value_title), getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{getString(R.string.wifi_setting_ssid_alert_confirm)}, this, AlertView.Style.Alert, this);
        ViewGroup ex = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_alarm, null);
        alarmET = ((EditText) ex.findViewById(R.id.modify_alarm));
        alarmET.setText("");
        alarmET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isOpen = imm.isActive();
                mAlarmAlert.setMarginBottom(isOpen&&hasFocus ? 120 : 0);
            }
        });
        mAlarmAlert.addExtView(ex);
    }

    /**
     * Any dismissal of either dialog hides the keyboard and resets both margins.
     */
    @Override
    public void onDismiss(Object o) {
        closeKeyboard();
    }

    @Override
    public void onItemClick(Object o, int position) {
        closeKeyboard();
        if (o == mTotalAlert && position != AlertView.CANCELPOSITION) {
            //获取输入的数据
            String total = totalET.getText().toString();
            if(!total.isEmpty()){
                // The unit label is refreshed from the current method so the total and its unit
                // agree when the row is written.
                if(methodTV.getText().toString().equalsIgnoreCase(getString(R.string.data_limit_method_time))){
                    totalUnitTV.setText(getString(R.string.time_h));
                }else{
                    totalUnitTV.setText("MB");
                }

                totalTV.setText(total);
            }
        } else if(o == mAlarmAlert && position != AlertView.CANCELPOSITION){
            //获取输入的数据
            String alarm = alarmET.getText().toString();
            if(!alarm.isEmpty()){
                // The "%" added here is stripped again in onClick and saveData, e.g. "75" is shown
                // as "75%".
                alarmTV.setText(alarm + "%");
            }
        }
    }

    /**
     * Hides the soft input for the window holding the two rows and resets both dialog margins,
     * undoing the 120 set by the focus listeners.
     */
    private void closeKeyboard() {
        imm.hideSoftInputFromWindow(totalTV.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(alarmTV.getWindowToken(), 0);
        mTotalAlert.setMarginBottom(0);
        mAlarmAlert.setMarginBottom(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.data_limit_method_layout:
                methodPicker.show();
                break;
            case R.id.data_limit_total_layout:
                mTotalAlert.show();
                // The dialog is prefilled with the current row value, so confirming without typing
                // keeps that value.
                if(!TextUtils.isEmpty(totalTV.getText().toString())){
                    totalET.setText(totalTV.getText().toString());
                }
                break;
            case R.id.data_limit_alarm_layout:
                mAlarmAlert.show();
                if(!TextUtils.isEmpty(alarmTV.getText().toString())){
                    // Drops the trailing "%" before editing, e.g. "80%" becomes "80".
                    alarmET.setText(alarmTV.getText().toString().substring(0,alarmTV.getText().toString().length()-1));
                }
                break;
            case R.id.right_menu:
                saveData();
                break;
        }
    }

    /**
     * The request is built from what the rows currently show, not from preferences. enable is "1"
     * when the switch is on and "0" when it is off.
     */
    private void saveData(){
        String enable = switchButton.isOpened() ? "1" : "0";
        String unit = "";
        String total = "";

        if(methodTV.getText().toString().equalsIgnoreCase(getString(R.string.data_limit_method_time))){
            unit = "time";
            total = totalTV.getText().toString();
            // In time mode the total is cut at the first ".", e.g. "2.5" is sent as "2".
            if(total.contains(".")){
                total = total.substring(0,total.indexOf("."));
            }
        }else{
            unit = "data";
            // In data mode "_1" is appended, e.g. "500" is sent as "500_1", so total is never
            // empty in this branch.
            total = totalTV.getText().toString()+"_1";
        }

        // strip the trailing "%"; an empty value falls back to the default below
        String alarmText = alarmTV.getText().toString();
        String alarm = alarmText.isEmpty() ? "" : alarmText.substring(0,alarmText.length()-1);
        if(TextUtils.isEmpty(alarm)){
            // A missing alert percentage is sent as 90.
            alarm = "90";
        }
        // Only reachable in time mode, when the row is empty or starts with "."; the alert is then
        // forced to 100.
        if(TextUtils.isEmpty(total)){
            alarm = "100";
        }
        // Values at or above 100 are capped, e.g. "150" is sent as "100".
        if(Integer.parseInt(alarm) >= 100){
            alarm = "100";
        }

        // The outcome arrives through onBussinessSuccess or onBussinessError.
        CommonRequest.getInstance().setLimitData(this, enable, unit, total, alarm,"SET_LIMIT_DATA");
    }

    @Override
    public void onBussinessSuccess(String requestTag, Object obj) {
        super.onBussinessSuccess(requestTag, obj);

        Message msg = new Message();
        msg.what = SET_INFO_SUCCES;
        myHandler.sendMessage(msg);
    }

    /**
     * The handler is created with the activity, so its handleMessage runs on the thread that built
     * the activity. Every message first dismisses the progress dialog, and only the two known
     * codes show a toast.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ProgerssUtil.dismissProgress();
            switch(msg.what){
                case SET_INFO_SUCCES:
                    ScreenUtils.showToast(mContext, getString(R.string.set_success));
                    // Marks that the limit was saved successfully, for other code that reads this
                    // application flag.
                    MifiSettingApplication.connetNetWhenLimit = true;
                    break;
                case SET_INFO_FAILURE:
                    ScreenUtils.showToast(mContext,getString(R.string.set_failure));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onBussinessError(String requestTag, String msg) {
        super.onBussinessError(requestTag, msg);

        Message message = new Message();
        message.what = SET_INFO_FAILURE;
        myHandler.sendMessage(message);

    }
}
