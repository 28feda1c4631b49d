/*
 * Callback reporting XMPP connection state, one of three int codes, with error text.
 */
package com.ralmenix.communitystaff.service;

public interface XMPPConnectionStatusListener {
    int DISCONNECTED = -1;
    int CONNECTED = 0;
    int CONNECTING = 1;

    public void onConnectionStatusChanged(int state, String errmsg);
}
