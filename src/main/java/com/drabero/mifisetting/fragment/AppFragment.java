/*
 * A fragment listing SMS, USSD and share entries while the device is connected, with a login or
 * PIN dialog in front of them. A click checks the "isConnected" and "loginfo" preferences: if not
 * logged in, it opens the PIN dialog while the modem waits for a PIN and the login dialog
 * otherwise. Dialog confirmations send CommonRequest calls tagged with action strings. Replies
 * come back through onBussinessSuccess and onBussinessError as Handler messages, and preference
 * writes and toasts happen in handleMessage. A failed LOGIN falls back to LOGIN2, and a successful
 * login fetches the hardware version into DevicesInfo, which decides whether share is supported.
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
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.activity.ShareActivity;
import com.drabero.mifisetting.activity.SMSActivity;
import com.drabero.mifisetting.activity.USSDActivity;
import com.drabero.mifisetting.adapter.SettingItemAdapter;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.model.MenuItem;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;

import java.util.ArrayList;

public class AppFragment extends BaseFragment implements OnItemClickListener,
    OnDismissListener {
  ListView listView = null;
  /**
   * Kept across onCreateView calls, so the view, the click listener, the adapter and both dialogs
   * are built only once per fragment instance.
   */
  View rootView;

  private InputMethodManager imm;
  private AlertView mLoginAlert;
  private EditText loginAccount;
  private EditText loginPwd;
  private CheckBox savePwd;
  private SharedPreUtil sharedPreUtil = null;
  /**
   * Mirrors the save-password checkbox and is read in the LOGIN_SUCCESS case to decide whether the
   * password is stored.
   */
  private boolean isSavePwd = false;
  /**
   * account and pwd are captured in login() and written to preferences by LOGIN_SUCCESS, so they
   * always hold the last attempt's input.
   */
  private String account;
  private String pwd;
  private AlertView mPinAlert;
  private EditText pin;

  /**
   * Message codes passed from the request callbacks to myHandler. LOGIN_FAILURE2 means the first
   * login path failed and a LOGIN2 retry follows.
   */
  private static final int LOGIN_SUCCESS = 1;
  private static final int LOGIN_FAILURE = 2;
  private static final int LOGIN_FAILURE2 = 3;
  private static final int VERIFY_PIN_SUCCESS = 4;
  private static final int VERIFY_PIN_FAILURE = 5;

  /**
   * Bound to the looper of the thread that creates the fragment. Replies post here, so preference
   * writes, toasts and dialog display run on that thread.
   */
  Handler myHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case LOGIN_SUCCESS:
          sharedPreUtil.putBoolean("isSavePwd", isSavePwd);
          sharedPreUtil.putString("account", account);
          // With saving off, the stored password is overwritten with an empty string rather than
          // kept.
          if (isSavePwd) {
            sharedPreUtil.putString("pwd", pwd);
          } else {
            sharedPreUtil.putString("pwd", "");
          }
          ScreenUtils
              .showToast(getActivity(), getString(R.string.login_success));

          break;
        case LOGIN_FAILURE:
          // A final failure wipes the saved flag, account and password, so the next dialog opening
          // finds an empty password.
          sharedPreUtil.putBoolean("isSavePwd", false);
          sharedPreUtil.putString("account", "");
          sharedPreUtil.putString("pwd", "");
          ScreenUtils
              .showToast(getActivity(), getString(R.string.login_failure));

          break;
        case LOGIN_FAILURE2:
          // first login attempt failed: retry with the password only
          login(1);
          break;
        case VERIFY_PIN_SUCCESS:
          // A correct PIN leads straight to the login dialog, so the PIN step and the login step
          // always come in that order.
          mLoginAlert.show();
          break;

        case VERIFY_PIN_FAILURE:
          ScreenUtils.showToast(getActivity(),
              getString(R.string.confrim_pin_error));
          break;
      }

      super.handleMessage(msg);
    }
  };

  SettingItemAdapter mSettingItemAdapter;
  ArrayList<MenuItem> menuLists = new ArrayList<MenuItem>();
  /**
   * Written only in init, so onResumeFragment compares against the count from the first build, not
   * the previous resume.
   */
  int sms_unread_num_last = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_app, container, false);
      listView = (ListView) rootView.findViewById(R.id.app_listView);
      sharedPreUtil = SharedPreUtil.getInstance(getActivity());
      imm = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      listView
          .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

              // Every click first needs the connected flag, the same flag that decides whether
              // init creates any items.
              if (!SharedPreUtil.getInstance(getActivity()).getBoolean(
                  "isConnected")) {
                ScreenUtils
                    .showToast(
                        getActivity(),
                        getString(R.string.device_cannot_connect));
                return;
              }
              // A login counts as valid only when the value equals "ok" ignoring case. An empty
              // value or anything else opens a dialog instead.
              String loginInfo = sharedPreUtil.getString("loginfo");
              Log.v("logo", "loginfo:" + loginInfo);
              if (TextUtils.isEmpty(loginInfo)
                  || !loginInfo.equalsIgnoreCase("ok")) {

                String modeState = sharedPreUtil
                    .getString("mode_main_state");
                // While the modem waits for a PIN, the login dialog is not offered directly. The
                // PIN dialog comes first, and its success opens the login dialog.
                if (modeState.equalsIgnoreCase("modem_waitpin")) {
                  mPinAlert.show();
                } else {
                  // The password field is refilled from preferences on each opening, while the
                  // account field is filled only once in initAlertView.
                  if (sharedPreUtil.getBoolean("isSavePwd")) {
                    loginPwd.setText(sharedPreUtil.getString("pwd"));

                  } else {
                    loginPwd.setText("");
                  }
                  mLoginAlert.show();
                }

              } else {
                if (SharedPreUtil.getInstance(getActivity()).getBoolean(
                    "isConnected")) {
                  // Positions follow menuLists: 0 is SMS, 1 is USSD, 2 is SD card share, which
                  // only shows the unsupported toast on isZTEV devices.
                  if (position == 2) {
                    if (DevicesInfo.getInstance().isZTEV()) {
                      Toast.makeText(getContext(),
                          R.string.file_no_support, Toast.LENGTH_SHORT)
                          .show();
                    } else {
                      startActivity(new Intent(getActivity(), ShareActivity.class));
                    }
                  } else if (position == 0) {
                    Intent intent = new Intent(getActivity(),
                        SMSActivity.class);
                    startActivity(intent);
                  } else if (position == 1) {
                    Intent intent = new Intent(getActivity(),
                        USSDActivity.class);
                    startActivity(intent);
                  }
                }
              }

            }
          });
      // Both calls rely on sharedPreUtil and imm assigned above. The click listener uses the
      // dialogs and fields that initAlertView creates.
      init();
      initAlertView();
    }
    return rootView;
  }

  /**
   * Adds items only when connected, in the fixed order SMS, USSD, share, and always attaches the
   * adapter. A disconnected start therefore shows an empty list until onResumeFragment fills it.
   */
  private void init() {
    Log.v("logo", "AppFragment init");
    if (SharedPreUtil.getInstance(getActivity()).getBoolean(
        "isConnected")) {
      int sms_unread_num = SharedPreUtil.getInstance(getActivity())
          .getInt("sms_unread_num");

      sms_unread_num_last = sms_unread_num;

      String sms_title = getString(R.string.menu_sms);
      if (sms_unread_num > 0) {
        // With 3 unread messages, the title is the SMS label followed by the unread string
        // formatted with 3. With 0 it stays the bare label.
        sms_title += getString(R.string.unread, sms_unread_num);
      }

      MenuItem menu_sms = new MenuItem(sms_title,
          R.mipmap.btn_right_arrow);
      MenuItem menu_ussd = new MenuItem(
          getString(R.string.menu_ussd), R.mipmap.btn_right_arrow);

      menuLists.add(menu_sms);
      menuLists.add(menu_ussd);
      menuLists.add(new MenuItem(getString(R.string.menu_share), R.mipmap.btn_right_arrow));

    }

    mSettingItemAdapter = new SettingItemAdapter(getActivity(), menuLists);
    listView.setAdapter(mSettingItemAdapter);

  }

  /**
   * Rebuilds the items from the current preferences when connected and empties them when not.
   * Returns early while the fragment has no captured host activity.
   */
  public void onResumeFragment() {
    Log.v("logo", "AppFragment onResumeFragment");

    if (menuLists == null || getContext() == null)
      return;

    // Size taken before any change. It is used only to skip clearing a list that is already empty
    // when disconnected.
    int size = menuLists.size();

    boolean isConnected = SharedPreUtil.getInstance(getActivity())
        .getBoolean("isConnected");

    if (isConnected) {

      int sms_unread_num = SharedPreUtil.getInstance(getActivity())
          .getInt("sms_unread_num");
      Log.v("logo", "AppFragment onResumeFragment sms_unread_num:"
          + sms_unread_num);
      String sms_title = getString(R.string.menu_sms);

      if (sms_unread_num > 0) {
        sms_title += getString(R.string.unread, sms_unread_num);
      }

      // Cleared and refilled so SMS stays at position 0, USSD at 1 and share at 2, matching the click
      // listener.
      menuLists.clear();

      // The items are added before the notify call, so if onCreateView has not yet created the
      // adapter, the list is still filled and the exception is only logged.
      try {
        MenuItem menu_sms = new MenuItem(sms_title,
            R.mipmap.btn_right_arrow);
        MenuItem menu_ussd = new MenuItem(
            getString(R.string.menu_ussd), R.mipmap.btn_right_arrow);

        menuLists.add(0, menu_sms);
        menuLists.add(1, menu_ussd);
        menuLists.add(2, new MenuItem(getString(R.string.menu_share), R.mipmap.btn_right_arrow));
        mSettingItemAdapter.notifyDataSetInvalidated();
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (sms_unread_num_last != sms_unread_num) {
        menuLists.get(0).setMenuName(sms_title);
        mSettingItemAdapter.notifyDataSetInvalidated();

      }

    } else {
      // Clears and notifies only when items existed, so repeated disconnected resumes change
      // nothing.
      if (size > 0) {
        menuLists.clear();
        mSettingItemAdapter.notifyDataSetInvalidated();
      }

    }

  }

  /**
   * Builds the login and PIN dialogs, each with one cancel and one confirm button and this
   * fragment as click and dismiss listener, then attaches the inflated input layouts.
   */
  private void initAlertView() {
    mLoginAlert = new AlertView(getActivity().getString(R.string.login_title), null,
        getActivity().getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{
        getActivity().getString(R.string.wifi_setting_ssid_alert_confirm)}, getActivity(), AlertView.Style.Alert, this);
    ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.login_layout, null);

    loginAccount = (EditText) extView.findViewById(R.id.login_username);
    loginPwd = (EditText) extView.findViewById(R.id.login_pwd);
    loginAccount.setText(sharedPreUtil.getString("account"));
    savePwd = (CheckBox) extView.findViewById(R.id.login_save_pwd);

    // Restores the checkbox, the password field and isSavePwd from preferences, so the dialog
    // opens in its saved state.
    if (sharedPreUtil.getBoolean("isSavePwd")) {
      loginPwd.setText(sharedPreUtil.getString("pwd"));
      savePwd.setChecked(true);
      isSavePwd = true;
    }

    savePwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton,
          boolean isChecked) {
        isSavePwd = isChecked;
        // Unchecking wipes the stored flag and password at once, without waiting for a login.
        // Checking stores nothing until LOGIN_SUCCESS.
        if (!isSavePwd) {
          sharedPreUtil.putBoolean("isSavePwd", false);
          sharedPreUtil.putString("pwd", "");
        }
      }
    });

    loginAccount
        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean
              hasFocus) {
            // Sets the dialog's bottom margin to 120 when the input method is active and this
            // field gains focus, and to 0 otherwise.
            boolean isOpen = imm.isActive();
            mLoginAlert.setMarginBottom(isOpen && hasFocus ? 120 : 0);
          }
        });
    mLoginAlert.addExtView(extView);

    mPinAlert = new AlertView(getActivity().getString(R.string.confrim_pin_alert), null,
        getActivity().getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{
        getActivity().getString(R.string.wifi_setting_ssid_alert_confirm)}, getActivity(), AlertView.Style.Alert, this);
    ViewGroup extView2 = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.pin_layout, null);

    pin = (EditText) extView2.findViewById(R.id.pin_input);

    pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        boolean isOpen = imm.isActive();
        mPinAlert.setMarginBottom(isOpen && hasFocus ? 120 : 0);
      }
    });

    mPinAlert.addExtView(extView2);
  }

  /**
   * Any dialog dismissal hides the keyboard and resets both dialog margins through closeKeyboard.
   */
  @Override
  public void onDismiss(Object o) {
    closeKeyboard();
  }

  @Override
  public void onItemClick(Object o, int position) {
    // Any button other than cancel counts as confirm. The login dialog always starts the two-field
    // path, flag 0.
    if (o == mLoginAlert && position != AlertView.CANCELPOSITION) {
      login(0);
    } else if (o == mPinAlert && position != AlertView.CANCELPOSITION) {
      String pinCode = pin.getText().toString();
      // An empty PIN only shows a toast and sends nothing. The reply comes back tagged
      // VERIFY_PIN_CODE.
      if (!pinCode.isEmpty()) {
        closeKeyboard();
        CommonRequest.getInstance().verifyPin(this, pinCode, "VERIFY_PIN_CODE");
      } else {
        ScreenUtils.showToast(getActivity(), getString(R.string.input_can_not_null));
      }

    }
  }

  /**
   * Flag 0 needs both fields and sends LOGIN. Flag 1 is the retry after a failed LOGIN and sends
   * only the password as LOGIN2, doing nothing if the password is empty. Both reread the fields
   * first.
   */
  private void login(int flag) {

    account = loginAccount.getText().toString();
    pwd = loginPwd.getText().toString();

    if (flag == 0) {
      if (!account.isEmpty() && !pwd.isEmpty()) {
        closeKeyboard();
        CommonRequest.getInstance().login(account, pwd, "LOGIN", this);
      } else {
        ScreenUtils.showToast(getActivity(), getString(R.string.input_can_not_null));
      }
    } else if (flag == 1) {
      if (!pwd.isEmpty()) {
        CommonRequest.getInstance().login2(pwd, "LOGIN2", this);
      }

    }

  }

  private void closeKeyboard() {
    // hide the soft keyboard for every input of the dialogs
    imm.hideSoftInputFromWindow(loginAccount.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(loginPwd.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
    // Margins go back to 0 because hiding the keyboard does not trigger the focus listeners that
    // set them.
    mLoginAlert.setMarginBottom(0);
    mPinAlert.setMarginBottom(0);
  }

  @Override
  public void onBussinessSuccess(String action, Object result) {
    super.onBussinessSuccess(action, result);
    // Stored as text: result + "" turns a null result into "null", which isZTEV then treats as
    // unsupported. No handler message is sent.
    if ("CHECK_HARDWARE_VERSION".equals(action)) {
      DevicesInfo.getInstance().setHardware_version(result + "");
      return;
    }
    Message msg = new Message();
    if (action.equalsIgnoreCase("LOGIN")) {
      msg.what = LOGIN_SUCCESS;
      // Each successful login starts a hardware-version request, and its reply sets the
      // DevicesInfo value checked by the share item.
      checkDevices();
    } else if (action.equalsIgnoreCase("LOGIN2")) {
      msg.what = LOGIN_SUCCESS;
      checkDevices();
    } else {
      // Any action other than the two login ones is taken as a PIN reply.
      msg.what = VERIFY_PIN_SUCCESS;
    }
    // A reply that arrives after onDestroy finds no handler and is dropped.
    if (myHandler != null) {
      myHandler.sendMessage(msg);
    }
  }

  @Override
  public void onBussinessError(String action, String errorMessage) {
    super.onBussinessError(action, errorMessage);
    // A failed hardware-version request is no PIN failure; the stored version stays as it was.
    if ("CHECK_HARDWARE_VERSION".equals(action)) {
      return;
    }
    Message msg = new Message();
    if (action.equalsIgnoreCase("LOGIN")) {
      // A first-path failure is not reported yet. The handler retries with LOGIN2, and only that
      // failure clears the saved credentials.
      msg.what = LOGIN_FAILURE2;
    } else if (action.equalsIgnoreCase("LOGIN2")) {

      msg.what = LOGIN_FAILURE;

    } else {
      msg.what = VERIFY_PIN_FAILURE;
    }
    if (myHandler != null) {
      myHandler.sendMessage(msg);
    }
  }

  @Override
  public void onDestroy() {

    // Queued messages are removed so that handleMessage never runs for a destroyed fragment.
    if (myHandler != null) {
      myHandler.removeCallbacksAndMessages(null);
      myHandler = null;
    }

    super.onDestroy();
  }

  private void checkDevices() {
    CommonRequest.getInstance().checkHardwareVersion("CHECK_HARDWARE_VERSION", this);
  }
}
