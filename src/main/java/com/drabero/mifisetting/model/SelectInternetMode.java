/*
 * Wraps the single string net_select_mode with an unvalidated getter and setter, and is
 * Serializable so it can be written as one object.
 */
package com.drabero.mifisetting.model;

import java.io.Serializable;

// net_select_mode 字段代表网络模式
public class SelectInternetMode implements Serializable {
    private String net_select_mode;

    public String getNet_select_mode() {
        return net_select_mode;
    }

    public void setNet_select_mode(String net_select_mode) {
        this.net_select_mode = net_select_mode;
    }
}
