/*
 * Describes one sub-account with five strings: the account number, terminal name, call permission,
 * a flag and a config-upgrade permission, each behind a plain getter and setter.
 */
package com.ralmenix.communitystaff.model.bean;

public class SubAccount {

    /**
     * 子帐号号码
     */
    private String subAccount;
    /**
     * 终端名称
     */
    private String terminalName;
    /**
     * 是否可呼叫
     */
    private String isAllowCall;
    /**
     *是否拉闸标志
     */
    private String flag;
    /**
     *是否允许配置更新
     */
    private String isConfigUpgrade;


    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    /**
     * Kept as a string, so an unset value reads as null rather than false and callers must compare
     * text.
     */
    public String getIsAllowCall() {
        return isAllowCall;
    }

    public void setIsAllowCall(String isAllowCall) {
        this.isAllowCall = isAllowCall;
    }

    /**
     * Also a string, null until set, with no values checked or parsed here.
     */
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIsConfigUpgrade() {
        return isConfigUpgrade;
    }

    public void setIsConfigUpgrade(String isConfigUpgrade) {
        this.isConfigUpgrade = isConfigUpgrade;
    }
}
