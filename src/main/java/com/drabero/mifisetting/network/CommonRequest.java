/*
 * Builds and sends every HTTP request the app makes, either to the router's web interface or to a
 * fixed remote package service, and turns each reply into a callback on an IRequestHandler. Every
 * public request method follows the same path: it builds a GET URL or a form POST, stamps the
 * Request with the caller's tag, and enqueues it on the one shared OkHttpClient. The inner
 * MyCallback reads the tag back from the finished call and uses it to choose how the body is
 * parsed and which handler callback fires. So the tag a caller passes must match one of the
 * strings tested in onResponse, or a successful reply reaches neither callback. For the remote
 * package service, the same tag is also the URL path, and newFormBodyBuilder adds a timestamped
 * MD5 signature to those forms.
 */
package com.drabero.mifisetting.network;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.drabero.mifisetting.common.CommonMessage;
import com.drabero.mifisetting.common.ResultMessage;
import com.drabero.mifisetting.model.ACLInfo;
import com.drabero.mifisetting.model.AccountInfo;
import com.drabero.mifisetting.model.ConnDevice;
import com.drabero.mifisetting.model.DeviceInfo;
import com.drabero.mifisetting.model.DeviceStatus;
import com.drabero.mifisetting.model.DownloadFileInfo;
import com.drabero.mifisetting.model.NetModeInfo;
import com.drabero.mifisetting.model.SMSData;
import com.drabero.mifisetting.model.SelectInternetMode;
import com.drabero.mifisetting.model.SimInfo;
import com.drabero.mifisetting.model.USSDInfo;
import com.drabero.mifisetting.util.LogUtil;
import com.drabero.mifisetting.util.SoapXML;
import com.drabero.mifisetting.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class CommonRequest {


    /**
     * Lazily created single instance; it is public and static, so code elsewhere can read it
     * directly, but only getInstance creates it.
     */
    public static CommonRequest sCommonRequest = null;
    /**
     * One client for every request, so all calls share its dispatcher threads and connection pool;
     * it is set once in the constructor and never replaced.
     */
    private OkHttpClient mOkHttpClient = null;

    /**
     * Returns the shared instance, creating it on first use. The outer null check skips locking
     * once the instance exists; the inner check inside the class lock stops two threads that both
     * saw null from each building a client.
     */
    public static CommonRequest getInstance(){
        if(sCommonRequest == null){
            // A second thread that waited here finds the field already set by the first and reuses
            // it.
            synchronized (CommonRequest.class){
                if(sCommonRequest == null){
                    sCommonRequest = new CommonRequest();
                }
            }
        }
        return sCommonRequest;
    }

    /**
     * Private so that getInstance is the only way to obtain an object, which keeps a single
     * OkHttpClient per process.
     */
    private CommonRequest(){
        mOkHttpClient=new OkHttpClient();
    }

    /**
     * 检测硬件版本号
     * @param tag
     * @param mRequestHandler
     */
    public void checkHardwareVersion(String tag, IRequestHandler mRequestHandler){
        try {
            StringBuilder sb = new StringBuilder();
            // GET_URL is followed directly by the query key, with no separator added here, so the
            // constant is expected to carry its own leading query text. The reply is routed by
            // MyCallback only when the tag equals "CHECK_HARDWARE_VERSION" (case-sensitive), where
            // the hardware_version field is handed to the handler.
            sb.append(NetworkContact.GET_URL).append(NetworkContact.CHECK_HARDWARE_VERSION_KEY);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            // enqueue returns at once; the result reaches mRequestHandler later, from an OkHttp
            // worker thread, through MyCallback.
            call.enqueue(new MyCallback(tag, mRequestHandler));
        }catch (Exception e){
            // Only errors thrown while building or enqueuing the request end up here, such as a
            // malformed URL; network errors arrive through MyCallback.onFailure instead. In both
            // cases the handler gets onBussinessError with the same tag.
            LogUtil.e("CHECK_HARDWARE_VERSION", e.getMessage());
            mRequestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 设置设备登录验证授权
     * @param tag
     * @param mRequestHandler
     */
    public void login(String name, String pwd, String tag, IRequestHandler mRequestHandler){
        try {
            StringBuilder sb = new StringBuilder();
            // The user name and password are joined with a newline before encoding, so the device
            // receives a single value carrying both. For example, name "a" and password "b" give
            // the bytes of "a\nb".
            sb.append(name).append("\n").append(pwd);
            // Base64.DEFAULT wraps long output and ends it with a newline, so "a\nb" is sent as
            // "YQpi" followed by a line break. getBytes uses the platform default charset.
            String encodedPassword=new String(Base64.encode(sb.toString().getBytes(), Base64.DEFAULT));
            RequestBody formBody=new FormBody.Builder()
                    .add("password", encodedPassword)
                    .add("isTest", "0")
                    .add("goformId", "LOGIN")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            // The success callback for LOGIN carries an empty string, not the parsed message, so
            // callers learn only pass or fail.
            call.enqueue(new MyCallback(tag, mRequestHandler));
        }catch (Exception e){
            LogUtil.e("LOGIN", e.getMessage());
            mRequestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * Password-only login variant: only the password is Base64-encoded, with no user name, and
     * isTest is sent as "false" rather than "0". Its reply is handled under tag "LOGIN2", which
     * treats result "0" as success just like LOGIN.
     */
    public void login2(String pwd, String tag, IRequestHandler mRequestHandler){
        try {
            // A null pwd throws here; the exception is caught below and reported as a business
            // error under the same tag.
            String encodedPassword=new String(Base64.encode(pwd.getBytes(), Base64.DEFAULT));
            RequestBody formBody=new FormBody.Builder()
                    .add("password", encodedPassword)
                    .add("isTest", "false")
                    .add("goformId", "LOGIN")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, mRequestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            mRequestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * Polls device status from the GATEWAY_0 host with a POST to GET_CMD_URL. The identical
     * request in getDeviceStatus_10 differs only in the gateway, so a caller can try both
     * addresses. The reply is parsed as DeviceStatus only when the tag is "GET_DEVICE_SATUS_0".
     */
    public void getDeviceStatus_0(IRequestHandler requestHandler, String tag){
        try {
            // multi_data "1" together with the cmd key asks for several values in one JSON object;
            // the two received-flag fields are sent as "0" on every poll.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("sms_received_flag_flag", "0")
                    .add("sts_received_flag_flag", "0")
                    .add("multi_data", "1")
                    .add("cmd", NetworkContact.STATUS_CMD_KEY)
                    .build();
            // The gateway constant and GET_CMD_URL are joined directly, so the path separator must
            // come from one of them.
            Request request=new Request.Builder()
                    .url(NetworkContact.GATEWAY_0 + NetworkContact.GET_CMD_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_DEVICE_SATUS_0", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * Same status poll as getDeviceStatus_0, sent to the GATEWAY_10 base instead; its reply is
     * parsed under tag "GET_DEVICE_SATUS_10", which does not log the raw body.
     */
    public void getDeviceStatus_10(IRequestHandler requestHandler, String tag){
        try {
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("sms_received_flag_flag", "0")
                    .add("sts_received_flag_flag", "0")
                    .add("multi_data", "1")
                    .add("cmd", NetworkContact.STATUS_CMD_KEY)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.GATEWAY_10 + NetworkContact.GET_CMD_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_DEVICE_SATUS_10", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 连接或断开网络
     * @param goformId
     * @param requestHandler
     * @param tag
     */
    public void connDisconnNet(String goformId, IRequestHandler requestHandler, String tag){
        try {
            // The goformId chosen by the caller decides whether the device connects or
            // disconnects; this method sends it unchanged. Under tag "CONNECT_DISCONNECT_NETWORK"
            // the reply counts as success only when result equals "success", and the parsed
            // CommonMessage is passed on.
            RequestBody formBody = new FormBody.Builder()
                    .add("notCallback", "1")
                    .add("isTest", "0")
                    .add("goformId", goformId)
                    .build();
            Request request = new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        } catch (Exception e) {
            LogUtil.e("CONNECT_DISCONNECT_NETWORK", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }


    public void getConnList(IRequestHandler requestHandler, String tag){
        try {
            StringBuilder sb = new StringBuilder();
            // Fetches the list of connected clients. Under tag "GET_CONNECT_DEVICE_LIST",
            // MyCallback reads the station_list field as a string and converts it to a ConnDevice
            // list.
            sb.append(NetworkContact.GET_URL).append("?isTest=false&cmd=station_list");
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_CONNECT_DEVICE_LIST", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 设备获取共享的文件列表
     * @param path
     * @param indexPage
     * @param requestHandler
     * @param tag
     */
    public void getFileList(String path, String indexPage, IRequestHandler requestHandler,String tag){
        try {
            // Opens one folder of the shared storage. indexPage selects which page of entries to
            // return and path_SD_CARD names the folder. Both values are sent as given; a null
            // value throws inside the builder and is reported through onBussinessError.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "HTTPSHARE_ENTERFOLD")
                    .add("indexPage", indexPage)
                    .add("path_SD_CARD", path)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 获取全部短信列表
     * @param requestHandler
     * @param tag
     */
    public void getSMSList(IRequestHandler requestHandler, String tag){
        try {
            StringBuilder sb = new StringBuilder();
            // Asks for page 0 with up to 2000 messages in ascending id order, so every stored
            // message up to that count arrives in one reply. MyCallback converts it with
            // SMSData.formJSON under tag "GET_HISTORY_SMS".
            sb.append(NetworkContact.GET_URL).append("?isTest=false&cmd=sms_data_total&page=0&data_per_page=2000&mem_store=2&tags=10&order_by=order+by+id+asc");
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_HISTORY_SMS", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 获取未读短信列表
     * @param requestHandler
     * @param tag
     * @param data_per_page
     */
    public void getUnreadSMS(IRequestHandler requestHandler, String tag, int data_per_page){
        try {
            StringBuilder sb = new StringBuilder();
            // Unlike the full list, the page size comes from the caller and the order is
            // descending by id, so the newest unread messages come first; with data_per_page 5
            // only the five highest ids are returned. mem_store and tags differ from getSMSList as
            // well.
            sb.append(NetworkContact.GET_URL).append("?isTest=false&cmd=sms_data_total&page=0&data_per_page=").append(data_per_page).append("&mem_store=1&tags=1&order_by=order+by+id+desc");
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_UNREAD_SMS", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 获取设备信息
     * @param requestHandler
     * @param tag
     */
    public void getDeviceInfo(IRequestHandler requestHandler, String tag){
        try {
            StringBuilder sb = new StringBuilder();
            // The reply is parsed into DeviceInfo under tag "GET_DEVICE_INFO", and the raw body is
            // logged first.
            sb.append(NetworkContact.GET_URL).append(NetworkContact.DEVICE_INFO_CMD_KEY);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_DEVICE_INFO", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 设置网络连接模式和是否接受国际漫游
     * @param requestHandler
     * @param mode
     * @param option
     * @param tag
     */
    public void setNet(IRequestHandler requestHandler, String mode, String option, String tag){
        try{
            // Sends both the connection mode and the roaming option in one form, so both must be
            // given even when only one changes. MyCallback accepts this reply under either
            // "SET_NET_CONNECT_MODE" or "SET_NET_ROAM_MODE", and reports success when result is
            // "success".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "SET_CONNECTION_MODE")
                    .add("ConnectionMode", mode)
                    .add("roam_setting_option", option)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }


    /**
     * 设置待机重置时间
     * @param requestHandler
     * @param chooseMin
     * @param tag
     */
    public void setWifiResetTime(IRequestHandler requestHandler, String chooseMin,String tag){
        try{
            // chooseMin is passed through as the idle time before sleep, with no range check here.
            // Tag "SET_WIFI_RESET_TIME" routes the reply to the result == "success" check.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "SET_WIFI_SLEEP_INFO")
                    .add("sysIdleTimeToSleep", chooseMin)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 设置wifi名称
     * @param handler
     * @param ssid
     * @param hidden
     * @param encry
     * @param pwd
     * @param num
     * @param noSet
     * @param secret
     * @param tag
     */
    public void setSsid(IRequestHandler handler, String ssid, String hidden, String encry, String pwd, String num, String noSet, String secret, String tag){
        try{
            // The parameter names do not match the form fields: hidden fills broadcastSsidEnabled,
            // encry fills security_mode, noSet fills cipher, secret fills security_shared_mode,
            // and num fills MAX_Access_num. Keep this mapping when changing callers. The reply is
            // checked under tag "SET_SSID".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "SET_WIFI_SSID1_SETTINGS")
                    .add("ssid", ssid)
                    .add("broadcastSsidEnabled", hidden)
                    .add("MAX_Access_num", num)
                    .add("security_mode", encry)
                    .add("cipher", noSet)
                    .add("security_shared_mode", secret)
                    .add("passphrase", pwd)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, handler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            handler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 设置流量上限
     * @param handler
     * @param checked
     * @param unit
     * @param dataValueUnit
     * @param percent
     * @param tag
     */
    public void setLimitData(IRequestHandler handler, String checked, String unit, String dataValueUnit, String percent, String tag){
        try{
            // checked turns the limit on or off, unit and dataValueUnit give the limit size, and
            // percent sets the alert threshold; all are forwarded as strings without validation.
            // The reply is handled under tag "SET_LIMIT_DATA".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "DATA_LIMIT_SETTING")
                    .add("data_volume_limit_switch", checked)
                    .add("data_volume_limit_unit", unit)
                    .add("data_volume_limit_size", dataValueUnit)
                    .add("data_volume_alert_percent", percent)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, handler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            handler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 更新帐号/密码
     * @param requestHandler
     * @param oldam
     * @param newam
     * @param tag
     */
    public void updateAccount(IRequestHandler requestHandler, String oldam, String newam,String tag){
        try{
            // The same request serves both account and password changes; MyCallback accepts its
            // reply under either "SET_ACCOUNT" or "SET_PASSWORD" and requires result "success".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "CHANGE_PASSWORD")
                    .add("oldPassword", oldam)
                    .add("newPassword", newam)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }


    /**
     * 获取账号信息
     * @param requestHandler
     * @param tag
     */
    public void getAccountInfo(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // The reply is parsed into AccountInfo under tag "GET_ACCOUNT_INFO"; a null parse
            // result is reported as an error.
            sb.append(NetworkContact.GET_URL).append(NetworkContact.ACCOUNT_INFO_CMD_KEY);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 设置PIN码开关
     * @param requestHandler
     * @param pin
     * @param pinOn
     * @param tag
     */
    public void setPinSwitch(IRequestHandler requestHandler, String pin, String pinOn, String tag){
        try{
            // pinOn chooses the command: "1" (ignoring case) sends ENABLE_PIN and any other value
            // sends DISABLE_PIN. Either way the current PIN goes in OldPinNumber. A null pinOn
            // throws, and the catch reports it as an error. The reply is handled under tag
            // "SET_PIN_SWITCH".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", pinOn.equalsIgnoreCase("1")?"ENABLE_PIN":"DISABLE_PIN")
                    .add("OldPinNumber", pin)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 重启设备命令
     * @param requestHandler
     * @param tag
     */
    public void rebootDevice(IRequestHandler requestHandler, String tag){
        try{
            // The device is told to restart. Its reply is only processed if it arrives with tag
            // "REBOOT_DEVICE" and parses to a result of "success".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "REBOOT_DEVICE")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 恢复出厂设置
     * @param requestHandler
     * @param tag
     */
    public void restoreFactory(IRequestHandler requestHandler, String tag){
        try{
            // Note the dispatch key in MyCallback is "RESTORE_FACTORY_SETTING", without a trailing
            // S, so the caller must pass that exact tag (case is ignored) for the reply to be
            // checked.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "RESTORE_FACTORY_SETTINGS")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * Configures shared storage access: status turns sharing on or off and auth sets write
     * permission, while the shared path is always "/mmc2". The reply is handled under tag
     * "DATA_SETTING".
     */
    public void setDataSetting(IRequestHandler requestHandler, String status, String auth, String tag){
        try{
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "HTTPSHARE_AUTH_SET")
                    .add("HTTP_SHARE_STATUS", status)
                    .add("HTTP_SHARE_WR_AUTH", auth)
                    .add("HTTP_SHARE_FILE", "/mmc2")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * PIN验证
     * @param requestHandler
     * @param pin
     * @param tag
     */
    public void verifyPin(IRequestHandler requestHandler, String pin, String tag){
        try{
            // Submits a PIN to unlock the SIM. Under tag "VERIFY_PIN_CODE" a result of "success"
            // gives onBussinessSuccess with the parsed message; anything else, including a
            // rejected PIN, gives onBussinessError with an empty string.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "ENTER_PIN")
                    .add("PinNumber", pin)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * Starts WPS. index selects the form: only when index is 1 is the pin included as wps_pin, and
     * for any other index the pin argument is ignored. The reply is handled under tag "SET_WPS",
     * and success passes an empty string.
     */
    public void setWps(IRequestHandler requestHandler, String wpsMode, String ssid, String pin,int index, String tag){
        try{
            RequestBody formBody=null;
            // Both branches assign formBody, so the post below never receives null.
            if(index == 1) {
                formBody = new FormBody.Builder()
                        .add("isTest", "0")
                        .add("goformId", "WIFI_WPS_SET")
                        .add("wps_mode", wpsMode)
                        .add("wps_pin", pin)
                        .add("WPS_SSID", ssid)
                        .build();
            }else{
                formBody = new FormBody.Builder()
                        .add("isTest", "0")
                        .add("goformId", "WIFI_WPS_SET")
                        .add("wps_mode", wpsMode)
                        .add("WPS_SSID", ssid)
                        .build();
            }
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * Ends the web session. Under tag "LOGOUT" a result of "success" calls onBussinessSuccess with
     * an empty string, not the message.
     */
    public void logout(IRequestHandler requestHandler, String tag){
        try{
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "LOGOUT")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * Calls the remote package service rather than the router. The tag is appended to the fixed
     * base URL, so it must be a path such as "/api/packages/getPackage.do". That same string is
     * the key MyCallback uses to parse the reply, and the form carries only the signed iccid
     * fields from newFormBodyBuilder.
     */
    public void getDataPlan(IRequestHandler requestHandler, String tag, String sim_num){
        try{
            // sim_num becomes the iccid field and part of the signature; see newFormBodyBuilder.
            RequestBody formBody=newFormBodyBuilder(sim_num)
                    .build();
            // The request path is the tag itself, so an empty tag would post to the bare base URL.
            Request request=new Request.Builder()
                    .url("http://203.0.113.10:8080/pay"+tag)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            // Remote service methods log to Android's Log with tag "logo" rather than LogUtil, but
            // they still report the error to the handler the same way.
            Log.e("logo", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * Adds package_id after the signed fields. Because the signature covers only iccid, t and ts,
     * package_id is not part of it. Under tag "/api/packages/createOrderByPackageId.do" the
     * success callback receives the whole raw reply text, not a parsed object.
     */
    public void createOrder(IRequestHandler requestHandler, String tag, String PackageId, String sim_num){
        try{
            RequestBody formBody=newFormBodyBuilder(sim_num)
                    .add("package_id", PackageId)
                    .build();
            Request request=new Request.Builder()
                    .url("http://203.0.113.10:8080/pay"+tag)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            Log.e("logo", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * Sends only the signed iccid fields. The reply to "/api/packages/getSimByIccid.do" is XML;
     * MyCallback pulls the GetSimByIccidResult element, reads it as JSON and checks its err field.
     */
    public void getSimByIccid(IRequestHandler requestHandler, String tag, String sim_num){
        try{
            RequestBody formBody=newFormBodyBuilder(sim_num)
                    .build();
            Request request=new Request.Builder()
                    .url("http://203.0.113.10:8080/pay"+tag)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            Log.e("logo", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * The iccid is signed and sim_no is added afterwards, outside the signature. The reply to
     * "/api/packages/getSimDetailsRequest.do" is XML, and the GetSimDetailsRequestResult element
     * becomes a SimInfo.
     */
    public void getSimDetails(IRequestHandler requestHandler, String tag, String sim_no, String iccid){
        try{
            RequestBody formBody=newFormBodyBuilder(iccid)
                    .add("sim_no", sim_no)
                    .build();
            Request request=new Request.Builder()
                    .url("http://203.0.113.10:8080/pay"+tag)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            Log.e("logo", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * Lists orders for one iccid. Under tag "/api/packages/getOrderListByIccid.do" the reply is a
     * ResultMessage whose error "0" yields getResult(); any other value yields getReason().
     */
    public void getOrderList(IRequestHandler requestHandler, String tag, String iccid){
        try{
            RequestBody formBody=newFormBodyBuilder(iccid)
                    .build();
            Request request=new Request.Builder()
                    .url("http://203.0.113.10:8080/pay"+tag)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            Log.e("logo", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 发送短信
     * @param handler
     * @param tag
     * @param mobile
     * @param msg
     */
    public void sendSMS(IRequestHandler handler, String tag, String mobile, String msg){
        // The message text goes through Utils.string2unicode and is declared as UNICODE, and
        // sms_time is the device-local time string from Utils at the moment of sending. ID "-1"
        // goes with every send. Under tag "SET_SEND_SMS" any non-empty 2xx body counts as success
        // and is passed on raw.
        try{
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "false")
                    .add("goformId", "SEND_SMS")
                    .add("notCallback","true")
                    .add("Number", mobile)
                    .add("sms_time", Utils.getCurrentTimeString())
                    .add("MessageBody",Utils.string2unicode(msg))
                    .add("ID", "-1")
                    .add("encode_type","UNICODE")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,handler));
        }catch (Exception e){
            Log.e("logo", e.getMessage());
            handler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 删除短信
     * @param requestHandler
     * @param tag
     * @param deleteIds
     */
    public void deleteSMS(IRequestHandler requestHandler, String tag, String deleteIds){
        try{
            // deleteIds is passed unchanged as msg_id, so the caller must already have joined
            // several ids in the device's expected form; sendReadSMS shows that form as ids each
            // followed by ";". Tag "SET_DELETE_SMS" treats any non-empty reply as success.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "false")
                    .add("goformId", "DELETE_SMS")
                    .add("notCallback","true")
                    .add("msg_id", deleteIds)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("SET_DELETE_SMS", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 标记已读
     * @param requestHandler
     * @param tag
     * @param markIds
     */
    public void sendReadSMS(IRequestHandler requestHandler, String tag, ArrayList<String> markIds){
        try{
            // Every id is followed by a semicolon, so ["3","7"] becomes "3;7;" and an empty list
            // sends an empty msg_id. A null list throws and is reported through the catch.
            String strMarkId = "";
            for(String s:markIds){
                strMarkId+= s+";";
            }
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "false")
                    .add("goformId", "SET_MSG_READ")
                    .add("msg_id", strMarkId)
                    .add("tag","0")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            Log.e("logo", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 发送USSD命令
     * @param requestHandler
     * @param tag
     * @param ussdNum
     */
    public void sendUSSD(IRequestHandler requestHandler, String tag, String ussdNum){
        try{
            // Sends a USSD code. The answer is not in this reply; callers poll getUSSDFlag and
            // then read getUSSDData. Tag "SET_SEND_USSD" treats any non-empty body as success.
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "false")
                    .add("goformId", "USSD_PROCESS")
                    .add("USSD_operator","ussd_send")
                    .add("USSD_send_number", ussdNum)
                    .add("notCallback","true")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("SET_SEND_USSD", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 查询是否有USSD返回
     * @param requestHandler
     * @param tag
     */
    public void getUSSDFlag(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // The current time in milliseconds is appended as the "_" parameter, so each poll has
            // a distinct URL. The raw body is passed on under tag "GET_USSD_WRITE_FLAG" for the
            // caller to inspect.
            sb.append(NetworkContact.GET_URL).append("?cmd=ussd_write_flag&_=").append(System.currentTimeMillis());
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_USSD_WRITE_FLAG", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 获取USSD返回信息
     * @param requestHandler
     * @param tag
     */
    public void getUSSDData(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // Also carries a fresh "_" time value. Under tag "GET_USSD_DATA_INFO" the body is
            // turned into USSDInfo by USSDInfo.objectFromData.
            sb.append(NetworkContact.GET_URL).append("?cmd=ussd_data_info&_=").append(System.currentTimeMillis());
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_USSD_DATA_INFO", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 关闭USSD回话
     * @param requestHandler
     * @param tag
     */
    public void cancelUSSD(IRequestHandler requestHandler, String tag){
        try{
            // Unlike the other set commands this form sends no isTest field, and the timestamp is
            // sent as "_" in the body. Tag "SET_CANCEL_USSD" passes any non-empty reply through as
            // success.
            RequestBody formBody=new FormBody.Builder()
                    .add("goformId", "USSD_PROCESS")
                    .add("USSD_operator","ussd_cancel")
                    .add("_", System.currentTimeMillis() +"")
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("SET_CANCEL_USSD", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 获取ACL模式
     * @param requestHandler
     * @param tag
     */
    public void getACLMode(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // Fetches the MAC filter mode and both MAC lists in one multi_data query; under tag
            // "GET_ACL_MODE" the reply is built into ACLInfo, and a null result is reported with
            // the message "ACL_mode is null".
            sb.append(NetworkContact.GET_URL).append("?isTest=false&multi_data=1&cmd=ACL_mode,wifi_mac_black_list,wifi_mac_white_list");
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_ACL_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 设置ACL模式
     * @param requestHandler
     * @param mode
     * @param whiteList
     * @param blackList
     * @param tag
     */
    public void setACLMode(IRequestHandler requestHandler, String mode, String whiteList, String blackList, String tag){
        try{
            // Both lists are always sent along with the mode, so the caller must pass the current
            // contents of whichever list it is not changing. The reply is parsed the same way as
            // getACLMode under tag "SET_ACL_MODE".
            RequestBody formBody=new FormBody.Builder()
                    .add("isTest", "0")
                    .add("goformId", "WIFI_MAC_FILTER")
                    .add("ACL_mode", mode)
                    .add("wifi_mac_white_list", whiteList)
                    .add("wifi_mac_black_list", blackList)
                    .build();
            Request request=new Request.Builder()
                    .url(NetworkContact.SET_URL)
                    .tag(tag)
                    .post(formBody)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("SET_ACL_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }


    /**
     * Starts a form for the remote package service with iccid, a fixed t of "1", the timestamp ts
     * and a sign value; callers may add more fields after it, but those are not covered by the
     * signature.
     */
    private FormBody.Builder newFormBodyBuilder(String sim_num){
        // Taken once, so the same millisecond string goes into both the ts field and the signed
        // text, and the server can compare them.
        String dtm=System.currentTimeMillis()+"";
        // The signed text joins names and values in field order with no separators: for sim_num
        // "123" and time T it is "iccid123t1ts" + T followed by the constant suffix, and its MD5
        // hex becomes sign.
        String str=md5Hex("iccid"+sim_num+"t"+1+"ts"+dtm+ "SIGN_SECRET_PLACEHOLDER");
        return new FormBody.Builder()
                .add("iccid", sim_num)
                .add("t", 1+"")
                .add("ts", dtm)
                .add("sign", str);
    }

    /**
     * Returns the MD5 of str's default-charset bytes as 32 lowercase hex characters, or null if
     * any step throws, which would make the sign field null.
     */
    public String md5Hex(String str) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 always gives 16 bytes, and each byte becomes two hex characters below.
            byte[] digest = md.digest(str.getBytes());

            // commons-codec Hex encodes to a char array, which is wrapped in a String.
            return new String(new Hex().encode(digest));
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Gson target for the hardware-version reply; Gson fills hardware_version by matching the JSON
     * key name, and leaves it null if the key is absent.
     */
    class HardwareVersion{
        String hardware_version;
    }
    /**
     * 获取联网拨号模式
     */
    public void getNetMode(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // The dial-mode reply is parsed into NetModeInfo under tag "GET_INTENET_MODE" (spelled
            // that way), and only getDial_mode() is passed to the handler.
            sb.append(NetworkContact.GET_URL).append(NetworkContact.QUERY_DIALL_MODE);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_INTENET_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 获取当前网络模式：手动还是自动选网
     * @param requestHandler
     * @param tag
     */
    public void getSelectNetMode(IRequestHandler requestHandler, String tag) {
        try {
            StringBuilder sb = new StringBuilder();
            // The reply is parsed into SelectInternetMode under tag "GET_SELECT_INTERNET_MODE",
            // and only its net_select_mode value is forwarded.
            sb.append(NetworkContact.GET_URL).append(NetworkContact.QUERY_SELECT_INTERNET_MODE);
            Request request = new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        } catch (Exception e) {
            LogUtil.e("GET_SELECT_INTERNET_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 设置断开网络连接
     */
    public void disconnectNet(IRequestHandler requestHandler, String tag){
        // A GET on SET_URL carrying the disconnect command. Under tag "DISCONNECT_NET" the reply's
        // result string is passed to onBussinessSuccess whatever its value, so the caller must
        // check it.
        try{
            StringBuilder sb = new StringBuilder();
            // SET_URL and the command suffix are joined directly, as with the other GET-based set
            // commands.
            sb.append(NetworkContact.SET_URL).append(NetworkContact.DISCONNECT_NET_URL);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 设置断开网络连接
     */
    public void disconnectNetFirst(IRequestHandler requestHandler, String tag){
        // The request is the same as disconnectNet's; only the tag differs, so the reply is
        // handled under "DISCONNECT_NET_FIRST" and the caller can tell the two steps apart.
        try{
            StringBuilder sb = new StringBuilder();
            sb.append(NetworkContact.SET_URL).append(NetworkContact.DISCONNECT_NET_URL);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e(tag, e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 设置网络模式
     * @param requestHandler
     * @param tag
     * @param netMode
     */
    public void setNetMode(IRequestHandler requestHandler, String tag, String netMode){
        // A null or empty mode returns without sending anything and without calling either handler
        // method, so a caller waiting for a reply gets none. The null test is also covered by
        // TextUtils.isEmpty.
        if(netMode==null || TextUtils.isEmpty(netMode)){
            return ;
        }
        StringBuilder sb = new StringBuilder();
        String param = "";
        // The match ignores case, so "4g" and "4G" both select Only_LTE.
        if(netMode.equalsIgnoreCase("3G")){
            param="?goformId=SET_BEARER_PREFERENCE&BearerPreference=Only_WCDMA";
        }else if(netMode.equalsIgnoreCase("4G")){
            param="?goformId=SET_BEARER_PREFERENCE&BearerPreference=Only_LTE";
        }else if(netMode.equalsIgnoreCase("2G")){
            param="?goformId=SET_BEARER_PREFERENCE&BearerPreference=Only_GSM";
        }else{
            // Any value other than 2G, 3G or 4G, for example "5G" or "auto", selects NETWORK_auto.
            param="?goformId=SET_BEARER_PREFERENCE&BearerPreference=NETWORK_auto";
        }
        // The request is a GET with the command in the query string. Under tag "SET_NET_MODE" the
        // reply's result string is forwarded without being checked.
        try{
            sb.append(NetworkContact.SET_URL).append(param);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_SELECT_INTERNET_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 重新连接网络
     */
    public void startConnectNet(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // Reconnects with a GET carrying CONNECT_NET_URL. Under tag "CONNECT_NET" the result
            // field is forwarded as a string.
            sb.append(NetworkContact.SET_URL).append(NetworkContact.CONNECT_NET_URL);
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_SELECT_INTERNET_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }

    /**
     * 获取当前网络连接信息
     */
    public void getCurrentNetInfo(IRequestHandler requestHandler, String tag){
        try{
            StringBuilder sb = new StringBuilder();
            // Under tag "GET_CURRENT_INFO" the body only has to parse as JSON; the handler then
            // receives the raw text, not the parsed object.
            sb.append(NetworkContact.GET_URL).append("?cmd=m_netselect_contents&multi_data=1");
            Request request=new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call=mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag,requestHandler));
        }catch (Exception e){
            LogUtil.e("GET_CURRENT_INFO", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * 获取当前自动选网网络模式
     * @param requestHandler
     * @param tag
     */
    public void getAutoSelectNetMode(IRequestHandler requestHandler, String tag) {
        try {
            StringBuilder sb = new StringBuilder();
            // Under tag "GET_AUTO_INTERNET_MODE" only the net_select field is extracted; if it is
            // missing, the JSONException becomes an error callback carrying its message.
            sb.append(NetworkContact.GET_URL).append(NetworkContact.GET_AUTO_INTERNET_MODE_URL);
            Request request = new Request.Builder()
                    .url(sb.toString())
                    .get()
                    .tag(tag)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new MyCallback(tag, requestHandler));
        } catch (Exception e) {
            LogUtil.e("GET_SELECT_INTERNET_MODE", e.getMessage());
            requestHandler.onBussinessError(tag, e.getMessage());
        }
    }
    /**
     * One callback per call; it keeps the handler and returns every outcome to it. The tag field
     * is stored but never read: the methods below always take the tag from call.request().tag().
     */
    class MyCallback implements Callback{
        private String tag = null;
        private IRequestHandler mRestClient = null;
        public MyCallback(String tag, IRequestHandler rc){
            this.tag = tag;
            this.mRestClient = rc;
        }
        /**
         * Called by OkHttp on network failure, cancellation or timeout. The tag comes from the
         * request, so a request built without a tag would throw here.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("logo", "onFailure:" + call.request().tag().toString() +e.getMessage());
            // The message is the tag followed directly by the exception text, for example "LOGIN"
            // and "timeout" give "LOGINtimeout".
            mRestClient.onBussinessError(call.request().tag().toString(), call.request().tag()+e.getMessage());
        }

        /**
         * Runs on an OkHttp worker thread, not the thread that enqueued the request, so handler
         * code that touches the UI has to switch threads itself. Non-2xx codes go to the else
         * branch. For 2xx replies, an empty body is an error; otherwise the tag picks the parser,
         * and an unknown tag gives no callback.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if(response.isSuccessful()){
                // string() reads and closes the body, so it can be read only once; that is why the
                // text is kept in result and later branches reparse it instead of touching the
                // body again.
                String result = response.body().string();
                // An empty 2xx body is reported as an error with an empty message before any
                // parsing is tried.
                if(TextUtils.isEmpty(result)){
                    mRestClient.onBussinessError(call.request().tag().toString(), "");
                    return ;
                }
                Gson gson = new Gson();
                // One reader over result is created for all branches. It can be consumed only
                // once, which is safe because exactly one branch runs; branches that need the text
                // again use result directly.
                JsonReader reader = new JsonReader(new StringReader(result));
                // Lenient mode lets Gson accept slightly malformed JSON from the device, such as
                // unquoted names, instead of throwing.
                reader.setLenient(true);
                // The tag the request was built with decides the branch. Most tests ignore case,
                // but the ones written as "X".equals(tag), from CHECK_HARDWARE_VERSION onward,
                // require an exact match.
                String clinetRequestTag = call.request().tag().toString();
                // For LOGIN and LOGIN2 success means result "0", not "success" as in the set
                // commands. A missing result field throws a NullPointerException, which the catch
                // turns into an error callback.
                if(clinetRequestTag.equalsIgnoreCase("LOGIN")){
                    try {
                        CommonMessage loginResult= gson.fromJson(reader, CommonMessage.class);
                        if(loginResult.getResult().equalsIgnoreCase("0")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, "");
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e(clinetRequestTag, e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("LOGIN2")){
                    try {
                        // Same check as LOGIN, under its own tag so callers can tell which login
                        // produced the reply.
                        CommonMessage loginResult= gson.fromJson(reader, CommonMessage.class);
                        if(loginResult.getResult().equalsIgnoreCase("0")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, "");
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e(clinetRequestTag, e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("CONNECT_DISCONNECT_NETWORK")){
                    try{
                        // A null parse result or missing result field throws and lands in the
                        // catch, so only a result of "success" gets through to onBussinessSuccess.
                        CommonMessage connectResult = gson.fromJson(reader, CommonMessage.class);
                        if(connectResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, connectResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_SHARE_FILE_LIST")){
                    try{
                        // The reply's result field is itself a JSON string. It is parsed a second
                        // time to get fileInfo, and that is parsed a third time with Gson into
                        // DownloadFileInfo objects.
                        JSONObject json = new JSONObject(result);
                        String fileResult = json.getString("result");
                        JSONObject json_object=new JSONObject(fileResult);
                        String fileInfo = json_object.getString("fileInfo");
                        List<DownloadFileInfo> fileList = null;
                        if(!TextUtils.isEmpty(fileInfo))
                            fileList = gson.fromJson(fileInfo, new TypeToken<List<DownloadFileInfo>>(){}.getType());

                        mRestClient.onBussinessSuccess(clinetRequestTag, fileList);
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_CONNECT_DEVICE_LIST")){
                    try{
                        // station_list is read as a string and parsed again by Gson. If it is
                        // empty, items stays null and the success callback receives null rather
                        // than an empty list.
                        JSONObject json = new JSONObject(result);
                        String fileResult = json.getString("station_list");
                        List<ConnDevice> items = null;
                        if(!TextUtils.isEmpty(fileResult))
                            items = gson.fromJson(fileResult, new TypeToken<List<ConnDevice>>(){}.getType());
                        mRestClient.onBussinessSuccess(clinetRequestTag, items);
                    }catch (Exception e){
                        LogUtil.e("GET_CONNECT_DEVICE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_DEVICE_SATUS_0")){
                    LogUtil.iHaha("设备状态：" + result);
                    // Declared outside the try so the catch can tell whether parsing finished. If
                    // it did and the handler's own success code threw, status is not null and no
                    // error callback follows, so the handler is not called twice.
                    DeviceStatus status = null;
                    try{
                        status = gson.fromJson(reader, DeviceStatus.class);
                        if(status != null)
                            mRestClient.onBussinessSuccess(clinetRequestTag, status);
                        else
                            mRestClient.onBussinessError(clinetRequestTag, "");
                    }catch (Exception e){
                        LogUtil.e("GET_DEVICE_SATUS_0", e.getMessage());
                        // Only a failure before status was set produces an error callback.
                        if(status == null)
                            mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_DEVICE_SATUS_10")){
                    DeviceStatus status = null;
                    try{
                        status = gson.fromJson(reader, DeviceStatus.class);
                        if(status != null)
                            mRestClient.onBussinessSuccess(clinetRequestTag, status);
                        else
                            mRestClient.onBussinessError(clinetRequestTag, "");
                    }catch (Exception e){
                        LogUtil.e("GET_DEVICE_SATUS_10", e.getMessage());
                        if(status == null)
                            mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_HISTORY_SMS")){
                    try{
                        // SMSData.formJSON takes the raw text, not the reader; any exception it
                        // throws becomes an error with an empty message.
                        ArrayList<SMSData> items = SMSData.formJSON(result);
                        mRestClient.onBussinessSuccess(clinetRequestTag, items);
                    }catch (Exception e){
                        LogUtil.e("GET_HISTORY_SMS", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_DEVICE_INFO")){
                    LogUtil.iHaha("获取设备信息：" + result);
                    try{
                        DeviceInfo deviceInfo = gson.fromJson(reader, DeviceInfo.class);
                        if(deviceInfo != null)
                            mRestClient.onBussinessSuccess(clinetRequestTag, deviceInfo);
                        else
                            mRestClient.onBussinessError(clinetRequestTag, "");
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_NET_CONNECT_MODE") || clinetRequestTag.equalsIgnoreCase("SET_NET_ROAM_MODE")){
                    try{
                        // This result == "success" pattern, with the parsed CommonMessage passed
                        // on success and an empty message otherwise, repeats for the set-command
                        // tags that follow down to VERIFY_PIN_CODE.
                        CommonMessage infoResult = gson.fromJson(reader, CommonMessage.class);
                        if(infoResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, infoResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_WIFI_RESET_TIME")){
                    try{
                        CommonMessage infoResult = gson.fromJson(reader, CommonMessage.class);
                        if(infoResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, infoResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_SSID")){
                    try{
                        CommonMessage infoResult = gson.fromJson(reader, CommonMessage.class);
                        if(infoResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, infoResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_LIMIT_DATA")){
                    try{
                        CommonMessage limitResult= gson.fromJson(reader, CommonMessage.class);
                        if(limitResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, limitResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_ACCOUNT_INFO")){
                    try{
                        // Gson returns null for an empty document; for the account reply that case
                        // is reported as an error.
                        AccountInfo accountResult= gson.fromJson(reader, AccountInfo.class);
                        if(accountResult != null)
                            mRestClient.onBussinessSuccess(clinetRequestTag, accountResult);
                        else
                            mRestClient.onBussinessError(clinetRequestTag, "");
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_ACCOUNT") || clinetRequestTag.equalsIgnoreCase("SET_PASSWORD")){
                    try{
                        // Both account and password tags share this check, so the handler has to
                        // read the tag to tell them apart.
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, setResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_PIN_SWITCH")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, setResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("REBOOT_DEVICE")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, setResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("RESTORE_FACTORY_SETTING")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, setResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("DATA_SETTING")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, setResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("VERIFY_PIN_CODE")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, setResult);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("LOGOUT")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            // LOGOUT and SET_WPS report success with an empty string rather than
                            // the parsed message.
                            mRestClient.onBussinessSuccess(clinetRequestTag, "");
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_WPS")){
                    try{
                        CommonMessage setResult= gson.fromJson(reader, CommonMessage.class);
                        if(setResult.getResult().equalsIgnoreCase("success")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, "");
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, "");
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("/api/packages/getPackage.do")){
                    try{
                        // Parsed from result rather than the reader, so the reader stays unused
                        // here. error "0" passes getResult() on; any other value passes
                        // getReason() to onBussinessError.
                        ResultMessage loginResult=gson.fromJson(result, ResultMessage.class);
                        if(loginResult.getError().equalsIgnoreCase("0")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, loginResult.getResult());
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, loginResult.getReason());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.v("logo", "mRestClient.onBussinessError requestTag:" + clinetRequestTag);
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("/api/packages/createOrderByPackageId.do")){
                    try{
                        ResultMessage loginResult=gson.fromJson(reader, ResultMessage.class);
                        if(loginResult.getError().equalsIgnoreCase("0")){
                            // Success here passes the whole raw reply, not the parsed result, so
                            // the caller must parse it again for order details.
                            mRestClient.onBussinessSuccess(clinetRequestTag, result);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, loginResult.getReason());
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_INTENET_MODE")){
                    try{
                        // If Gson returns null, the getDial_mode() call throws and the catch
                        // reports e.getMessage(), which can itself be null.
                        NetModeInfo connMode = gson.fromJson(reader, NetModeInfo.class);
                        mRestClient.onBussinessSuccess(clinetRequestTag, connMode.getDial_mode());
                    }catch (Exception e){
                        LogUtil.e("GET_INTENET_MODE", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag,e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_SELECT_INTERNET_MODE")){
                    LogUtil.iMyself("-----读取当前选网模式-------" + result);
                    try{
                        SelectInternetMode connMode = gson.fromJson(reader, SelectInternetMode.class);
                        // Only the selection mode value is forwarded, with no check of its
                        // content.
                        mRestClient.onBussinessSuccess(clinetRequestTag, connMode.getNet_select_mode());
                    }catch (Exception e){
                        LogUtil.e("GET_SELECT_INTERNET_MODE", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("DISCONNECT_NET")){
                    LogUtil.iMyself("-----断开网络连接-------" + result);
                    try{
                        // The result field is forwarded whatever it says; a missing field throws
                        // JSONException and becomes an error callback.
                        JSONObject connMode = new JSONObject(result);
                        String res = connMode.getString("result");
                        mRestClient.onBussinessSuccess(clinetRequestTag, res);
                    }catch (Exception e){
                        LogUtil.e("DISCONNECT_NET", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_AUTO_INTERNET_MODE")){
                    LogUtil.iMyself("-----读取自动选网网络模式-------" + result);
                    try{
                        JSONObject connMode = new JSONObject(result);
                        // net_select must be present as a value that can be read as a string, or
                        // the catch reports the JSONException message.
                        String res = connMode.getString("net_select");
                        mRestClient.onBussinessSuccess(clinetRequestTag, res);
                    }catch (Exception e){
                        LogUtil.e("GET_AUTO_INTERNET_MODE", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("DISCONNECT_NET_FIRST")){
                    LogUtil.iMyself("-----断开网络连接11111-------" + result);
                    try{
                        // Same parsing as DISCONNECT_NET; the separate tag lets the caller tell
                        // the first disconnect from a later one.
                        JSONObject connMode = new JSONObject(result);
                        String res = connMode.getString("result");
                        mRestClient.onBussinessSuccess(clinetRequestTag, res);
                    }catch (Exception e){
                        LogUtil.e("DISCONNECT_NET", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("GET_CURRENT_INFO")){
                    LogUtil.iMyself("-----读取当前网络信息-------" + result);
                    try{
                        // The parsed object is built only to prove the body is valid JSON; the raw
                        // string is what the handler receives.
                        JSONObject connMode = new JSONObject(result);
                        mRestClient.onBussinessSuccess(clinetRequestTag, result);
                    }catch (Exception e){
                        LogUtil.e("GET_CURRENT_INFO", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("CONNECT_NET")){
                    LogUtil.iMyself("-----连接网络-------" + result);
                    try{
                        JSONObject connMode = new JSONObject(result);
                        String res = connMode.getString("result");
                        mRestClient.onBussinessSuccess(clinetRequestTag, res);
                    }catch (Exception e){
                        LogUtil.e("CONNECT_NET", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_NET_MODE")) {
                    LogUtil.iMyself("-----设置选择网络模式-------" + result);
                    try {
                        // No log line is written in the catch of this branch; the exception
                        // message goes only to the handler.
                        JSONObject connMode = new JSONObject(result);
                        String res = connMode.getString("result");
                        mRestClient.onBussinessSuccess(clinetRequestTag, res);
                    } catch (Exception e) {
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("/api/packages/getSimByIccid.do")){
                    try{
                        // The service answers in XML. readXMLByPull extracts the text of the
                        // GetSimByIccidResult element, which is itself JSON; err "0" passes the
                        // sim field, and anything else passes the result field as the error text.
                        String resultDetail = SoapXML.readXMLByPull(new ByteArrayInputStream(result.getBytes()), "GetSimByIccidResult");
                        JSONObject jsonDetails = new JSONObject(resultDetail);
                        if(jsonDetails.getString("err").equalsIgnoreCase("0")){
                            String loginResult = jsonDetails.getString("sim");
                            mRestClient.onBussinessSuccess(clinetRequestTag, loginResult);
                        }else{
                            String loginResult = jsonDetails.getString("result");
                            mRestClient.onBussinessError(clinetRequestTag, loginResult);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("/api/packages/getSimDetailsRequest.do")){
                    try{
                        String resultDetail = SoapXML.readXMLByPull(new ByteArrayInputStream(result.getBytes()), "GetSimDetailsRequestResult");
                        // The extracted element is built into SimInfo; err "0" passes the whole
                        // object on success, and any other value passes getResult() as the error
                        // message.
                        SimInfo sim = SimInfo.objectFromData(resultDetail);
                        if(sim.getErr().equalsIgnoreCase("0")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, sim);
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag, sim.getResult());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        mRestClient.onBussinessError(clinetRequestTag, e.getMessage());
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("/api/packages/getOrderListByIccid.do")){
                    try{
                        // Same error/result/reason convention as getPackage, but read through the
                        // lenient reader rather than from result.
                        ResultMessage loginResult=gson.fromJson(reader, ResultMessage.class);
                        if(loginResult.getError().equalsIgnoreCase("0")){
                            mRestClient.onBussinessSuccess(clinetRequestTag, loginResult.getResult());
                        }else{
                            mRestClient.onBussinessError(clinetRequestTag,loginResult.getReason());
                        }
                    }catch (Exception e){
                        LogUtil.e("GET_SHARE_FILE_LIST", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag,e.getMessage());
                    }

                }else if("CHECK_HARDWARE_VERSION".equals(clinetRequestTag)){
                    try{
                        // Parsed from the string, so the field hardware_version may be null if the
                        // key is missing, and the handler then receives null.
                        HardwareVersion hardwareVersion = gson.fromJson(result, HardwareVersion.class);
                        mRestClient.onBussinessSuccess(clinetRequestTag, hardwareVersion.hardware_version);
                    }catch (Exception e){
                        LogUtil.e("CHECK_HARDWARE_VERSION", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if("SET_SEND_SMS".equals(clinetRequestTag)){
                    // SMS send, mark-read and delete replies are passed on raw once the 2xx and
                    // non-empty checks have passed; the body is not inspected here.
                    mRestClient.onBussinessSuccess(clinetRequestTag,result);
                }else if("SET_SEND_READ_SMS".equals(clinetRequestTag)){
                    mRestClient.onBussinessSuccess(clinetRequestTag,result);
                }else if("SET_DELETE_SMS".equals(clinetRequestTag)){
                    mRestClient.onBussinessSuccess(clinetRequestTag,result);
                }else if("GET_UNREAD_SMS".equals(clinetRequestTag)){
                    try{
                        // Uses the same SMSData.formJSON conversion as the full history list, so
                        // both tags yield an ArrayList of SMSData.
                        ArrayList<SMSData> items = SMSData.formJSON(result);
                        mRestClient.onBussinessSuccess(clinetRequestTag, items);
                    }catch (Exception e){
                        LogUtil.e("GET_UNREAD_SMS", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag, "");
                    }
                }else if("SET_SEND_USSD".equals(clinetRequestTag)){
                    mRestClient.onBussinessSuccess(clinetRequestTag,result);

                }else if("GET_USSD_WRITE_FLAG".equals(clinetRequestTag)){
                    mRestClient.onBussinessSuccess(clinetRequestTag,result);

                }else if("GET_USSD_DATA_INFO".equals(clinetRequestTag)){
                    try{
                        // The raw body goes to USSDInfo.objectFromData; any exception becomes an
                        // error with an empty message.
                        USSDInfo ussdInfo = USSDInfo.objectFromData(result);
                        mRestClient.onBussinessSuccess(clinetRequestTag, ussdInfo);
                    }catch (Exception e){
                        LogUtil.e("GET_USSD_DATA_INFO", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag,"");
                    }
                }else if("SET_CANCEL_USSD".equals(clinetRequestTag)){
                    mRestClient.onBussinessSuccess(clinetRequestTag,result);

                }else if(clinetRequestTag.equalsIgnoreCase("GET_ACL_MODE")){
                    try{
                        // objectFromData may return null, which is reported with the message
                        // "ACL_mode is null" rather than as an exception.
                        ACLInfo aclInfo = ACLInfo.objectFromData(result);
                        if(aclInfo != null)
                            mRestClient.onBussinessSuccess(clinetRequestTag, aclInfo);
                        else
                            mRestClient.onBussinessError(clinetRequestTag, "ACL_mode is null");
                    }catch (Exception e){
                        LogUtil.e("GET_ACL_MODE", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag,"");
                    }
                }else if(clinetRequestTag.equalsIgnoreCase("SET_ACL_MODE")){
                    try{
                        // The set reply is built into ACLInfo the same way as the get reply, so
                        // success hands back the device's current filter state.
                        ACLInfo aclInfo = ACLInfo.objectFromData(result);
                        if(aclInfo != null)
                            mRestClient.onBussinessSuccess(clinetRequestTag, aclInfo);
                        else
                            mRestClient.onBussinessError(clinetRequestTag,"ACL_mode is null");
                    }catch (Exception e){
                        LogUtil.e("GET_ACL_MODE", e.getMessage());
                        mRestClient.onBussinessError(clinetRequestTag,"");
                    }
                }
            }else{
                // For non-2xx codes the body is closed without being read, which releases the
                // connection, and the HTTP reason phrase, such as "Not Found", is passed as the
                // error message.
                response.body().close();
                mRestClient.onBussinessError(call.request().tag().toString(), response.message());
            }
        }
    }

}
