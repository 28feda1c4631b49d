/*
 * Response wrapping one UserInfo.Obj next to the common ResponseJson fields.
 */
package com.ralmenix.communitystaff.uums.response;

import com.ralmenix.communitystaff.uums.post.UserInfo;

public class UserInfoResponseJson extends ResponseJson {
    private UserInfo.Obj obj;

    public UserInfo.Obj getObj() {
        return obj;
    }

    public void setObj(UserInfo.Obj obj) {
        this.obj = obj;
    }

    /**
     * Prints obj in braces and then appends the inherited toString text.
     */
    @Override
    public String toString() {
        return "UserInfoResponseJson{" +
                "obj=" + obj +
                '}' + super.toString();
    }
}
