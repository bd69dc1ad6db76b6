/*
 * Maps HistoryVersionRecord objects to TB_VERSION, which holds an _id key and one CONTENT text
 * column, through greenDAO's AbstractDao. createTable, bindValues and readEntity all follow the
 * Properties ordinals: id at slot 1 and cursor column offset+0, content at slot 2 and offset+1.
 * Null fields are written as NULL and read back as null, and an insert without an id has SQLite
 * choose the rowid that updateKeyAfterInsert then sets on the entity.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_VERSION".
 */
public class TbVersionDao extends AbstractDao<HistoryVersionRecord, Long> {

    public static final String TABLENAME = "TB_VERSION";

    /**
     * Properties of entity HistoryVersionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * content is stored as one TEXT value, written and read back unchanged.
         */
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
    };

    public TbVersionDao(DaoConfig config) {
        super(config);
    }

    public TbVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column comes first and CONTENT second, matching ordinals 0 and 1.
        db.execSQL("CREATE TABLE " + constraint + "\"TB_VERSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"CONTENT\" TEXT );"); // 1: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_VERSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryVersionRecord entity) {
        // Old bindings are cleared so a null content leaves slot 2 NULL instead of repeating an
        // earlier entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // content is bound only when non-null; otherwise the column stays NULL.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is taken from column offset+0, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HistoryVersionRecord readEntity(Cursor cursor, int offset) {
        HistoryVersionRecord entity = new HistoryVersionRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryVersionRecord entity, int offset) {
        // Reads in ordinal order, testing isNull so that NULL columns come back as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HistoryVersionRecord entity, long rowId) {
        // Sets the rowid from the insert as the entity's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HistoryVersionRecord entity) {
        // Null-safe: no entity means no key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
