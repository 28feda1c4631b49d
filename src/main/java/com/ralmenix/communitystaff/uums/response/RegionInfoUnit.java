/*
 * Response holding a list of regions, each a name and serial string.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class RegionInfoUnit extends ResponseJson {

    private List<RegionInfoListUnit> list;

    public List<RegionInfoListUnit> getList() {
        return list;
    }

    public void setList(List<RegionInfoListUnit> list) {
        this.list = list;
    }

    /**
     * Non-static inner class, so Java code creates it through an enclosing RegionInfoUnit, e.g.
     * outer.new RegionInfoListUnit().
     */
    public class RegionInfoListUnit {
        private String regionName;
        private String serial;

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }
    }
}
