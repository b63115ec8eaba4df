/*
 * Holds login and SIM lock state as plain String fields with matching getters and setters. No
 * method checks or converts any value, so a field stays null until its setter runs.
 */
package com.drabero.mifisetting.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape.
 * Adding, removing or retyping a field makes instances serialized earlier fail to deserialize.
 */
public class AccountInfo implements Serializable {

	private String pin_status;
	private String HTTP_SHARE_STATUS;
	private String HTTP_SHARE_WR_AUTH;
	private String modem_main_state;
	private String puknumber;
	private String pinnumber;
	/**
	 * Counts and times are kept as text, so callers must parse them and handle null or non-numeric
	 * values themselves.
	 */
	private String psw_fail_num_str;
	private String login_lock_time;
	private String admin_user;
	/**
	 * Not transient, so Java serialization writes this value out together with the rest of the
	 * object.
	 */
	private String admin_Password;

	public String getPin_status() {
		return pin_status;
	}

	public void setPin_status(String pin_status) {
		this.pin_status = pin_status;
	}

	public String getHTTP_SHARE_STATUS() {
		return HTTP_SHARE_STATUS;
	}

	public void setHTTP_SHARE_STATUS(String HTTP_SHARE_STATUS) {
		this.HTTP_SHARE_STATUS = HTTP_SHARE_STATUS;
	}

	public String getHTTP_SHARE_WR_AUTH() {
		return HTTP_SHARE_WR_AUTH;
	}

	public void setHTTP_SHARE_WR_AUTH(String HTTP_SHARE_WR_AUTH) {
		this.HTTP_SHARE_WR_AUTH = HTTP_SHARE_WR_AUTH;
	}

	public String getModem_main_state() {
		return modem_main_state;
	}

	public void setModem_main_state(String modem_main_state) {
		this.modem_main_state = modem_main_state;
	}

	public String getPuknumber() {
		return puknumber;
	}

	public void setPuknumber(String puknumber) {
		this.puknumber = puknumber;
	}

	public String getPinnumber() {
		return pinnumber;
	}

	public void setPinnumber(String pinnumber) {
		this.pinnumber = pinnumber;
	}

	public String getPsw_fail_num_str() {
		return psw_fail_num_str;
	}

	public void setPsw_fail_num_str(String psw_fail_num_str) {
		this.psw_fail_num_str = psw_fail_num_str;
	}

	public String getLogin_lock_time() {
		return login_lock_time;
	}

	public void setLogin_lock_time(String login_lock_time) {
		this.login_lock_time = login_lock_time;
	}

	public String getAdmin_user() {
		return admin_user;
	}

	public void setAdmin_user(String admin_user) {
		this.admin_user = admin_user;
	}

	public String getAdmin_Password() {
		return admin_Password;
	}

	public void setAdmin_Password(String admin_Password) {
		this.admin_Password = admin_Password;
	}
}
