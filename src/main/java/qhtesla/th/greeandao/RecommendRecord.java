/*
 * Holds one recommendation row: a nullable Long id, int recId and gift that default to 0, and
 * three strings for version, year-month and media ids. The accessors only store and return values.
 */
package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_RECOMMEND".
 */
public class RecommendRecord {

    private Long id;
    private int recId;
    private int gift;
    private String version;
    private String yearsMonth;
    /**
     * One String rather than a list; this class neither splits nor checks it, so any list format
     * is up to the code that sets and reads it.
     */
    private String mediaIds;

    public RecommendRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getYearsMonth() {
        return yearsMonth;
    }

    public void setYearsMonth(String yearsMonth) {
        this.yearsMonth = yearsMonth;
    }

    public String getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(String mediaIds) {
        this.mediaIds = mediaIds;
    }

}
