/*
 * Response holding a list of rooms, each with a house phone, room name and serial string.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class RoomInfoUnit extends ResponseJson {
    private List<RoomInfoListUnit> list;


    public List<RoomInfoListUnit> getList() {
        return list;
    }

    public void setList(List<RoomInfoListUnit> list) {
        this.list = list;
    }

    public class RoomInfoListUnit {
        private String housePhone;
        private String roomName;
        private String serial;

        /**
         * The accessors are spelled getHoursePhone and setHoursePhone while the field is
         * housePhone; Gson maps by field, so the JSON key is housePhone whatever the accessors are
         * called.
         */
        public String getHoursePhone() {
            return housePhone;
        }

        public void setHoursePhone(String hoursePhone) {
            this.housePhone = hoursePhone;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }
    }
}
