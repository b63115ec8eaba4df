/*
 * Immutable pair set by the constructor; nothing changes the key or the value afterwards.
 */
package com.drabero.mifisetting.model;

/**
 * A device information row: a label and its value. The value may be null.
 */
public class DeviceItem {
    private String key;
    private String value;

    public DeviceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
