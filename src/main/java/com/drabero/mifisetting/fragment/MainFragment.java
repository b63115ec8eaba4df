/*
 * Shows a mobile hotspot's live status and lets the user connect or disconnect its data link. The
 * status covers the name, network generation, signal, carrier, data or time quota, throughput,
 * battery and dial state. A one-second tick asks CommonRequest for the device status from two
 * gateways, each request carrying a tag. Replies come back through onBussinessSuccess or
 * onBussinessError, which record which gateway answered, point NetworkContact's URLs at it and
 * persist fields with saveState. View changes are posted to NetWorkHandler, and the static
 * AppConstant.PPP_STATUS is shared between updateView, the connect button and the quota display.
 */
package com.drabero.mifisetting.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.MifiSettingApplication;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.activity.MainActivity;
import com.drabero.mifisetting.common.AppConstant;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.common.DevicesInfo;
import com.drabero.mifisetting.common.WifiAdmin;
import com.drabero.mifisetting.model.DeviceStatus;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.network.NetworkContact;
import com.drabero.mifisetting.util.LogUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.view.SeekCircle;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * main fragment
 */
public class MainFragment extends BaseFragment {
	/**
	 * Message codes handled by NetWorkHandler; GET_DEVICE_STATUS_FAILURE makes it reset the whole
	 * screen to the disconnected state.
	 */
	private static final int GET_NET_INFO = 1;
	private static final int GET_DEVICE_STATUS = 2;
	private static final int SET_NET_CONNECT_UNCONNECT = 3;
	private static final int GET_DEVICE_STATUS_FAILURE = 12;

	private ImageView leftMenu = null;
	private SeekCircle seekCircle = null;
	private TextView mifiName = null;
	private TextView netType = null;
	private ImageView signalBar = null;
	private TextView leftBytesText = null;
	private TextView leftBytes = null;
	private TextView homeNotice = null;
	private TextView leftBytesUnit = null;
	private TextView totalBytes = null;
	private TextView carrierName = null;
	private TextView upBytes = null;
	private TextView downloadBytes = null;
	private TextView batteryPrecent = null;
	private ImageView batteryLevel = null;
	private ImageView connDisNet = null;
	private ImageView charing = null;
	/**
	 * Loaded in initView; started when the device reports charging and canceled when it does not.
	 */
	private Animation charingAnim = null;
	/**
	 * Used only to read the phone's current Wi-Fi SSID when the device reports an empty SSID1.
	 */
	private WifiAdmin wifiAdmin = null;
	/**
	 * Stays true until a gateway-0 reply arrives while dial_mode is already known; that reply
	 * sends the roaming-off request once and clears the flag.
	 */
	private boolean isFirst = true;
	/**
	 * Polling loop on message code 0, started in onCreateView and stopped in onDestroy.
	 */
	final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Dropping any queued tick first keeps at most one pending, so the loop cannot
			// multiply into several polls per second.
			mHandler.removeMessages(0);
				// Gateway 0 is polled while gateway 10 has no successful last reply, and gateway
				// 10 while gateway 0 has none. Both flags start false, so both are asked at first;
				// after one gateway succeeds, only that one keeps being polled until it fails
				// again.
				if (!isConnect_10) {
					updateDeviceStatus_0();
				}

				if (!isConnect_0) {
					updateDeviceStatus_10();
				}

