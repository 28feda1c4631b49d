/*
 * Mutable bean for a friend group. Its name, members and type are all strings, accessed only
 * through getters and setters.
 */
package com.ralmenix.communitystaff.db.entities;

public class Group {
    private String groupName;
    private String members;
    private String groupType;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
}
