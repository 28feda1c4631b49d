/*
 * Read-only record of one complaint: id, service type id, household address, complaint time,
 * remark and current state, all strings, plus an int distribution value.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

public class ComplaintBill {
    private String id;
    private String serviceTypeId;
    private String householdAddress;
    private String complaintTime;
    private String complaintRemark;
    private String currentState;
    /**
     * Kept as an int rather than a boolean and returned as is by getIsDistribute.
     */
    private int isDistribute;

    public String getId() {
        return id;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public String getHouseholdAddress() {
        return householdAddress;
    }

    public String getComplaintTime() {
        return complaintTime;
    }

    public String getComplaintRemark() {
        return complaintRemark;
    }

    public String getCurrentState() {
        return currentState;
    }

    public int getIsDistribute() {
        return isDistribute;
    }
}
