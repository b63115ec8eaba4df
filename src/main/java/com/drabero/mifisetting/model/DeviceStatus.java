/*
 * Holds one snapshot of device state as plain String fields. Each getter returns the stored
 * reference and each setter overwrites it, with no parsing, validation or checks across fields.
 * Counts, percentages, byte totals and on/off flags are all kept as text, so callers must parse
 * numbers and compare flag values themselves. Callers must also handle null, which a field holds
 * until its setter has run. Implementing Serializable lets an instance be written and read whole
 * through Java serialization.
 */
package com.drabero.mifisetting.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's members. Adding,
 * removing or renaming a member changes that value, and instances serialized before the change
 * then fail to deserialize. Field names keep their mixed snake_case and capitalized spellings, so
 * any code that maps external keys onto them by name depends on those spellings staying as they
 * are.
 */
public class DeviceStatus implements Serializable {

    /**
     * The three unread counts are set independently, and nothing here derives one from the others.
     * They must be parsed before any arithmetic: adding the strings "2" and "3" gives "23", not 5.
     */
    private String sms_unread_num;
    private String sms_dev_unread_num;
    private String sms_sim_unread_num;
    /**
     * Compare these flags with equals rather than ==. A String built from parsed text is generally
     * a different object from a literal with the same characters.
     */
    private String sts_received_flag;//标志位
    private String sms_received_flag;//标志位

    private String lan_ipaddr;
    // 局域网地址
    private String realtime_time;
    /**
     * Each realtime_* setter replaces the value outright and nothing here accumulates the values
     * or takes differences between them, so the object reflects only the last value set.
     */
    private String realtime_rx_thrpt;
    private String realtime_tx_thrpt;
    private String station_mac;
    /**
     * battery_vol_percent and battery_pers are separate fields with no link between them; setting
     * one leaves the other unchanged.
     */
    private String battery_vol_percent; // 			  	电池电量百分值
    private String battery_charging; //					是否为充电状态 (0 – 否, 1 - 是）
    private String battery_pers;
    /**
     * Keeping byte totals as text avoids overflow here. Parsing them with Integer.parseInt fails
     * for totals above 2147483647, while Long.parseLong accepts them.
     */
    private String realtime_tx_bytes;
    private String realtime_rx_bytes;
    private String monthly_tx_bytes;
    private String monthly_rx_bytes;
    /**
     * Because the value is a count of seconds held as text, a caller must parse it first; for
     * example, "3661" splits into 1 h 1 min 1 s.
     */
    private String monthly_time; // 已连接时间(s)
    // 每个月流量信息
    private String date_month;

    /**
     * An accessor can come before its field because Java resolves fields across the whole class
     * body; sim_iccid is declared just below.
     */
    public String getSim_iccid() {
        return sim_iccid;
    }

    public void setSim_iccid(String sim_iccid) {
        this.sim_iccid = sim_iccid;
    }

    private String sim_iccid;
    /**
     * The limit switch, size and alert percent, and data_volume_limit_unit further down, are
     * independent strings that nothing here checks for consistency, so a caller computing a
     * threshold must handle any of them being null. For example, size "1024" with percent "80"
     * gives 1024 × 80 / 100 = 819.2, in whatever unit data_volume_limit_unit holds.
     */
    private String data_volume_limit_switch;
    private String data_volume_limit_size;
    private String data_volume_alert_percent;

    /**
     * NetModeInfo has a field with the same name, but the two classes share no code, so a value
     * must be copied between them explicitly.
     */
    public String getRoam_setting_option() {
        return roam_setting_option;
    }

    public void setRoam_setting_option(String roam_setting_option) {
        this.roam_setting_option = roam_setting_option;
    }

    public String getDate_month() {
        return date_month;
    }

    public void setDate_month(String date_month) {
        this.date_month = date_month;
    }

    public String getMonthly_rx_bytes() {
        return monthly_rx_bytes;
    }

    public void setMonthly_rx_bytes(String monthly_rx_bytes) {
        this.monthly_rx_bytes = monthly_rx_bytes;
    }

    public String getMonthly_tx_bytes() {
        return monthly_tx_bytes;
    }

