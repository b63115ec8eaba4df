/*
 * Lets the user send a USSD code through a request layer and shows the reply, running each
 * exchange as a chain of asynchronous requests whose callbacks post messages to mHandler, so view
 * changes happen on the main thread. doSend issues SET_SEND_USSD, and a success reply starts
 * polling GET_USSD_WRITE_FLAG once a second. Flag 16 fetches GET_USSD_DATA_INFO, whose text is
 * then shown. After a reply is shown, a 30 second MSG_TIMEOUT returns the screen to the input
 * layout unless doSend or doCancel removes it first.
 */
package com.drabero.mifisetting.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.mifisetting.util.ToastUtil;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.CommonMessage;
import com.drabero.mifisetting.model.USSDInfo;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.network.IRequestHandler;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.util.Utils;

import org.json.JSONObject;

public class USSDActivity extends Activity implements View.OnClickListener, IRequestHandler {

	private static final int MSG_USSD_SEND_OK = 0;
	private static final int MSG_USSD_SEND_FAIL = 1;
	private static final int MSG_USSD_WRITE_FLAG_OK = 2,MSG_USSD_DATA_INFO_OK = 4;
	private static final int MSG_USSD_WRITE_FLAG_FAIL = 3,MSG_USSD_DATA_INFO_FAIL = 5;
	private static final int GET_USSD_WRITE_FLAG = 104;
	private static final int MSG_RESIZE = 103;
	private static final int MSG_TIMEOUT = 105;
	private static final int MSG_USSD_CANCEL_OK = 6;
	EditText input;
	TextView receive;
	private InputMethodManager imm;
	/**
	 * Created during field setup on the main thread, so it runs there; request callbacks post here
	 * instead of touching views, and msg.what picks the branch.
	 */
	Handler mHandler = new Handler(){

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_USSD_SEND_FAIL:
				ToastUtil.showToast(USSDActivity.this, getString(R.string.send_failed));
				break;
			case MSG_USSD_WRITE_FLAG_OK:
				// The unboxing cast expects the Integer that onBussinessSuccess builds from
				// ussd_write_flag; a value other than 13, 4, 16 or 15 leaves the progress dialog
				// shown and schedules no further poll.
				switch ((Integer) msg.obj) {
				case 13://错误
					ProgerssUtil.dismissProgress();
					break;
				case 4://超时
					ProgerssUtil.dismissProgress();
					ToastUtil.showToast(USSDActivity.this, getString(R.string.ussd_timeout));
					break;
				case 16://同意推送
					CommonRequest.getInstance().getUSSDData(USSDActivity.this, "GET_USSD_DATA_INFO");
					break;
				case 15://正在操作
					// Flag 15 repeats the same one-second delayed GET_USSD_WRITE_FLAG used after a
					// successful send, so polling goes on until another flag arrives.
					mHandler.sendEmptyMessageDelayed(GET_USSD_WRITE_FLAG, 1000);
					break;
				}
				break;
			case MSG_USSD_SEND_OK:
				mHandler.sendEmptyMessageDelayed(GET_USSD_WRITE_FLAG, 1000);
				break;
			case GET_USSD_WRITE_FLAG:
				getUSSDFlag();
				break;
			case MSG_USSD_DATA_INFO_OK:
				// msg.obj is the raw GET_USSD_DATA_INFO response, so the request layer must hand
				// back a USSDInfo or null; null returns before the timeout is armed.
				USSDInfo info = (USSDInfo) msg.obj;
				if (info == null) {
					ToastUtil.showToast(USSDActivity.this, getString(R.string.send_failed));
					return;
				}
				receive.setText(Utils.unicode2string(info.getUssd_data()));
				// Both actions show the reply row, but only action 0 hides the input row and
				// keyboard; any other action value changes only the text.
				if (info.getUssd_action() == 0) {
					//ussd接口消息已结束
					layoutReceive.setVisibility(View.VISIBLE);
					layoutInput.setVisibility(View.INVISIBLE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}else if (info.getUssd_action() == 1){
					//ussd接口消息还未结束，还需要用户输入ok，显示收到的内容给用户。
					layoutReceive.setVisibility(View.VISIBLE);
				}
				input.setText("");
				// Arms a 30 * 1000 = 30000 ms reset of the layouts; doSend and doCancel remove it,
				// so a new exchange is not reset by an old reply.
				mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30*1000);
				break;
			case MSG_TIMEOUT:
				layoutReceive.setVisibility(View.INVISIBLE);
				layoutInput.setVisibility(View.VISIBLE);
				input.setText("");
				ToastUtil.showToast(USSDActivity.this, getString(R.string.ussd_timeout_opt));
				break;
			}
		}
	};
	private View layoutInput;
	private View layoutReceive;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ussd);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.menu_ussd));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.right_menu).setVisibility(View.INVISIBLE);
		input = (EditText) findViewById(R.id.input);
		receive = (TextView) findViewById(R.id.receive);
		layoutReceive = findViewById(R.id.layoutReceive);
		layoutInput = findViewById(R.id.layoutInput);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Drops queued polls and the pending timeout when the activity goes away.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			finish();
			break;
		}
	}

	/**
	 * 点击发送按钮 发送USSD代码
	 * @param view 
	 */
	public void doSend(View view){
		// The trimmed input must be non-empty and the "service" preference true; either failure
		// shows a toast and returns before the progress dialog opens.
		String content = input.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(this, getString(R.string.ussd_empty));
			return;
		}
		
		if(!SharedPreUtil.getInstance(this).getBoolean("service")) {
			ToastUtil.showToast(this, getString(R.string.no_service_service_limit));
			return;
		}

			mHandler.removeMessages(MSG_TIMEOUT);
			ProgerssUtil.showProgress(this);
			CommonRequest.getInstance().sendUSSD(USSDActivity.this, "SET_SEND_USSD", content);

	}
	
	/**
	 * Resets the layouts before any reply, then sends SET_CANCEL_USSD; a success reply posts
	 * MSG_USSD_SEND_OK, which starts the same write-flag polling as a send.
	 */
	public void doCancel(View view){
		ProgerssUtil.showProgress(this);
		layoutReceive.setVisibility(View.INVISIBLE);
		layoutInput.setVisibility(View.VISIBLE);
		CommonRequest.getInstance().cancelUSSD(USSDActivity.this, "SET_CANCEL_USSD");
		mHandler.removeMessages(MSG_TIMEOUT);
	}

	/* (non-Javadoc)
	 * @see com.drabero.mifisetting.network.IRequestHandler#onBussinessSuccessWithToast(com.drabero.mifisetting.common.CommonMessage)
	 */
	@Override
	public void onBussinessSuccessWithToast(CommonMessage msg) {
		
	}

	/* (non-Javadoc)
	 * @see com.drabero.mifisetting.network.IRequestHandler#onBussinessError(java.lang.String, java.lang.String)
	 */
	@Override
	public void onBussinessError(String action, String response) {
		// Every error closes the progress dialog; send, flag and data-info errors also show the
		// send-failed toast, while a SET_CANCEL_USSD error shows nothing more.
		ProgerssUtil.dismissProgress();
		if (action.equals("SET_SEND_USSD")) {
			mHandler.sendEmptyMessage(MSG_USSD_SEND_FAIL);
		}else if (action.equals("GET_USSD_WRITE_FLAG")) {
			mHandler.sendEmptyMessage(MSG_USSD_SEND_FAIL);
		}else if (action.equals("GET_USSD_DATA_INFO")) {
			mHandler.sendEmptyMessage(MSG_USSD_SEND_FAIL);
		}
	}

	/* (non-Javadoc)
	 * @see com.drabero.mifisetting.network.IRequestHandler#onBussinessSuccess(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onBussinessSuccess(String action, Object response) {
			if (action.equals("SET_SEND_USSD")) {
				// Success is a substring test on the reply text; a null reply or one without
				// "success" counts as failure.
				if (response != null && response.toString().contains("success")) {
					mHandler.sendEmptyMessage(MSG_USSD_SEND_OK);
				}else {
					ProgerssUtil.dismissProgress();
					mHandler.sendEmptyMessage(MSG_USSD_SEND_FAIL);
				}
			}else if (action.equals("GET_USSD_WRITE_FLAG")) {
				try {
					// A null response, invalid JSON or a missing ussd_write_flag all throw into
					// the catch, which ends polling with a failure toast.
					JSONObject json = new JSONObject(response.toString());
					final int ussd_write_flag =  json.getInt("ussd_write_flag");
					mHandler.sendMessage(mHandler.obtainMessage(MSG_USSD_WRITE_FLAG_OK,ussd_write_flag));
				} catch (Exception e) {
					ProgerssUtil.dismissProgress();
					mHandler.sendEmptyMessage(MSG_USSD_SEND_FAIL);
				}
			}else if (action.equals("GET_USSD_DATA_INFO")) {
				// Progress closes here because this reply ends the chain, even when it is null.
				ProgerssUtil.dismissProgress();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_USSD_DATA_INFO_OK,response));
			}else if (action.equals("SET_CANCEL_USSD")) {
				if (response != null && response.toString().contains("success")) {
					mHandler.sendEmptyMessage(MSG_USSD_SEND_OK);
				}else {
					ProgerssUtil.dismissProgress();
					mHandler.sendEmptyMessage(MSG_USSD_SEND_FAIL);
				}
			}
	}

	/* (non-Javadoc)
	 * @see com.drabero.mifisetting.network.IRequestHandler#getContext()
	 */
	@Override
	public Context getContext() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.drabero.mifisetting.network.IRequestHandler#onNetworkFailure()
	 */
	@Override
	public void onNetworkFailure() {
		
	}

	/* (non-Javadoc)
	 * @see com.drabero.mifisetting.network.IRequestHandler#onProgress(int)
	 */
	@Override
	public void onProgress(int progress) {
		
	}

	/**
	 * Issues one poll; its reply comes back to onBussinessSuccess under the GET_USSD_WRITE_FLAG
	 * action.
	 */
	private void getUSSDFlag(){
		CommonRequest.getInstance().getUSSDFlag(USSDActivity.this, "GET_USSD_WRITE_FLAG");
	}

}
