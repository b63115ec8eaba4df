/*
 * Maps one order record, with a nested package entry, from JSON using Gson. Static factories parse
 * either a whole JSON string or the value stored under one key of an outer JSON object. The
 * versions without a key catch nothing, so Gson's runtime exceptions reach the caller. The keyed
 * versions catch only JSONException from org.json, print it, and return null for a single object
 * or an empty list for many.
 */
package com.drabero.mifisetting.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryInfo {

    /**
     * createTime and updateTime are longs, so a key absent from the JSON leaves them at 0 rather
     * than null.
     */
    private long createTime;//订单创建时间
    private String iccid;//sim的iccid
    private String orderNo;//订单号
    private String orderState;//订单状态(0^创建 1^付款完成 2^付款失败 3^退款它申请 4^退款成功)
    private String packageId;//套餐ID

    private String phoneNo;//手机号
    private long updateTime;//订单更新时间

    public PkgInfo getPkg() {
        return pkg;
    }

    public void setPkg(PkgInfo pkg) {
        this.pkg = pkg;
    }

    private PkgInfo pkg;
    /**
     * Being static, PkgInfo can be created without an enclosing HistoryInfo. Its packageId is
     * separate from the outer packageId, and nothing keeps the two equal.
     */
    public static class PkgInfo{
        private String packageId;
        private String packageName;

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    public static HistoryInfo objectFromData(String str) {

        return new Gson().fromJson(str, HistoryInfo.class);
    }

    /**
     * getString throws JSONException when the key is absent, so a missing key, like malformed
     * outer text, makes this return null; callers must check for it.
     */
    public static HistoryInfo objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HistoryInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<HistoryInfo> type past erasure,
     * so Gson builds HistoryInfo elements. Gson returns null for empty input, unlike the empty
     * list from the keyed variant.
     */
    public static List<HistoryInfo> arrayOrderInfoFromData(String str) {

        Type listType = new TypeToken<ArrayList<HistoryInfo>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * This variant returns an empty list rather than null on a JSONException, so callers can
     * iterate the result directly. The value under key must be JSON array text.
     */
    public static List<HistoryInfo> arrayOrderInfoFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<HistoryInfo>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
