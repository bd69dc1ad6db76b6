/*
 * Maps AlbumEntity to table TB_ALBUM with ten columns, at the positions fixed by the Properties
 * ordinals. Those positions must agree between Properties, the 1-based indexes in bindValues and
 * the offset + ordinal reads in readEntity; changing one without the others puts values in the
 * wrong fields. int fields map to INTEGER NOT NULL columns and are always bound, while String
 * fields are nullable TEXT bound only when set. DaoMaster runs the static DDL, and DaoSession
 * builds one instance per session.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_ALBUM".
 */
public class TbAlbumDao extends AbstractDao<AlbumEntity, Long> {

    public static final String TABLENAME = "TB_ALBUM";

    /**
     * Properties of entity AlbumEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries an ordinal, Java type, field name, key flag and column name;
         * ordinal n pairs with bind index n + 1, so CbsNumber at 2 binds at 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Aid = new Property(1, int.class, "aid", false, "AID");
        public final static Property CbsNumber = new Property(2, String.class, "cbsNumber", false, "CBS_NUMBER");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Copyright = new Property(4, String.class, "copyright", false, "COPYRIGHT");
        public final static Property YearsMonth = new Property(5, String.class, "yearsMonth", false, "YEARS_MONTH");
        public final static Property TimeUpdated = new Property(6, String.class, "timeUpdated", false, "TIME_UPDATED");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public final static Property Gift = new Property(8, int.class, "gift", false, "GIFT");
        public final static Property IsNew = new Property(9, int.class, "isNew", false, "IS_NEW");
    };

    /**
     * Builds a DAO without a session; DaoSession uses the two-argument form.
     */
    public TbAlbumDao(DaoConfig config) {
        super(config);
    }

    public TbAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS so a rerun over an existing table does nothing;
        // DaoMaster.OpenHelper passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"AID\" INTEGER NOT NULL," + // 1: aid
                "\"CBS_NUMBER\" TEXT," + // 2: cbsNumber
                "\"NAME\" TEXT," + // 3: name
                "\"COPYRIGHT\" TEXT," + // 4: copyright
                "\"YEARS_MONTH\" TEXT," + // 5: yearsMonth
                "\"TIME_UPDATED\" TEXT," + // 6: timeUpdated
                "\"USER_ID\" TEXT," + // 7: userId
                "\"GIFT\" INTEGER NOT NULL," + // 8: gift
                "\"IS_NEW\" INTEGER NOT NULL );"); // 9: isNew
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_ALBUM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlbumEntity entity) {
        // Clears leftover bindings on the reused statement, so a null field of this entity is
        // written as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, the INTEGER PRIMARY KEY stays NULL, which lets SQLite pick the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // aid, gift and isNew are ints, so they are always bound, which their NOT NULL columns
        // require.
        stmt.bindLong(2, entity.getAid());
        String cbsNumber = entity.getCbsNumber();
        // Each nullable string is bound only when present; skipped slots stay NULL.
        if (cbsNumber != null) {
            stmt.bindString(3, cbsNumber);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(5, copyright);
        }
        String yearsMonth = entity.getYearsMonth();
        if (yearsMonth != null) {
            stmt.bindString(6, yearsMonth);
        }
        String timeUpdated = entity.getTimeUpdated();
        if (timeUpdated != null) {
            stmt.bindString(7, timeUpdated);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
        stmt.bindLong(9, entity.getGift());
        stmt.bindLong(10, entity.getIsNew());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, higher
        // when columns of another table come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AlbumEntity readEntity(Cursor cursor, int offset) {
        AlbumEntity entity = new AlbumEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlbumEntity entity, int offset) {
        // With offset 4, column 4 is the id, 5 is AID and 13 is IS_NEW; TEXT columns go through
        // isNull so SQL NULL becomes Java null, while the NOT NULL int columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAid(cursor.getInt(offset + 1));
        entity.setCbsNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCopyright(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setYearsMonth(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeUpdated(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGift(cursor.getInt(offset + 8));
        entity.setIsNew(cursor.getInt(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlbumEntity entity, long rowId) {
        // Stores the new rowid on the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AlbumEntity entity) {
        // A null entity yields a null key.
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
