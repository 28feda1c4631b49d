/*
 * Bean for the logged-in account. Global.sLoginUser holds it, and ChatDAO and TableProvider use
 * userAccount to scope rows by user_id.
 */
package com.ralmenix.communitystaff.model.bean;

public class LoginUser {
    private String account;
    /**
     * Has a setter only; no getter reads it back.
     */
    private String phone;
    private String userAccount;
    private String password;
    private String userId;
    /**
     * Defaults to true and has no setter, so no code here changes it.
     */
    private boolean mainAccount = true;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isMainAccount() {
        return mainAccount;
    }
}
