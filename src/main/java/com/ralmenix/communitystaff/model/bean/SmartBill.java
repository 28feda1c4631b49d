/*
 * Wraps a list of SmartBillItem entries; the list is null until setList is called.
 */
package com.ralmenix.communitystaff.model.bean;

import java.util.ArrayList;

public class SmartBill {
    private ArrayList<SmartBillItem> list;

    public ArrayList<SmartBillItem> getList() {
        return list;
    }

    public void setList(ArrayList<SmartBillItem> list) {
        this.list = list;
    }
}
