/*
 * Holds one row as a nullable Long id and a free-text content string; the accessors store and
 * return the values unchanged.
 */
package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_VERSION".
 */
public class HistoryVersionRecord {

    private Long id;
    private String content;

    public HistoryVersionRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
