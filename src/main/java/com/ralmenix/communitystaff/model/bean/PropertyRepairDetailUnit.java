/*
 * Bean for one repair entry whose address, date, title and state are set through setters, with no
 * getter declared to read them back.
 */
package com.ralmenix.communitystaff.model.bean;

public class PropertyRepairDetailUnit {
    private String address;
    private String date;
    private String title;
    private String state;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(String state) {
        this.state = state;
    }
}
