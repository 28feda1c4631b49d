/*
 * Response carrying server configuration and device account lists alongside the common
 * ResponseJson fields; either list stays null when the JSON omits it.
 */
package com.ralmenix.communitystaff.uums.response;

import com.ralmenix.communitystaff.model.bean.DeviceAccount;
import com.ralmenix.communitystaff.model.bean.ServerConfig;

import java.util.List;

public class AllConfigsResponseJson extends ResponseJson {

    private List<ServerConfig> serverConfigs;
    private List<DeviceAccount> accounts;

    public List<ServerConfig> getServerConfigs() {
        return serverConfigs;
    }

    public void setServerConfigs(List<ServerConfig> serverConfigs) {
        this.serverConfigs = serverConfigs;
    }

    public List<DeviceAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<DeviceAccount> accounts) {
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        // Appends the parent's toString after the closing brace, e.g.
        // "AllConfigsResponseJson{serverConfigs=[], accounts=null}" followed by the inherited
        // text.
        return "AllConfigsResponseJson{" +
                "serverConfigs=" + serverConfigs +
                ", accounts=" + accounts +
                '}' + super.toString();
    }
}
