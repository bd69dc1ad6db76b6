/*
 * Same shape as the version history record: a nullable Long id and one content string, with plain
 * accessors and no logic.
 */
package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_ROUND_VERSION".
 */
public class RoundVersionRecord {

    private Long id;
    private String content;

    public RoundVersionRecord() {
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
