/*
 * Response with an account type and an open flag as plain strings, plus a nested Param holding a
 * dedicated number, household serial and house address, next to the common ResponseJson fields.
 */
package com.ralmenix.communitystaff.uums.response;

public class IsOpenTalkBusinessUnit extends ResponseJson {

    private Param param;
    private String accountType;
    /**
     * Kept as a String rather than a boolean, so callers must compare the exact text the server
     * sends.
     */
    private String isOpenTalk;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getIsOpenTalk() {
        return isOpenTalk;
    }

    public void setIsOpenTalk(String isOpenTalk) {
        this.isOpenTalk = isOpenTalk;
    }

    /**
     * Filled from the JSON object under the param key; constructing it in Java needs an enclosing
     * IsOpenTalkBusinessUnit.
     */
    public class Param {
        private String dedicatedNumber;
        private String householdSerial;
        private String houseAddress;

        public String getDedicatedNumber() {
            return dedicatedNumber;
        }

        public void setDedicatedNumber(String dedicatedNumber) {
            this.dedicatedNumber = dedicatedNumber;
        }

        public String getHouseholdSerial() {
            return householdSerial;
        }

        public void setHouseholdSerial(String householdSerial) {
            this.householdSerial = householdSerial;
        }

        public String getHouseAddress() {
            return houseAddress;
        }

        public void setHouseAddress(String houseAddress) {
            this.houseAddress = houseAddress;
        }
    }
}
