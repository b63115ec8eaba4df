/*
 * A serializable holder for one request outcome: error text, result string, an arbitrary payload
 * and a PPP status string. Values are set and read through plain accessors, and toString prints
 * all four fields for logging.
 */
package com.drabero.mifisetting.common;

import java.io.Serializable;

public class CommonMessage implements Serializable{

    private String errorMessage;

    private String result;

    /**
     * Typed as Object, so serializing a CommonMessage succeeds only if the stored payload is null
     * or itself Serializable.
     */
    private Object obj;

    private String ppp_status;


    public String getPpp_status() {
        return ppp_status;
    }

    public void setPpp_status(String ppp_status) {
        this.ppp_status = ppp_status;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CommonMessage{" +
                "errorMessage='" + errorMessage + '\'' +
                ", result='" + result + '\'' +
                ", obj=" + obj +
                ", ppp_status='" + ppp_status + '\'' +
                '}';
    }

}
