/*
 * Lists the connected devices in a pull-to-refresh list and adds a chosen device's MAC address to
 * the Wi-Fi whitelist or blacklist. A pull calls getListData, and its GET_CONNECT_DEVICE_LIST
 * reply comes back through onBussinessSuccess, which posts it to myHandler as message 0 to fill
 * the adapter. A context-menu choice stores ACL_mode and mac, then getACLMode fetches the current
 * lists. That reply becomes message 1001, where the handler merges mac into the right list and
 * calls setACLMode. SET_ACL_MODE success and failure end as the toasts of messages 1002 and 1003,
 * and any other failed request clears the list through message -1.
 */
package com.drabero.mifisetting.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.mifisetting.R;
import com.drabero.mifisetting.adapter.ConnListAdapter;
import com.drabero.mifisetting.common.BaseFragment;
import com.drabero.mifisetting.model.ACLInfo;
import com.drabero.mifisetting.model.ConnDevice;
import com.drabero.mifisetting.network.CommonRequest;
import com.drabero.mifisetting.util.ProgerssUtil;
import com.drabero.mifisetting.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectFragment extends BaseFragment {

    /**
     * Kept across view re-creation: onCreateView inflates and wires it only the first time and
     * returns the same view afterwards.
     */
    View rootView;

    private PullToRefreshListView listView=null;
    ConnListAdapter mConnListAdapter;

    /**
     * Turns request callbacks into UI work on the thread that created the fragment; every message
     * first ends the pull-to-refresh animation, the ACL messages included.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Messages that arrive before onCreateView has found the list are dropped.
            if(listView == null){
                return;
            }

            listView.onRefreshComplete();

            switch (msg.what) {
                case 0:
                    //获取列表
                    if(msg.getData() != null){
                        // The adapter is built on the first reply and is only given the new list
                        // on later ones.
                        ArrayList<ConnDevice> lstDevices = msg.getData().getParcelableArrayList("obj");
                        if(mConnListAdapter == null){
                            mConnListAdapter = new ConnListAdapter(lstDevices,getActivity());
                            listView.setAdapter(mConnListAdapter);
                        }else{
                            mConnListAdapter.setMyList(lstDevices);
                            mConnListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case -1:
                    //清空列表数据，并刷新
                    if(mConnListAdapter != null){
                        // A failed request empties the adapter instead of keeping stale devices;
                        // if no list was ever loaded, nothing happens.
                        mConnListAdapter.setMyList(null);
                        mConnListAdapter.notifyDataSetChanged();
                    }

                    break;


                case 1001:
                    if(msg.obj != null){
                        ACLInfo acl = (ACLInfo)msg.obj;
                        // A missing list starts as an empty string, so the merge below can test it
                        // and append to it.
                        String wifiMacWhite = "",wifiMacBlack = "";

                        if(!TextUtils.isEmpty(acl.getWifi_mac_white_list())){
                            wifiMacWhite = acl.getWifi_mac_white_list();
                        }

                        if(!TextUtils.isEmpty(acl.getWifi_mac_black_list())){
                            wifiMacBlack = acl.getWifi_mac_black_list();
                        }

                        Log.v("mifi","wifiMacWhite:" + wifiMacWhite);
                        Log.v("mifi","wifiMacBlack:" + wifiMacBlack);

                        // ACL_mode is 1 for the whitelist menu item; the blacklist item's 2 takes
                        // the else branch.
                        if(ACL_mode == 1){
                            //加入白名单
                            if(TextUtils.isEmpty(wifiMacWhite)){
                                wifiMacWhite = mac;
                            }else if(!wifiMacWhite.toUpperCase().contains(mac.toUpperCase())){
                                // Entries are joined with ';' and compared without case. With the
                                // list "AA:BB;CC:DD", a mac of "cc:dd" leaves it unchanged, while
                                // "EE:FF" gives "AA:BB;CC:DD;EE:FF".
                                wifiMacWhite = wifiMacWhite + ";" + mac;
                            }
                        }else{
                            //加入黑名单
                            if(TextUtils.isEmpty(wifiMacBlack)){
                                wifiMacBlack = mac;
                            }else if(!wifiMacBlack.toUpperCase().contains(mac.toUpperCase())){
                                wifiMacBlack = wifiMacBlack + ";" + mac;
                            }


                        }

                        // Both lists are sent back, and the one not chosen goes unchanged.
                        setACLMode(wifiMacWhite,wifiMacBlack);

                    }
                    break;


                case 1002:
                    ScreenUtils.showToast(getContext(),getContext().getString(R.string.set_success));
                    break;

                case 1003:
                    ScreenUtils.showToast(getContext(),getContext().getString(R.string.set_failure));
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_list,container,false);

            listView = (PullToRefreshListView)rootView.findViewById(R.id.listView);

            // Item ids 1 and 2 become ACL_mode in onContextItemSelected; id 0, the cancel item, is
            // skipped there.
            listView.getRefreshableView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                    menu.add(0, 1, 0, R.string.mac_add_white);
                    menu.add(0, 2, 0, R.string.mac_add_black);
                    menu.add(0, 0, 0, R.string.cancel);

                }
            });

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    getListData();
                }
            });

        }
        return rootView;
    }



    /**
     * Set by the last menu choice and read when the GET_ACL_MODE reply arrives; a later choice
     * made before that reply overwrites them.
     */
    int ACL_mode;
    String mac = "";


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Log.v("mifi","info.position:" + info.position);
        // Subtracts one from the list position before indexing the adapter, so list row 1 maps to
        // adapter item 0.
        ConnDevice connDevice = (ConnDevice)mConnListAdapter.getItem(info.position - 1);

        // getItemId() > 0 leaves out the cancel item, so cancel starts no request.
        if(connDevice != null && item.getItemId() > 0){


            ACL_mode = item.getItemId(); //1:白名单，2：黑名单

            mac = connDevice.getMac_addr();
            getACLMode();
        }
        return super.onContextItemSelected(item);
    }

    public void getListData(){
        CommonRequest.getInstance().getConnList(this,"GET_CONNECT_DEVICE_LIST");
    }

    public void getACLMode(){
        // The progress dialog stays up through the following SET_ACL_MODE request and is dismissed
        // in its success or error callback.
        ProgerssUtil.showProgress(getContext());
        CommonRequest.getInstance().getACLMode(this,"GET_ACL_MODE");
    }

    private void setACLMode(String wifiMacWhite,String wifiMacBlack){
        // ACL_mode is sent as the string "1" or "2".
        CommonRequest.getInstance().setACLMode(this,ACL_mode + "",wifiMacWhite,wifiMacBlack,"SET_ACL_MODE");
    }

    @Override
    public void onBussinessSuccess(String url, Object response) {
        super.onBussinessSuccess(url, response);
        Message msg = new Message();
        Bundle data = new Bundle();

        if(url.equals("GET_CONNECT_DEVICE_LIST")){

            // Only a List reply is forwarded, cast to ArrayList so it can go into the bundle under
            // "obj".
            if(response instanceof List){
                data.putParcelableArrayList("obj", (ArrayList<? extends Parcelable>)response);
                msg.setData(data);
                msg.what = 0;
                myHandler.sendMessage(msg);
            }

        }else if(url.equals("GET_ACL_MODE")){


            myHandler.sendMessage(myHandler.obtainMessage(1001,response));


        }else if(url.equals("SET_ACL_MODE")){

            ProgerssUtil.dismissProgress();
            myHandler.sendMessage(myHandler.obtainMessage(1002,response));

        }

    }

    @Override
    public void onBussinessError(String url, String errorMsg) {
        super.onBussinessError(url, errorMsg);

        // A failed ACL request ends in a failure toast; any other failure, such as the device list
        // request, clears the list.
        if(url.equals("GET_ACL_MODE") || url.equals("SET_ACL_MODE")){

            ProgerssUtil.dismissProgress();
            myHandler.sendEmptyMessage(1003);

        }else{
            Message msg = new Message();
            msg.what = -1;
            myHandler.sendMessage(msg);
        }
    }
}
