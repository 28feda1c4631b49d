/*
 * Read-only detail of a work order: current state, an int array of schedule states, a list of
 * schedule entries, household name, phone and address, bill number, record time, a satisfaction
 * value, an owner flag and attached files. SimpleListAdapter shows each ScheduleInfo as one row of
 * time and remark.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import java.util.List;

public class Info {
    private String currentState;
    private int[] scheduleState;
    private List<ScheduleInfo> scheduleList;
    private String householdName;
    private String householdPhone;
    private String householdAddress;
    private String billsNo;
    private String recordTime;
    private int satisfaction;
    /**
     * Its getter is named isOwner, the same as the field.
     */
    private boolean isOwner;
    private List<FileInfo> fileList;

    public String getCurrentState() {
        return currentState;
    }

    public int[] getScheduleState() {
        return scheduleState;
    }

    public List<ScheduleInfo> getScheduleList() {
        return scheduleList;
    }

    public String getHouseholdName() {
        return householdName;
    }

    public String getHouseholdPhone() {
        return householdPhone;
    }

    public String getHouseholdAddress() {
        return householdAddress;
    }

    public String getBillsNo() {
        return billsNo;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public List<FileInfo> getFileList() {
        return fileList;
    }

    /**
     * Static nested record with one record time and one remark per processing entry.
     */
    public static class ScheduleInfo {
        private String recordTime;
        private String remark;

        public String getRecordTime() {
            return recordTime;
        }

        public String getRemark() {
            return remark;
        }
    }
}
