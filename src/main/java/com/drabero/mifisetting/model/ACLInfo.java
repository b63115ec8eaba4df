/*
 * Turns JSON text into ACLInfo objects with Gson, which fills the three String fields from JSON
 * keys that match the field names exactly. Each factory either parses the whole string or first
 * opens it with org.json and passes Gson the string stored under one key. The keyed variants catch
 * JSONException and then return null for a single object or an empty list for many.
 */
package com.drabero.mifisetting.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ACLInfo {

	private String ACL_mode;
	private String wifi_mac_black_list;
	private String wifi_mac_white_list;

	public static ACLInfo objectFromData(String str) {
		return new Gson().fromJson(str, ACLInfo.class);
	}

	public static ACLInfo objectFromData(String str, String key) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			// A missing key makes getString throw JSONException, which the catch below turns into
			// a null result.
			return new Gson().fromJson(jsonObject.getString(key), ACLInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<ACLInfo> arrayACLInfoFromData(String str) {

		// The anonymous TypeToken subclass keeps the ArrayList<ACLInfo> element type past erasure,
		// so Gson builds ACLInfo elements instead of generic maps.
		Type listType = new TypeToken<ArrayList<ACLInfo>>(){}.getType();

		return new Gson().fromJson(str, listType);
	}

	public static List<ACLInfo> arrayACLInfoFromData(String str, String key) {

		try {
			JSONObject jsonObject  = new JSONObject(str);
			Type listType = new TypeToken<ArrayList<ACLInfo>>(){}.getType();

			return new Gson().fromJson(jsonObject.getString(key), listType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the single-object variant, failure here yields an empty list, so callers can
		// iterate without a null check.
		return new ArrayList();
	}

	public String getACL_mode() {
		return ACL_mode;
	}

	public void setACL_mode(String ACL_mode) {
		this.ACL_mode = ACL_mode;
	}

	public String getWifi_mac_black_list() {
		return wifi_mac_black_list;
	}

	public void setWifi_mac_black_list(String wifi_mac_black_list) {
		this.wifi_mac_black_list = wifi_mac_black_list;
	}

	public String getWifi_mac_white_list() {
		return wifi_mac_white_list;
	}

	public void setWifi_mac_white_list(String wifi_mac_white_list) {
		this.wifi_mac_white_list = wifi_mac_white_list;
	}
}
