package qhtesla.th.greeandao;

/**
 * Entity mapped to table "TB_AD".
 */
public class TbAD {

    private Long id;

    public TbAD() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
