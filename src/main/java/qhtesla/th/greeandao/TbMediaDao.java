/*
 * Maps CachedMedia to TB_MEDIA, twenty-three columns covering mediaId, medPubId, albumId, name and
 * picture fields, vid, userId, downloaded, downloadPath, size, index, playtime and album version
 * fields. The Properties ordinals fix the positions used by bindValues, at 1-based indexes, and by
 * readEntity, relative to the cursor offset. Primitive fields map to NOT NULL columns and are
 * always written; String and boxed Integer fields are nullable and skipped when null, which leaves
 * SQL NULL. DaoMaster runs the static DDL, and DaoSession builds the instance with its per-session
 * config.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_MEDIA".
 */
public class TbMediaDao extends AbstractDao<CachedMedia, Long> {

    public static final String TABLENAME = "TB_MEDIA";

    /**
     * Properties of entity CachedMedia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n pairs with bind index n + 1 and cursor column offset + n; for instance Size at
         * 12 binds at 13 and is read from offset + 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MediaId = new Property(1, int.class, "mediaId", false, "MEDIA_ID");
        /**
         * Integer rather than int, so this column may be NULL; Index at 13 is the only other
         * nullable integer.
         */
        public final static Property MedPubId = new Property(2, Integer.class, "medPubId", false, "MED_PUB_ID");
        public final static Property AlbumId = new Property(3, int.class, "albumId", false, "ALBUM_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property PictureUrl = new Property(5, String.class, "pictureUrl", false, "PICTURE_URL");
        public final static Property Vid = new Property(6, String.class, "vid", false, "VID");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property Duration = new Property(9, int.class, "duration", false, "DURATION");
        public final static Property Downloaded = new Property(10, int.class, "downloaded", false, "DOWNLOADED");
        public final static Property DownloadPath = new Property(11, String.class, "downloadPath", false, "DOWNLOAD_PATH");
        /**
         * A double maps to a REAL column, bound with bindDouble and read with getDouble.
         */
        public final static Property Size = new Property(12, double.class, "size", false, "SIZE");
        /**
         * INDEX is an SQL keyword; the DDL quotes every column name, which lets it serve as a
         * column.
         */
        public final static Property Index = new Property(13, Integer.class, "index", false, "INDEX");
        public final static Property IsNew = new Property(14, int.class, "isNew", false, "IS_NEW");
        public final static Property IsCollected = new Property(15, int.class, "isCollected", false, "IS_COLLECTED");
        /**
         * A long, the only 64-bit field besides the key, so it is read with getLong and large
         * values are not cut down to an int.
         */
        public final static Property Playtime = new Property(16, long.class, "playtime", false, "PLAYTIME");
        public final static Property TimeUpdated = new Property(17, String.class, "timeUpdated", false, "TIME_UPDATED");
        public final static Property Description = new Property(18, String.class, "description", false, "DESCRIPTION");
        public final static Property Copyright = new Property(19, String.class, "copyright", false, "COPYRIGHT");
        public final static Property VideoType = new Property(20, String.class, "videoType", false, "VIDEO_TYPE");
        public final static Property AlbumVersion = new Property(21, String.class, "albumVersion", false, "ALBUM_VERSION");
        public final static Property AlbumYearMonth = new Property(22, String.class, "albumYearMonth", false, "ALBUM_YEAR_MONTH");
    };

    public TbMediaDao(DaoConfig config) {
        super(config);
    }

