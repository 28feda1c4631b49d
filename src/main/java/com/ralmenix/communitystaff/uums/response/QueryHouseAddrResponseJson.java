/*
 * Response that adds one house address string to the common ResponseJson fields; null when absent.
 */
package com.ralmenix.communitystaff.uums.response;

public class QueryHouseAddrResponseJson extends ResponseJson {
    private String houseAddr;

    public String getHouseAddr() {
        return houseAddr;
    }

    public void setHouseAddr(String houseAddr) {
        this.houseAddr = houseAddr;
    }
}
