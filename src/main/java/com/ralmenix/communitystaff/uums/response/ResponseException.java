/*
 * Checked exception whose message FailContinuation forwards to its listener unchanged.
 */
package com.ralmenix.communitystaff.uums.response;

public class ResponseException extends Exception {
    public ResponseException(String msg) {
        super(msg);
    }
}
