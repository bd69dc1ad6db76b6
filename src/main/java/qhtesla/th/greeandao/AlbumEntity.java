/*
 * Plain data holder for one album row, with a getter and setter per field and a no-argument
 * constructor. It is Serializable, so an instance can travel whole in an Intent or Bundle. The
 * setters store values as given, with no checks.
 */
package qhtesla.th.greeandao;

import java.io.Serializable;

/**
 * Entity mapped to table "TB_ALBUM".
 */
public class AlbumEntity implements Serializable {

    /**
     * The one boxed number, null on a new instance; the int fields start at 0 instead.
     */
    private Long id;
    private int aid;
    private String cbsNumber;
    private String name;
    private String copyright;
    private String yearsMonth;
    private String timeUpdated;
    private String userId;
    /**
     * gift and isNew are stored as ints; nothing here limits them to any range.
     */
    private int gift;
    private int isNew;

    public AlbumEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getCbsNumber() {
        return cbsNumber;
    }

    public void setCbsNumber(String cbsNumber) {
        this.cbsNumber = cbsNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getYearsMonth() {
        return yearsMonth;
    }

    public void setYearsMonth(String yearsMonth) {
        this.yearsMonth = yearsMonth;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

}
