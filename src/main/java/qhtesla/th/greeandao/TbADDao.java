/*
 * Maps TbAD, which has only an id, to a one-column table whose INTEGER PRIMARY KEY is SQLite's
 * rowid. createTable and dropTable are static and run by DaoMaster. The instance methods let
 * greenDAO's AbstractDao bind an entity into a statement, read it back from a cursor and copy the
 * new rowid onto it after an insert.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_AD".
 */
public class TbADDao extends AbstractDao<TbAD, Long> {

    public static final String TABLENAME = "TB_AD";

    /**
     * Properties of entity TbAD.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 pairs with bind index 1 and cursor column offset + 0; true marks it as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public TbADDao(DaoConfig config) {
        super(config);
    }

    public TbADDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_AD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_AD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TbAD entity) {
        // The compiled statement is reused between entities, so clearing it first keeps a prior
        // value from staying bound.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the slot as NULL, and SQLite then assigns the next rowid.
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
    public TbAD readEntity(Cursor cursor, int offset) {
        TbAD entity = new TbAD();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TbAD entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TbAD entity, long rowId) {
        // Writes the rowid SQLite chose back onto the entity, so after an insert its id is set.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TbAD entity) {
        // A null entity gives a null key instead of throwing.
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
