/*
 * Response holding a list of building units, each with name, serial, floor level and households
 * per floor.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class UnitInfoUnit extends ResponseJson {

    private List<UnitInfoListUnit> list;

    public List<UnitInfoListUnit> getList() {
        return list;
    }

    public void setList(List<UnitInfoListUnit> list) {
        this.list = list;
    }

    /**
     * Non-static inner class; Java code needs an enclosing UnitInfoUnit to create one.
     */
    public class UnitInfoListUnit {
        private String unitName;
        private String serial;
        /**
         * Floor level and households per floor arrive as strings, so callers that need numbers
         * must parse them and handle a null or non-numeric value themselves.
         */
        private String floorLevel;
        private String householdsPerFloor;

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getFloorLevel() {
            return floorLevel;
        }

        public void setFloorLevel(String floorLevel) {
            this.floorLevel = floorLevel;
        }

        public String getHouseholdsPerFloor() {
            return householdsPerFloor;
        }

        public void setHouseholdsPerFloor(String householdsPerFloor) {
            this.householdsPerFloor = householdsPerFloor;
        }
    }
}
