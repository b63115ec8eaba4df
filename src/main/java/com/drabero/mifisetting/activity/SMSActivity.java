/*
 * Shows the device's SMS conversations as a list with one row per number, backed by a local
 * LitePal table that mirrors the messages fetched through CommonRequest. On start it requests the
 * full history. The success callback replaces the local table and posts message 0 to myHandler,
 * which rebuilds adapterList from DBHelper queries. Local broadcasts drive later updates: a send
 * notice reloads the list, and an unread-count notice adds to a count that myHandler fetches after
 * a 20-second delay, saves and rebroadcasts. An edit mode opened from the title popup lets the
 * user select rows and delete the stored messages of the chosen numbers through a network request,
 * after which the history is reloaded.
 */
package com.drabero.mifisetting.activity;

import android.content.BroadcastReceiver;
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.mifisetting.util.ToastUtil;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.SMSListAdapter;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.db.DBHelper;
import com.drabero.mifisetting.model.SMSData;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.view.ActionItem;
import com.drabero.mifisetting.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SMSActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Local broadcast actions. The receiver below listens for the send action, and the receive
     * action is sent with the new messages after an unread fetch succeeds.
     */
    public static final String ACTION_NEW_SMS_SEND = "com.dravivan.action.NEW_SMS_SEND";
    public static final String ACTION_NEW_SMS_RECEIVE = "com.dravivan.action.NEW_SMS_RECEIVE";

    /**
     * What codes for myHandler.
     */
    private static final int HTTP_GET_UNREAD_SMS = 998;
    /**
     * Result codes posted to myHandler from the network callbacks; the history result uses 0 on
     * success and -1 on failure, and -1 matches no case in the switch.
     */
    private static final int HTTP_RESULT_UNREAD_SMS_OK = 101;
    private static final int HTTP_RESULT_UNREAD_SMS_FAILED = 102;
    private static final int HTTP_SET_DELETE_SMS_OK = 103;
    private static final int HTTP_SET_DELETE_SMS_FAILED = 104;

    private ListView listView = null;
    private ImageView rightMenu = null;
    private LinearLayout listBottomLayout = null;
    /**
     * Shared with the adapter; it is cleared and refilled in place so the adapter keeps seeing the
     * same instance.
     */
    private List<SMSData> adapterList = new ArrayList<SMSData>();
    private SMSListAdapter adapter = null;

    private TitlePopup titlePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        findViewById(R.id.back).setOnClickListener(SMSActivity.this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.sms_title));
        rightMenu = (ImageView) findViewById(R.id.right_menu);
        rightMenu.setOnClickListener(SMSActivity.this);

        listView = (ListView) findViewById(R.id.sms_listView);   // 短信列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In edit mode a tap toggles the row's selection instead of opening the
                // conversation; outside edit mode a row with an empty number does nothing.
                if(adapter.isSelectMode()){
                    adapter.onSelectedModeClick(position);
                }else{
                    String number = ((SMSData) adapter.getItem(position)).getNumber();
                    if(!TextUtils.isEmpty(number)){
                        // 进入短信详情界面
                        Intent intent = new Intent(SMSActivity.this, NewSmsActivity.class);
                        intent.putExtra("number", number);
                        startActivity(intent);
                    }
                }
            }
        });

        // The adapter must exist before getListData runs, because the asynchronous result ends in
        // myHandler updating it.
        adapter = new SMSListAdapter(SMSActivity.this, adapterList);
        listView.setAdapter(adapter);

        // The progress dialog is dismissed in onBussinessSuccess or onBussinessError once the
        // history request returns.
        ProgerssUtil.showProgress(SMSActivity.this);
        getListData();  // 获取短信数据

        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initMenu();
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Position 0 is the "new" item and position 1 the "edit" item, matching the order
                // in which initMenu adds them.
                if(position==0){
                    SMSActivity.this.startActivity(new Intent(SMSActivity.this, NewSmsActivity.class));
                }else if(position==1){
                    // 编辑
                    rightMenu.setVisibility(View.GONE);
                    // Entering edit mode hides the menu icon and shows the delete/cancel bar;
                    // back, cancel and a successful delete undo all three changes.
                    adapter.setSelectMode(true);
                    listBottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // This is assigned after the popup listener is set, but that listener only runs on a later
        // tap, by which time the field holds the view.
        listBottomLayout = (LinearLayout) findViewById(R.id.ll_sms_list_bottom);
        findViewById(R.id.fl_del).setOnClickListener(this);
        findViewById(R.id.fl_cancel).setOnClickListener(this);

        // 注册广播
        IntentFilter intentFilter = new IntentFilter(ACTION_NEW_SMS_SEND);
        // Unread-count notices carry the local and new counts as string extras, which mReceiver
        // reads.
        intentFilter.addAction("com.dravivan.action.SMS_COUNT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Unregistering here pairs with the registration in onCreate, so LocalBroadcastManager no
     * longer holds the receiver once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        // 取消订阅
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 获取短信数据
     */
    private void getListData() {
        // 主动获取短信
        CommonRequest.getInstance().getSMSList(SMSActivity.this, "GET_HISTORY_SMS");
    }

    /**
     * Unread messages not yet requested; getUnreadSMS adds to it and myHandler resets it to 0 once
     * the request is sent.
     */
    int allCount = 0;
    /**
     * Batches unread notices: only one delayed fetch is queued at a time, so counts arriving
     * within the 20 seconds are summed into one request. For example, notices of 2 and then 3
     * within the window give a single GET_UNREAD_SMS request for 5.
     */
    private void getUnreadSMS(int count){
        allCount +=count;
        if(!myHandler.hasMessages(HTTP_GET_UNREAD_SMS))
            myHandler.sendEmptyMessageDelayed(HTTP_GET_UNREAD_SMS, 20*1000);
    }

    /**
     * posList holds adapter positions as strings. Each position is mapped to its row's number, and
     * the msg_id of every locally stored message from that number is appended with a trailing ';'.
     * For example, one selected number with msg_ids 7 and 9 sends "7;9;". The dialog shown here is
     * dismissed when SET_DELETE_SMS returns.
     */
    private void deleteSMS(ArrayList<String> posList){
        ProgerssUtil.showProgress(SMSActivity.this, getString(R.string.operation_deleting), false);
        String ids = "";
        for (int i = 0; i < posList.size(); i++) {
            String number = adapterList.get(Integer.valueOf(posList.get(i))).getNumber();
            List<SMSData> list = DataSupport.select("msg_id").where("number = ?", number).find(SMSData.class);
            if(list!=null) {
                for (SMSData sms : list) {
                    ids += (sms.getMsg_id() + ";");
                }
            }
        }
        CommonRequest.getInstance().deleteSMS(SMSActivity.this, "SET_DELETE_SMS", ids);
    }

    @Override
    public void onBussinessSuccess(String tag, Object o) {
        super.onBussinessSuccess(tag, o);
        // A history result clears the whole local table before saving the new list. If the save
        // throws, the error is only logged and the list is still rebuilt from whatever was stored.
        if(tag.equals("GET_HISTORY_SMS")) {
            if(o instanceof List) {
                // 删除手机本地历史短信记录
                DataSupport.deleteAll(SMSData.class);
                // 保存所有获取到的短信
                try {
                    DataSupport.saveAll((ArrayList) o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myHandler.sendEmptyMessage(0);
            }
            ProgerssUtil.dismissProgress();
        }else if(tag.equals("GET_UNREAD_SMS")){
            if(o instanceof List) {
                // For each unread message, the latest local row with the same number and msg_id is
                // deleted before the message is saved, so a repeated message replaces its old copy
                // instead of adding a second one.
                List<SMSData> list = (ArrayList) o;
                ArrayList<SMSData> retList = new ArrayList<SMSData>();
                for (int i = 0; i < list.size(); i++) {
                    SMSData smsLast = list.get(i);
                    List<SMSData> reList = DataSupport.select("*")
                            .where("number = ? and msg_id = ?", smsLast.getNumber(), smsLast.getMsg_id())
                            .order("id desc").limit(1).find(SMSData.class);
                    for (int j = 0; j < reList.size(); j++) {
                        reList.get(j).delete();
                    }
                    smsLast.save();
                    retList.add(smsLast);
                }

                // The list refresh and the ACTION_NEW_SMS_RECEIVE broadcast happen only when at
                // least one message came back.
                if(!retList.isEmpty()){
                    myHandler.sendEmptyMessage(HTTP_RESULT_UNREAD_SMS_OK);
                    Intent intent = new Intent(ACTION_NEW_SMS_RECEIVE);
                    intent.putExtra("sms_data_new", retList);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        }else if(tag.equals("SET_DELETE_SMS")){
            // A delete counts as successful only when the response text contains "success"; a null
            // result takes the failure path.
            if(o!=null && o.toString().contains("success")){
                myHandler.sendEmptyMessage(HTTP_SET_DELETE_SMS_OK);
            }else{
                myHandler.sendEmptyMessage(HTTP_SET_DELETE_SMS_FAILED);
            }
            ProgerssUtil.dismissProgress();
        }
    }

    @Override
    public void onBussinessError(String tag, String e) {
        super.onBussinessError(tag, e);
        // The progress dialog is dismissed for every tag, before the tag is checked.
        ProgerssUtil.dismissProgress();
        if(tag.equals("GET_HISTORY_SMS")) {
            myHandler.sendEmptyMessage(-1);
        }else if(tag.equals("GET_UNREAD_SMS")) {
            myHandler.sendEmptyMessage(HTTP_RESULT_UNREAD_SMS_FAILED);
        }else if(tag.equals("SET_DELETE_SMS")){
            myHandler.sendEmptyMessage(HTTP_SET_DELETE_SMS_FAILED);
        }
    }

    /**
     * 获取短信数据
     */
    Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// QUERY_SUCCESS
                    if(msg.getData()!=null) {
                        // Rebuilds the list as the rows DBHelper returns for the distinct numbers;
                        // a null number list leaves the list empty. The null-list branch builds a
                        // new adapter, and the other branch refills the existing list and notifies
                        // the adapter.
                        ArrayList<String> numberList = DBHelper.getDistinctSMSList();
                        if (adapterList== null) {
                            if(numberList==null){
                                adapterList = new ArrayList<SMSData>();
                            }else {
                                adapterList = DBHelper.getSMSListByNumbers(numberList);
                            }
                            adapter = new SMSListAdapter(SMSActivity.this, adapterList);
                            listView.setAdapter(adapter);
                        } else {
                            adapterList.clear();
                            if(numberList!=null) {
                                List<SMSData> dataList = DBHelper.getSMSListByNumbers(numberList);
                                adapterList.addAll(dataList);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break ;
                case HTTP_GET_UNREAD_SMS: // 获取未读
                    // Sends the accumulated count only when it is positive, then resets it so a
                    // later notice starts a new batch.
                    if(allCount>0) {
                        CommonRequest.getInstance().getUnreadSMS(SMSActivity.this, "GET_UNREAD_SMS", allCount);
                        allCount = 0;
                    }
                    break;
                case HTTP_RESULT_UNREAD_SMS_OK: // 获取未读短信结果
                    refreshSMSList();
                    break;
                case HTTP_RESULT_UNREAD_SMS_FAILED: // 获取未读短信失败
                    break;
                case HTTP_SET_DELETE_SMS_OK: // 删除短信
                    listBottomLayout.setVisibility(View.GONE);
                    rightMenu.setVisibility(View.VISIBLE);
                    adapter.setSelectMode(false);
                    // After a successful delete the history is requested again, which rewrites the
                    // local table and then the list.
                    getListData();
                    break;
                case HTTP_SET_DELETE_SMS_FAILED: // 删除短信失败
                    ToastUtil.showToast(SMSActivity.this, getString(R.string.delete_failed));
                    break;
            }
            super.handleMessage(msg);
        };

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_menu:
                titlePopup.show(v);
                break;
            case R.id.back:
                // Back first leaves edit mode; only outside edit mode does it close the screen,
                // the same as onBackPressed.
                if(adapter.isSelectMode()){
                    listBottomLayout.setVisibility(View.GONE);
                    rightMenu.setVisibility(View.VISIBLE);
                    adapter.setSelectMode(false);
                }else
                    finish();
                break;
            case R.id.fl_del:
                // With no row selected, the delete-failed toast is shown and no dialog opens.
                if(adapter.getSelectedPos().isEmpty()) {
                    ToastUtil.showToast(this, getString(R.string.delete_failed));
                    return;
                }
                // 询问框提示是否确定操作
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.wifi_setting_ssid_alert))
                        .setMessage(getString(R.string.sure_to_delete))
                        .setNegativeButton(getString(R.string.cancel),null)
                        .setPositiveButton(getString(R.string.sure_to_delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The selection is read when the user confirms, not when
                                        // the dialog opens.
                                        deleteSMS(adapter.getSelectedPos());
                                    }
                                }).create().show();

                break;
            case R.id.fl_cancel:
                listBottomLayout.setVisibility(View.GONE);
                rightMenu.setVisibility(View.VISIBLE);
                adapter.setSelectMode(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(adapter.isSelectMode()){
            listBottomLayout.setVisibility(View.GONE);
            rightMenu.setVisibility(View.VISIBLE);
            adapter.setSelectMode(false);
        }else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void initMenu(){
        titlePopup.addAction(new ActionItem(SMSActivity.this, getString(R.string.menu_new), R.mipmap.sms_new));
        titlePopup.addAction(new ActionItem(SMSActivity.this, getString(R.string.menu_edit), R.mipmap.sms_edit));
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Calling equals on the constant means a null action simply matches nothing.
            if(ACTION_NEW_SMS_SEND.equals(action)){
                refreshSMSList();
            }else if("com.dravivan.action.SMS_COUNT".equals(action)){
                try{
                    // The counts arrive as strings, so a missing or non-numeric extra throws and
                    // is only logged, dropping that notice. A fetch is scheduled only when the new
                    // count is above the local one, and it asks for the difference: local 3 and
                    // new 5 asks for 2.
                    int unreadLocal = Integer.valueOf(intent.getStringExtra("sms_unread_count_local"));
                    int unreadNew = Integer.valueOf(intent.getStringExtra("sms_unread_count_new"));
                    if(unreadLocal<unreadNew) {
                        getUnreadSMS(unreadNew - unreadLocal); // 获取未读短信
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reloads from the local database without a network call. If either query returns null, the
     * current list is left unchanged.
     */
    private void refreshSMSList(){
        ArrayList<String> numberList = DBHelper.getDistinctSMSList();
        if (numberList != null) {
            List<SMSData> dataList = DBHelper.getSMSListByNumbers(numberList);
            if (dataList != null && adapterList != null && adapter != null) {
                adapterList.clear();
                adapterList.addAll(dataList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
