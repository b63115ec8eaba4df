/*
 * Holds one snapshot of device and network settings as forty-one String fields, each with a plain
 * getter and setter and nothing else. No method converts, validates or cross-checks values, so
 * every field is null until its setter runs. Every reading, numeric ones included, stays text for
 * callers to interpret. The fields cover Wi-Fi radio and security options, identifiers, LAN, WAN
 * and IPv6 addresses, signal readings, cable WAN settings, and dial, roaming and sleep options.
 */
package com.drabero.mifisetting.model;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM computes one from the class
 * shape. Adding, removing or retyping any field changes it and makes instances serialized earlier
 * unreadable.
 */
public class DeviceInfo implements Serializable {

	/**
	 * Field names keep their mixed capitalization and prefixes exactly, and the accessors are
	 * named after them: AuthMode maps to getAuthMode, while m_SSID maps to getM_SSID. A rename
	 * must therefore touch both accessors.
	 */
	private String AuthMode;
	private String HideSSID;
	private String EncrypType;
	/**
	 * Stored and returned exactly as set; this class applies no encoding or decoding.
	 */
	private String WPAPSK1_encode;
	private String wps_mode;
	private String WPS_SSID;
	private String RadioOff;
	private String wifi_coverage;
	/**
	 * The m_-prefixed fields are independent of SSID1, HideSSID and MAX_Access_num, so setting one
	 * never updates its unprefixed counterpart.
	 */
	private String m_ssid_enable;
	private String wa_inner_version;
	private String imei;
	private String web_version;
	private String hardware_version;
	/**
	 * Even counts such as this one are Strings, so a caller comparing limits must parse them and
	 * cope with null or non-numeric text.
	 */
	private String MAX_Access_num;
	private String SSID1;
	private String m_SSID;
	private String m_HideSSID;
	private String m_MAX_Access_num;
	/**
	 * Addresses are plain text with no format check, so an IPv4, IPv6 or empty value is accepted
	 * alike.
	 */
	private String lan_ipaddr;
	private String mac_address;
	private String msisdn;
	private String LocalDomain;
	private String wan_ipaddr;
	private String ipv6_wan_ipaddr;
	private String ipv6_pdp_type;
	private String pdp_type;
	private String ppp_status;
	private String sim_imsi;
	/**
	 * Signal readings stay as text, so any ordering or threshold test belongs to the caller after
	 * parsing.
	 */
	private String rssi;
	private String lte_rsrp;
	private String network_type;
	/**
	 * The cable_ fields are set independently of cur_netcable_mode. Nothing here clears them when
	 * the mode changes, so earlier values remain until overwritten.
	 */
	private String cur_netcable_mode;
	private String cable_wan_ipaddr;
	private String cable_wan_netmask;
	private String cable_wan_gateway;
	private String cable_prefer_dns;
	private String cable_standby_dns;
	private String security_mode;
	private String roam_setting_option;
	private String dial_mode;
	private String sysIdleTimeToSleep;

	/**
	 * The accessors below return the stored reference directly. Strings are immutable, so handing
	 * them out cannot alter this object's state. The accessor order does not follow the field
	 * order.
	 */
	public String getWa_inner_version() {
		return wa_inner_version;
	}

	public void setWa_inner_version(String wa_inner_version) {
		this.wa_inner_version = wa_inner_version;
	}

	public String getDial_mode() {
		return dial_mode;
	}

	public void setDial_mode(String dial_mode) {
		this.dial_mode = dial_mode;
	}

	public String getRoam_setting_option() {
		return roam_setting_option;
	}

	public void setRoam_setting_option(String roam_setting_option) {
		this.roam_setting_option = roam_setting_option;
	}

	public String getSysIdleTimeToSleep() {
		return sysIdleTimeToSleep;
	}

	public void setSysIdleTimeToSleep(String sysIdleTimeToSleep) {
		this.sysIdleTimeToSleep = sysIdleTimeToSleep;
	}

	public String getSecurity_mode() {
		return security_mode;
	}

	public void setSecurity_mode(String security_mode) {
		this.security_mode = security_mode;
	}

	public String getAuthMode() {
		return AuthMode;
	}

	public void setAuthMode(String AuthMode) {
		// For capitalized fields the setter parameter shadows the field, so the assignment must go
		// through this.
		this.AuthMode = AuthMode;
	}

	public String getHideSSID() {
		return HideSSID;
	}

	public void setHideSSID(String HideSSID) {
		this.HideSSID = HideSSID;
	}

	public String getEncrypType() {
		return EncrypType;
	}

	public void setEncrypType(String EncrypType) {
		this.EncrypType = EncrypType;
	}

	public String getWPAPSK1_encode() {
		return WPAPSK1_encode;
	}

	public void setWPAPSK1_encode(String WPAPSK1_encode) {
		this.WPAPSK1_encode = WPAPSK1_encode;
	}

	public String getWps_mode() {
		return wps_mode;
	}

	public void setWps_mode(String wps_mode) {
		this.wps_mode = wps_mode;
	}

	public String getWPS_SSID() {
		return WPS_SSID;
	}

