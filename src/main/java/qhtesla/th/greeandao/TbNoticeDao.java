/*
 * Maps TbNotice objects to the TB_NOTICE table through greenDAO's AbstractDao, whose insert, load
 * and update paths call the overrides here. The table has only an _id column and the entity only a
 * nullable Long id, so each row is just a key: bindValues binds it when set, readEntity reads it
 * back, and an insert with no id lets SQLite choose one, which updateKeyAfterInsert stores on the
 * entity.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_NOTICE".
 */
public class TbNoticeDao extends AbstractDao<TbNotice, Long> {

    public static final String TABLENAME = "TB_NOTICE";

    /**
     * Properties of entity TbNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property: ordinal 0 maps to slot 1 in bindValues and to cursor column offset+0
         * when reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public TbNoticeDao(DaoConfig config) {
        super(config);
    }

    public TbNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating an existing
        // table fails.
        db.execSQL("CREATE TABLE " + constraint + "\"TB_NOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_NOTICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TbNotice entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL after clearBindings, so SQLite assigns the next rowid on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TbNotice readEntity(Cursor cursor, int offset) {
        TbNotice entity = new TbNotice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TbNotice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TbNotice entity, long rowId) {
        // Writes the insert's rowid into the entity; the first row inserted into an empty table
        // gets 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TbNotice entity) {
        // A null entity yields a null key instead of throwing.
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
