/*
 * Shows an SMS conversation for one number, or a blank compose screen when no "number" extra is
 * given, and sends, copies and deletes messages through CommonRequest. History is loaded from
 * DBHelper into result, which SMSDetailAdapter displays. Request replies arrive in
 * onBussinessSuccess or onBussinessError and become mHandler messages that update the list or show
 * toasts. Messages tagged "1" are reported with SET_SEND_READ_SMS and, once that succeeds,
 * retagged "0" and saved. A local NEW_SMS_RECEIVE broadcast reloads the list when a message for
 * the open number arrives, and NEW_SMS_SEND is broadcast after sends, read marks and deletes of
 * the last entry.
 */
package com.drabero.mifisetting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.mifisetting.util.ToastUtil;
import com.dravivan.mifisetting.view.ResizeLayout;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.SMSDetailAdapter;
import com.drabero.mifisetting.common.CommonMessage;
import com.drabero.mifisetting.db.DBHelper;
import com.drabero.mifisetting.model.SMSData;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.network.IRequestHandler;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.SharedPreUtil;
import com.drabero.mifisetting.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewSmsActivity extends Activity implements View.OnClickListener,IRequestHandler{
    /**
     * mHandler's what codes. MSG_RESIZE comes from the ResizeLayout listener; the other four come
     * from request callbacks.
     */
    private static final int MSG_SMS_SEND_OK = 0;
    private static final int MSG_SMS_SEND_FAIL = 1;
    private static final int MSG_SMS_DELETE_SMS_OK = 2;
    private static final int MSG_SMS_DELETE_SMS_FAIL = 3;
    private static final int MSG_RESIZE = 103;

    SMSDetailAdapter smsDetailAdapter;

    View send_selector_layout;

    EditText input;
    EditText etNumber;

    String inputStr;
    String numberStr;

    /**
     * The conversation's number after the "+86"/"+98" rewrite. It is empty on a new-message screen
     * until the first send succeeds.
     */
    String numberExtra;

    private ListView listView;

    /**
     * The list the adapter shows. Sends append to it, deletes remove from it, and the receiver
     * refills it from the database.
     */
    List<SMSData> result;

    private InputMethodManager imm;

    //为了聊天界面显示未读信息，如果发送成功把未读信息状态全部置为已读
    ArrayList<SMSData> unreads = new ArrayList<>();

    /**
     * Registered in onCreate and unregistered in onDestroy. It only reacts when a conversation is
     * open and the broadcast carries at least one message for numberExtra.
     */
    BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             if("com.dravivan.action.NEW_SMS_RECEIVE".equals(intent.getAction())){
                 if (TextUtils.isEmpty(numberExtra)) return;
                 ArrayList<SMSData> smsDataList = (ArrayList<SMSData>) intent.getSerializableExtra("sms_data_new");
                 if(smsDataList == null || smsDataList.isEmpty()) {
                     return;
                 }

                 // Keeps only incoming messages whose number equals numberExtra exactly, so
                 // messages for other numbers never refresh this screen.
                 ArrayList<SMSData> reFresh =new ArrayList<>();
                 for(SMSData data:smsDataList){
                     if (numberExtra.equals(data.getNumber())){
                         reFresh.add(data);
                     }
                 }

                 if (!reFresh.isEmpty() && result !=null && smsDetailAdapter !=null && listView !=null){
                     // Reloads the whole list from the database instead of appending the broadcast
                     // items, then scrolls to the last row.
                     result.clear();
                     result.addAll(DBHelper.getSMSListByNumber(numberExtra));
                     smsDetailAdapter.notifyDataSetChanged();
                     listView.setSelection(result.size() - 1);
                     // Only the newly arrived matching messages are passed on, so only those
                     // tagged "1" are reported as read.
                     sendReadSMS(reFresh);
                 }
             }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sms1);
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.right_menu).setVisibility(View.INVISIBLE);

        input = (EditText)findViewById(R.id.input);
        etNumber = (EditText)findViewById(R.id.etNumber);

        send_selector_layout = findViewById(R.id.send_selector_layout);

        listView = (ListView)findViewById(R.id.listView);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ResizeLayout resizeLayout = (ResizeLayout)findViewById(R.id.resize_layout);
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int x, int y, int w, int h) {
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                mHandler.sendMessage(msg);
            }
        });
        numberExtra = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(numberExtra)){
            // Every "+86" or "+98" in the string becomes "0", for example "+98123" becomes "0123".
            // doSend applies the same rewrite, so both paths compare and store the same form.
            numberExtra = numberExtra.replace("+86", "0").replace("+98", "0");
            ((TextView)findViewById(R.id.title)).setText(numberExtra);
            send_selector_layout.setVisibility(View.GONE);
            etNumber.setText(numberExtra);
            // Loads result before sendReadSMS scans it; on this path result is never null.
            getHistorySms(numberExtra);
            sendReadSMS(result);
        }else{
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.new_sms));
        }

        // Long-pressing a row builds the copy/delete menu in onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);

        IntentFilter intentFilter = new IntentFilter("com.dravivan.action.NEW_SMS_RECEIVE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,intentFilter);
    }

    /**
     * Collects each message tagged "1" into unreads and sends their ids in one request; nothing is
     * sent if none match. unreads is cleared first, so it holds only the latest call's messages
     * when the SET_SEND_READ_SMS reply arrives.
     */
    private void sendReadSMS(List<SMSData> smsDatas) {
        unreads.clear();
        ArrayList<String> msg_ids = new ArrayList<>();
        for(SMSData data : smsDatas){
            if("1".equals(data.getTag())){
                msg_ids.add(data.getMsg_id());
                unreads.add(data);
            }
        }

        if (!msg_ids.isEmpty()){
            CommonRequest.getInstance().sendReadSMS(this, "SET_SEND_READ_SMS",msg_ids);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back){
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Creates a fresh adapter over the database rows for number and scrolls to the last row. This
     * runs in onCreate and again after the first successful send from a new-message screen.
     */
    private void getHistorySms(String number) {
        smsDetailAdapter = new SMSDetailAdapter(this);
        result = DBHelper.getSMSListByNumber(number);
        smsDetailAdapter.setList(result);
        listView.setAdapter(smsDetailAdapter);
        listView.setSelection(result.size()-1);
    }

    /**
     * Called for the send button. It checks the recipient and then the trimmed text, showing a
     * toast and stopping at the first empty one.
     */
    public void doSend(View view) {
        numberStr = etNumber.getText().toString();
        if (TextUtils.isEmpty(numberStr)){
            ToastUtil.showToast(this,getString(R.string.recipient_empty));
            return;
        }
        // numberStr and inputStr stay in fields because MSG_SMS_SEND_OK saves them after the reply
        // arrives.
        numberStr = numberStr.replace("+86", "0").replace("+98", "0");
        inputStr = input.getText().toString().trim();
        if (TextUtils.isEmpty(inputStr)){
            ToastUtil.showToast(this,getString(R.string.content_empty));
            return;
        }
        // The request is sent only when the stored "service" flag is true; otherwise a toast is
        // shown and no progress dialog opens.
        if (SharedPreUtil.getInstance(this).getBoolean("service")){
            ProgerssUtil.showProgress(this);
            CommonRequest.getInstance().sendSMS(this, "SET_SEND_SMS", numberStr, inputStr);
        }else{
            ToastUtil.showToast(this,getString(R.string.no_service_service_limit));
        }
    }

    @Override
    public void onBussinessError(String action, String error) {
        ProgerssUtil.dismissProgress();
        if (action.equals("SET_SEND_SMS")) {
            mHandler.sendEmptyMessage(MSG_SMS_SEND_FAIL);
        }else if (action.equals("SET_DELETE_SMS")){
            mHandler.sendEmptyMessage(MSG_SMS_DELETE_SMS_FAIL);
        }
    }

    @Override
    public void onBussinessSuccessWithToast(CommonMessage commonMessage) {

    }

    @Override
    public void onBussinessSuccess(String action, Object message) {
        ProgerssUtil.dismissProgress();
        if (action.equals("SET_SEND_SMS")){
            // A send counts as successful only when the reply's text contains "success"; a null
            // reply is a failure.
            if (message == null || !message.toString().contains("success")){
                mHandler.sendEmptyMessage(MSG_SMS_SEND_FAIL);
            }else {
                mHandler.sendEmptyMessage(MSG_SMS_SEND_OK);
            }
        }else if(action.equals("SET_SEND_READ_SMS")){
            // Retags the messages from the last sendReadSMS call as "0", saves each one, then
            // broadcasts NEW_SMS_SEND.
            for (SMSData data : unreads){
                data.setTag("0");
                data.save();
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dravivan.action.NEW_SMS_SEND"));
        }else if(action.equals("SET_DELETE_SMS")){
            if (message != null && message.toString().contains("success")){

                boolean flag=false;
                // position was set when the context menu item was chosen. flag records whether the
                // removed row was the last one in the list, and only then is NEW_SMS_SEND
                // broadcast.
                if (position==result.size()-1){
                    flag=true;
                }
                // The database row is deleted before the list entry is removed, because remove
                // shifts later indexes.
                result.get(position).delete();
                result.remove(position);
                if (flag){
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dravivan.action.NEW_SMS_SEND"));
                }
                mHandler.sendEmptyMessage(MSG_SMS_DELETE_SMS_OK);
            }else {
                mHandler.sendEmptyMessage(MSG_SMS_DELETE_SMS_FAIL);
            }
        }
    }

    /**
     * Runs on the main thread, where all list and view changes from replies are made.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case MSG_SMS_SEND_OK:
                    // Stores the sent text as a new row tagged "2", with its content encoded by
                    // string2unicode and any ";" in the current time string replaced by ",".
                    SMSData smsData = new SMSData();
                    smsData.setContent(Utils.string2unicode(inputStr));
                    smsData.setNumber(numberStr);
                    smsData.setDate(Utils.getCurrentTimeString().replaceAll(";", ","));
                    smsData.setTag("2");
                    smsData.save();
                    // On a new-message screen the first successful send turns it into that
                    // number's conversation: the title is set, the recipient selector is hidden,
                    // and the history is loaded, which includes the row just saved.
                    if (TextUtils.isEmpty(numberExtra)){
                        numberExtra = numberStr;
                        ((TextView) findViewById(R.id.title)).setText(numberExtra);
                        send_selector_layout.setVisibility(View.GONE);
                        getHistorySms(numberStr);
                    }else {
                        // In an open conversation the saved row is appended to result directly,
                        // not reloaded from the database.
                        result.add(smsData);
                        smsDetailAdapter.notifyDataSetChanged();
                        listView.setSelection(result.size() - 1);
                    }

                    // The input is cleared only after success, so failed text stays for a retry.
                    input.setText("");
                    LocalBroadcastManager.getInstance(NewSmsActivity.this).sendBroadcast(new Intent("com.dravivan.action.NEW_SMS_SEND"));
                    break;
                case MSG_SMS_SEND_FAIL:
                    ToastUtil.showToast(NewSmsActivity.this, getString(R.string.send_failed));
                    break;
                case MSG_SMS_DELETE_SMS_OK:
                    smsDetailAdapter.notifyDataSetChanged();
                    break;
                case MSG_SMS_DELETE_SMS_FAIL:
                    ToastUtil.showToast(NewSmsActivity.this, getString(R.string.delete_failed));
                    break;
                // The keyboard resizing the layout would move the list, so it is scrolled back to
                // the last row.
                case MSG_RESIZE:
                    try {
                        if (listView != null && result != null) {
                            listView.setSelection(result.size() - 1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onNetworkFailure() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 0 copies and item id 1 deletes; onContextItemSelected switches on these ids.
        menu.add(0, 0, 0, getString(R.string.operation_copy));
        menu.add(0, 1, 0, getString(R.string.tab_delete_files));
    }

    /**
     * Index of the row chosen from the context menu. onBussinessSuccess reads it when the
     * SET_DELETE_SMS reply arrives.
     */
    int position;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // menuInfo.position indexes result directly, for both copy and delete.
        final SMSData smsData = result.get(menuInfo.position);
        position = menuInfo.position;
        switch (item.getItemId()) {
            case 0:
                // Content is decoded with unicode2string, the reverse of the encoding used when a
                // sent message is saved.
                copy(Utils.unicode2string(smsData.getContent()));
                break;
            case 1:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.wifi_setting_ssid_alert))
                        .setMessage(getString(R.string.sure_to_delete))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A delete request is sent only for messages that have a msg_id;
                                // others are left unchanged and no dialog or toast follows.
                                if (!TextUtils.isEmpty(smsData.getMsg_id())){
                                    deleteSMS(smsData.getMsg_id());
                                }
                            }
                        })
                        .create()
                        .show();
                break;
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Trims the text before putting it on the clipboard.
     */
    private void copy(String txt) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(txt.trim());

        ToastUtil.showToast(this,getString(R.string.copied));
    }

    private void deleteSMS(String msg_id_sd) {
        ProgerssUtil.showProgress(this, getString(R.string.operation_deleting), false);
        // The id is sent with a trailing ";", for example "17" is sent as "17;".
        CommonRequest.getInstance().deleteSMS(this, "SET_DELETE_SMS", msg_id_sd + ";");
    }
}
