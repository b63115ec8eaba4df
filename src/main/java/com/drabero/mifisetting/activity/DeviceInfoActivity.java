/*
 * Shows read-only device details in a list. onCreate always requests device info with the tag
 * "GET_DEVICE_INFO", but shows a progress dialog only when the stored "isConnected" flag is true.
 * A successful DeviceInfo result is put into a Bundle as a Serializable and posted to myHandler
 * with code 0; errors post code -1. The handler dismisses progress for both codes. For code 0 it
 * builds label/value rows in a fixed order and sets a new adapter on the list.
 */
package com.drabero.mifisetting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.DeviceItemAdapter;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.model.DeviceInfo;
import com.drabero.mifisetting.model.DeviceItem;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.SharedPreUtil;

import java.util.ArrayList;

/**
 * Description：设备信息界面
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener{

    private TextView title;
    private ImageView back;
    private ImageView rightMenu;

    private ListView listView = null;

    private DeviceItemAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info);

        listView = (ListView)findViewById(R.id.device_info_listView);

        title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.device_info));
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        rightMenu = (ImageView)findViewById(R.id.right_menu);
        rightMenu.setVisibility(View.GONE);

        // Progress appears only when connected, while the request below is sent either way.
        if(SharedPreUtil.getInstance(this).getBoolean("isConnected")){
            ProgerssUtil.showProgress(this);
        }
        CommonRequest.getInstance().getDeviceInfo(this, "GET_DEVICE_INFO");
    }

    @Override
    public void onBussinessSuccess(String requestTag, Object obj) {
        super.onBussinessSuccess(requestTag, obj);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // Only DeviceInfo results are forwarded; any other success object posts no message at all.
        if(obj instanceof DeviceInfo){
            bundle.putSerializable("obj", (DeviceInfo)obj);
            msg.setData(bundle);
            msg.what = 0;
            myHandler.sendMessage(msg);
        }

    }

    @Override
    public void onBussinessError(String requestTag, String msg) {
        super.onBussinessError(requestTag, msg);
        Message message = new Message();
        message.what = -1;
        myHandler.sendMessage(message);
    }

    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the -1 error code dismisses progress and then falls
            // through the switch with nothing else shown.
            ProgerssUtil.dismissProgress();
            switch(msg.what) {
                case 0:
                    if (null != msg.getData()) {
                        DeviceInfo deviceInfo = (DeviceInfo)msg.getData().getSerializable("obj");
                        ArrayList<DeviceItem> list = new ArrayList<>();

                        // An empty MSISDN is shown as "----"; the other fields are passed to their
                        // rows as received.
                        list.add(new DeviceItem(getString(R.string.device_local_number), TextUtils.isEmpty(deviceInfo.getMsisdn())? "----":deviceInfo.getMsisdn()));
                        list.add(new DeviceItem(getString(R.string.device_imei), deviceInfo.getImei()));
                        list.add(new DeviceItem(getString(R.string.device_imsi), deviceInfo.getSim_imsi()));
                        list.add(new DeviceItem(getString(R.string.device_ssid), deviceInfo.getSSID1()));
                        list.add(new DeviceItem(getString(R.string.device_max_connect_num), deviceInfo.getMAX_Access_num()));
                        String mode = "";
                        // Coverage codes "short_mode", "medium_mode" and "long_mode" are matched
                        // ignoring case and mapped to labels; an empty or unknown code leaves the
                        // row value blank.
                        if(!TextUtils.isEmpty(deviceInfo.getWifi_coverage())){
                            if(deviceInfo.getWifi_coverage().equalsIgnoreCase("short_mode")){
                                mode = getString(R.string.device_wifi_short_mode);
                            }else if(deviceInfo.getWifi_coverage().equalsIgnoreCase("medium_mode")){
                                mode = getString(R.string.device_wifi_middle_mode);
                            }else if(deviceInfo.getWifi_coverage().equalsIgnoreCase("long_mode")){
                                mode = getString(R.string.device_wifi_long_mode);
                            }
                        }
                        list.add(new DeviceItem(getString(R.string.device_wifi_coverage), mode));
                        list.add(new DeviceItem(getString(R.string.device_local_net), deviceInfo.getLocalDomain()));
                        list.add(new DeviceItem(getString(R.string.device_ip_add), deviceInfo.getLan_ipaddr()));
                        list.add(new DeviceItem(getString(R.string.device_mac_add), deviceInfo.getMac_address()));
                        list.add(new DeviceItem(getString(R.string.device_wan_ip_add), deviceInfo.getWan_ipaddr()));
                        list.add(new DeviceItem(getString(R.string.device_soft_version), deviceInfo.getWeb_version()));
                        list.add(new DeviceItem(getString(R.string.device_inner_version), deviceInfo.getWa_inner_version()));
                        list.add(new DeviceItem(getString(R.string.device_hard_version), deviceInfo.getHardware_version()));

                        // Each successful result builds a new adapter, replacing any list already
                        // shown.
                        adapter = new DeviceItemAdapter(DeviceInfoActivity.this, list);

                        listView.setAdapter(adapter);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
