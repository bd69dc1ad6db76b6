/*
 * Maps RecommendRecord objects to the six-column TB_RECOMMEND table through greenDAO's
 * AbstractDao. The Properties ordinals fix the order shared by createTable, the statement slots in
 * bindValues (ordinal plus one) and the cursor columns in readEntity (offset plus ordinal). recId
 * and gift are int fields in NOT NULL columns and are always written, while the three String
 * fields and the Long key are written only when non-null. An insert without an id gets a SQLite
 * rowid, which updateKeyAfterInsert puts back on the entity.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_RECOMMEND".
 */
public class TbRecommendDao extends AbstractDao<RecommendRecord, Long> {

    public static final String TABLENAME = "TB_RECOMMEND";

    /**
     * Properties of entity RecommendRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecId = new Property(1, int.class, "recId", false, "REC_ID");
        public final static Property Gift = new Property(2, int.class, "gift", false, "GIFT");
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
        /**
         * Spelled yearsMonth and YEARS_MONTH here, unlike YEAR_MONTH in TB_MEDIA_PUB_HISTORY, so a
         * query on each table must use that table's own Property.
         */
        public final static Property YearsMonth = new Property(4, String.class, "yearsMonth", false, "YEARS_MONTH");
        /**
         * mediaIds is a single TEXT value; this DAO stores and returns the string unchanged.
         */
        public final static Property MediaIds = new Property(5, String.class, "mediaIds", false, "MEDIA_IDS");
    };

    public TbRecommendDao(DaoConfig config) {
        super(config);
    }

    public TbRecommendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_RECOMMEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"REC_ID\" INTEGER NOT NULL," + // 1: recId
                "\"GIFT\" INTEGER NOT NULL," + // 2: gift
                "\"VERSION\" TEXT," + // 3: version
                "\"YEARS_MONTH\" TEXT," + // 4: yearsMonth
                "\"MEDIA_IDS\" TEXT );"); // 5: mediaIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_RECOMMEND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecommendRecord entity) {
        // Cleared first so a reused statement carries no value from an earlier entity into the
        // slots skipped for null fields.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // recId and gift are primitives, so slots 2 and 3 are bound on every call and the NOT NULL
        // constraint always holds.
        stmt.bindLong(2, entity.getRecId());
        stmt.bindLong(3, entity.getGift());
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
        String yearsMonth = entity.getYearsMonth();
        if (yearsMonth != null) {
            stmt.bindString(5, yearsMonth);
        }
        String mediaIds = entity.getMediaIds();
        if (mediaIds != null) {
            stmt.bindString(6, mediaIds);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset+0, or null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RecommendRecord readEntity(Cursor cursor, int offset) {
        RecommendRecord entity = new RecommendRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecommendRecord entity, int offset) {
        // Cursor columns mirror the bind slots minus one: version, bound at slot 4, is read at
        // offset+3.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // recId and gift sit in NOT NULL columns, so they are read without an isNull test.
        entity.setRecId(cursor.getInt(offset + 1));
        entity.setGift(cursor.getInt(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYearsMonth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMediaIds(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecommendRecord entity, long rowId) {
        // Copies the new rowid into id, so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RecommendRecord entity) {
        // Returns null for a null entity instead of throwing.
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