    public TbMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation do nothing when the table exists; without it, CREATE on an
        // existing table throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are exactly the primitive fields: mediaId, albumId, type, duration,
        // downloaded, size, isNew, isCollected and playtime.
        db.execSQL("CREATE TABLE " + constraint + "\"TB_MEDIA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MEDIA_ID\" INTEGER NOT NULL," + // 1: mediaId
                "\"MED_PUB_ID\" INTEGER," + // 2: medPubId
                "\"ALBUM_ID\" INTEGER NOT NULL," + // 3: albumId
                "\"NAME\" TEXT," + // 4: name
                "\"PICTURE_URL\" TEXT," + // 5: pictureUrl
                "\"VID\" TEXT," + // 6: vid
                "\"USER_ID\" TEXT," + // 7: userId
                "\"TYPE\" INTEGER NOT NULL," + // 8: type
                "\"DURATION\" INTEGER NOT NULL," + // 9: duration
                "\"DOWNLOADED\" INTEGER NOT NULL," + // 10: downloaded
                "\"DOWNLOAD_PATH\" TEXT," + // 11: downloadPath
                "\"SIZE\" REAL NOT NULL," + // 12: size
                "\"INDEX\" INTEGER," + // 13: index
                "\"IS_NEW\" INTEGER NOT NULL," + // 14: isNew
                "\"IS_COLLECTED\" INTEGER NOT NULL," + // 15: isCollected
                "\"PLAYTIME\" INTEGER NOT NULL," + // 16: playtime
                "\"TIME_UPDATED\" TEXT," + // 17: timeUpdated
                "\"DESCRIPTION\" TEXT," + // 18: description
                "\"COPYRIGHT\" TEXT," + // 19: copyright
                "\"VIDEO_TYPE\" TEXT," + // 20: videoType
                "\"ALBUM_VERSION\" TEXT," + // 21: albumVersion
                "\"ALBUM_YEAR_MONTH\" TEXT );"); // 22: albumYearMonth
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_MEDIA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CachedMedia entity) {
        // The insert statement is compiled once and reused; clearing drops the bindings from the
        // previous entity, so each skipped null field is written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite assigns a fresh rowid that
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitives are bound unconditionally, matching their NOT NULL columns; an int that was
        // never set goes in as 0.
        stmt.bindLong(2, entity.getMediaId());
        Integer medPubId = entity.getMedPubId();
        // Boxed Integer: null is skipped rather than unboxed, which would throw
        // NullPointerException.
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
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(7, vid);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getDownloaded());
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(12, downloadPath);
        }
        // size is a double, so bindDouble keeps the fraction that bindLong would drop.
        stmt.bindDouble(13, entity.getSize());
        Integer index = entity.getIndex();
        // Same null guard as medPubId, for the other nullable integer.
        if (index != null) {
            stmt.bindLong(14, index);
        }
        stmt.bindLong(15, entity.getIsNew());
        stmt.bindLong(16, entity.getIsCollected());
        // playtime is a long, bound without narrowing.
        stmt.bindLong(17, entity.getPlaytime());
        String timeUpdated = entity.getTimeUpdated();
        if (timeUpdated != null) {
            stmt.bindString(18, timeUpdated);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(19, description);
        }
        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(20, copyright);
        }
        String videoType = entity.getVideoType();
        if (videoType != null) {
            stmt.bindString(21, videoType);
        }
        // The last two strings have ordinals 21 and 22, so they bind at 22 and 23.
        String albumVersion = entity.getAlbumVersion();
        if (albumVersion != null) {
            stmt.bindString(22, albumVersion);
        }
        String albumYearMonth = entity.getAlbumYearMonth();
        if (albumYearMonth != null) {
            stmt.bindString(23, albumYearMonth);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0, returning null when it holds SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CachedMedia readEntity(Cursor cursor, int offset) {
        // Creates an empty CachedMedia and fills it through the three-argument readEntity, so both
        // paths share the same column mapping.
        CachedMedia entity = new CachedMedia();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedMedia entity, int offset) {
        // With offset 0 the reads run from column 0 to 22; with offset 5, as when other columns
        // come before these in a joined query, the id is read from column 5 and albumYearMonth
        // from column 27.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMediaId(cursor.getInt(offset + 1));
        // The isNull guard keeps a NULL column as null on the boxed field; a plain getInt would
        // not yield null.
        entity.setMedPubId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAlbumId(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPictureUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setDuration(cursor.getInt(offset + 9));
        entity.setDownloaded(cursor.getInt(offset + 10));
        entity.setDownloadPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getDouble matches the REAL column, so the fractional part of size survives the round
        // trip.
        entity.setSize(cursor.getDouble(offset + 12));
        entity.setIndex(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIsNew(cursor.getInt(offset + 14));
        entity.setIsCollected(cursor.getInt(offset + 15));
        // getLong reads the full 64-bit playtime.
        entity.setPlaytime(cursor.getLong(offset + 16));
        entity.setTimeUpdated(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDescription(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCopyright(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVideoType(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAlbumVersion(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAlbumYearMonth(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CachedMedia entity, long rowId) {
        // Sets the entity's id to the rowid SQLite assigned and returns it, so the entity can
        // afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CachedMedia entity) {
        // Returns null for a null entity, and also for an entity not yet inserted, whose id is
        // still null.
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
