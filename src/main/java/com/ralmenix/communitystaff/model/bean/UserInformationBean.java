/*
 * Read-only holder of an account string and an image path, exposed through getters only.
 */
package com.ralmenix.communitystaff.model.bean;

public class UserInformationBean {
    private String userAccount;
    private String imagePath;

    public String getUserAccount() {
        return userAccount;
    }

    public String getImagePath() {
        return imagePath;
    }
}
