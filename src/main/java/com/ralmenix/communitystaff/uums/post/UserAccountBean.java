/*
 * Request body carrying one user account string, which Gson maps by field name.
 */
package com.ralmenix.communitystaff.uums.post;

public class UserAccountBean {
    String userAccount;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
