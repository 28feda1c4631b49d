/*
 * Holds a user's profile as an Obj, either built from six values or wrapped around an existing
 * Obj. The six-value constructor writes Obj's private fields directly, which the outer class is
 * allowed to do. Obj offers setters only for nickName, birthday, sex and imagePath, so userName
 * and email are fixed once built. Neither constructor sets userId.
 */
package com.ralmenix.communitystaff.uums.post;

public class UserInfo {
    private Obj obj;

    public UserInfo(String userName, String nickName, String birthday, String sex, String imagePath, String email) {
        obj = new Obj();
        obj.userName = userName;
        obj.nickName = nickName;
        obj.birthday = birthday;
        obj.sex = sex;
        obj.imagePath = imagePath;
        obj.email = email;
    }

    /**
     * Wraps the given Obj as is, so later changes made through its setters are visible through
     * getObj.
     */
    public UserInfo(Obj obj) {
        this.obj = obj;
    }

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private String userName;
        private String nickName;
        private String birthday;
        private String sex;
        private String imagePath;
        private String email;
        /**
         * No code here assigns userId, so getUserId returns whatever was put into the field from
         * outside this class, or null.
         */
        private String userId;

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getEmail() {
            return email;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String toString() {
            // Lists all seven fields, userId included, in a single line.
            return "Obj{userName='" + userName + "', nickName='" + nickName + "', birthday='" + birthday
                    + "', sex='" + sex + "', imagePath='" + imagePath + "', email='" + email + "', userId='" + userId + "'}";
        }
    }
}
