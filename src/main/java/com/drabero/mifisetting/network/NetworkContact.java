/*
 * Holds the router addresses, the command URLs derived from them, and the query strings and
 * request labels the network code shares. BASE_URL starts as GATEWAY_0, and GET_URL, SET_URL and
 * UPLOAD_URL are concatenated from it once, when the class loads. All of these are plain static
 * fields, so reassigning BASE_URL later changes the download URLs in FileRequest, which read it
 * per call, but not these three, which have to be reassigned as well. The cmd strings list device
 * fields to read, and the last block names paths on another server.
 */
package com.drabero.mifisetting.network;

public class NetworkContact {

    public static final int HTTP_RESULT_OK = 0;
    public static final int HTTP_RESULT_FAILURE = -1;

    public static final int HTTP_UPLOAD_IMAGE = 0;
    public static final int HTTP_UPLOAD_VIDEO = 1;
    public static final int HTTP_UPLOAD_MUSIC = 2;

    private static final String TAG = "NetworkContact";

    /**
     * The two gateway addresses the status poll tries, settable through the system properties
     * mifi.gateway0 and mifi.gateway10.
     */
    public static String GATEWAY_0 = System.getProperty("mifi.gateway0", "http://192.168.0.1");
    /**
     * Both properties are read once, when the class first loads, so they must be set before any
     * use of this class.
     */
    public static String GATEWAY_10 = System.getProperty("mifi.gateway10", "http://192.168.10.1");

    /**
     * Only GATEWAY_0 is applied here; no initializer in this class uses GATEWAY_10.
     */
    public static String BASE_URL = GATEWAY_0;

    public static final String MMC2 = "/mmc2";

    /**
     * Fixed at class load from the BASE_URL of that moment; these end in the same paths as
     * GET_CMD_URL and SET_CMD_URL below.
     */
    public static String GET_URL=BASE_URL+"/goform/goform_get_cmd_process";
    public static String SET_URL=BASE_URL+"/goform/goform_set_cmd_process";
    /**
     * Ends in "/cgi-bin/" and is posted to as is by FileRequest's uploads.
     */
    public static String UPLOAD_URL =BASE_URL+"/cgi-bin/";

    /**
     * Starts with "?", so it is a query string meant to follow a command URL.
     */
    public static String CHECK_HARDWARE_VERSION_KEY="?isTest=false&cmd=hardware_version&multi_data=1";
    /**
     * Unlike its neighbours, this has no "?" or "cmd=" prefix; it is only the comma-separated list
     * of field names to request.
     */
    public static String STATUS_CMD_KEY = "sim_iccid,modem_main_state,pin_status,loginfo,new_version_state,current_upgrade_state,is_mandatory,sms_received_flag,sts_received_flag,signalbar,network_type,network_provider,ppp_status,EX_SSID1,sta_ip_status,EX_wifi_profile,m_ssid_enable,sms_unread_num,RadioOff,simcard_roam,lan_ipaddr,station_mac,battery_charging,battery_vol_percent,battery_pers,spn_display_flag,plmn_display_flag,spn_name_data,spn_b1_flag,spn_b2_flag,realtime_tx_bytes,realtime_rx_bytes,realtime_time,realtime_tx_thrpt,realtime_rx_thrpt,monthly_rx_bytes,monthly_tx_bytes,monthly_time,date_month,data_volume_limit_switch,data_volume_limit_size,data_volume_alert_percent,data_volume_limit_unit,roam_setting_option,upg_roam_switch,SSID1,HTTP_SHARE_WR_AUTH,HTTP_SHARE_STATUS,AuthMode,sdcard_mode_option,sd_card_state,HTTP_SHARE_CARD_USER,HTTP_SHARE_FILE";
    /**
     * Joined at compile time into one query string whose cmd value lists the device fields to
     * read.
     */
    public static String DEVICE_INFO_CMD_KEY="?multi_data=1&sms_received_flag_flag=0&sts_received_flag_flag=0&isTest=0&" +
            "cmd=wifi_coverage,m_ssid_enable,imei,web_version,wa_inner_version,hardware_version,MAX_Access_num,SSID1,m_SSID," +
            "m_HideSSID,m_MAX_Access_num,lan_ipaddr,mac_address,msisdn,LocalDomain,wan_ipaddr,pdp_type,ppp_status,sim_imsi," +
            "roam_setting_option,dial_mode,RadioOff,wifi_coverage,sysIdleTimeToSleep,security_mode,AuthMode,HideSSID,EncrypType," +
            "WPAPSK1_encode,wps_mode,WPS_SSID";
    /**
     * Same shape as DEVICE_INFO_CMD_KEY, listing login, PIN and file-share fields.
     */
    public static String ACCOUNT_INFO_CMD_KEY="?multi_data=1&sms_received_flag_flag=0&sts_received_flag_flag=0&isTest=0&" +
            "cmd=modem_main_state,puknumber,pinnumber,psw_fail_num_str,login_lock_time,admin_user,admin_Password,pin_status,HTTP_SHARE_WR_AUTH,HTTP_SHARE_STATUS";

    /**
     * Mutable shared path that starts at "/mmc2".
     */
    public static String currentPath = MMC2;

