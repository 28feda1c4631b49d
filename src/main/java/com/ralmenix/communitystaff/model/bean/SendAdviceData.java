/*
 * Bean with public fields for a feedback message. toString prints every field in quotes, showing a
 * null field as null.
 */
package com.ralmenix.communitystaff.model.bean;

public class SendAdviceData {
    public String userId;
    public String sex;
    public String age;
    public String msg;

    @Override
    public String toString() {
        return "SendAdviceData{userId='" + userId + "', sex='" + sex + "', age='" + age + "', msg='" + msg + "'}";
    }
}
