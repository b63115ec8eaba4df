/*
 * Gson maps the service's JSON reply onto these three fields by name. There are no setters, so the
 * values come only from deserialization.
 */
package com.drabero.mifisetting.common;

import com.google.gson.JsonElement;

/**
 * Gson model of a reply from the package service: error "0" means success, reason explains a
 * failure, and result carries the payload as parsed JSON (its toString is the JSON text).
 */
public class ResultMessage {

    private String error;

    private String reason;

    /**
     * Left as a JsonElement so each caller can convert the payload to whatever type it needs.
     */
    private JsonElement result;

    public String getError() {
        return error;
    }

    public String getReason() {
        return reason;
    }

    public JsonElement getResult() {
        return result;
    }
}
