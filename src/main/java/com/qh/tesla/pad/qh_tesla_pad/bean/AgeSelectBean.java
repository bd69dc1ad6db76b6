package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * An age package of the experience trial (category/expackage).
 */
public class AgeSelectBean {

    private String age;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