    public void setMonthly_tx_bytes(String monthly_tx_bytes) {
        this.monthly_tx_bytes = monthly_tx_bytes;
    }

    public String getMonthly_time() {
        return monthly_time;
    }

    public void setMonthly_time(String monthly_time) {
        this.monthly_time = monthly_time;
    }


    /**
     * RadioOff starts with a capital letter, which is why setRadioOff can assign it without this.:
     * the parameter radioOff differs only in case.
     */
    private String RadioOff;
    private String upg_roam_switch;
    private String spn_display_flag; //sim卡 是否显示(1,是， 0，否)
    private String plmn_display_flag; //sim卡 是否显示(1,是， 0，否)
    private String spn_name_data; //sim卡别名

    public String getSpn_b1_flag() {
        return spn_b1_flag;
    }

    public void setSpn_b1_flag(String spn_b1_flag) {
        this.spn_b1_flag = spn_b1_flag;
    }

    public String getSpn_b2_flag() {
        return spn_b2_flag;
    }

    public void setSpn_b2_flag(String spn_b2_flag) {
        this.spn_b2_flag = spn_b2_flag;
    }

    private String spn_b1_flag;
    private String spn_b2_flag;

    public String getAuthMode() {
        return AuthMode;
    }

    /**
     * The parameter authMode differs from the field AuthMode only in case, so this unqualified
     * assignment reaches the field. If either were renamed to match the other, the line would
     * assign the parameter to itself.
     */
    public void setAuthMode(String authMode) {
        AuthMode = authMode;
    }

    private String AuthMode;//网络认证类型

    private String network_type; //网络状态
    private String network_provider; //网络运营商
    private String ppp_status; //网络状态是否连接
    /**
     * The level is held as text, so a caller must parse it and guard against bad input:
     * Integer.parseInt("4") gives 4, while null or a non-numeric string throws
     * NumberFormatException.
     */
    private String signalbar; //信号 0~5
    // modem_main_state  SIM卡状态
    private String modem_main_state;
    private String pin_status; //pin状态

    /**
     * EX_SSID1 and SSID1 are separate fields with separate accessors, and setting one never
     * updates the other.
     */
    private String EX_SSID1; //无线wifi网络名称
    private String sta_ip_status;
    private String EX_wifi_profile;//wifi无线状态是否连接 0->wifi关闭 1->wifi开启
    private String m_ssid_enable;//wifi无线状态是否连接 0->wifi关闭 1->wifi开启

    public String getSSID1() {
        return SSID1;
    }

    public void setSSID1(String SSID1) {
        this.SSID1 = SSID1;
    }

    private String SSID1;

    private String simcard_roam;
    private String roam_setting_option;
    private String data_volume_limit_unit;
    private String sdcard_mode_option;
    private String sd_card_state;

    /**
     * These upper-case names are ordinary instance fields, not constants; each instance holds its
     * own values and they change through normal setters.
     */
    private String HTTP_SHARE_CARD_USER;
    private String HTTP_SHARE_FILE;
    private String HTTP_SHARE_WR_AUTH;
    private String HTTP_SHARE_STATUS;

    //正在下载版本
    private String current_upgrade_state;
    //新版本状态
    //⽆无：0
    //有：1
    private String new_version_state;

    //是否强制
    //0不强制  1强制更新
    private String is_mandatory;


    // 信息
    private String loginfo;

    public String getLoginfo() {
        return loginfo;
    }

    public void setLoginfo(String loginfo) {
        this.loginfo = loginfo;
    }

    public String getCurrent_upgrade_state() {
        return current_upgrade_state;
    }

    public void setCurrent_upgrade_state(String current_upgrade_state) {
        this.current_upgrade_state = current_upgrade_state;
    }

    public String getSts_received_flag() {
        return sts_received_flag;
    }

    public void setSts_received_flag(String sts_received_flag) {
        this.sts_received_flag = sts_received_flag;
    }

    public String getSms_received_flag() {
        return sms_received_flag;
    }

    public void setSms_received_flag(String sms_received_flag) {
        this.sms_received_flag = sms_received_flag;
    }

    public String getSignalbar() {
        return signalbar;
    }