    /**
     * Paths without a host, unlike GET_URL and SET_URL.
     */
    public static final String GET_CMD_URL="/goform/goform_get_cmd_process";
    public static final String SET_CMD_URL="/goform/goform_set_cmd_process";
    /**
     * From here on the values are labels, not addresses, even where the name ends in _URL:
     * LOGIN_URL is "LOGIN" and SET_ACL_MODE_URL is "SET_ACL_MODE".
     */
    public static final String LOGIN_URL2="LOGIN2";
    public static final String LOGIN_URL="LOGIN";
    public static final String SET_SSID="SET_SSID";
    public static final String SET_PASSWORD="SET_PASSWORD";
    public static final String GET_DEVICE_INFO="GET_DEVICE_INFO";
    public static final String GET_ACCOUNT_INFO="GET_ACCOUNT_INFO";
    public static final String LOGOUT="LOGOUT";
    public static final String SET_ACL_MODE_URL="SET_ACL_MODE";
    public static final String GET_ACL_MODE_URL="GET_ACL_MODE";
    public static final String GET_CONNECT_DEVICE_LIST_URL="GET_CONNECT_DEVICE_LIST";
    public static final String SET_SEND_READ_SMS="SET_SEND_READ_SMS";
    public static final String SET_SEND_SMS="SET_SEND_SMS";
    public static final String GET_HISTORY_SMS="GET_HISTORY_SMS";
    public static final String GET_UNREAD_SMS="GET_UNREAD_SMS";
    public static final String GET_SHARE_FILE_LIST_URL ="GET_SHARE_FILE_LIST";
    public static final String SET_DELETE_SMS="SET_DELETE_SMS";
    public static final String REBOOT_DEVICE="REBOOT_DEVICE";
    public static final String RESTORE_FACTORY_SETTING="RESTORE_FACTORY_SETTING";
    public static final String GET_DEVICE_SATUS_URL_0="GET_DEVICE_SATUS_0";
    public static final String GET_DEVICE_SATUS_URL_10="GET_DEVICE_SATUS_10";
    public static final String VERIFY_PIN_CODE="VERIFY_PIN_CODE";
    public static final String DATA_SETTING="DATA_SETTING";
    public static final String SET_NET_MODE="SET_NET_MODE";
    public static final String SET_NET_ROAM_MODE="SET_NET_ROAM_MODE";
    public static final String SET_NET_CONNECT_MODE="SET_NET_CONNECT_MODE";
    public static final String SET_SEND_USSD="SET_SEND_USSD";
    public static final String SET_CANCEL_USSD="SET_CANCEL_USSD";
    public static final String GET_USSD_DATA_INFO="GET_USSD_DATA_INFO";
    public static final String GET_INTENET_MODE="GET_INTENET_MODE";
    public static final String SET_WIFI_RESET_TIME="SET_WIFI_RESET_TIME";
    public static final String GET_SELECT_INTERNET_MODE="GET_SELECT_INTERNET_MODE";
    public static final String GET_USSD_WRITE_FLAG="GET_USSD_WRITE_FLAG";
    public static final String GET_CURRENT_INFO="GET_CURRENT_INFO";
    public static final String GET_AUTO_INTERNET_MODE="GET_AUTO_INTERNET_MODE";
    public static final String SET_LIMIT_DATA="SET_LIMIT_DATA";
    public static final String SET_PIN_SWITCH="SET_PIN_SWITCH";
    public static final String SET_WPS="SET_WPS";
    public static final String SET_ACCOUNT="SET_ACCOUNT";
    public static final String CHECK_HARDWARE_VERSION ="CHECK_HARDWARE_VERSION";
    public static final String MAMIN_CONNECT_NET="CONNECT_NET_MAIN";
    public static final String DISCONNECT_NET="DISCONNECT_NET";
    public static final String DISCONNECT_NET_FIRST="DISCONNECT_NET_FIRST";
    public static final String CONNECT_NET="CONNECT_NET";
    public static final String CONNECT_DISCONNECT_NETWORK_URL = "CONNECT_DISCONNECT_NETWORK";

    /**
     * Query fragments appended to a command URL; DISCONNECT_NET_URL and DISCONNECT_NET_URL_FIRST
     * hold the same string.
     */
    public static  String QUERY_DIALL_MODE="?cmd=dial_mode,roam_setting_option&multi_data=1";
    public static  String QUERY_SELECT_INTERNET_MODE="?cmd=net_select_mode&multi_data=1";
    public static  String GET_AUTO_INTERNET_MODE_URL="?cmd=net_select&multi_data=1";
    public static  String DISCONNECT_NET_URL="?goformId=DISCONNECT_NETWORK";
    public static  String DISCONNECT_NET_URL_FIRST="?goformId=DISCONNECT_NETWORK";
    public static  String CONNECT_NET_URL="?goformId=CONNECT_NETWORK";
    /**
     * Fixes the bearer preference to a single value, Only_WCDMA, in the query itself.
     */
    public static  String SET_NET_MODE_URL="?goformId=SET_BEARER_PREFERENCE&BearerPreference=Only_WCDMA";
    public static  String GET_CURRENT_INFO_URL="?cmd=m_netselect_contents&multi_data=1";

    /**
     * The API paths below begin with "/" and are relative to a server base; SERVER_ADDRESS_PAY
     * repeats SERVER_ADDRESS with "/pay" written out rather than derived from it.
     */
    public static final String  SERVER_ADDRESS="http://203.0.113.10:8080";
    public static final String  PAY_BASE_URL="http://open.payment.example";
    public static final String  SERVER_ADDRESS_PAY="http://203.0.113.10:8080/pay";
    public static final String GET_DATA_PLAN="/api/packages/getPackage.do";
    public static final String CREATE_ORDER="/api/packages/createOrderByPackageId.do";
    public static final String GET_ORDER_LIST="/api/packages/getOrderListByIccid.do";
    public static final String GET_SIM_BY_ICCID="/api/packages/getSimByIccid.do";
    public static final String GET_SIM_DETAILS_REQUEST="/api/packages/getSimDetailsRequest.do";
    public static final String GET_SIM_STATE="/api/packages/getSimState.do";
}
