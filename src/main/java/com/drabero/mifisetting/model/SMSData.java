/*
 * Represents one message as a record LitePal can persist through DataSupport, and also as a
 * Serializable object. formJSON reads a JSON payload whose "messages" array holds one object per
 * message and builds one SMSData per element. It copies number, id, tag, date and content, and
 * rewrites the +86 and +98 prefixes in numbers to 0. Parse errors are printed and swallowed: a bad
 * outer payload gives an empty list, and a bad element still adds a partly filled entry.
 */
package com.drabero.mifisetting.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SMSData extends DataSupport implements Serializable {

    //    tag		0 :未读  1：已读  2：未发送  3：已发送   4：草稿  5:草稿组
    //    sms_class		1:手机   2：sim卡
    //    sms_mem		 sim   pn：手机
    //    concat_sms_total		拼接短信总数
    //    concat_sms_received		拼接短信接收到的数量
    //    sms_submit_msg_ref		状态报告的msg_ref号，用于和对应的短信联系起来

    private int id;//数据库id
    private String number; //电话号码
    private String content; //短信内容
    private String tag; //	短信类型
    private String date; //  "	时间
    private String draft_group_id; //草稿组id
    private String received_all_concat_sms;//是否拼接短信接收完毕
    private String concat_sms_total;//拼接短信总数
    private String concat_sms_received;//拼接短信接收到的数量
    private String sms_class;
    private String sms_mem;
    private String sms_submit_msg_ref;
    /**
     * msg_id holds the message's own "id" from the JSON. formJSON never sets the int id field, so
     * id stays 0 on parsed entries until something else assigns it.
     */
    private String msg_id;  //短信id


    public static ArrayList<SMSData> formJSON(String data_str) {
        ArrayList<SMSData> data_list = new ArrayList<SMSData>();
        JSONArray jsonArray = null;
        try {
            // Malformed text, or a "messages" value that is missing or not an array, throws here
            // and leaves jsonArray null. The method then skips the loop and returns the empty
            // list.
            jsonArray = new JSONObject(data_str).getJSONArray("messages");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SMSData sms_data = new SMSData();
                try {
                    // Each element is re-parsed from its toString form. An element that is not an
                    // object, such as a bare number, throws here, and its entry is added with
                    // every field null.
                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    //这里去掉号码前缀 98  86
                    String key_number = jsonObject.getString("number");
                    // String.replace changes every occurrence, not only a leading prefix. The +86
                    // rewrite runs first, so "+86123" becomes "0123", and "+98123" becomes "0123"
                    // on the next line.
                    key_number = key_number.replace("+86", "0");
                    key_number = key_number.replace("+98", "0");

                    // Setters run in order until a getString call throws. If "tag" is missing,
                    // number and msg_id are already set, but tag, date and content stay null.
                    sms_data.setNumber(key_number);
                    sms_data.setMsg_id(jsonObject.getString("id"));
                    sms_data.setTag(jsonObject.getString("tag"));
                    sms_data.setDate(jsonObject.getString("date"));

                    sms_data.setContent(jsonObject.getString("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The add sits outside the try, so every element that was looped over produces an
                // entry, parsed fully or not. The list then has one entry per array element.
                data_list.add(sms_data);
            }
        }
        return data_list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDraft_group_id() {
        return draft_group_id;
    }

    public void setDraft_group_id(String draft_group_id) {
        this.draft_group_id = draft_group_id;
    }

    public String getReceived_all_concat_sms() {
        return received_all_concat_sms;
    }

    public void setReceived_all_concat_sms(String received_all_concat_sms) {
        this.received_all_concat_sms = received_all_concat_sms;
    }

    public String getConcat_sms_total() {
        return concat_sms_total;
    }

    public void setConcat_sms_total(String concat_sms_total) {
        this.concat_sms_total = concat_sms_total;
    }

    public String getConcat_sms_received() {
        return concat_sms_received;
    }

    public void setConcat_sms_received(String concat_sms_received) {
        this.concat_sms_received = concat_sms_received;
    }

    public String getSms_class() {
        return sms_class;
    }

    public void setSms_class(String sms_class) {
        this.sms_class = sms_class;
    }

    public String getSms_mem() {
        return sms_mem;
    }

    public void setSms_mem(String sms_mem) {
        this.sms_mem = sms_mem;
    }

    public String getSms_submit_msg_ref() {
        return sms_submit_msg_ref;
    }

    public void setSms_submit_msg_ref(String sms_submit_msg_ref) {
        this.sms_submit_msg_ref = sms_submit_msg_ref;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * toString leaves out content and the concat, draft and storage fields. It ends each entry
     * with a newline, so printing a list of these breaks the line after each entry.
     */
    @Override
    public String toString() {
        return "SMSData{" +
                "id=" + id +
                ", msg_id='" + msg_id + '\'' +
                ", number='" + number + '\'' +
                ", tag='" + tag + '\'' +
                ", date='" + date + '\'' +
                '}' + "\n";
    }
}
