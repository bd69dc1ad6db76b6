/*
 * Maps LoginUserRecord objects to the TB_USER table through greenDAO's AbstractDao, which drives
 * the overrides here when it inserts, loads or updates rows. Besides the _id key the table has
 * four TEXT columns, sub, accessToken, refreshToken and nickname, none marked NOT NULL, so any
 * field may be null and bindValues binds each only when set. The Properties ordinals give the
 * shared order: slot ordinal+1 when binding and column offset+ordinal when reading. An insert
 * without an id gets a SQLite rowid that updateKeyAfterInsert stores on the entity.
 */
package qhtesla.th.greeandao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TB_USER".
 */
public class TbUserDao extends AbstractDao<LoginUserRecord, Long> {

    public static final String TABLENAME = "TB_USER";

    /**
     * Properties of entity LoginUserRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag: id is what readKey and getKey return.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sub = new Property(1, String.class, "sub", false, "SUB");
        /**
         * Ordinals 2 and 3 place the two token columns at bind slots 3 and 4 and at cursor columns
         * offset+2 and offset+3.
         */
        public final static Property AccessToken = new Property(2, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(3, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
    };

    public TbUserDao(DaoConfig config) {
        super(config);
    }

    public TbUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column besides _id has a constraint, so a row holding only a key is valid.
        db.execSQL("CREATE TABLE " + constraint + "\"TB_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"SUB\" TEXT," + // 1: sub
                "\"ACCESS_TOKEN\" TEXT," + // 2: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 3: refreshToken
                "\"NICKNAME\" TEXT );"); // 4: nickname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TB_USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LoginUserRecord entity) {
        // Clearing first stops a null field from keeping the previous entity's value on a reused
        // statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each null String leaves its slot NULL: a record with only nickname set writes NULL to
        // SUB, ACCESS_TOKEN and REFRESH_TOKEN.
        String sub = entity.getSub();
        if (sub != null) {
            stmt.bindString(2, sub);
        }
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(3, accessToken);
        }
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(4, refreshToken);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from column offset+0, and is null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LoginUserRecord readEntity(Cursor cursor, int offset) {
        LoginUserRecord entity = new LoginUserRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoginUserRecord entity, int offset) {
        // All five reads test isNull first, since any column may be NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSub(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccessToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRefreshToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LoginUserRecord entity, long rowId) {
        // Writes the assigned rowid into id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LoginUserRecord entity) {
        // A null entity gives a null key rather than an exception.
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
