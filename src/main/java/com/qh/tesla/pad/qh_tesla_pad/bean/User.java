/*
 * Holds just the nickname string, stored and returned unchanged through its getter and setter.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * The user answer of register/active.
 */
public class User {

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
