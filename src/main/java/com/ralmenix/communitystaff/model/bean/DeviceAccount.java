/*
 * Carries one account record of five strings: device account and password, service code, user
 * account and register account, each with a plain getter and setter. ServerConfigManager receives
 * a list of these from the all-configs response.
 */
package com.ralmenix.communitystaff.model.bean;

/**
 * 后台返回的pstn帐号信息
 */
public class DeviceAccount {

    private String deviceAccount;
    private String devicePassword;
    private String serviceCode;
    private String userAccount;
    private String registerAccount;

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getRegisterAccount() {
        return registerAccount;
    }

    public void setRegisterAccount(String registerAccount) {
        this.registerAccount = registerAccount;
    }

    /**
     * Every field is included, the password among them, so anything that prints or logs this
     * object writes the password out too.
     */
    @Override
    public String toString() {
        return "DeviceAccount{" +
                "deviceAccount='" + deviceAccount + '\'' +
                ", devicePassword='" + devicePassword + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", registerAccount='" + registerAccount + '\'' +
                '}';
    }
}
