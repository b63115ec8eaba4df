/*
 * Holds one SIM record whose fields are all strings, and builds such records from JSON text with
 * Gson, either as a single object or as a list. Each parser comes in two forms: one hands the
 * whole string to Gson, and the other first reads the string as a JSON object and passes Gson the
 * value stored under the given key. The keyed forms catch JSON errors, print the trace and fall
 * back: the object form to null and the list form to an empty list.
 */
package com.drabero.mifisetting.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimInfo {

    /**
     * Gson fills these by reflection and matches JSON member names to the field names exactly as
     * written, since no naming policy is set. A member missing from the JSON leaves its field
     * null.
     */
    private String result;
    private String residualFlow;
    private String packageCountFlow;
    private String countflow;
    private String annualFee;
    private String dateActivated;
    private String type;
    private String time;
    private String status;
    private String usedFlow;
    private String outsideLines;
    private String err;
    private String flowDate;
    private String musicFee;
    private String monthToDateUsage;

    /**
     * Gson parse errors are not caught here, so malformed JSON reaches the caller as an unchecked
     * exception.
     */
    public static SimInfo objectFromData(String str) {

        return new Gson().fromJson(str, SimInfo.class);
    }

    public static SimInfo objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // A missing key makes getString throw JSONException, which ends in the null return
            // below.
            return new Gson().fromJson(jsonObject.getString(key), SimInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<SimInfo> arraySimInfoFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type, so Gson builds SimInfo objects;
        // a raw List type would give generic map objects instead.
        Type listType = new TypeToken<ArrayList<SimInfo>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<SimInfo> arraySimInfoFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<SimInfo>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the keyed object parser, failure here yields an empty list rather than null, so
        // callers can iterate without a null check.
        return new ArrayList<>();
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMonthToDateUsage() {
        return monthToDateUsage;
    }

    public void setMonthToDateUsage(String monthToDateUsage) {
        this.monthToDateUsage = monthToDateUsage;
    }

    public String getDateActivated() {
        return dateActivated;
    }

    public void setDateActivated(String dateActivated) {
        this.dateActivated = dateActivated;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAnnualFee() {
        return annualFee;
    }

    public void setAnnualFee(String annualFee) {
        this.annualFee = annualFee;
    }

    public String getMusicFee() {
        return musicFee;
    }

    public void setMusicFee(String musicFee) {
        this.musicFee = musicFee;
    }

    public String getCountflow() {
        return countflow;
    }

    public void setCountflow(String countflow) {
        this.countflow = countflow;
    }

    public String getUsedFlow() {
        return usedFlow;
    }

    public void setUsedFlow(String usedFlow) {
        this.usedFlow = usedFlow;
    }

    public String getOutsideLines() {
        return outsideLines;
    }

    public void setOutsideLines(String outsideLines) {
        this.outsideLines = outsideLines;
    }

    public String getResidualFlow() {
        return residualFlow;
    }

    public void setResidualFlow(String residualFlow) {
        this.residualFlow = residualFlow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlowDate() {
        return flowDate;
    }

    public void setFlowDate(String flowDate) {
        this.flowDate = flowDate;
    }

    public String getPackageCountFlow() {
        return packageCountFlow;
    }

    public void setPackageCountFlow(String packageCountFlow) {
        this.packageCountFlow = packageCountFlow;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
