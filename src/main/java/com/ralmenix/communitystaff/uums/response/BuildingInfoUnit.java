/*
 * Response holding a list of building entries, each with name, type, phone and serial strings that
 * Gson fills from the matching JSON keys.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class BuildingInfoUnit extends ResponseJson {

    private List<BuildingInfoListUnit> list;

    public List<BuildingInfoListUnit> getList() {
        return list;
    }

    public void setList(List<BuildingInfoListUnit> list) {
        this.list = list;
    }

    /**
     * A non-static inner class: creating one in Java code needs an enclosing instance, as in
     * outer.new BuildingInfoListUnit(); all four values stay strings, so callers parse anything
     * numeric themselves.
     */
    public class BuildingInfoListUnit {
        private String buildingName;
        private String buildingType;
        private String housePhone;
        private String serial;

        public String getBuildingName() {
            return buildingName;
        }

        public void setBuildingName(String buildingName) {
            this.buildingName = buildingName;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getBuildingType() {
            return buildingType;
        }

        public void setBuildingType(String buildingType) {
            this.buildingType = buildingType;
        }

        public String getHousePhone() {
            return housePhone;
        }

        public void setHousePhone(String housePhone) {
            this.housePhone = housePhone;
        }
    }
}