    public void setSignalbar(String signalbar) {
        this.signalbar = signalbar;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getEX_SSID1() {
        return EX_SSID1;
    }

    public void setEX_SSID1(String EX_SSID1) {
        this.EX_SSID1 = EX_SSID1;
    }

    public String getSta_ip_status() {
        return sta_ip_status;
    }

    public void setSta_ip_status(String sta_ip_status) {
        this.sta_ip_status = sta_ip_status;
    }

    public String getModem_main_state() {
        return modem_main_state;
    }

    public void setModem_main_state(String modem_main_state) {
        this.modem_main_state = modem_main_state;
    }

    public String getPin_status() {
        return pin_status;
    }

    public void setPin_status(String pin_status) {
        this.pin_status = pin_status;
    }

    public String getNetwork_provider() {
        return network_provider;
    }

    public void setNetwork_provider(String network_provider) {
        this.network_provider = network_provider;
    }

    public String getHTTP_SHARE_CARD_USER() {
        return HTTP_SHARE_CARD_USER;
    }

    public void setHTTP_SHARE_CARD_USER(String HTTP_SHARE_CARD_USER) {
        this.HTTP_SHARE_CARD_USER = HTTP_SHARE_CARD_USER;
    }

    public String getHTTP_SHARE_FILE() {
        return HTTP_SHARE_FILE;
    }

    public void setHTTP_SHARE_FILE(String HTTP_SHARE_FILE) {
        this.HTTP_SHARE_FILE = HTTP_SHARE_FILE;
    }

    public String getHTTP_SHARE_WR_AUTH() {
        return HTTP_SHARE_WR_AUTH;
    }

    public void setHTTP_SHARE_WR_AUTH(String HTTP_SHARE_WR_AUTH) {
        this.HTTP_SHARE_WR_AUTH = HTTP_SHARE_WR_AUTH;
    }

    public String getHTTP_SHARE_STATUS() {
        return HTTP_SHARE_STATUS;
    }

    public void setHTTP_SHARE_STATUS(String HTTP_SHARE_STATUS) {
        this.HTTP_SHARE_STATUS = HTTP_SHARE_STATUS;
    }

    /**
     * The value is returned unchanged. Testing "1".equals(...) tells the states listed at the
     * field apart and treats null as neither of them.
     */
    public String getNew_version_state() {
        return new_version_state;
    }

    public void setNew_version_state(String new_version_state) {
        this.new_version_state = new_version_state;
    }

    /**
     * The same rule applies here: a null value is not equal to any flag string, so check it with
     * the literal on the left of equals.
     */
    public String getIs_mandatory() {
        return is_mandatory;
    }

    public void setIs_mandatory(String is_mandatory) {
        this.is_mandatory = is_mandatory;
    }

    public String getSpn_display_flag() {
        return spn_display_flag;
    }

    public void setSpn_display_flag(String spn_display_flag) {
        this.spn_display_flag = spn_display_flag;
    }

    public String getPlmn_display_flag() {
        return plmn_display_flag;
    }

    public void setPlmn_display_flag(String plmn_display_flag) {
        this.plmn_display_flag = plmn_display_flag;
    }

    public String getSpn_name_data() {
        return spn_name_data;
    }

    public void setSpn_name_data(String spn_name_data) {
        this.spn_name_data = spn_name_data;
    }

    public String getSdcard_mode_option() {
        return sdcard_mode_option;
    }

    public void setSdcard_mode_option(String sdcard_mode_option) {
        this.sdcard_mode_option = sdcard_mode_option;
    }

    public String getSd_card_state() {
        return sd_card_state;
    }

    public void setSd_card_state(String sd_card_state) {
        this.sd_card_state = sd_card_state;
    }

    public String getData_volume_limit_switch() {
        return data_volume_limit_switch;
    }

    public void setData_volume_limit_switch(String data_volume_limit_switch) {
        this.data_volume_limit_switch = data_volume_limit_switch;
    }

    public String getData_volume_limit_size() {
        return data_volume_limit_size;
    }

    public void setData_volume_limit_size(String data_volume_limit_size) {
        this.data_volume_limit_size = data_volume_limit_size;
    }

    public String getData_volume_alert_percent() {
        return data_volume_alert_percent;
    }

    public void setData_volume_alert_percent(String data_volume_alert_percent) {
        this.data_volume_alert_percent = data_volume_alert_percent;
    }

    public String getData_volume_limit_unit() {
        return data_volume_limit_unit;
    }

    public void setData_volume_limit_unit(String data_volume_limit_unit) {
        this.data_volume_limit_unit = data_volume_limit_unit;
    }

    public String getUpg_roam_switch() {
        return upg_roam_switch;
    }

    public void setUpg_roam_switch(String upg_roam_switch) {
        this.upg_roam_switch = upg_roam_switch;
    }


    public String getRealtime_tx_bytes() {
        return realtime_tx_bytes;
    }

    public void setRealtime_tx_bytes(String realtime_tx_bytes) {
        this.realtime_tx_bytes = realtime_tx_bytes;
    }

    public String getRealtime_rx_bytes() {
        return realtime_rx_bytes;
    }

    public void setRealtime_rx_bytes(String realtime_rx_bytes) {
        this.realtime_rx_bytes = realtime_rx_bytes;
    }

    public String getRealtime_time() {
        return realtime_time;
    }

    public void setRealtime_time(String realtime_time) {
        this.realtime_time = realtime_time;
    }

    public String getRealtime_tx_thrpt() {
        return realtime_tx_thrpt;
    }

    public void setRealtime_tx_thrpt(String realtime_tx_thrpt) {
        this.realtime_tx_thrpt = realtime_tx_thrpt;
    }

    public String getRealtime_rx_thrpt() {
        return realtime_rx_thrpt;
    }

    public void setRealtime_rx_thrpt(String realtime_rx_thrpt) {
        this.realtime_rx_thrpt = realtime_rx_thrpt;
    }

    /**
     * "1".equals(getBattery_charging()) is safe on a fresh instance, whereas
     * getBattery_charging().equals("1") throws NullPointerException until the setter has run.
     */
    public String getBattery_charging() {
        return battery_charging;
    }

    public void setBattery_charging(String battery_charging) {
        this.battery_charging = battery_charging;
    }

    public String getBattery_vol_percent() {
        return battery_vol_percent;
    }

    public void setBattery_vol_percent(String battery_vol_percent) {
        this.battery_vol_percent = battery_vol_percent;
    }

    public String getBattery_pers() {
        return battery_pers;
    }

    public void setBattery_pers(String battery_pers) {
        this.battery_pers = battery_pers;
    }

    public String getStation_mac() {
        return station_mac;
    }

    public void setStation_mac(String station_mac) {
        this.station_mac = station_mac;
    }

    public String getLan_ipaddr() {
        return lan_ipaddr;
    }

    public void setLan_ipaddr(String lan_ipaddr) {
        this.lan_ipaddr = lan_ipaddr;
    }

    public String getSimcard_roam() {
        return simcard_roam;
    }

    public void setSimcard_roam(String simcard_roam) {
        this.simcard_roam = simcard_roam;
    }


    public String getRadioOff() {
        return RadioOff;
    }

    public void setRadioOff(String radioOff) {
        RadioOff = radioOff;
    }

    public String getSms_unread_num() {
        return sms_unread_num;
    }

    public void setSms_unread_num(String sms_unread_num) {
        this.sms_unread_num = sms_unread_num;
    }

    public String getSms_dev_unread_num() {
        return sms_dev_unread_num;
    }

    public void setSms_dev_unread_num(String sms_dev_unread_num) {
        this.sms_dev_unread_num = sms_dev_unread_num;
    }

    public String getSms_sim_unread_num() {
        return sms_sim_unread_num;
    }

    public void setSms_sim_unread_num(String sms_sim_unread_num) {
        this.sms_sim_unread_num = sms_sim_unread_num;
    }


    public String getM_ssid_enable() {
        return m_ssid_enable;
    }

    public void setM_ssid_enable(String m_ssid_enable) {
        this.m_ssid_enable = m_ssid_enable;
    }

    public String getPpp_status() {
        return ppp_status;
    }

    public void setPpp_status(String ppp_status) {
        this.ppp_status = ppp_status;
    }

    public String getEX_wifi_profile() {
        return EX_wifi_profile;
    }

    public void setEX_wifi_profile(String EX_wifi_profile) {
        this.EX_wifi_profile = EX_wifi_profile;
    }
}
