/*
 * Holds one media history entry as plain fields with getters and setters and no checks; DaoSession
 * pairs this class with TbMediaPubHistoryDao. Besides the usual accessors, four extra getters
 * expose the same fields under other names, so setting mediaId, medPubId, version or yearMonth
 * changes what two getters each return. Primitive int fields read 0 until set, while historyId and
 * medPubId are boxed and start null.
 */
package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_MEDIA_PUB_HISTORY".
 */
public class HistoryRecord {

    /**
     * Read only through getHistoryId, since getId returns mediaId instead.
     */
    private Long historyId;
    private int mediaId;
    /**
     * The only boxed integer besides historyId, so null can stand for a missing value where the
     * int fields cannot.
     */
    private Integer medPubId;
    private int albumId;
    private String name;
    private String pictureUrl;
    private String dataPath;
    private String originUrl;
    private String description;
    private String copyright;
    /**
     * type and duration are primitives, so a record never given them reports 0, not null.
     */
    private int type;
    private int duration;
    /**
     * Kept as the text it was set with; nothing here parses or formats it.
     */
    private String timeUpdated;
    /**
     * Backs both getVersion and getPageTag.
     */
    private String version;
    /**
     * Backs both getYearMonth and getSubTag.
     */
    private String yearMonth;
    private String userId;

    public HistoryRecord() {
    }

    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }

    /**
     * Returns the same int as getId.
     */
    public int getMediaId() {
        return mediaId;
    }

    /** The media id (set through setMediaId); the row key is historyId. */
    public int getId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public Integer getMedPubId() {
        return medPubId;
    }

    /** Same value as getMedPubId. */
    public Integer getMediaPubId() {
        return medPubId;
    }

    public void setMedPubId(Integer medPubId) {
        this.medPubId = medPubId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public String getVersion() {
        return version;
    }

    /** The album's version (cbsNumber), compared with AppContext.pageTag. */
    public String getPageTag() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    /** The album's year-month, compared with AppContext.subTag. */
    public String getSubTag() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
