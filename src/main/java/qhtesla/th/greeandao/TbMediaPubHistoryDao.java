/*
 * Maps HistoryRecord objects to rows of the TB_MEDIA_PUB_HISTORY SQLite table through greenDAO's
 * AbstractDao base class, which calls the overrides below when it inserts, loads or updates. The
 * Properties ordinals fix the column order: createTable declares the sixteen columns in that
 * order, bindValues fills statement slot ordinal+1, and readEntity reads cursor column
 * offset+ordinal, so all three must change together. Nullable Long, Integer and String fields
 * become SQL NULL when null, while the four int fields map to NOT NULL columns and are always
 * written. The key lives in _id, which SQLite fills when it is left unbound and
 * updateKeyAfterInsert copies back onto the entity.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_MEDIA_PUB_HISTORY".
 */
public class TbMediaPubHistoryDao extends AbstractDao<HistoryRecord, Long> {

    /**
     * Table name for the base class and callers; it must match the quoted name used in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "TB_MEDIA_PUB_HISTORY";

    /**
     * Properties of entity HistoryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: historyId is the key that readKey and getKey
         * return, stored in the _id column.
         */
        public final static Property HistoryId = new Property(0, Long.class, "historyId", true, "_id");
        /**
         * A primitive int type here goes with a NOT NULL column, so bindValues always binds it and
         * readEntity reads it with no null check.
         */
        public final static Property MediaId = new Property(1, int.class, "mediaId", false, "MEDIA_ID");
        /**
         * Integer rather than int: medPubId may be null, so its column has no NOT NULL and both
         * binding and reading test for null.
         */
        public final static Property MedPubId = new Property(2, Integer.class, "medPubId", false, "MED_PUB_ID");
        public final static Property AlbumId = new Property(3, int.class, "albumId", false, "ALBUM_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property PictureUrl = new Property(5, String.class, "pictureUrl", false, "PICTURE_URL");
        public final static Property DataPath = new Property(6, String.class, "dataPath", false, "DATA_PATH");
        public final static Property OriginUrl = new Property(7, String.class, "originUrl", false, "ORIGIN_URL");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property Copyright = new Property(9, String.class, "copyright", false, "COPYRIGHT");
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        public final static Property Duration = new Property(11, int.class, "duration", false, "DURATION");
        public final static Property TimeUpdated = new Property(12, String.class, "timeUpdated", false, "TIME_UPDATED");
        public final static Property Version = new Property(13, String.class, "version", false, "VERSION");
        public final static Property YearMonth = new Property(14, String.class, "yearMonth", false, "YEAR_MONTH");
        public final static Property UserId = new Property(15, String.class, "userId", false, "USER_ID");
    };

    /**
     * Builds the DAO from a config alone, without a DaoSession.
     */
    public TbMediaPubHistoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO belongs to a DaoSession, which is handed on to the base class together
     * with the config.
     */
    public TbMediaPubHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false SQLite
        // reports an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TB_MEDIA_PUB_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: historyId
                "\"MEDIA_ID\" INTEGER NOT NULL," + // 1: mediaId
                "\"MED_PUB_ID\" INTEGER," + // 2: medPubId
                "\"ALBUM_ID\" INTEGER NOT NULL," + // 3: albumId
                "\"NAME\" TEXT," + // 4: name
                "\"PICTURE_URL\" TEXT," + // 5: pictureUrl
                "\"DATA_PATH\" TEXT," + // 6: dataPath
                "\"ORIGIN_URL\" TEXT," + // 7: originUrl
                "\"DESCRIPTION\" TEXT," + // 8: description
                "\"COPYRIGHT\" TEXT," + // 9: copyright
                "\"TYPE\" INTEGER NOT NULL," + // 10: type
                "\"DURATION\" INTEGER NOT NULL," + // 11: duration
                "\"TIME_UPDATED\" TEXT," + // 12: timeUpdated
                "\"VERSION\" TEXT," + // 13: version
                "\"YEAR_MONTH\" TEXT," + // 14: yearMonth
                "\"USER_ID\" TEXT );"); // 15: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the drop does not fail when the table is absent; any stored rows are
        // lost whenever the table is dropped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_MEDIA_PUB_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryRecord entity) {
        // Statements are reused across entities, so old bindings are cleared first; a slot skipped
        // below for a null field then holds NULL rather than the previous entity's value.
        stmt.clearBindings();
        // A null key leaves slot 1 unbound, so the INTEGER PRIMARY KEY column gets NULL and SQLite
        // picks a new rowid; an insert that gets rowid 7 reaches updateKeyAfterInsert with 7.
        Long historyId = entity.getHistoryId();
        if (historyId != null) {
            stmt.bindLong(1, historyId);
        }
        // Slots are the Properties ordinal plus one because SQLite binding is 1-based: mediaId,
        // ordinal 1, goes to slot 2.
        stmt.bindLong(2, entity.getMediaId());
        // Nullable Integer: bound through bindLong, widened to long, only when present.
        Integer medPubId = entity.getMedPubId();
        if (medPubId != null) {
            stmt.bindLong(3, medPubId);
        }
        stmt.bindLong(4, entity.getAlbumId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String pictureUrl = entity.getPictureUrl();
        if (pictureUrl != null) {
            stmt.bindString(6, pictureUrl);
        }
        String dataPath = entity.getDataPath();
        if (dataPath != null) {
            stmt.bindString(7, dataPath);
        }
        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(8, originUrl);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(10, copyright);
        }
        // type and duration are ints in NOT NULL columns, so slots 11 and 12 are bound on every
        // call.
        stmt.bindLong(11, entity.getType());
        stmt.bindLong(12, entity.getDuration());
        String timeUpdated = entity.getTimeUpdated();
        if (timeUpdated != null) {
            stmt.bindString(13, timeUpdated);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(14, version);
        }
        String yearMonth = entity.getYearMonth();
        if (yearMonth != null) {
            stmt.bindString(15, yearMonth);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(16, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id as the first of the entity's columns; offset lets a row carry other columns
        // before them, so with offset 3 the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HistoryRecord readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled by the three-argument readEntity, so both ways of loading share
        // one column mapping.
        HistoryRecord entity = new HistoryRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryRecord entity, int offset) {
        // Each column is read at offset plus its ordinal; nullable columns are tested with isNull
        // first so that a NULL stays null instead of becoming a number or string.
        entity.setHistoryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // NOT NULL int columns are read directly with getInt.
        entity.setMediaId(cursor.getInt(offset + 1));
        entity.setMedPubId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAlbumId(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPictureUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDataPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOriginUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCopyright(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        entity.setDuration(cursor.getInt(offset + 11));
        entity.setTimeUpdated(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setYearMonth(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HistoryRecord entity, long rowId) {
        // Stores the rowid SQLite assigned to the insert as historyId, so the caller's object now
        // carries its key, and returns it as the key.
        entity.setHistoryId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HistoryRecord entity) {
        // A null entity gives a null key rather than an exception; an entity whose historyId was
        // never set also gives null.
        if(entity != null) {
            return entity.getHistoryId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares HistoryRecord entities mutable to the base class, which fits
        // updateKeyAfterInsert writing the key into them.
        return true;
    }

}
