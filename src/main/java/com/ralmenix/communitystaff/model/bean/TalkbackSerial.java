/*
 * Parses a talkback terminal serial, +86 followed by fixed-width fields, into district, community,
 * type, zone and building. These are followed by either a villa number or a unit, floor and room,
 * plus an optional extension, and the serial can be rebuilt from them. The constructor fills
 * fields only for input that starts with +86 and has at least 20 characters; anything else leaves
 * them unset and type at UNDEFIND. getId returns the stored string while type is UNDEFIND and
 * otherwise reassembles the fields, so setters change what it returns. getTypeString and
 * getShortName turn type and extension into display text.
 */
package com.ralmenix.communitystaff.model.bean;

public class TalkbackSerial {

    /**
     * 未定义
     */
    public static final int UNDEFIND = -1;
    /**
     * 住户机
     */
    public static final int HOME = 1;
    /**
     * 单元门口机
     */
    public static final int UNIT = 2;
    /**
     * 别墅门口机
     */
    public static final int VILLA = 3;
    /**
     * 小区围墙机
     */
    public static final int ZONE = 4;
    /**
     * 小区大门口
     */
    public static final int COMMUNITY = 5;
    /**
     * 控制中心
     */
    public static final int MANAGE = 6;
    /**
     * 二维码响铃机
     */
    public static final int BELL = 7;
    /**
     * 手机
     */
    public static final int MOBILE = 8;
    /**
     * 终端序列号起始代号
     */
    public static final String START_CODE = "+86";

    /**
     * Raw serial from the constructor or setId; getId returns it only while type is UNDEFIND.
     */
    private String id;
    /**
     * 终端所属地区（小区），即邮政编码
     */
    private String district;

    /**
     * 终端所属小区号，用楼盘 表来进行关联
     */
    private String community;

    /**
     * 终端类型
     */
    private int type = -1;
    /**
     * 所在的区域，向小区 管理备案
     */
    private String zone;

    /**
     * 楼栋编号，首字母为 字母：A,B,C等
     */
    private String building;

    /**
     * 楼栋类型为别墅时， 此字段表示别墅号
     */
    private String villa;

    /**
     * 楼栋类型为普通楼栋
     * 时，此字段表示单元 号
     */
    private String unit;

    /**
     * 楼层编号
     */
    private String floor;

    /**
     * 房间号
     */
    private String rom;

    /**
     * 扩展位，常用在主机上
     */
    private String extension;

    /**
     * id must not be null, since startsWith is called on it at once.
     */
    public TalkbackSerial(String id) {
        super();
        if (id.startsWith(START_CODE)) {
            // A +86 serial shorter than 20 characters returns before anything is stored, so id
            // stays null as well.
            if (id.length() < 20) {
                return;
            }

            this.id = id;
            // Slices by index, e.g. +861234567819A1102030: 3-6 district 123, 6-11 community 45678,
            // 11 type 1, 12 zone 9, 13-15 building A1, then 15 unit 1, 16-18 floor 02, 18-20 room
            // 03, and from 20 the extension 0.
            district = id.substring(3, 6);
            community = id.substring(6, 11);
            // A non-digit at index 11 throws NumberFormatException; any digit is kept, even 0 or
            // 9, which no constant names.
            type = Integer.valueOf(id.substring(11, 12));
            zone = id.substring(12, 13);
            building = id.substring(13, 15);
            // For VILLA the five characters 15-20 become the villa number, and unit, floor and
            // room stay null.
            if (type == VILLA) {
                villa = id.substring(15, 20);
            } else {
                unit = id.substring(15, 16);
                floor = id.substring(16, 18);
                rom = id.substring(18, 20);
            }
            // A serial of exactly 20 characters leaves extension null, which getShortName treats
            // as the main unit.
            if (id.length() > 20) {
                extension = id.substring(20);
            }
        }
    }

    /**
     * 地区编号
     *
     * @return
     */
    public String getDistrict() {
        return this.district;
    }

    public void setDistrict(String district) {
        this.district = district;

    }

