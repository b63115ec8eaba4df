/*
 * Lets the user change the device's login account name and password through two AlertView dialogs,
 * each opened by tapping its row. onCreate reads the current account from the "account" intent
 * extra and then builds both dialogs. The confirm button of either dialog lands in onItemClick,
 * which hides the keyboard, rejects empty fields, Base64-encodes the old and new values and sends
 * them through CommonRequest.updateAccount with a "SET_ACCOUNT" or "SET_PASSWORD" action. The
 * request outcome comes back through onBussinessSuccess or onBussinessError, which post a message
 * to myHandler so the toast, the activity result and finish() run on the main thread.
 */
package com.drabero.mifisetting.activity;

import android.content.Intent;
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
import com.bigkoo.alertview.OnItemClickListener;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;

/**
 * The activity is the click listener for the screen's rows and the item listener for both dialogs,
 * so each callback has to tell its source apart by view id or by dialog identity.
 */
public class ModifyAccountActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener  {
	private TextView title;
	private ImageView back;
	private InputMethodManager  imm;
	private TextView accountModify = null;
	private TextView pwdModify = null;
	private EditText accountET = null;
	private EditText newPwdET = null;
	private EditText oldPwdET = null;
	private CheckBox showPwd = null;
	private RelativeLayout accountLayout = null;
	private RelativeLayout pwdLayout = null;
	private AlertView mModifyAccountAlert;
	private AlertView mModifyPwdAlert;
	private String newAccount;
	/**
	 * Current account name from the launching intent; it is both the text shown on the row and the
	 * "old" value sent with an account change.
	 */
	private String account;
	private String newPwd;
	private String tag = null;
	private ImageView rightMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_account);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.device_setting_account_manager));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		rightMenu = (ImageView) findViewById(R.id.right_menu);
		rightMenu.setVisibility(View.GONE);
		Intent intent = getIntent();
		accountModify = (TextView) findViewById(R.id.modify_account);
		account = intent.getStringExtra("account");
		accountModify.setText(account);
		pwdModify =(TextView) findViewById(R.id.modify_pwd);
		imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		accountLayout = (RelativeLayout) findViewById(R.id.modify_account_layout);
		accountLayout.setOnClickListener(this);
		pwdLayout =(RelativeLayout) findViewById(R.id.modify_pwd_layout);
		pwdLayout.setOnClickListener(this);
		// Must run after account is read, because initAlertView pre-fills the account field with
		// it.
		initAlertView();
	}

	private void initAlertView() {
		// Both dialogs pass this as their item listener, which is why onItemClick compares the
		// dialog object against each field.
		mModifyAccountAlert =new AlertView(getString(R.string.wifi_setting_ssid_alert), null, getString(R.string.wifi_setting_ssid_alert_cancel), null,
				new String[]{getString(R.string.wifi_setting_ssid_alert_confirm)},
				this, AlertView.Style.Alert, this);
		ViewGroup accountGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_ssid, null);
		accountET = (EditText) accountGroup.findViewById(R.id.modify_ssid);
		accountET.setText(account);
		accountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// lift the dialog above the soft keyboard while editing
				boolean isOpen=imm.isActive();
				// The margin is 120 only while this field has focus and the input method reports
				// active; losing focus sets it back to 0.
				mModifyAccountAlert.setMarginBottom(isOpen&&hasFocus ? 120 : 0);
			}
		});
		mModifyAccountAlert.addExtView(accountGroup);

		mModifyPwdAlert =new AlertView(getString(R.string.wifi_setting_ssid_alert), null, getString(R.string.wifi_setting_ssid_alert_cancel), null,
				new String[]{getString(R.string.wifi_setting_ssid_alert_confirm)},
				this, AlertView.Style.Alert, this);
		ViewGroup pwdGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.modify_account_pwd, null);
		oldPwdET = (EditText) pwdGroup.findViewById(R.id.modify_account_old_pwd);
		newPwdET = (EditText) pwdGroup.findViewById(R.id.modify_account_new_pwd);
		showPwd = (CheckBox) pwdGroup.findViewById(R.id.modify_pwd_show_pwd);
		// One checkbox switches both password fields together between visible and masked text, so
		// they never show differently.
		showPwd.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					oldPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					newPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					oldPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		oldPwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean isOpen=imm.isActive();
				// Same raise-and-reset rule as the account field, applied to the shared password
				// dialog from either of its two fields.
				mModifyPwdAlert.setMarginBottom(isOpen&&hasFocus ? 120 : 0);
			}
		});

		newPwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean isOpen=imm.isActive();
				mModifyPwdAlert.setMarginBottom(isOpen&&hasFocus ? 120 : 0);
			}
		});

		mModifyPwdAlert.addExtView(pwdGroup);

	}

	@Override
	public void onClick(View v) {
		// Any other clicked id falls through the switch and does nothing.
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.modify_account_layout:
				mModifyAccountAlert.show();
				break;
			case R.id.modify_pwd_layout:
				mModifyPwdAlert.show();
				break;
		}
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Runs for every button, cancel included, so the keyboard is hidden and margins reset
		// however the dialog is left.
		closeKeyboard();
		// Identity check selects the dialog; a cancel press skips both branches.
		if(o == mModifyAccountAlert && position != AlertView.CANCELPOSITION){
			newAccount = accountET.getText().toString();
			// An empty new name shows a toast and sends no request.
			if(! newAccount.isEmpty()){
				// the device expects Base64-encoded values
				String accountOld = new String(Base64.encode((""+account).getBytes(), Base64.DEFAULT));
				String accountNew = new String(Base64.encode((""+newAccount).getBytes(), Base64.DEFAULT));
				CommonRequest.getInstance().updateAccount(this,accountOld,accountNew,"SET_ACCOUNT");
			}else{
				ScreenUtils.showToast(this, getString(R.string.input_can_not_null));
			}
		}
		else if(o == mModifyPwdAlert && position != AlertView.CANCELPOSITION){
			newPwd = newPwdET.getText().toString();
			String oldPwd = oldPwdET.getText().toString();
			// Both the old and the new password must be non-empty before anything is sent.
			if(!newPwd.isEmpty() && !oldPwd.isEmpty()){
				String pwdOld = new String(Base64.encode((""+oldPwd).getBytes(), Base64.DEFAULT));
				String pwdNew = new String(Base64.encode((""+newPwd).getBytes(), Base64.DEFAULT));
				CommonRequest.getInstance().updateAccount(this,pwdOld,pwdNew,"SET_PASSWORD");
			}else{
				ScreenUtils.showToast(this, getString(R.string.input_can_not_null));
			}
		}
	}

	/**
	 * Hides the keyboard for all three fields, since any one of them may hold focus, and clears
	 * whatever margins the focus listeners raised.
	 */
	private void closeKeyboard(){
		imm.hideSoftInputFromWindow(accountET.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(oldPwdET.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(newPwdET.getWindowToken(), 0);
		mModifyAccountAlert.setMarginBottom(0);
		mModifyPwdAlert.setMarginBottom(0);
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any reply ends the progress indicator, whatever its code.
			ProgerssUtil.dismissProgress();
			switch (msg.what) {
				case 0:
					if(!TextUtils.isEmpty(tag)){
						if(tag.equalsIgnoreCase("SET_PASSWORD")){
						}else if(tag.equalsIgnoreCase("SET_ACCOUNT")){
							accountModify.setText(newAccount);
						}
					}
					// On success the screen reports RESULT_OK and closes; on failure it stays open
					// so the user can try again.
					ScreenUtils.showToast(ModifyAccountActivity.this, getString(R.string.set_success));
					setResult(RESULT_OK);
					finish();
					break;
				case -1:
					ScreenUtils.showToast(ModifyAccountActivity.this, getString(R.string.set_failure));
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onBussinessSuccess(String action, Object obj) {
		super.onBussinessSuccess(action, obj);
		Message successMsg = new Message();
		successMsg.what = 0;
		myHandler.sendMessage(successMsg);
	}

	@Override
	public void onBussinessError(String action, String error) {
		super.onBussinessError(action, error);
		Message failureMsg = new Message();
		failureMsg.what = -1;
		myHandler.sendMessage(failureMsg);
	}
}
