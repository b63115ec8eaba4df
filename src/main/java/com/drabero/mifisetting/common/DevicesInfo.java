/*
 * A lazily created singleton that holds the device's hardware version string. It is set from a
 * version-check reply and read by isZTEV.
 */
package com.drabero.mifisetting.common;

import android.text.TextUtils;

public class DevicesInfo {
    private DevicesInfo() {

    }

    private static DevicesInfo instance;

    public static DevicesInfo getInstance() {
        if (instance == null) {
            instance = new DevicesInfo();
        }
        return instance;

    }

    private String hardware_version;

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    /**
     * Returns false while no version is set. Otherwise the comparison ignores case and matches
     * only the three listed values, so for example "f201" gives true and "F202" gives false.
     */
    public boolean isZTEV() {
        if (TextUtils.isEmpty(hardware_version)) {
            return false;
        } else if (hardware_version.equalsIgnoreCase("V1.0") || hardware_version.equalsIgnoreCase("F201") || hardware_version.equalsIgnoreCase("GN_RDA_PA")) {
            return true;
        }
        return false;
    }


}
