/*
 * Carries one country entry: numeric ID, area code, code, English and Chinese names, and three
 * integer show flags. All are set through the single constructor and read from public fields, and
 * the class is Serializable.
 */
package com.dravera.ex.tools.bean;

import java.io.Serializable;

public class CountryBean implements Serializable {

    public int ID;
    public String area_code;
    public String code;
    public String name_en;
    public String name_cn;
    public int is_show_reg;
    public int is_show_kyc;
    public int is_show;

    public CountryBean(int ID, String area_code, String code, String name_en, String name_cn, int is_show_reg, int is_show_kyc, int is_show) {
        this.ID = ID;
        this.area_code = area_code;
        this.code = code;
        this.name_en = name_en;
        this.name_cn = name_cn;
        this.is_show_reg = is_show_reg;
        this.is_show_kyc = is_show_kyc;
        this.is_show = is_show;
    }
}
