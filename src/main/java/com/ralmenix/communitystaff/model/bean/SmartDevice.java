/*
 * Holds one device record of six strings: device account and password, user account, register
 * account, terminal serial and service code, each behind a plain getter and setter. It carries the
 * same fields as DeviceAccount plus a terminal serial.
 */
package com.ralmenix.communitystaff.model.bean;

/**
 * @Description:智能猫眼
 */

public class SmartDevice {
    private String deviceAccount;
    private String devicePassword;
    private String userAccount;
    private String registerAccount;
    private String terminalSerial;

    /**
     * Null until set, like every field here; no constructor fills any of them.
     */
    private String serviceCode;

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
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

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getTerminalSerial() {
        return terminalSerial;
    }

    public void setTerminalSerial(String terminalSerial) {
        this.terminalSerial = terminalSerial;
    }

    /**
     * Lists all six fields in declaration order with the password in plain text, so printing or
     * logging this object exposes it.
     */
    @Override
    public String toString() {
        return "SmartDevice{" +
                "deviceAccount='" + deviceAccount + '\'' +
                ", devicePassword='" + devicePassword + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", registerAccount='" + registerAccount + '\'' +
                ", terminalSerial='" + terminalSerial + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                '}';
    }
}
