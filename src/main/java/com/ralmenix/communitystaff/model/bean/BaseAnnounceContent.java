/*
 * Base bean holding an id, a service type id and a remark. It declares only getters, so nothing
 * here assigns the fields.
 */
package com.ralmenix.communitystaff.model.bean;

public class BaseAnnounceContent {
    private String id;
    private String serviceTypeId;
    private String msgRemark;

    public String getId() {
        return id;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public String getMsgRemark() {
        return msgRemark;
    }
}
