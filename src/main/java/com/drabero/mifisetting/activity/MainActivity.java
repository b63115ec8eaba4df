/*
 * Hosts the app's main screen: a four-page pager driven by a tab bar, a left sliding menu, and
 * alert dialogs for login, PIN entry, device reboot and logout, plus a picker that switches the UI
 * language. Taps on menu items open a dialog, and its confirm button goes through onItemClick,
 * which starts a CommonRequest call tagged with a string such as "LOGIN". The result comes back
 * through onBussinessSuccess or onBussinessError, which turn the tag into a message code for
 * myHandler, and myHandler updates the views and preferences. Connection, login and PIN state are
 * read from SharedPreUtil keys that these callbacks and other code write. onCreate must build the
 * adapter before bindViews, and the dialogs before any click or closeKeyboard can use them.
 */
package com.drabero.mifisetting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.drabero.mifisetting.MifiSettingApplication;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.fragment.AppFragment;
import com.drabero.mifisetting.fragment.ConnectFragment;
import com.drabero.mifisetting.fragment.MainFragment;
import com.drabero.mifisetting.fragment.SettingFragment;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, OnItemClickListener, OnDismissListener {
	/**
	 * Static, so it is shared by every instance; set on the first back press and cleared by a
	 * timer task two seconds later.
	 */
	private static Boolean isQuit = false;
	/**
	 * Runs the task that clears isQuit, on its own thread; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private SharedPreUtil sharedPreUtil = null;
	private RadioGroup rg_tab_bar;
	private RadioButton rb_channel;
	private RadioButton rb_message;
	private RadioButton rb_better;
	private RadioButton rb_setting;
	public View imgUnread;
	/**
	 * Filled in by the adapter's constructor, not by the pager, so the handler can call
	 * checkDevices on it directly.
	 */
	public MainFragment myFragment1 = null;
	private ConnectFragment myFragment2 = null;
	private AppFragment myFragment3 = null;
	private SettingFragment myFragment4 = null;
	private MyFragmentPagerAdapter mAdapter;
	private ViewPager vpager;
	public static final int PAGE_ONE = 0;
	public static final int PAGE_TWO = 1;
	public static final int PAGE_THREE = 2;
	public static final int PAGE_FOUR = 3;
	/**
	 * Must match the four PAGE_ constants, because getItem returns null for any other position.
	 */
	private final int PAGER_COUNT = 4;

	/**
	 * Message codes posted to myHandler by the business callbacks; the two login failure codes
	 * start different branches of the retry chain.
	 */
	private static final int LOGIN_SUCCESS = 4;
	private static final int LOGIN_FAILURE1 = 5;
	private static final int REBOOT_SUCCESS = 6;
	private static final int REBOOT_FAILURE = 7;
	private static final int VERIFY_PIN_SUCCESS = 8;
	private static final int VERIFY_PIN_FAILURE = 9;
	private static final int LOGOUT_SUCCESS = 10;
	private static final int LOGOUT_FAILURE = 11;
	private static final int LOGIN_FAILURE2 = 12;

	public TextView logoutTV = null;
	private RelativeLayout changeLanguageLayout = null;
	private RelativeLayout rebootLayout = null;
	private RelativeLayout scanLayout = null;

	private ArrayList<String> languageOpt = new ArrayList<String>();
	private OptionsPickerView languagePicker;


	public static final String ACTION_SMS_COUNT = "com.dravivan.action.SMS_COUNT";


	private AlertView mLoginAlert;
	private EditText loginAccount;
	private EditText loginPwd;
	private CheckBox savePwd = null;
	/**
	 * Mirrors the save-password checkbox; LOGIN_SUCCESS reads it to decide whether the password is
	 * stored.
	 */
	private boolean isSavePwd = false;

	private AlertView mRebootAlert;
	private AlertView mPinAlert;
	private EditText pin;

	private AlertView mLogoutAlert;

	private InputMethodManager imm;
	/**
	 * Captured by login() when a request is sent, and written to preferences only after the login
	 * succeeds.
	 */
	private String account;
	private String pwd;



	/**
	 * Created on the thread that builds the activity, so callbacks post codes here and all view
	 * and toast updates run on that thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Flips the menu label to logout, always stores the account, and stores the
				// password only when saving is checked, otherwise blanking it.
				case LOGIN_SUCCESS:
					logoutTV.setText(getString(R.string.logout));
					myFragment1.checkDevices();
					sharedPreUtil.putBoolean("isSavePwd", isSavePwd);
					sharedPreUtil.putString("account", account);
					if (isSavePwd) {
						sharedPreUtil.putString("pwd", pwd);
					} else {
						sharedPreUtil.putString("pwd", "");
					}
					ScreenUtils.showToast(mContext, getString(R.string.login_success));
					break;
				// The first login failed, so login(1) retries through login2 with only the
				// password; if that also fails, LOGIN_FAILURE2 ends the chain.
				case LOGIN_FAILURE1:
					login(1);
					break;
				// Logout results change no UI here.
				case LOGOUT_SUCCESS:
					break;
				case LOGOUT_FAILURE:
					break;
				case REBOOT_SUCCESS:
					ScreenUtils.showToast(mContext, getString(R.string.reboot_success));
					break;
				case REBOOT_FAILURE:
					ScreenUtils.showToast(mContext, getString(R.string.reboot_failure));
					break;
				case VERIFY_PIN_SUCCESS:
					// A verified PIN leads straight to the login dialog, so the user can finish
					// signing in.
					mLoginAlert.show();
					break;
				case LOGIN_FAILURE2:
					// Resets the label to login and clears the save flag, so the password is not
					// prefilled the next time the dialog opens.
					logoutTV.setText(getString(R.string.login));
					sharedPreUtil.putBoolean("isSavePwd", false);
					ScreenUtils.showToast(mContext, getString(R.string.login_failure));
					break;
				case VERIFY_PIN_FAILURE:
					ScreenUtils.showToast(mContext, getString(R.string.confrim_pin_error));
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The constructor creates all four fragments and stores them in the activity fields, and
	 * getItem hands out those same instances instead of new ones.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			myFragment1 = new MainFragment();
			myFragment2 = new ConnectFragment();
			myFragment3 = new AppFragment();
			myFragment4 = new SettingFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null for any position outside 0 to 3.
			BaseFragment fragment = null;
			switch (position) {
				case PAGE_ONE:
					fragment = myFragment1;
					break;
				case PAGE_TWO:
					fragment = myFragment2;
					break;
				case PAGE_THREE:
					fragment = myFragment3;
					break;
				case PAGE_FOUR:
					fragment = myFragment4;
					break;

			}
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGER_COUNT;
		}
	}

	SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the pager shows the fragments the adapter builds into the fields, so none is restored
		super.onCreate(null);
		setContentView(R.layout.layout_silding);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sharedPreUtil = SharedPreUtil.getInstance(this);
		// Must exist before bindViews, which attaches it to the pager.
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		bindViews();
		// Checking the first tab fires onCheckedChanged, which also moves the pager to PAGE_ONE.
		rb_channel.setChecked(true);
		initPicker();
		// Reads the saved account and password and relies on imm, so it runs after both are set.
		initAlertView();
		registerBoradcastReceiver();
	}

	/**
	 * Forces English on the base context's resources; the getInstance result is not kept.
	 */
	private void initLanguage() {
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SharedPreUtil.getInstance(MainActivity.this);
		config.locale = Locale.ENGLISH;
		getBaseContext().getResources().updateConfiguration(config, dm);
	}

	private void bindViews() {
		rg_tab_bar = (RadioGroup) findViewById(R.id.rg_tab_bar);

		rb_channel = (RadioButton) findViewById(R.id.rb_channel);
		rb_message = (RadioButton) findViewById(R.id.rb_message);
		rb_better = (RadioButton) findViewById(R.id.rb_better);
		rb_setting = (RadioButton) findViewById(R.id.rb_setting);


		rg_tab_bar.setOnCheckedChangeListener(this);

		vpager = (ViewPager) findViewById(R.id.vpager);
		vpager.setAdapter(mAdapter);
		vpager.setCurrentItem(PAGE_ONE);
		vpager.addOnPageChangeListener(this);


		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 0.35 is the amount the content fades while the menu is open.
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置滑动菜单的宽度
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//设置SlidingMenu菜单的宽度

		changeLanguageLayout = (RelativeLayout) findViewById(R.id.language_layout);
		changeLanguageLayout.setOnClickListener(this);


		rebootLayout = (RelativeLayout) findViewById(R.id.restart_layout);
		rebootLayout.setOnClickListener(this);

		scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
		scanLayout.setOnClickListener(this);


		logoutTV = (TextView) findViewById(R.id.logout_tv);
		logoutTV.setOnClickListener(this);

		imgUnread = findViewById(R.id.imgUnread);
	}

	private void initAlertView() {
		// Cancel plus a single confirm button; passing this as the listener routes every dialog's
		// taps to onItemClick and its dismissal to onDismiss.
		mLoginAlert = new AlertView(mContext.getString(R.string.login_title), null, mContext.getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)}, mContext, AlertView.Style.Alert, this);
		ViewGroup loginExtView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.login_layout, null);
		loginAccount = (EditText) loginExtView.findViewById(R.id.login_username);
		loginAccount.setText(sharedPreUtil.getString("account"));
		loginPwd = (EditText) loginExtView.findViewById(R.id.login_pwd);
		savePwd = (CheckBox) loginExtView.findViewById(R.id.login_save_pwd);
		// The saved password is restored, and the box checked, only when the save flag was stored
		// as true.
		if (sharedPreUtil.getBoolean("isSavePwd")) {
			loginPwd.setText(sharedPreUtil.getString("pwd"));
			savePwd.setChecked(true);
			isSavePwd = true;
		}
		savePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSavePwd = isChecked;
				// Unchecking wipes the stored flag and password at once, without waiting for a
				// login.
				if (!isChecked) {
					cleanSaveInfo();
				}
			}
		});
		loginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Lifts the dialog by 120 while the field has focus and the input method is
				// active, so the keyboard does not cover it; otherwise it resets to 0.
				boolean result = imm.isActive();
				mLoginAlert.setMarginBottom(result == true && hasFocus == true ? 120 : 0);
			}
		});
		loginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				boolean result = imm.isActive();
				mLoginAlert.setMarginBottom(result == true && hasFocus == true ? 120 : 0);
			}
		});
		mLoginAlert.addExtView(loginExtView);


		mRebootAlert = new AlertView(mContext.getString(R.string.restart), mContext.getString(R.string.confirm_reboot_device), mContext.getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)}, mContext, AlertView.Style.Alert, this);

		mPinAlert = new AlertView(mContext.getString(R.string.confrim_pin_alert), null, mContext.getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)}, mContext, AlertView.Style.Alert, this);
		ViewGroup pinExtView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pin_layout, null);
		pin = (EditText) pinExtView.findViewById(R.id.pin_input);
		pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				boolean result = imm.isActive();
				mPinAlert.setMarginBottom(result == true && hasFocus == true ? 120 : 0);
			}
		});
		mPinAlert.addExtView(pinExtView);

		mLogoutAlert = new AlertView(mContext.getString(R.string.logout), mContext.getString(R.string.confirm_logout), mContext.getString(R.string.wifi_setting_ssid_alert_cancel), null, new String[]{mContext.getString(R.string.wifi_setting_ssid_alert_confirm)}, mContext, AlertView.Style.Alert, this);
	}

	/**
	 * Index 0 is Chinese and index 1 is English; the stored "language" value picks the first
	 * selection, and anything other than "en" selects Chinese.
	 */
	private void initPicker() {
		languagePicker = new OptionsPickerView<String>(this);
		languageOpt.add(getString(R.string.chinese));
		languageOpt.add(getString(R.string.english));
		languagePicker.setPicker(languageOpt);
		languagePicker.setTitle(getString(R.string.language));
		languagePicker.setCyclic(false);
		if (sharedPreUtil.getString("language").equalsIgnoreCase("en")) {
			languagePicker.setSelectOptions(1);
		} else {
			languagePicker.setSelectOptions(0);
		}
		languagePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// finish() inside switchLanguage does not stop this method, so the choice is still
				// written to preferences after the restart is requested.
				if (options1 == 0) {
					switchLanguage(Locale.CHINESE);
					sharedPreUtil.putString("language", "zh");
				} else {
					switchLanguage(Locale.ENGLISH);
					sharedPreUtil.putString("language", "en");
				}
			}
		});
	}

	/**
	 * Changes the resources' locale, then starts a new MainActivity and finishes this one, so
	 * every string and layout reloads in the new language.
	 */
	private void switchLanguage(Locale locale) {
		Configuration config = getResources().getConfiguration();
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
		Intent intent = new Intent(mContext,MainActivity.class);
		startActivity(intent);
		finish();
	}


	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
			case R.id.rb_channel:
				vpager.setCurrentItem(PAGE_ONE);
				break;
			case R.id.rb_message:
				vpager.setCurrentItem(PAGE_TWO);
				break;
			case R.id.rb_better:
				vpager.setCurrentItem(PAGE_THREE);
				break;
			case R.id.rb_setting:
				vpager.setCurrentItem(PAGE_FOUR);
				break;
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
			case PAGE_ONE:
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			case PAGE_TWO:
				myFragment2.getListData();
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case PAGE_THREE:
				myFragment3.onResumeFragment();
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			default:
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// During settling, getCurrentItem already gives the target page, so the matching tab is
		// checked. That fires onCheckedChanged, which sets the same page again with no effect.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			switch (vpager.getCurrentItem()) {
				case PAGE_ONE:
					rb_channel.setChecked(true);
					break;
				case PAGE_TWO:
					rb_message.setChecked(true);
					break;
				case PAGE_THREE:
					rb_better.setChecked(true);
					break;
				case PAGE_FOUR:
					rb_setting.setChecked(true);
					break;
			}
		}

	}


	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		closeProject();
	}

	/**
	 * Example: a back press at 0 s sets the flag and shows a toast; another before 2 s exits the
	 * app, but after 2 s the timer has cleared the flag and the toast shows again.
	 */
	private void closeProject() {
		if (!isQuit) {
			isQuit = true;
			ScreenUtils.showToast(getBaseContext(), getString(R.string.exit_app));
			TimerTask task = new TimerTask() {
				public void run() {
					isQuit = false;
				}
			};
			timer.schedule(task, 2000);
		} else {
			exitApplication();
		}
	}

	/**
	 * 执行退出APP操作
	 */
	private void exitApplication() {
		MifiSettingApplication.getInstance().exitApp();
	}

	@Override
	public void onClick(View v) {
		// Written by the business callbacks: true after any success, false after any error.
		boolean isConnected = SharedPreUtil.getInstance(this).getBoolean("isConnected");
		switch (v.getId()) {
			case R.id.language_layout:
				languagePicker.show();
				break;
			case R.id.restart_layout:
				if (isConnected) {
					String loginfo = sharedPreUtil.getString("loginfo");
					// "ok" in "loginfo" counts as logged in and goes straight to the reboot
					// confirmation. Otherwise a modem waiting for a PIN gets the PIN dialog, and
					// any other state gets the login dialog.
					if (!TextUtils.isEmpty(loginfo) && loginfo.equalsIgnoreCase("ok")) {
						mRebootAlert.show();
					} else {
						String pinState = sharedPreUtil.getString("mode_main_state");
						if (pinState.equalsIgnoreCase("modem_waitpin")) {
							mPinAlert.show();
						} else {
							if (sharedPreUtil.getBoolean("isSavePwd")) {
								// The password field is refilled on each open, so a value typed
								// before a cancel does not linger when saving is off.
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
				break;
			case R.id.scan_layout:
				Intent intent = new Intent(MainActivity.this,
						ScanActivity.class);
				MainActivity.this.startActivity(intent);
				break;
			case R.id.logout_tv:
				if (isConnected) {
					// The label text decides the action. If it reads login while "loginfo" is
					// already "ok", the tap does nothing.
					if (logoutTV.getText().toString().equalsIgnoreCase(getString(R.string.login))) {
						if (TextUtils.isEmpty(sharedPreUtil.getString("loginfo")) || !sharedPreUtil.getString("loginfo").equalsIgnoreCase("ok")) {
							String pinState = sharedPreUtil.getString("mode_main_state");
							if (pinState.equalsIgnoreCase("modem_waitpin")) {
								mPinAlert.show();
							} else {
								if (sharedPreUtil.getBoolean("isSavePwd")) {
									loginPwd.setText(sharedPreUtil.getString("pwd"));
								} else {
									loginPwd.setText("");
								}
								mLoginAlert.show();
							}
						}
					} else {
						// Any other label text counts as logged in and asks to confirm logout.
						mLogoutAlert.show();
					}
				} else {
					ScreenUtils.showToast(mContext, getString(R.string.device_cannot_connect));
				}
				break;
		}
	}

	@Override
	public void onDismiss(Object alertView) {
		// Dismissing any dialog also hides the keyboard and drops the lifted margins.
		closeKeyboard();
	}

	@Override
	public void onItemClick(Object alertView, int position) {
		closeKeyboard();
		// Any position other than the cancel button counts as confirm; the reference comparison
		// tells the four dialogs apart.
		if (alertView == mLoginAlert && position != AlertView.CANCELPOSITION) {
			login(0);
		} else if (alertView == mRebootAlert && position != AlertView.CANCELPOSITION) {
			CommonRequest.getInstance().rebootDevice(MainActivity.this, "REBOOT_DEVICE");
		} else if (alertView == mPinAlert && position != AlertView.CANCELPOSITION) {
			String pinCode = pin.getText().toString();
			// An empty PIN sends no request and only shows a toast.
			if (!pinCode.isEmpty()) {
				closeKeyboard();
				CommonRequest.getInstance().verifyPin(this, pinCode, "VERIFY_PIN_CODE");
			} else {
				ScreenUtils.showToast(mContext, getString(R.string.input_can_not_null));
			}
		} else if (alertView == mLogoutAlert && position != AlertView.CANCELPOSITION) {
			logout();
		}
	}


	/**
	 * Hides the keyboard for all three input fields whichever dialog was open, and resets the
	 * three dialogs whose margins the focus listeners change.
	 */
	private void closeKeyboard() {
		imm.hideSoftInputFromWindow(loginAccount.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(loginPwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
		mLoginAlert.setMarginBottom(0);
		mRebootAlert.setMarginBottom(0);
		mPinAlert.setMarginBottom(0);
	}

	private void cleanSaveInfo() {
		sharedPreUtil.putBoolean("isSavePwd", false);
		sharedPreUtil.putString("pwd", "");
	}

	/**
	 * 登录操作
	 */
	private void login(int type) {
		account = loginAccount.getText().toString();
		pwd = loginPwd.getText().toString();
		if(type == 0){
			if (!account.isEmpty() && !pwd.isEmpty()) {
				closeKeyboard();
				CommonRequest.getInstance().login(account, pwd, "LOGIN", this);
			} else {
				ScreenUtils.showToast(mContext, getString(R.string.input_can_not_null));
			}
		} else if (type == 1) {
			if(!pwd.isEmpty()){
				CommonRequest.getInstance().login2(pwd, "LOGIN2", this);
			}
		}
	}

	/**
	 * 登出
	 */
	private void logout() {
		CommonRequest.getInstance().logout(this, "LOGOUT");
	}


	/**
	 * Lets other components ask this activity to open or close the sliding menu.
	 */
	public void registerBoradcastReceiver() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLOSE_MENU_BROADCAST");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the timer is cancelled so a pending reset task
		// does not run after destroy.
		unregisterReceiver(mBroadcastReceiver);
		timer.cancel();
	}

	@Override
	public void onBussinessSuccess(String requestApi, Object data) {
		super.onBussinessSuccess(requestApi, data);
		sharedPreUtil.putBoolean("isConnected", true);
		if (requestApi.equalsIgnoreCase("LOGIN")) {
			myHandler.sendEmptyMessage(LOGIN_SUCCESS);
		} else if (requestApi.equalsIgnoreCase("LOGIN2")) {
			myHandler.sendEmptyMessage(LOGIN_SUCCESS);
		} else if (requestApi.equalsIgnoreCase("VERIFY_PIN_CODE")){
			myHandler.sendEmptyMessage(VERIFY_PIN_SUCCESS);
		}
		else if (requestApi.equalsIgnoreCase("LOGOUT")) {
			myHandler.sendEmptyMessage(LOGOUT_SUCCESS);
		} else if (requestApi.equalsIgnoreCase("REBOOT_DEVICE")) {
			myHandler.sendEmptyMessage(REBOOT_SUCCESS);
		}
	}

	@Override
	public void onBussinessError(String requestApi, String errorStr) {
		super.onBussinessError(requestApi, errorStr);
		// Any error marks the device disconnected. A tag with no branch leaves what at -1, which
		// matches no handler case.
		sharedPreUtil.putBoolean("isConnected", false);
		int what = -1;
		if (requestApi.equalsIgnoreCase("LOGIN")) {
			what = LOGIN_FAILURE1;
		} else if (requestApi.equalsIgnoreCase("LOGIN2")) {
			what = LOGIN_FAILURE2;
		} else if (requestApi.equalsIgnoreCase("REBOOT_DEVICE")) {
			what = REBOOT_FAILURE;
		} else if (requestApi.equalsIgnoreCase("VERIFY_PIN_CODE")) {
			what = VERIFY_PIN_FAILURE;
		} else if (requestApi.equalsIgnoreCase("LOGOUT")) {
			what = LOGOUT_FAILURE;
		}
		myHandler.sendEmptyMessage(what);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// toggle opens a closed menu and closes an open one.
			if (intent.getAction().equals("CLOSE_MENU_BROADCAST")) {
				if (mSlidingMenu != null)
					mSlidingMenu.toggle();
			}
		}
	};

	/**
	 * 显示或隐藏左侧滑动菜单
	 *
	 * @param view
	 */
	public void toggleMenu(View view) {
		mSlidingMenu.toggle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the third page's fragment each time the activity comes back to the foreground.
		if (myFragment3 != null) {
			myFragment3.onResumeFragment();
		}
	}
}