    /**
     * 小区编号
     *
     * @return
     */
    public String getCommunity() {
        return this.community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /**
     * 终端类型
     *
     * @return
     */
    public int getType() {
        return this.type;
    }

    /**
     * Switching type to or from VILLA changes whether getId and toString use villa or unit, floor
     * and room.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 所在的区域，向小区管理备案
     *
     * @return
     */
    public String getZone() {
        return this.zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * 楼栋编号，首字母为字母：A,B,C 等
     *
     * @return
     */
    public String getBuilding() {
        return this.building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    /**
     * 楼栋类型为普通楼栋时，此字段表示单元号
     *
     * @return
     */
    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 房间号
     *
     * @return
     */
    public String getRom() {
        return this.rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    /**
     * 楼层编号
     *
     * @return
     */
    public String getFloor() {
        return this.floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * 扩展位，常用在主机上
     *
     * @return
     */
    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * 获取终端识别码
     *
     * @return
     */
    public String getId() {
        String id;
        // Also taken when the constructor rejected its input, so getId then returns null.
        if (type == UNDEFIND) {
            id = this.id;
        } else {
            // Reassembled in constructor order, so the example above rebuilds to the same 21
            // characters; null string fields other than extension are appended as the text null.
            StringBuffer sb = new StringBuffer();
            sb.append("+86");
            sb.append(district);
            sb.append(community);

            // The int is appended in decimal, so a type of 10 or more set through setType adds a
            // character and shifts every later field.
            sb.append(type);
            sb.append(zone);
            sb.append(building);
            if (type == VILLA) {
                sb.append(villa);
            } else {
                sb.append(unit);
                sb.append(floor);
                sb.append(rom);
            }
            if (extension != null)
                sb.append(extension);
            id = sb.toString();
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVilla() {
        return villa;
    }

    /**
     * Read by getId and toString only while type is VILLA.
     */
    public void setVilla(String villa) {
        this.villa = villa;
    }

    /**
     * Prints the raw id field rather than the rebuilt getId value, and prints null for a missing
     * extension.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("编号[");
        sb.append(id);
        sb.append("]");
        sb.append(" 类型");
        sb.append(type);
        sb.append(":");
        sb.append(getTypeString());
        sb.append("，区号:");
        sb.append(district);
        sb.append("，小区号:");
        sb.append(community);
        sb.append("，区域:");
        sb.append(zone);
        sb.append("，楼栋:");
        sb.append(building);
        if (type == VILLA) {
            sb.append("，别墅号:");
            sb.append(villa);
        } else {
            sb.append("，单元:");
            sb.append(unit);
            sb.append("，楼层:");
            sb.append(floor);
            sb.append("，房间:");
            sb.append(rom);
        }
        sb.append("，分机:");
        sb.append(extension);
        return sb.toString();
    }

    /**
     * Any type outside 1 to 8, UNDEFIND included, yields an empty string.
     */
    public String getTypeString() {
        String ret = "";
        switch (type) {
            case HOME:
                ret = "家庭机";
                break;
            case UNIT:
                ret = "单元门口机";
                break;
            case VILLA:
                ret = "别墅门口机";
                break;
            case ZONE:
                ret = "小区围墙机";
                break;
            case COMMUNITY:
                ret = "小区区域围墙机";
                break;
            case MANAGE:
                ret = "管理中心机";
                break;
            case BELL:
                ret = "可视门铃";
                break;
            case MOBILE:
                ret = "手机";
                break;
        }
        return ret;
    }

    /**
     * The suffix depends on type and extension: for MOBILE, null or "0" gives 主号 and "2" gives
     * 分号2; for other types, null or "0" gives 主机 and "3" gives 3号分机, so HOME with "3" reads
     * 家庭机3号分机.
     */
    public String getShortName() {
        String name = getTypeString();
        if (type == MOBILE) {
            if (extension == null || "0".equals(extension)) {
                name += "主号";
            } else {
                name += "分号" + extension;
            }
        } else if (extension == null || "0".equals(extension)) {
            name += "主机";
        } else {
            name += extension + "号分机";
        }
        return name;
    }

    /**
     * Parses four sample serials and prints each one; the last also prints its rebuilt getId.
     */
    public static void main(String[] args) {
        TalkbackSerial t = new TalkbackSerial("+86814888881101105010");
        System.out.println(t);

        t = new TalkbackSerial("+86814888883100000011");
        System.out.println(t);

        t = new TalkbackSerial("+86814888882101100000");
        System.out.println(t);

        t = new TalkbackSerial("+8681488888810110501");
        System.out.println(t);
        System.out.println(t.getId());
    }
}
