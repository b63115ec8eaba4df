/*
 * Holds two string settings, dial_mode and roam_setting_option, with plain accessors and no
 * validation. Because it is Serializable with no declared serialVersionUID, changing its fields
 * breaks the reading of copies serialized earlier.
 */
package com.drabero.mifisetting.model;

import java.io.Serializable;

public class NetModeInfo implements Serializable {

    private String dial_mode;
    private String roam_setting_option;

    public String getDial_mode() {
        return dial_mode;
    }

    public void setDial_mode(String dial_mode) {
        this.dial_mode = dial_mode;
    }

    public String getRoam_setting_option() {
        return roam_setting_option;
    }

    public void setRoam_setting_option(String roam_setting_option) {
        this.roam_setting_option = roam_setting_option;
    }
}
