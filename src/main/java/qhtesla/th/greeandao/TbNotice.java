package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_NOTICE".
 */
public class TbNotice {

    private Long id;

    public TbNotice() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
