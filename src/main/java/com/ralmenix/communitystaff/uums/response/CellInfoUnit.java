/*
 * Response whose list holds items with an image address, an area name and an address, on top of
 * the shared result fields.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class CellInfoUnit extends ResponseJson {

    private List<CellInfoListUtil> list;

    public List<CellInfoListUtil> getList() {
        return list;
    }

    /**
     * A non-static inner class, so each item belongs to an enclosing CellInfoUnit instance.
     */
    public class CellInfoListUtil {
        private String imageAddr;
        private String areaName;
        private String address;

        public String getImageAddr() {
            return imageAddr;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getAddress() {
            return address;
        }
    }
}
