/*
 * Profile response with nickname, image path, birthday, sex and mobile number, on top of the
 * common result fields.
 */
package com.ralmenix.communitystaff.uums.response;

public class ViewUserInfoResponseJson extends ResponseJson {
    private String nickName;
    private String imagePath;
    private String birthday;
    private String sex;
    private String mobile;

    public String getNickName() {
        return nickName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }
}
