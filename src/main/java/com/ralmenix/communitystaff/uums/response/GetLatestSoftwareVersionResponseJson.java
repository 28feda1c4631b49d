/*
 * Response describing the latest software version: version, description, status, and the isUpdate
 * and isChannel flags, all kept as unparsed strings, plus the common result fields.
 */
package com.ralmenix.communitystaff.uums.response;

public class GetLatestSoftwareVersionResponseJson extends ResponseJson {
    private String version;
    private String url;
    private String description;
    private String status;
    private String isUpdate;
    private String isChannel;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getIsChannel() {
        return isChannel;
    }
}
