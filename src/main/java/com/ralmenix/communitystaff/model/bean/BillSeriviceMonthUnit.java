/*
 * Bean for one month entry holding a month, a price and an int flag. All three are exposed through
 * getters only.
 */
package com.ralmenix.communitystaff.model.bean;

public class BillSeriviceMonthUnit {
    private String month;
    private String price;
    private int flag;

    public String getMonth() {
        return month;
    }

    public String getPrice() {
        return price;
    }

    public int getFlag() {
        return flag;
    }
}
