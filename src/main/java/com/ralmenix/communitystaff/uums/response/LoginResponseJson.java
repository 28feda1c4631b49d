/*
 * Login response carrying the session token and the account name; toString appends the base
 * class's result, reason and code.
 */
package com.ralmenix.communitystaff.uums.response;

public class LoginResponseJson extends ResponseJson {
    private String token;
    private String userAccount;

    public String getToken() {
        return token;
    }

    public String getUserAccount() {
        return userAccount;
    }

    @Override
    public String toString() {
        return "LoginResponseJson{" +
                "token='" + token + '\'' +
                ", userAccount='" + userAccount + '\'' +
                '}' + super.toString();
    }
}
