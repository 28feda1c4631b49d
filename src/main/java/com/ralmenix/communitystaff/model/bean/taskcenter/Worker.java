/*
 * Mutable profile of one worker: id, name, phone, sex, type id and type name, an image URL, and
 * two boolean flags, show and checked. It implements Serializable, so instances can be written by
 * Java serialization; all its fields are Strings or booleans.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

import java.io.Serializable;

public class Worker implements Serializable {
    /**
     * Exposed through getId only; every other field has both a getter and a setter.
     */
    private String id;
    private String name;
    private String phone;
    private String sex;
    private String typeId;
    private String typeName;
    private String url;
    /**
     * Both show and checked start as false on a new Worker.
     */
    private boolean show;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
