/*
 * Response body adding a sub-account number and a call-permission value to whatever ResponseJson
 * carries.
 */
package com.ralmenix.communitystaff.model.bean;

import com.ralmenix.communitystaff.uums.response.ResponseJson;

/**
 * 新版本查询pstn接口
 */
public class PSTNBean extends ResponseJson {

    /**
     * 子帐号号码
     */
    private String pstn;
    /**
     * 是否允许呼叫，1:是 0:否
     */
    private String isAllowCall;

    public String getPstn() {
        return pstn;
    }

    public void setPstn(String pstn) {
        this.pstn = pstn;
    }

    /**
     * Returns the raw string, so callers compare against "1" and "0" as text.
     */
    public String getIsAllowCall() {
        return isAllowCall;
    }

    public void setIsAllowCall(String isAllowCall) {
        this.isAllowCall = isAllowCall;
    }
}
