/*
 * Plain holder of four strings from a token answer, each read and written through a getter and
 * setter with no checks.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * Token answer of oauth/token.
 */
public class LoginUserBean {

    private String sub;
    /**
     * The field names keep their underscores, so the accessors are getAccess_token and
     * getRefresh_token rather than camel case.
     */
    private String access_token;
    private String refresh_token;
    private String nickname;

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
