/*
 * Response holding a list of floors, each a name and serial string.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class FloorInfoUnit extends ResponseJson {

    private List<FloorInfoListUnit> list;

    public List<FloorInfoListUnit> getList() {
        return list;
    }

    public void setList(List<FloorInfoListUnit> list) {
        this.list = list;
    }

    /**
     * Non-static inner class, so Java code must create it through an enclosing FloorInfoUnit, e.g.
     * outer.new FloorInfoListUnit().
     */
    public class FloorInfoListUnit {
        private String floorName;
        private String serial;

        public String getFloorName() {
            return floorName;
        }

        public void setFloorName(String floorName) {
            this.floorName = floorName;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }
    }
}