			// Reschedules itself, so polling continues every second until onDestroy removes the
			// message.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		};
	};
	/**
	 * Set by NetWorkHandler from the GET_INTENET_MODE reply and passed to forbidRoman; being
	 * static, it outlives a single fragment instance.
	 */
	private static String dial_mode;
	/**
	 * Kept across onCreateView calls so views, listeners, handlers and the polling loop are set up
	 * only once per instance.
	 */
	View rootView;
	private SharedPreUtil sharedPreUtil = null;
	private Context mContext = null;
	/**
	 * Frame index of the charging battery icon, 1 to 4, advanced one step per status reply while
	 * charging.
	 */
	private int chargingLevel = 1;
	/**
	 * Last battery level parsed while charging; the charging frame cycle restarts from it after
	 * frame 4.
	 */
	private int lastLevel = 4;
	SharedPreferences mSharedPreferences;
	/**
	 * In-memory unread SMS count as a string, compared in saveState to decide whether to broadcast
	 * a change.
	 */
	String sms_unread_num = "0";
	/**
	 * True after the last status request to that gateway succeeded and false after it failed;
	 * these flags steer both polling and the failure display.
	 */
	boolean isConnect_0 = false;
	boolean isConnect_10 = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			mContext = getActivity();
			wifiAdmin = new WifiAdmin(mContext);
			sharedPreUtil = SharedPreUtil.getInstance(getActivity());
			mSharedPreferences = getActivity().getSharedPreferences("MifiSetting", Context.MODE_PRIVATE);
			leftMenu = (ImageView) rootView.findViewById(R.id.left_menu);
			leftMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).toggleMenu(v);
				}
			});

			seekCircle = (SeekCircle) rootView.findViewById(R.id.seekCircle);
			seekCircle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekCircle seekCircle) {
				}

				@Override
				public void onStartTrackingTouch(SeekCircle seekCircle) {
				}

				@Override
				public void onProgressChanged(SeekCircle seekCircle, int progress,
						boolean fromUser) {

				}
			});
			initView(rootView);
			// First poll fires one second after the view is built.
			mHandler.sendEmptyMessageDelayed(0, 1000);
			// Must exist before any request callback arrives, because both callbacks post their
			// view work to it.
			netWorkHandler = new NetWorkHandler(MainFragment.this);
		}

		// Runs on every onCreateView, not only the first: a stored "loginfo" of "ok" (any case)
		// triggers the hardware version query.
		if (!TextUtils.isEmpty(sharedPreUtil.getString("loginfo"))) {
			if (sharedPreUtil.getString("loginfo").equalsIgnoreCase("ok")) {
				checkDevices();
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void updateDeviceStatus_0(){
		// The tag is matched by equalsIgnoreCase in both callbacks, so its spelling must stay the
		// same in all three places.
		CommonRequest.getInstance().getDeviceStatus_0(MainFragment.this, "GET_DEVICE_SATUS_0");
	}
	private void updateDeviceStatus_10(){
		CommonRequest.getInstance().getDeviceStatus_10(MainFragment.this, "GET_DEVICE_SATUS_10");
	}
	@Override
	public void onResume() {
		super.onResume();
		// One-shot static flag: it is cleared before the request so the connect request goes out
		// once each time the flag is set.
		if (MifiSettingApplication.connetNetWhenLimit) {
			MifiSettingApplication.connetNetWhenLimit = false;
			CommonRequest.getInstance().startConnectNet(MainFragment.this, "CONNECT_NET_MAIN");
		}
	}

	private void initView(View root) {

		mifiName = (TextView) root.findViewById(R.id.mifi_name);
		netType = (TextView) root.findViewById(R.id.net_type);
		signalBar = (ImageView) root.findViewById(R.id.signal_bar);
		leftBytesText = (TextView) root.findViewById(R.id.left_bytes_text);
		leftBytes = (TextView) root.findViewById(R.id.left_bytes);
		leftBytesUnit = (TextView) root.findViewById(R.id.left_bytes_unit);
		homeNotice = (TextView) root.findViewById(R.id.home_notice);
		totalBytes = (TextView) root.findViewById(R.id.total_bytes);
		carrierName = (TextView) root.findViewById(R.id.carrier_name);
		upBytes = (TextView) root.findViewById(R.id.up_bytes);
		downloadBytes = (TextView) root.findViewById(R.id.down_bytes);
		batteryPrecent = (TextView) root.findViewById(R.id.battrey_percent);
		batteryLevel = (ImageView) root.findViewById(R.id.battrey_level);
		connDisNet = (ImageView) root.findViewById(R.id.conn_dis_net);
		// "isConnected" holds the last callback result, true after any success and false after any
		// error. When it is true, the request sent is the opposite of PPP_STATUS: 1 sends a
		// disconnect and anything else sends a connect. The reply comes back under the
		// CONNECT_DISCONNECT_NETWORK tag.
		connDisNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isConnected = SharedPreUtil.getInstance(getActivity())
						.getBoolean("isConnected");
				if (isConnected) {
					if (AppConstant.PPP_STATUS == 1) {
						CommonRequest.getInstance().connDisconnNet("DISCONNECT_NETWORK",
								MainFragment.this, "CONNECT_DISCONNECT_NETWORK");
					} else {
						CommonRequest.getInstance().connDisconnNet("CONNECT_NETWORK",
								MainFragment.this, "CONNECT_DISCONNECT_NETWORK");
					}

				} else {
					ScreenUtils.showToast(mContext, getString(R.string.device_cannot_connect));
				}

			}
		});

		charing = (ImageView) root.findViewById(R.id.battery_charging);
		charingAnim = AnimationUtils.loadAnimation(mContext, R.anim.charging);
		// A linear interpolator makes the charging animation advance at a constant rate.
		LinearInterpolator lin = new LinearInterpolator();
		charingAnim.setInterpolator(lin);

	}

	/**
	 * Returns "" while the fragment is not attached, since getString would then throw
	 * IllegalStateException; this keeps late replies from crashing the view code.
	 */
	public String getStringForResource(int resource) {
		if (isAdded()) {
			return getString(resource);
		}
		return "";
	}
	/**
	 * Resets every status widget to empty or zero; it is reached only through
	 * GET_DEVICE_STATUS_FAILURE when neither gateway has a successful last reply.
	 */
	private void updateViewAsDisconnect() {
		leftBytesText.setText("");
		if (charingAnim != null) {
			charingAnim.cancel();
		}
		charing.clearAnimation();
		charing.setVisibility(View.GONE);
		mifiName.setText(R.string.device_cannot_connect);
		netType.setText("");
		carrierName.setText("");
		leftBytesText.setVisibility(View.INVISIBLE);
		leftBytes.setVisibility(View.INVISIBLE);
		leftBytesUnit.setVisibility(View.INVISIBLE);
		totalBytes.setVisibility(View.INVISIBLE);
		homeNotice.setVisibility(View.GONE);
		seekCircle.setProgress(0, 0);
		upBytes.setText("0kb/s");
		downloadBytes.setText("0kb/s");
		batteryPrecent.setVisibility(View.INVISIBLE);
		batteryLevel.setImageResource(R.mipmap.battery_0);
		connDisNet.setImageResource(R.mipmap.unconnect);
	}
	/**
	 * Applies one status reply to the screen; it returns early when detached or when there is no
	 * status, and each field is applied only when non-empty.
	 */
	private void updateView(DeviceStatus deviceStatus) {
		if (getActivity() == null) {
			return;
		}
		if (deviceStatus == null) {
			return;
		}

		// Sets the login/logout label in MainActivity: "ok" in any case shows logout, while an
		// empty or other value shows login.
		if (!TextUtils.isEmpty(deviceStatus.getLoginfo())) {
			if (deviceStatus.getLoginfo().equalsIgnoreCase("ok")) {
				((MainActivity) getActivity()).logoutTV
						.setText(getStringForResource(R.string.logout));
			} else {
				((MainActivity) getActivity()).logoutTV
						.setText(getStringForResource(R.string.login));
			}
		} else {
			((MainActivity) getActivity()).logoutTV.setText(getStringForResource(R.string.login));
		}

		// When SSID1 is empty and the dial state is ppp_connected, the phone's Wi-Fi SSID is shown
		// with its surrounding quotes removed, so a quoted "Home" becomes Home. Any other dial
		// state shows the cannot-connect text.
		if (!TextUtils.isEmpty(deviceStatus.getSSID1())) {
			mifiName.setText(deviceStatus.getSSID1());
		} else {
			if (deviceStatus.getPpp_status().equalsIgnoreCase("ppp_connected")) {
				String wifiName = wifiAdmin.getSSID();
				if (!TextUtils.isEmpty(wifiName)) {
					if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
						mifiName.setText(wifiName.substring(1, wifiName.length() - 1));
					} else {
						mifiName.setText(wifiName);
					}
				}
			} else {
				mifiName.setText(R.string.device_cannot_connect);
			}

		}

		// Maps the radio technology to a generation label and stores the "service" flag, so
		// "HSPA+" becomes 3G and "LTE" becomes 4G. Limited-service variants keep a generation but
		// set service to false and replace the name with the limited-service text. Any other type
		// is shown unchanged, with the no-service text. Because this runs after the SSID step, it
		// overrides the name shown there.
		if (!TextUtils.isEmpty(deviceStatus.getNetwork_type())) {
			String type = deviceStatus.getNetwork_type();
			LogUtil.iHaha("---type----" + type);
			if (type.equalsIgnoreCase("GSM") || type.equalsIgnoreCase("GPRS")
					|| type.equalsIgnoreCase("EDGE")) {
				type = "2G";
				sharedPreUtil.putBoolean("service", true);
			} else if (type.equalsIgnoreCase("UMTS") || type.equalsIgnoreCase("HSDPA")
					|| type.equalsIgnoreCase("HSUPA") || type.equalsIgnoreCase("HSPA")
					|| type.equalsIgnoreCase("HSPA+") || type.equalsIgnoreCase("DC-HSPA+")
					|| type.equalsIgnoreCase("WCDMA")) {
				type = "3G";
				sharedPreUtil.putBoolean("service", true);
			} else if (type.equalsIgnoreCase("LTE")) {
				type = "4G";
				sharedPreUtil.putBoolean("service", true);
			} else {
				sharedPreUtil.putBoolean("service", false);
				if (type.equalsIgnoreCase("LIMITED_SERVICE")) {
					mifiName.setText(getString(R.string.service_limit));
				} else if (type.equalsIgnoreCase("LIMITED_SERVICE_WCDMA")) {
					type = "3G";
					mifiName.setText(getString(R.string.service_limit));
				} else if (type.equalsIgnoreCase("LIMITED_SERVICE_GSM")) {
					type = "2G";
					mifiName.setText(getString(R.string.service_limit));
				} else if (type.equalsIgnoreCase("LIMITED_SERVICE_LTE")) {
					type = "4G";
					mifiName.setText(getString(R.string.service_limit));
				} else {
					mifiName.setText(getString(R.string.no_service));
				}
			}
			netType.setText(type);
		}

		// A roaming status of "home" selects the r_ icon set; any other value, or none, selects
		// the plain icons.
		if (!TextUtils.isEmpty(deviceStatus.getSignalbar())) {
			if (!TextUtils.isEmpty(deviceStatus.getSimcard_roam())
					&& deviceStatus.getSimcard_roam().equalsIgnoreCase("home")) {
				setSignalBar(deviceStatus.getSignalbar(), true);
			} else {
				setSignalBar(deviceStatus.getSignalbar(), false);
			}
		}

		if (!TextUtils.isEmpty(deviceStatus.getNetwork_provider())) {
			carrierName.setText(deviceStatus.getNetwork_provider());
		}

		// The quota is shown only when the limit switch is "1". Parse errors inside
		// setBytesAndPercent are caught so the rest of the update still runs.
		if (!TextUtils.isEmpty(deviceStatus.getData_volume_limit_switch())
				&& deviceStatus.getData_volume_limit_switch().equals("1")) {
			try {
				setBytesAndPercent(deviceStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			leftBytesText.setVisibility(View.INVISIBLE);
			leftBytes.setVisibility(View.INVISIBLE);
			leftBytesUnit.setVisibility(View.INVISIBLE);
			totalBytes.setVisibility(View.INVISIBLE);
			homeNotice.setVisibility(View.GONE);
			seekCircle.setProgress(0, 0);
		}

		if (!TextUtils.isEmpty(deviceStatus.getRealtime_rx_thrpt())) {
			// Bytes per second divided by 1024 and rounded half up to two places, so "1536" shows
			// 1.5kb/s.
			float up_bytes = Float.parseFloat(deviceStatus.getRealtime_rx_thrpt());
			float kb_bytes = new BigDecimal(up_bytes / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			upBytes.setText(kb_bytes + "kb/s");
		}

		if (!TextUtils.isEmpty(deviceStatus.getRealtime_tx_thrpt())) {
			float download_bytes = Float.parseFloat(deviceStatus.getRealtime_tx_thrpt());
			float kb_bytes = new BigDecimal(download_bytes / 1024).setScale(2, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			downloadBytes.setText(kb_bytes + "kb/s");
		}

		// battery charging
		if ("1".equals(deviceStatus.getBattery_charging())) {
			// The visibility check starts the animation only once, so repeated replies do not
			// restart it.
			if (charingAnim != null && charing.getVisibility() == View.GONE) {
				charing.setVisibility(View.VISIBLE);
				charing.startAnimation(charingAnim);
			}
			// A reported level of 4 while charging shows the full icon and skips the frame cycle.
			if ("4".equals(deviceStatus.getBattery_pers())) {
				batteryLevel.setImageResource(R.mipmap.battery_4);
			} else {
				// An empty level counts as 0; the parsed value is kept in lastLevel for the next
				// frame cycle.
				try {
					if (TextUtils.isEmpty(deviceStatus.getBattery_pers())) {
						deviceStatus.setBattery_pers("0");
					}
					int currentLevel = Integer.parseInt(deviceStatus.getBattery_pers());
					if (lastLevel != currentLevel) {
						lastLevel = currentLevel;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Shows the current animation frame, not the reported level.
				switch (chargingLevel) {
				case 1:
					batteryLevel.setImageResource(R.mipmap.battery_1);
					break;
				case 2:
					batteryLevel.setImageResource(R.mipmap.battery_2);
					break;
				case 3:
					batteryLevel.setImageResource(R.mipmap.battery_3);
					break;
				case 4:
					batteryLevel.setImageResource(R.mipmap.battery_4);
					break;
				default:
					batteryLevel.setImageResource(R.mipmap.battery_4);
					break;
				}
				// After frame 4 the cycle jumps back to lastLevel. For example, lastLevel 2 gives
				// frames 2, 3, 4, 2, 3, 4 across successive replies, while the very first cycle
				// starts at 1.
				if (chargingLevel == 4) {
					chargingLevel = lastLevel;
				} else {
					chargingLevel++;
				}
			}
		} else {
			// When not charging, the animation is hidden and the reported level 0 to 4 is shown
			// directly; an out-of-range level shows the empty icon.
			charingAnim.cancel();
			charing.clearAnimation();
			charing.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(deviceStatus.getBattery_pers())) {
				int level = Integer.parseInt(deviceStatus.getBattery_pers());
				switch (level) {
				case 0:
					batteryLevel.setImageResource(R.mipmap.battery_0);
					break;
				case 1:
					batteryLevel.setImageResource(R.mipmap.battery_1);
					break;
				case 2:
					batteryLevel.setImageResource(R.mipmap.battery_2);
					break;
				case 3:
					batteryLevel.setImageResource(R.mipmap.battery_3);
					break;
				case 4:
					batteryLevel.setImageResource(R.mipmap.battery_4);
					break;
				default:
					batteryLevel.setImageResource(R.mipmap.battery_0);
					break;
				}
			}
		}

		// PPP_STATUS becomes 0 only for "ppp_disconnected"; any other non-empty dial state counts
		// as connected (1).
		if (!TextUtils.isEmpty(deviceStatus.getPpp_status())) {
			String status = deviceStatus.getPpp_status();
			if (status.equalsIgnoreCase("ppp_disconnected")) {
				connDisNet.setImageResource(R.mipmap.unconnect);
				AppConstant.PPP_STATUS = 0;
			} else {
				connDisNet.setImageResource(R.mipmap.connect);
				AppConstant.PPP_STATUS = 1;
			}
		}
	}

	/**
	 * Persists reply fields into the "MifiSetting" preferences with a single apply at the end; it
	 * also broadcasts unread SMS changes and toggles the unread badge in MainActivity.
	 */
	private void saveState(DeviceStatus deviceStatus) {
		if (deviceStatus == null) {
			return;
		}
		// share status
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// A broadcast goes out when the reply differs from either the in-memory or the stored
		// count. For example, with 3 stored, a fresh instance (field "0") receiving "3" broadcasts
		// "0" to "3" and then updates both copies.
		int sms_unread_num_local = mSharedPreferences.getInt("sms_unread_num", 0);
		if (TextUtils.isEmpty(deviceStatus.getSms_unread_num())) {
			deviceStatus.setSms_unread_num("0");
		}
		if (!sms_unread_num.equals(deviceStatus.getSms_unread_num())
				|| sms_unread_num_local != Integer.valueOf(deviceStatus.getSms_unread_num())) {
			Intent intent = new Intent("com.dravivan.action.SMS_COUNT");
			intent.putExtra("sms_unread_count_local", sms_unread_num);
			intent.putExtra("sms_unread_count_new", deviceStatus.getSms_unread_num());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			sms_unread_num = deviceStatus.getSms_unread_num();
			editor.putInt("sms_unread_num", Integer.valueOf(sms_unread_num));
		}
		// The badge is hidden only for an exact "0"; an empty count was already turned into "0"
		// above.
		if (deviceStatus.getSms_unread_num().equals("0")) {
			((MainActivity) getActivity()).imgUnread.setVisibility(View.INVISIBLE);
		} else {
			((MainActivity) getActivity()).imgUnread.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(deviceStatus.getAuthMode())) {
			editor.putString("auth_mode", deviceStatus.getAuthMode());
		}

		// Stored as "ok" or as an empty string, so readers can test against "ok" alone.
		if (!TextUtils.isEmpty(deviceStatus.getLoginfo())) {
			if (deviceStatus.getLoginfo().equalsIgnoreCase("ok")) {
				editor.putString("loginfo", "ok");
			} else {
				editor.putString("loginfo", "");
			}
		} else {
			editor.putString("loginfo", "");
		}
		// The share status and write-auth values are each written under two keys, so readers of
		// either key see the same value.
		if (!TextUtils.isEmpty(deviceStatus.getHTTP_SHARE_STATUS())) {
			editor.putString("sd_status", deviceStatus.getHTTP_SHARE_STATUS());
		}
		if (!TextUtils.isEmpty(deviceStatus.getHTTP_SHARE_WR_AUTH())) {
			editor.putString("sd_access_type", deviceStatus.getHTTP_SHARE_WR_AUTH());
		}
		if (!TextUtils.isEmpty(deviceStatus.getSim_iccid())) {
			editor.putString("sim_iccid", deviceStatus.getSim_iccid());
		}
		if (!TextUtils.isEmpty(deviceStatus.getModem_main_state())) {
			// The key is "mode_main_state", which differs from the getter's name; readers must use
			// this spelling.
			editor.putString("mode_main_state", deviceStatus.getModem_main_state());
		}
		if (!TextUtils.isEmpty(deviceStatus.getSdcard_mode_option())) {
			editor.putString("sdcard_mode_option", deviceStatus.getSdcard_mode_option());
		}
		if (!TextUtils.isEmpty(deviceStatus.getSd_card_state())) {
			editor.putString("sd_card_state", deviceStatus.getSd_card_state());
		}

		if (!TextUtils.isEmpty(deviceStatus.getHTTP_SHARE_STATUS())) {
			editor.putString("HTTP_SHARE_STATUS", deviceStatus.getHTTP_SHARE_STATUS());
		}
		if (!TextUtils.isEmpty(deviceStatus.getHTTP_SHARE_CARD_USER())) {
			editor.putString("HTTP_SHARE_CARD_USER", deviceStatus.getHTTP_SHARE_CARD_USER());
		}
		if (!TextUtils.isEmpty(deviceStatus.getHTTP_SHARE_WR_AUTH())) {
			editor.putString("HTTP_SHARE_WR_AUTH", deviceStatus.getHTTP_SHARE_WR_AUTH());
		}
		if (!TextUtils.isEmpty(deviceStatus.getHTTP_SHARE_FILE())) {
			editor.putString("HTTP_SHARE_FILE", deviceStatus.getHTTP_SHARE_FILE());
		}

		// flow limit
		if (!TextUtils.isEmpty(deviceStatus.getData_volume_limit_switch())
				&& deviceStatus.getData_volume_limit_switch().equals("1")) {
			editor.putBoolean("isLimit", true);
		} else {
			editor.putBoolean("isLimit", false);
		}
		if (!TextUtils.isEmpty(deviceStatus.getData_volume_alert_percent())) {
			editor.putString("alert_percent", deviceStatus.getData_volume_alert_percent());
		}

		// Any unit other than "data" (any case) is stored as "time", the same split that
		// setBytesAndPercent uses.
		if (deviceStatus.getData_volume_limit_unit().equalsIgnoreCase("data")) {
			editor.putString("limit_unit", "data");
		} else {
			editor.putString("limit_unit", "time");
		}
		// apply writes in the background; all the edits above become visible together.
		editor.apply();
	}

	/**
	 * Fills in the total, the remaining amount and the progress ring. A data limit has the form
	 * "size_unit", where the unit is a multiplier to megabytes; any other unit means the size is
	 * in hours.
	 */
	private void setBytesAndPercent(DeviceStatus deviceStatus) throws Exception {
		String limit_size = deviceStatus.getData_volume_limit_size();
		if (TextUtils.isEmpty(limit_size)) {
			return;
		}

		// The alert threshold is passed to the ring as its second value; it is 0 when the device
		// reports none.
		int alertPercent = 0;
		if (!TextUtils.isEmpty(deviceStatus.getData_volume_alert_percent())) {
			alertPercent = Integer.parseInt(deviceStatus.getData_volume_alert_percent());
		}

		int percent = 0;
		if (deviceStatus.getData_volume_limit_unit().equalsIgnoreCase("data")) {
			String total = "";
			// For example, "2_1024" gives a size of 2.0 and a unit of 1024, and the float is
			// printed as "2.0". A unit other than 1, 1024 or 1048576 leaves total as "" and
			// totalBytes unchanged.
			float size = Float.parseFloat(limit_size.substring(0, limit_size.indexOf("_")));
			int unit = Integer.parseInt(limit_size.substring(limit_size.indexOf("_") + 1));

			/*M,unit is 1*/
			if (unit == 1) {
				totalBytes.setText(getStringForResource(R.string.total) + "   " + size
						+ getStringForResource(R.string.unit_m));
				// The total is saved in megabytes, so 2 GB is stored as "2048.0".
				total = "" + size;
				totalBytes.setVisibility(View.VISIBLE);
			}

			/*G,unit is 1024*/
			else if (unit == 1024) {
				totalBytes.setText(getStringForResource(R.string.total) + "   " + size + " "
						+ getStringForResource(R.string.unit_g));
				total = "" + (size * 1024);
				totalBytes.setVisibility(View.VISIBLE);
			}

			/*T,unit is 1<<20 */
			else if (unit == 1048576) {
				totalBytes.setText(getStringForResource(R.string.total) + "   " + size + " "
						+ getStringForResource(R.string.unit_t));
				total = "" + (size * 1024 * 1024);
				totalBytes.setVisibility(View.VISIBLE);
			}
			sharedPreUtil.putString("limit_data_total_size", total);

			// Used data is the sum of the monthly received and sent byte counts.
			float used_data = 0;
			if (!TextUtils.isEmpty(deviceStatus.getMonthly_rx_bytes())) {
				used_data = used_data + Long.parseLong(deviceStatus.getMonthly_rx_bytes());
			}
			if (!TextUtils.isEmpty(deviceStatus.getMonthly_tx_bytes())) {
				used_data = used_data + Long.parseLong(deviceStatus.getMonthly_tx_bytes());
			}

			// Remaining data in the limit's unit, rounded half up to two places; the monthly byte
			// counts are divided by 1024 twice, then by unit. Example: "500_1" with 104857600 bytes
			// used gives 500 - 100 = 400.0; "2_1024" with 400 MB used gives 1.61.
			float left_data = new BigDecimal(size - used_data / 1024f / 1024f / unit).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			String limitUnit = "";
			if (unit == 1) {
				limitUnit = getStringForResource(R.string.unit_m);
			} else if (unit == 1024) {
				limitUnit = getStringForResource(R.string.unit_g);
			} else if (unit == 1048576) {
				limitUnit = getStringForResource(R.string.unit_t);
			}
			leftBytes.setVisibility(View.VISIBLE);
			leftBytesUnit.setVisibility(View.VISIBLE);
			leftBytesText.setVisibility(View.VISIBLE);
			// While connected, a non-positive remainder shows 0, and a negative one also shows the
			// over-limit notice. While disconnected, only overuse shows 0 with the notice;
			// otherwise the remaining text is cleared.
			if (AppConstant.PPP_STATUS == 1) {
				if (left_data <= 0) {
					leftBytes.setText("0");
					leftBytesUnit.setText(limitUnit);
					leftBytesText.setText(getString(R.string.left));
					if (left_data < 0) {
						homeNotice.setVisibility(View.VISIBLE);
					} else {
						homeNotice.setVisibility(View.GONE);
					}
				} else {
					leftBytes.setText(left_data + "");
					leftBytesUnit.setText(limitUnit + "");
					leftBytesText.setText(getString(R.string.left));
					homeNotice.setVisibility(View.GONE);
				}
			} else {
				if (left_data < 0) {
					homeNotice.setVisibility(View.VISIBLE);
					leftBytes.setText("0");
					leftBytesUnit.setText(limitUnit);
					leftBytesText.setText(getString(R.string.left));
				} else {
					homeNotice.setVisibility(View.GONE);
					leftBytes.setText("");
					leftBytesUnit.setText("");
					leftBytesText.setText("");
				}
			}

			// show at least 1% once anything is used
			float usedPercent = (size - left_data) / size * 100;
			// The percentage comes from the rounded remainder. For example, a size of 500 with
			// 497.5 left gives 0.5%, which is raised to 1; a remainder of -10 gives 102, which is
			// passed on unchanged.
			if (usedPercent > 0 && usedPercent < 1) {
				percent = 1;
			} else {
				percent = (int) usedPercent;
			}

		} else {
			// The hour limit is rounded half up to two places, so "10" is shown as 10.0 hours.
			float total = Float.parseFloat(limit_size);
			total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			totalBytes.setText(getStringForResource(R.string.total) + "   " + total
					+ getStringForResource(R.string.time_h));
			totalBytes.setVisibility(View.VISIBLE);
			sharedPreUtil.putString("limit_time_total_size", total + "");

			// Used time is the monthly seconds plus the current session's seconds.
			float used_time = 0;
			if (!TextUtils.isEmpty(deviceStatus.getMonthly_time())) {
				used_time = used_time + Integer.parseInt(deviceStatus.getMonthly_time());
			}
			if (!TextUtils.isEmpty(deviceStatus.getRealtime_time())) {
				used_time = used_time + Integer.parseInt(deviceStatus.getRealtime_time());
			}

			// Remaining hours are computed in seconds and then converted back; 10 hours with 9000
			// s used gives (36000 - 9000) / 3600 = 7.5.
			float left_time = new BigDecimal((total * 60 * 60 - used_time) / 3600f).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			// Remaining time is shown only while connected and positive; otherwise the text is
			// cleared, and time mode never shows the notice.
			if (AppConstant.PPP_STATUS == 1) {
				if (left_time <= 0) {
					leftBytes.setText("");
					leftBytesUnit.setText("");
				} else {
					leftBytes.setText(left_time + "");
					leftBytesUnit.setText(getStringForResource(R.string.time_h) + "");
				}
			} else {
				leftBytes.setText("");
				leftBytesUnit.setText("");
			}

			// For example, 10 hours with 7.5 left gives (10 - 7.5) / 10 × 100 = 25%.
			float usedPercent = (total - left_time) / total * 100;
			if (usedPercent > 0 && usedPercent < 1) {
				percent = 1;
			} else {
				percent = (int) usedPercent;
			}
		}
		seekCircle.setProgress(percent, alertPercent);

	}

	/**
	 * A value outside 0 to 5 leaves the current icon in place; a non-numeric value makes parseInt
	 * throw NumberFormatException.
	 */
	private void setSignalBar(String signalbar, boolean isHome) {
		int signal = Integer.parseInt(signalbar);
		switch (signal) {
		case 0:
			if (isHome) {
				signalBar.setImageResource(R.mipmap.r_signal_0);
			} else {
				signalBar.setImageResource(R.mipmap.signal_0);
			}
			break;
		case 1:
			if (isHome) {
				signalBar.setImageResource(R.mipmap.r_signal_1);
			} else {
				signalBar.setImageResource(R.mipmap.signal_1);
			}

			break;
		case 2:
			if (isHome) {
				signalBar.setImageResource(R.mipmap.r_signal_2);
			} else {
				signalBar.setImageResource(R.mipmap.signal_2);
			}

			break;
		case 3:
			if (isHome) {
				signalBar.setImageResource(R.mipmap.r_signal_3);
			} else {
				signalBar.setImageResource(R.mipmap.signal_3);
			}
			break;
		case 4:
			if (isHome) {
				signalBar.setImageResource(R.mipmap.r_signal_4);
			} else {
				signalBar.setImageResource(R.mipmap.signal_4);
			}

			break;
		case 5:
			if (isHome) {
				signalBar.setImageResource(R.mipmap.r_signal_5);
			} else {
				signalBar.setImageResource(R.mipmap.signal_5);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The reply is stored in DevicesInfo through the CHECK_HARDWARE_VERSION branch of
	 * onBussinessSuccess.
	 */
	public void checkDevices() {
		CommonRequest.getInstance().checkHardwareVersion("CHECK_HARDWARE_VERSION", this);
	}

	/**
	 * Sends the given net mode back with roaming set to "off"; the SET_NET_ROAM_MODE reply is
	 * accepted and ignored.
	 */
	public void forbidRoman(String net_mode) {
		CommonRequest.getInstance().setNet(MainFragment.this, net_mode, "off", "SET_NET_ROAM_MODE");
	}

	@Override
	public void onBussinessSuccess(String tag, Object object) {
		super.onBussinessSuccess(tag, object);
		// Any success, whatever its tag, marks the device as reachable for the connect button.
		sharedPreUtil.putBoolean("isConnected", true);
		if (tag.equalsIgnoreCase("CONNECT_DISCONNECT_NETWORK")) {
			// The connect icon is flipped on the handler rather than here, just like every other
			// view change.
			netWorkHandler.sendEmptyMessage(SET_NET_CONNECT_UNCONNECT);
		} else if (tag.equalsIgnoreCase("GET_DEVICE_SATUS_0")) {
			// On the first gateway-0 reply that reports login "ok", the net mode is requested, and
			// this repeats on each later such reply while isFirst stays true. The mode arrives
			// through NetWorkHandler, so the roaming-off request goes out on a later reply once
			// dial_mode is set; clearing isFirst then stops both requests.
			isConnect_0 = true;
			saveBaseUrl(NetworkContact.GATEWAY_0);
			DeviceStatus deviceStatus = (DeviceStatus) object;
			saveState(deviceStatus);
			Message message = new Message();
			message.what = GET_DEVICE_STATUS;
			message.obj = deviceStatus;
			netWorkHandler.sendMessage(message);
			if (!TextUtils.isEmpty(deviceStatus.getLoginfo())) {
				if (deviceStatus.getLoginfo().equalsIgnoreCase("ok")) {
					if (isFirst) {
						CommonRequest.getInstance().getNetMode(MainFragment.this, "GET_INTENET_MODE");
					}

				}
			}
			if (!TextUtils.isEmpty(dial_mode) && isFirst) {
				isFirst = false;
				forbidRoman(dial_mode);
			}

		} else if (tag.equalsIgnoreCase("GET_DEVICE_SATUS_10")) {
			// Gateway 10 gets the same flag, URL, persistence and view steps as gateway 0, without
			// the net-mode and roaming requests.
			isConnect_10 = true;
			saveBaseUrl(NetworkContact.GATEWAY_10);
			DeviceStatus deviceStatus = (DeviceStatus) object;
			saveState(deviceStatus);
			Message message = new Message();
			message.what = GET_DEVICE_STATUS;
			message.obj = deviceStatus;
			netWorkHandler.sendMessage(message);
		} else if ("CHECK_HARDWARE_VERSION".equals(tag)) {
			// Stored as the reply's string form; a null reply becomes "null".
			DevicesInfo.getInstance().setHardware_version(object + "");
		} else if ("GET_INTENET_MODE".equals(tag)) {
			// The mode is handed to NetWorkHandler, which stores it in dial_mode for the
			// roaming-off request.
			Message message = new Message();
			message.what = GET_NET_INFO;
			message.obj = object;
			netWorkHandler.sendMessage(message);
		} else if ("SET_NET_ROAM_MODE".equals(tag)) {

		}
	}
	/**
	 * Rebuilds every derived request URL from the new base, so all later requests go to whichever
	 * gateway answered last.
	 */
	private void saveBaseUrl(String baseUrl){
		NetworkContact.BASE_URL=baseUrl;
		NetworkContact.GET_URL=NetworkContact.BASE_URL
				+ "/goform/goform_get_cmd_process";
		NetworkContact.SET_URL= NetworkContact.BASE_URL
				+ "/goform/goform_set_cmd_process";
		NetworkContact.UPLOAD_URL=NetworkContact.BASE_URL
				+ "/cgi-bin/";
	}
	@Override
	public void onBussinessError(String tag, String msg) {
		super.onBussinessError(tag, msg);
		sharedPreUtil.putBoolean("isConnected", false);
		if (tag.equalsIgnoreCase("GET_DEVICE_SATUS_0")) {
			isConnect_0 = false;
			if (!isConnect_10) {
				netWorkHandler.sendEmptyMessage(GET_DEVICE_STATUS_FAILURE);
			}

		} else if (tag.equalsIgnoreCase("GET_DEVICE_SATUS_10")) {
			isConnect_10 = false;
			if (!isConnect_0) {
				netWorkHandler.sendEmptyMessage(GET_DEVICE_STATUS_FAILURE);
			}
		}
	}

	/**
	 * Holds the fragment through a WeakReference and drops any message that arrives once it has
	 * been collected.
	 */
	class NetWorkHandler extends Handler {
		WeakReference<MainFragment> outer;

		private NetWorkHandler(MainFragment mainFragment) {
			outer = new WeakReference<MainFragment>(mainFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (outer == null) {
				return;
			}
			MainFragment mainFragment = outer.get();
			if (mainFragment == null) {
				return;
			}
			switch (msg.what) {
			// The mode is kept statically so that a later gateway-0 reply can pass it to
			// forbidRoman.
			case GET_NET_INFO:
				String mode = (String) msg.obj;
				MainFragment.dial_mode = mode;
				break;
			case GET_DEVICE_STATUS:
				DeviceStatus deviceStatus = (DeviceStatus) msg.obj;
				mainFragment.updateView(deviceStatus);
				break;
			case SET_NET_CONNECT_UNCONNECT:
				// Flips the icon and PPP_STATUS locally as soon as the request succeeds; the next
				// status reply sets them again from the device's own dial state.
				if (AppConstant.PPP_STATUS == 1) {
					mainFragment.connDisNet.setImageResource(R.mipmap.unconnect);
					mainFragment.leftBytesText.setText("");
					mainFragment.leftBytes.setText("");
					mainFragment.leftBytesUnit.setText("");
					AppConstant.PPP_STATUS = 0;
				} else {
					mainFragment.connDisNet.setImageResource(R.mipmap.connect);
					AppConstant.PPP_STATUS = 1;
				}
				break;
			case GET_DEVICE_STATUS_FAILURE:
				mainFragment.updateViewAsDisconnect();
				break;
			}
		}
	}

	/**
	 * Created in onCreateView and emptied in onDestroy.
	 */
	NetWorkHandler netWorkHandler;

	@Override
	public void onDestroy() {
		// Both handlers are emptied so no poll or view update runs after destruction. If
		// onCreateView never ran, netWorkHandler is null and the resulting exception is swallowed
		// so that super.onDestroy still runs.
		try {
			mHandler.removeMessages(0);
			netWorkHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
