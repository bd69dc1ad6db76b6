/*
 * Plain data holder for one media row, with a getter and setter per field and a no-argument
 * constructor. It is Serializable, so an instance can be put whole into an Intent or Bundle. The
 * setters store what they get without checks, and no method derives one field from another. A new
 * instance starts with 0 in the primitive numbers and null in the boxed ones and the strings.
 */
package qhtesla.th.greeandao;

import java.io.Serializable;

/**
 * Entity mapped to table "TB_MEDIA".
 */
public class CachedMedia implements Serializable {

    /**
     * Boxed, so it is null until set, unlike mediaId and albumId.
     */
    private Long id;
    private int mediaId;
    /**
     * medPubId and index are boxed too; unboxing one while it is null throws NullPointerException.
     */
    private Integer medPubId;
    private int albumId;
    private String name;
    private String pictureUrl;
    private String vid;
    private String userId;
    private int type;
    private int duration;
    /**
     * downloaded, isNew and isCollected are plain ints; nothing here limits them to 0 and 1.
     */
    private int downloaded;
    private String downloadPath;
    /**
     * Kept as a primitive double, so it starts at 0.0; getSize boxes it on each call.
     */
    private double size;
    private Integer index;
    private int isNew;
    private int isCollected;
    /**
     * A long, unlike duration, so it can hold values beyond the int range.
     */
    private long playtime;
    private String timeUpdated;
    private String description;
    private String copyright;
    /**
     * videoType, albumVersion and albumYearMonth are free strings; no format is checked here.
     */
    private String videoType;
    private String albumVersion;
    private String albumYearMonth;

    public CachedMedia() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public Integer getMedPubId() {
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

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /** Boxed, as its readers call longValue() on it; never null. */
    public Double getSize() {
        // Autoboxing wraps the stored primitive in a Double; a fresh instance gives 0.0.
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public long getPlaytime() {
        return playtime;
    }

    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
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

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getAlbumVersion() {
        return albumVersion;
    }

    public void setAlbumVersion(String albumVersion) {
        this.albumVersion = albumVersion;
    }

    public String getAlbumYearMonth() {
        return albumYearMonth;
    }

    public void setAlbumYearMonth(String albumYearMonth) {
        this.albumYearMonth = albumYearMonth;
    }

}
