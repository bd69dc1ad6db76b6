/*
 * Builds one unit of work over the shared database. For each of nine DAO classes it copies the
 * master's config, gives the copy its own identity scope, wraps it in a DAO bound to this session,
 * and maps the entity class to that DAO. Because the configs are cloned, two sessions from the
 * same master keep separate entity caches while sharing the database and column metadata. Each
 * getter returns the one DAO instance created in the constructor, for the life of the session.
 */
package qhtesla.th.greeandao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; the identity scope set up below is held in
     * these.
     */
    private final DaoConfig tbMediaDaoConfig;
    private final DaoConfig tbAlbumDaoConfig;
    private final DaoConfig tbMediaPubHistoryDaoConfig;
    private final DaoConfig tbRecommendDaoConfig;
    private final DaoConfig tbRoundVersionDaoConfig;
    private final DaoConfig tbUserDaoConfig;
    private final DaoConfig tbVersionDaoConfig;
    private final DaoConfig tbADDaoConfig;
    private final DaoConfig tbNoticeDaoConfig;

    private final TbMediaDao tbMediaDao;
    private final TbAlbumDao tbAlbumDao;
    private final TbMediaPubHistoryDao tbMediaPubHistoryDao;
    private final TbRecommendDao tbRecommendDao;
    private final TbRoundVersionDao tbRoundVersionDao;
    private final TbUserDao tbUserDao;
    private final TbVersionDao tbVersionDao;
    private final TbADDao tbADDao;
    private final TbNoticeDao tbNoticeDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes, as DaoMaster's constructor
     * registers; a missing key makes get return null and the clone call throw
     * NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone comes before initIdentityScope so the scope is set on this session's copy only;
        // with IdentityScopeType.Session loaded entities are cached by key, with None nothing is
        // cached.
        tbMediaDaoConfig = daoConfigMap.get(TbMediaDao.class).clone();
        tbMediaDaoConfig.initIdentityScope(type);

        tbAlbumDaoConfig = daoConfigMap.get(TbAlbumDao.class).clone();
        tbAlbumDaoConfig.initIdentityScope(type);

        tbMediaPubHistoryDaoConfig = daoConfigMap.get(TbMediaPubHistoryDao.class).clone();
        tbMediaPubHistoryDaoConfig.initIdentityScope(type);

        tbRecommendDaoConfig = daoConfigMap.get(TbRecommendDao.class).clone();
        tbRecommendDaoConfig.initIdentityScope(type);

        tbRoundVersionDaoConfig = daoConfigMap.get(TbRoundVersionDao.class).clone();
        tbRoundVersionDaoConfig.initIdentityScope(type);

        tbUserDaoConfig = daoConfigMap.get(TbUserDao.class).clone();
        tbUserDaoConfig.initIdentityScope(type);

        tbVersionDaoConfig = daoConfigMap.get(TbVersionDao.class).clone();
        tbVersionDaoConfig.initIdentityScope(type);

        tbADDaoConfig = daoConfigMap.get(TbADDao.class).clone();
        tbADDaoConfig.initIdentityScope(type);

        tbNoticeDaoConfig = daoConfigMap.get(TbNoticeDao.class).clone();
        tbNoticeDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready, since each takes its config and this
        // session.
        tbMediaDao = new TbMediaDao(tbMediaDaoConfig, this);
        tbAlbumDao = new TbAlbumDao(tbAlbumDaoConfig, this);
        tbMediaPubHistoryDao = new TbMediaPubHistoryDao(tbMediaPubHistoryDaoConfig, this);
        tbRecommendDao = new TbRecommendDao(tbRecommendDaoConfig, this);
        tbRoundVersionDao = new TbRoundVersionDao(tbRoundVersionDaoConfig, this);
        tbUserDao = new TbUserDao(tbUserDaoConfig, this);
        tbVersionDao = new TbVersionDao(tbVersionDaoConfig, this);
        tbADDao = new TbADDao(tbADDaoConfig, this);
        tbNoticeDao = new TbNoticeDao(tbNoticeDaoConfig, this);

        // Maps each entity class to its DAO so the session's class-based calls such as insert,
        // load or delete find the right table; the entity and DAO names differ, for instance
        // HistoryRecord goes to TbMediaPubHistoryDao and LoginUserRecord to TbUserDao.
        registerDao(CachedMedia.class, tbMediaDao);
        registerDao(AlbumEntity.class, tbAlbumDao);
        registerDao(HistoryRecord.class, tbMediaPubHistoryDao);
        registerDao(RecommendRecord.class, tbRecommendDao);
        registerDao(RoundVersionRecord.class, tbRoundVersionDao);
        registerDao(LoginUserRecord.class, tbUserDao);
        registerDao(HistoryVersionRecord.class, tbVersionDao);
        registerDao(TbAD.class, tbADDao);
        registerDao(TbNotice.class, tbNoticeDao);
    }

    public TbMediaDao getTbMediaDao() {
        return tbMediaDao;
    }

    public TbAlbumDao getTbAlbumDao() {
        return tbAlbumDao;
    }

    public TbMediaPubHistoryDao getTbMediaPubHistoryDao() {
        return tbMediaPubHistoryDao;
    }

    public TbRecommendDao getTbRecommendDao() {
        return tbRecommendDao;
    }

    public TbRoundVersionDao getTbRoundVersionDao() {
        return tbRoundVersionDao;
    }

    public TbUserDao getTbUserDao() {
        return tbUserDao;
    }

    public TbVersionDao getTbVersionDao() {
        return tbVersionDao;
    }

    public TbADDao getTbADDao() {
        return tbADDao;
    }

    public TbNoticeDao getTbNoticeDao() {
        return tbNoticeDao;
    }

}