	public void setWPS_SSID(String WPS_SSID) {
		this.WPS_SSID = WPS_SSID;
	}

	public String getRadioOff() {
		return RadioOff;
	}

	public void setRadioOff(String RadioOff) {
		this.RadioOff = RadioOff;
	}

	public String getWifi_coverage() {
		return wifi_coverage;
	}

	public void setWifi_coverage(String wifi_coverage) {
		this.wifi_coverage = wifi_coverage;
	}

	public String getM_ssid_enable() {
		return m_ssid_enable;
	}

	public void setM_ssid_enable(String m_ssid_enable) {
		this.m_ssid_enable = m_ssid_enable;
	}

	/**
	 * Identity values such as this one are held as text, which keeps any leading zeros that a
	 * numeric type would drop.
	 */
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getWeb_version() {
		return web_version;
	}

	public void setWeb_version(String web_version) {
		this.web_version = web_version;
	}

	public String getHardware_version() {
		return hardware_version;
	}

	public void setHardware_version(String hardware_version) {
		this.hardware_version = hardware_version;
	}

	public String getMAX_Access_num() {
		return MAX_Access_num;
	}

	public void setMAX_Access_num(String MAX_Access_num) {
		this.MAX_Access_num = MAX_Access_num;
	}

	public String getSSID1() {
		return SSID1;
	}

	public void setSSID1(String SSID1) {
		this.SSID1 = SSID1;
	}

	public String getM_SSID() {
		return m_SSID;
	}

	public void setM_SSID(String m_SSID) {
		this.m_SSID = m_SSID;
	}

	public String getM_HideSSID() {
		return m_HideSSID;
	}

	public void setM_HideSSID(String m_HideSSID) {
		this.m_HideSSID = m_HideSSID;
	}

	public String getM_MAX_Access_num() {
		return m_MAX_Access_num;
	}

	public void setM_MAX_Access_num(String m_MAX_Access_num) {
		this.m_MAX_Access_num = m_MAX_Access_num;
	}

	public String getLan_ipaddr() {
		return lan_ipaddr;
	}

	public void setLan_ipaddr(String lan_ipaddr) {
		this.lan_ipaddr = lan_ipaddr;
	}

	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getLocalDomain() {
		return LocalDomain;
	}

	public void setLocalDomain(String LocalDomain) {
		this.LocalDomain = LocalDomain;
	}

	public String getWan_ipaddr() {
		return wan_ipaddr;
	}

	public void setWan_ipaddr(String wan_ipaddr) {
		this.wan_ipaddr = wan_ipaddr;
	}

	public String getIpv6_wan_ipaddr() {
		return ipv6_wan_ipaddr;
	}

	public void setIpv6_wan_ipaddr(String ipv6_wan_ipaddr) {
		this.ipv6_wan_ipaddr = ipv6_wan_ipaddr;
	}

	public String getIpv6_pdp_type() {
		return ipv6_pdp_type;
	}

	public void setIpv6_pdp_type(String ipv6_pdp_type) {
		this.ipv6_pdp_type = ipv6_pdp_type;
	}

	public String getPdp_type() {
		return pdp_type;
	}

	public void setPdp_type(String pdp_type) {
		this.pdp_type = pdp_type;
	}

	/**
	 * Connection state is whatever string was set. No enumeration constrains it, so callers
	 * comparing against known values must treat any other value as unknown.
	 */
	public String getPpp_status() {
		return ppp_status;
	}

	public void setPpp_status(String ppp_status) {
		this.ppp_status = ppp_status;
	}

	public String getSim_imsi() {
		return sim_imsi;
	}

	public void setSim_imsi(String sim_imsi) {
		this.sim_imsi = sim_imsi;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public String getLte_rsrp() {
		return lte_rsrp;
	}

	public void setLte_rsrp(String lte_rsrp) {
		this.lte_rsrp = lte_rsrp;
	}

	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	public String getCur_netcable_mode() {
		return cur_netcable_mode;
	}

	public void setCur_netcable_mode(String cur_netcable_mode) {
		this.cur_netcable_mode = cur_netcable_mode;
	}

	public String getCable_wan_ipaddr() {
		return cable_wan_ipaddr;
	}

	public void setCable_wan_ipaddr(String cable_wan_ipaddr) {
		this.cable_wan_ipaddr = cable_wan_ipaddr;
	}

	public String getCable_wan_netmask() {
		return cable_wan_netmask;
	}

	public void setCable_wan_netmask(String cable_wan_netmask) {
		this.cable_wan_netmask = cable_wan_netmask;
	}

	public String getCable_wan_gateway() {
		return cable_wan_gateway;
	}

	public void setCable_wan_gateway(String cable_wan_gateway) {
		this.cable_wan_gateway = cable_wan_gateway;
	}

	public String getCable_prefer_dns() {
		return cable_prefer_dns;
	}

	public void setCable_prefer_dns(String cable_prefer_dns) {
		this.cable_prefer_dns = cable_prefer_dns;
	}

	public String getCable_standby_dns() {
		return cable_standby_dns;
	}

	public void setCable_standby_dns(String cable_standby_dns) {
		this.cable_standby_dns = cable_standby_dns;
	}
}
