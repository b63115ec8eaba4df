/*
 * Holds the three ussd_ fields of a JSON reply and builds one with Gson, from the whole string or
 * from the value under a key. The keyed form returns null when the text is not a JSON object or
 * the key is absent.
 */
package com.drabero.mifisetting.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class USSDInfo {

    /**
     * As an int, this stays 0 when the member is absent, and a non-numeric value makes Gson throw.
     */
    private int ussd_action;
    private String ussd_dcs;
    private String ussd_data;

    public static USSDInfo objectFromData(String str){

        return new Gson().fromJson(str, USSDInfo.class);
    }

    public static USSDInfo objectFromData(String str, String key){

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), USSDInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getUssd_action() {
        return ussd_action;
    }

    public void setUssd_action(int ussd_action) {
        this.ussd_action = ussd_action;
    }

    public String getUssd_dcs() {
        return ussd_dcs;
    }

    public void setUssd_dcs(String ussd_dcs) {
        this.ussd_dcs = ussd_dcs;
    }

    public String getUssd_data() {
        return ussd_data;
    }

    public void setUssd_data(String ussd_data) {
        this.ussd_data = ussd_data;
    }
}
