package com.syderex.bean;

import java.io.Serializable;

/**
 * A resident ID card's holder, as IDCardUtil decodes it.
 */
public class UserInfo implements Serializable {
    private String userName;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String idNum;
    private String office;
    private String validDate;
    private String imagePath;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
