/*
 * Bean with a single name field and no setter.
 */
package com.ralmenix.communitystaff.model.bean;

public class DoorNumUnit {
    private String name;

    public String getName() {
        return name;
    }
}
