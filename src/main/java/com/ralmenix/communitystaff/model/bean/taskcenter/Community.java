/*
 * Read-only pair of an area name and an organization sequence string, exposed through getters
 * only.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

public class Community {
    private String areaName;
    private String organizationSeq;

    public String getAreaName() {
        return areaName;
    }

    public String getOrganizationSeq() {
        return organizationSeq;
    }
}
