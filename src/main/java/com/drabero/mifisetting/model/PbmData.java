/*
 * Carries one record as eleven String fields with matching getters and setters. Each value is
 * stored and returned unchanged, with no parsing, validation or defaults, so any field not yet set
 * is null. Unlike several other models in this package, the class does not implement Serializable,
 * so it cannot go through Java serialization as it stands.
 */
package com.drabero.mifisetting.model;

// 电话簿联系人记录
public class PbmData {
    /**
     * pbm_id and pbm_index are independent strings. Nothing here ties them together or checks them
     * for uniqueness, so any lookup by either is the caller's job.
     */
    private String pbm_id;
    private String pbm_index;
    private String pbm_location;
    private String pbm_name;
    /**
     * Storing the number as text keeps leading zeros and a leading plus sign; parsing "0012" as an
     * integer would give 12.
     */
    private String pbm_number;
    private String pbm_type;
    private String pbm_anr;
    /**
     * pbm_anr and pbm_anr1 are separate fields, and setting one never touches the other.
     */
    private String pbm_anr1;
    private String pbm_email;
    private String pbm_sne;
    private String pbm_group;

    public String getPbm_id() {
        return pbm_id;
    }

    public void setPbm_id(String pbm_id) {
        this.pbm_id = pbm_id;
    }

    public String getPbm_index() {
        return pbm_index;
    }

    public void setPbm_index(String pbm_index) {
        this.pbm_index = pbm_index;
    }

    public String getPbm_location() {
        return pbm_location;
    }

    public void setPbm_location(String pbm_location) {
        this.pbm_location = pbm_location;
    }

    public String getPbm_name() {
        return pbm_name;
    }

    public void setPbm_name(String pbm_name) {
        this.pbm_name = pbm_name;
    }

    public String getPbm_number() {
        return pbm_number;
    }

    public void setPbm_number(String pbm_number) {
        this.pbm_number = pbm_number;
    }

    public String getPbm_type() {
        return pbm_type;
    }

    public void setPbm_type(String pbm_type) {
        this.pbm_type = pbm_type;
    }

    public String getPbm_anr() {
        return pbm_anr;
    }

    public void setPbm_anr(String pbm_anr) {
        this.pbm_anr = pbm_anr;
    }

    public String getPbm_anr1() {
        return pbm_anr1;
    }

    public void setPbm_anr1(String pbm_anr1) {
        this.pbm_anr1 = pbm_anr1;
    }

    public String getPbm_email() {
        return pbm_email;
    }

    public void setPbm_email(String pbm_email) {
        this.pbm_email = pbm_email;
    }

    public String getPbm_sne() {
        return pbm_sne;
    }

    public void setPbm_sne(String pbm_sne) {
        this.pbm_sne = pbm_sne;
    }

    public String getPbm_group() {
        return pbm_group;
    }

    public void setPbm_group(String pbm_group) {
        this.pbm_group = pbm_group;
    }
}
