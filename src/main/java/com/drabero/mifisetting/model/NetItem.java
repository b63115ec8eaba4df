/*
 * Pairs a string key with a checked flag; both are set in the constructor and can be changed
 * afterwards through setters.
 */
package com.drabero.mifisetting.model;

//联网模式的Item
public class NetItem {
    private String key;
    private boolean isCheckd;

    public NetItem(String key, boolean isCheckd) {
        this.key = key;
        this.isCheckd = isCheckd;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isCheckd() {
        return isCheckd;
    }

    public void setCheckd(boolean checkd) {
        isCheckd = checkd;
    }
}
