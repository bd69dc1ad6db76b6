/*
 * Carries one user row: a nullable Long id plus four strings named sub, accessToken, refreshToken
 * and nickname. Every accessor stores or returns its field unchanged; nothing is validated or
 * derived, so any field may be null.
 */
package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_USER".
 */
public class LoginUserRecord {

    /**
     * Boxed so a record can exist before it has an id.
     */
    private Long id;
    private String sub;
    private String accessToken;
    private String refreshToken;
    private String nickname;

    public LoginUserRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
