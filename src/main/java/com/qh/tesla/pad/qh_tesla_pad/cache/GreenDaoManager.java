/*
 * Keeps the app's local greenDAO/SQLite cache of media, albums, recommendations, play history,
 * login users and version JSON, and scopes most queries to the user id that AppContext reports. It
 * is a singleton. Most methods check the DAO field they need and, if it is null, open the
 * "tesla-db" database themselves and take that DAO from a fresh session, so they still work when
 * the constructor's setup failed. Album syncing runs from saveAlbumPublish through
 * syncAlbumPublish and saveAlbum. When an album's timeUpdated changes, that path drops the album's
 * media rows, downloaded files, queued download tasks, play history and server-side collection
 * marks before the album is stored again. Download state lives in the media rows, and
 * markMediaDownloaded and resetDownloadState change every row of the user that shares a vid. Only
 * some methods are synchronized, so the others can run at the same time on the shared DAO fields.
 */
package com.qh.tesla.pad.qh_tesla_pad.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeTabVIPBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.bean.Recommend;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;
import qhtesla.th.greeandao.DaoMaster;
import qhtesla.th.greeandao.DaoSession;
import qhtesla.th.greeandao.HistoryRecord;
import qhtesla.th.greeandao.HistoryVersionRecord;
import qhtesla.th.greeandao.LoginUserRecord;
import qhtesla.th.greeandao.RecommendRecord;
import qhtesla.th.greeandao.RoundVersionRecord;
import qhtesla.th.greeandao.TbADDao;
import qhtesla.th.greeandao.TbAlbumDao;
import qhtesla.th.greeandao.TbMediaDao;
import qhtesla.th.greeandao.TbMediaPubHistoryDao;
import qhtesla.th.greeandao.TbNoticeDao;
import qhtesla.th.greeandao.TbRecommendDao;
import qhtesla.th.greeandao.TbRoundVersionDao;
import qhtesla.th.greeandao.TbUserDao;
import qhtesla.th.greeandao.TbVersionDao;

public class GreenDaoManager {

    /**
     * Marked volatile so the unlocked null check in getInstance never sees a reference to a
     * half-built manager from another thread.
     */
    private static volatile GreenDaoManager instance;

    private TbMediaDao mediaDao;
    private TbRecommendDao recommendDao;
    private TbUserDao userDao;
    private TbVersionDao versionDao;
    /**
     * Filled from the same getTbVersionDao() call as versionDao. saveHistoryVersion writes through
     * this field and loadHistoryVersion reads through versionDao, so both work on the same table.
     */
    private TbVersionDao versionCacheDao;
    private TbNoticeDao noticeDao;
    private TbADDao adDao;
    private TbAlbumDao albumDao;
    private TbRoundVersionDao roundVersionDao;
    private TbMediaPubHistoryDao mediaPubHistoryDao;

    /**
     * Private so that getInstance is the only way to build the manager.
     */
    private GreenDaoManager() {
        try {
            // The session that AppContext already holds is used first, so this manager and the
            // rest of the app share the same DAOs when one exists.
            DaoSession session = AppContext.getInstance().getDaoSession();

            if (session == null) {
                // Reached only when AppContext has no session yet. In that case the database is
                // opened directly and a private session is built for this manager.
                SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
                DaoMaster master = new DaoMaster(db);
                session = master.newSession();
            }

            mediaDao = session.getTbMediaDao();
            recommendDao = session.getTbRecommendDao();
            userDao = session.getTbUserDao();
            versionDao = session.getTbVersionDao();
            versionCacheDao = session.getTbVersionDao();
            noticeDao = session.getTbNoticeDao();
            adDao = session.getTbADDao();
            this.albumDao = session.getTbAlbumDao();
            this.roundVersionDao = session.getTbRoundVersionDao();
            mediaPubHistoryDao = session.getTbMediaPubHistoryDao();
        } catch (Exception ex) {
            Log.i("GreenDaoManager","GreenDaoManager: " + ex);
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a manager.
     */
    public static GreenDaoManager getInstance() {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns every media row with Downloaded set to 1 for the current user, across all albums, in
     * the order the query yields them.
     */
    public List<CachedMedia> getDownloadedMedias() {

        // Lazy open: used only when the constructor left mediaDao null. The new session serves
        // just this one DAO, and the field keeps it for later calls.
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Downloaded.eq(1), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        return qb.build().list();
    }

    /**
     * Returns the first album row with this aid for the current user, or null when there is none.
     * When a match exists the query runs twice, once for the size check and once for the get.
     */
    public AlbumEntity getAlbumById(int aid) {
        if (this.albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            this.albumDao = session.getTbAlbumDao();
        }

        QueryBuilder<AlbumEntity> qb = this.albumDao.queryBuilder();
        qb.where(qb.and(TbAlbumDao.Properties.Aid.eq(aid), TbAlbumDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        if (qb.list().size() > 0)
            return qb.list().get(0);
        else
            return null;
    }

    /**
     * Returns the albums that hold at least one downloaded media of the current user. albumDao
     * gets no lazy open here, so it must already have been set by the constructor or by another
     * method.
     */
    public List<AlbumEntity> getAlbumsWithDownloads() {

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Downloaded.eq(1), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        List<CachedMedia> list = qb.build().list();

        // Collects distinct album ids in first-seen order. For example, downloaded rows with album
        // ids 3, 3, 7 give [3, 7], and only albums 3 and 7 are then fetched.
        List<Integer> aids = new ArrayList<>();
        for (CachedMedia m : list) {
            if (!aids.contains(m.getAlbumId()))
                aids.add(m.getAlbumId());
        }

        // With no downloaded media, aids is empty and the IN condition matches no albums.
        QueryBuilder<AlbumEntity> qb2 = this.albumDao.queryBuilder();
        qb2.where(qb2.and(TbAlbumDao.Properties.Aid.in(aids), TbAlbumDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        return qb2.list();
    }

    /**
     * Like getDownloadedMedias, but limited to one album. The three conditions are combined with
     * AND.
     */
    public List<CachedMedia> getDownloadedMediasByAlbum(int albumId) {

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()), TbMediaDao.Properties.AlbumId.eq(albumId),
                TbMediaDao.Properties.Downloaded.eq(1)));
        return qb.build().list();
    }

    /**
     * Returns every row of the album for the current user, downloaded or not. The deletion paths
     * use it to find everything that belongs to a stale album.
     */
    public List<CachedMedia> getMediasByAlbum(int aid) {

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()), TbMediaDao.Properties.AlbumId.eq(aid)));
        return qb.build().list();
    }

    /**
     * Adds up getSize() over the album's downloaded rows of the current user and returns 0 when
     * none match. Rows that are not downloaded are left out, so their size plays no part.
     */
    public int getTotalSizeByAlbum(int aid) {
        int size = 0;

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Downloaded.eq(1),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()), TbMediaDao.Properties.AlbumId.eq(aid)));
        List<CachedMedia> medias = qb.build().list();
        // The size guard only skips an empty loop, so the result for no rows is the initial 0.
        if (medias.size() > 0) {
            for (CachedMedia media : medias)
                size += media.getSize();
        }

        return size;
    }

    /**
     * Counts the album's downloaded rows by loading them all and taking the list size.
     */
    public int countDownloadedByAlbum(int aid) {

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Downloaded.eq(1),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()), TbMediaDao.Properties.AlbumId.eq(aid)));

        return qb.build().list().size();
    }

    /**
     * Marks every row of the current user that carries the task's vid as downloaded, with the
     * task's path and size. One video can sit in several rows, for example one per album, and they
     * all share one file. Each touched row's album is flagged isNew 1.
     */
    public void markMediaDownloaded(DownloadTask task) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaDao = session.getTbMediaDao();
        }

        String vid = task.getVid();
        QueryBuilder<CachedMedia> qb1 = mediaDao.queryBuilder();
        // The build() result is not kept; qb1.list() below runs the query itself. This list feeds
        // the branch that handles several rows.
        qb1.where(qb1.and(TbMediaDao.Properties.Vid.eq(vid),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();
        List<CachedMedia> list = qb1.list();

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Vid.eq(task.getVid()),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));

        // Nothing changes when no row has this vid, such as a task for a row that was deleted
        // while it was downloading.
        if (qb.list().size() != 0) {
            if (qb.list().size() == 1) {
                CachedMedia media = qb.list().get(0);
                media.setDownloaded(1);
                media.setDownloadPath(task.getDownloadPath());
                media.setSize(task.getSize());
                // The album flag is set before the media row is written, so the album is flagged
                // even if the media update that follows throws.
                this.setAlbumIsNew(media.getAlbumId(), 1);
                mediaDao.update(media);
            } else {
                // Several rows share the vid: each one gets the same path and size and its own
                // album flagged. For example, vid rows in albums 4 and 9 flag both albums.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setDownloaded(1);
                    list.get(i).setDownloadPath(task.getDownloadPath());
                    list.get(i).setSize(task.getSize());
                    this.setAlbumIsNew(list.get(i).getAlbumId(), 1);
                    mediaDao.update(list.get(i));
                }
            }
        }
    }

    /**
     * The argument is matched against MedPubId, not Vid. The first matching row's vid is then used
     * to clear download state on every row of the user with that vid. For example, rows with
     * MedPubId 5 and 9 that share one vid are both set to size 0, path "" and Downloaded 0 by
     * resetDownloadState(5). No file is removed here.
     */
    public void resetDownloadState(int vid) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.MedPubId.eq(vid),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));

        // No row for this MedPubId means there is no vid to follow, so nothing is reset.
        if (qb.list().size() != 0) {
            //reset download state of other same video media
            String uid = qb.list().get(0).getVid();
            QueryBuilder<CachedMedia> qb1 = mediaDao.queryBuilder();
            qb1.where(qb1.and(TbMediaDao.Properties.Vid.eq(uid),
                    TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

            List<CachedMedia> list = qb1.list();

            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSize(0L);
                list.get(i).setDownloadPath("");
                list.get(i).setDownloaded(0);
                mediaDao.update(list.get(i));
            }

        }
    }

    /**
     * True when the row with this MedPubId for the current user has Downloaded set to 1. Calling
     * resetDownloadState on it or on a sibling with the same vid turns the answer false.
     */
    public boolean isDownloaded(int medPubId) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.MedPubId.eq(medPubId), TbMediaDao.Properties.Downloaded.eq(1),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));

        return qb.list().size() > 0;
    }

    /**
     * Returns the first of possibly several rows that share this vid, or null when none exist for
     * the current user.
     */
    public CachedMedia getMediaByVid(String vid) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Vid.eq(vid), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

        if (qb.list().size() == 0) return null;

        return qb.list().get(0);
    }

    /**
     * Returns the first row with this MedPubId for the current user, or null.
     */
    public CachedMedia getMediaByMedPubId(int medPubId) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.MedPubId.eq(medPubId), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

        if (qb.list().size() == 0) return null;
        return qb.list().get(0);
    }

    /**
     * Counts the current user's rows that share this vid. A result above 1 means one video is
     * referenced by more than one row.
     */
    public int countMediaByVid(String vid) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Vid.eq(vid), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

        return qb.list().size();
    }

    /**
     * Stores each MediaPub as a media row keyed by MediaId and user. New rows start as not
     * downloaded, not collected, isNew 1, with zero playtime. j counts list positions from 1 for
     * both new and existing entries, so index follows the order of mediaPubs. For example, in a
     * list of three where the second already exists, the new rows get index 1 and 3 and the
     * existing row gets 2 only if its index is null.
     */
    public void saveMediaPubs(List<MediaPub> mediaPubs, String yearMonth, String version) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        int j = 0;
        for (MediaPub pub : mediaPubs) {
            QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
            qb.where(qb.and(TbMediaDao.Properties.MediaId.eq(pub.getId()), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

            // The MediaId filter does not include the album, so a media already stored under
            // another album counts as existing and gets no second row. saveMediaPubsForAlbum
            // differs on exactly this point.
            if (qb.list().size() == 0) {
                CachedMedia media = new CachedMedia();
                j++;
                media.setMediaId(pub.getId());
                media.setName(pub.getName());
                media.setType(pub.getType());
                media.setPictureUrl(pub.getPictureUrl());
                media.setVid(pub.getDataPath());
                media.setTimeUpdated(pub.getTimeUpdated());
                media.setDownloaded(0);
                media.setTimeUpdated(pub.getTimeUpdated());
                media.setDescription(pub.getDescription());
                media.setAlbumId(pub.getAlbumId());
                media.setCopyright(pub.getCopyright());
                media.setMedPubId(pub.getMedPubId());
                media.setIsCollected(0);
                media.setPlaytime(0L);
                media.setAlbumYearMonth(yearMonth);
                media.setAlbumVersion(version);
                media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                media.setIsNew(1);
                media.setDuration(pub.getDuration());
                media.setIndex(j);
                media.setVideoType(pub.getVideoType());

                mediaDao.insert(media);
            } else {
                CachedMedia localMedia = qb.list().get(0);
                j++;

                // A second row is inserted when the stored userId string does not equal the
                // current user id rendered as a string.
                if (!localMedia.getUserId().equals(String.valueOf(AppContext.getInstance().getUserId()))) {
                    CachedMedia media = new CachedMedia();
                    media.setMediaId(pub.getId());
                    media.setName(pub.getName());
                    media.setType(pub.getType());
                    media.setPictureUrl(pub.getPictureUrl());
                    media.setVid(pub.getDataPath());
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDownloaded(0);
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDescription(pub.getDescription());
                    media.setAlbumId(pub.getAlbumId());
                    media.setCopyright(pub.getCopyright());
                    media.setMedPubId(pub.getMedPubId());
                    media.setIsCollected(0);
                    media.setPlaytime(0L);
                    media.setAlbumYearMonth(yearMonth);
                    media.setAlbumVersion(version);
                    media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                    media.setIsNew(1);
                    media.setDuration(pub.getDuration());
                    media.setIndex(j);
                    media.setVideoType(pub.getVideoType());

                    mediaDao.insert(media);
                }

                // Existing rows keep all their stored fields, including download state. Only a
                // missing index is filled in with this list position.
                if (localMedia.getIndex() == null) {
                    localMedia.setIndex(j);
                    mediaDao.update(localMedia);
                }
            }
        }
    }

    /**
     * Returns the current user's albums that match both the cbsNumber and the yearsMonth, possibly
     * none. The first list() call's result is not used; the second call runs the query again for
     * the return value.
     */
    public List<AlbumEntity> findAlbums(String cbsnumber, String yearMonth) {
        if (this.albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            this.albumDao = session.getTbAlbumDao();
        }

        QueryBuilder<AlbumEntity> qb = this.albumDao.queryBuilder();
        qb.where(qb.and(TbAlbumDao.Properties.CbsNumber.eq(cbsnumber), TbAlbumDao.Properties.YearsMonth.eq(yearMonth),
                TbAlbumDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        qb.list();

        return qb.list();
    }

    /**
     * Removes the row and everything tied to it except the file on disk. Queued download tasks
     * with the same vid are cancelled, and download state is cleared on every row of the user
     * sharing the vid. Callers that also want the file gone must delete it before calling, while
     * isDownloaded can still see it.
     */
    public void deleteMedia(CachedMedia media) {
        DownloadManager downloadManager = DownloadManager.getInstance(AppContext.getContext());
        ConcurrentLinkedQueue<DownloadTask> tasks = downloadManager.getTaskQueue();
        // Tasks are removed while the queue is iterated. A ConcurrentLinkedQueue iterator is
        // weakly consistent and does not throw ConcurrentModificationException, so the loop keeps
        // going after each removal.
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                // media.getVid() is dereferenced, so the row must have a vid whenever the queue
                // holds tasks.
                if (media.getVid().equals(task.getVid())) {
                    downloadManager.removeTask(task);
                }
            }
        }

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        // The reset runs before the delete because resetDownloadState finds the vid by looking up
        // this row's MedPubId. Deleting first could leave sibling rows with the same vid still
        // marked as downloaded.
        this.resetDownloadState(media.getMedPubId());
        mediaDao.delete(media);
    }

    /**
     * Only does anything when cbsNumber contains the marker string and the album's reversion is
     * "1". Every local album for that cbsNumber and yearsMonth is deleted. When the server's
     * timeUpdated differs from the stored one, the album's media are purged first: server
     * collection marks, queued tasks, downloaded files, play history and rows. An album whose
     * timeUpdated matches loses only its album row.
     */
    public void syncAlbumMedias(AlbumXMedias albumXMedias, String cbsNumber) {

        if (cbsNumber.contains("月龄") && "1".equals(albumXMedias.getReversion())) {
            List<AlbumEntity> albums = this.findAlbums(cbsNumber, albumXMedias.getYearsMonth());
            if (albums.size() > 0) {
                for (AlbumEntity album : albums) {
                    if (!albumXMedias.getTimeUpdated().equals(album.getTimeUpdated())) {

                        // The queue is read once per stale album. Tasks are still removed one by
                        // one through DownloadManager.
                        ConcurrentLinkedQueue<DownloadTask> taskQueue = DownloadManager.getInstance(AppContext.getContext()).getTaskQueue();

                        List<CachedMedia> medias = this.getMediasByAlbum(album.getAid());
                        // uncollectMedias returns at once; its requests run on another thread
                        // while the rows are deleted below.
                        this.uncollectMedias(medias);
                        if (medias.size() > 0) {
                            for (CachedMedia media : medias) {
                                if (taskQueue.size() > 0) {
                                    for (DownloadTask task : taskQueue) {
                                        if (task.getVid().equals(media.getVid())) {
                                            DownloadManager.getInstance(AppContext.getContext()).removeTask(task);
                                        }
                                    }
                                }
                                // The file is removed only while the row still counts as
                                // downloaded. This check must come before deleteMedia, because
                                // deleteMedia resets Downloaded on this row and its same-vid
                                // siblings. A later sibling therefore fails the check, so a shared
                                // file is deleted once.
                                if (GreenDaoManager.getInstance().isDownloaded(media.getMedPubId()))
                                    FileUtils.deleteFile(new File(media.getDownloadPath()));

                                // Play history entries for the MedPubId are removed across all
                                // users, since deleteMediaPubHistory does not filter by user.
                                this.deleteMediaPubHistory(media.getMedPubId());
                                this.deleteMedia(media);
                            }
                        }
                    }

                    // Outside the timeUpdated check, so matching albums are deleted too.
                    this.deleteAlbum(album);
                }
            }
        }
    }

    /**
     * True only when both lists are non-null, the same size, and every element of album1 is found
     * in album2 by equals. The result therefore depends on how AlbumXMedias defines equality.
     * Duplicates are not counted: [a, a] and [a, b] give true because both a's are found.
     */
    private boolean sameMediaList(List<AlbumXMedias> album1, List<AlbumXMedias> album2) {
        if (null == album1 || null == album2) return false;

        if (album1.size() != album2.size()) return false;

        for (AlbumXMedias media : album1) {
            if (!album2.contains(media)) return false;
        }
        return true;
    }

    //仅当 albumsLocal 和 albumsNet 的数据不同时
    //才执行本地音视频资料的删除
    private void syncAlbumPublish(AlbumPublish albumPublish, String jsonString) {
        // Decides whether a new album list from the server should replace local albums and, if so,
        // purges the stale ones. saveAlbumPublish then stores the server list.
        String cbsNumber = albumPublish.getCbsNumber();
        // The JSON must hold an "albumXMedias" key, or toString() on the missing value throws
        // before anything is deleted.
        Map<String, Object> dataMap = JsonUtil.toMap(jsonString);
        List<AlbumXMedias> albumsNet = JsonUtil.toList(dataMap.get("albumXMedias").toString(), AlbumXMedias.class);
        // All server albums must pass the marker and reversion check; the first one that fails
        // ends the method with nothing deleted. An empty list passes this check, but the loops
        // below then have nothing to work on.
        for (AlbumXMedias albumXMedias : albumsNet) {
            if (cbsNumber.contains("月龄") && "1".equals(albumXMedias.getReversion())) {
            } else return;
        }
        //加载本地数据
        for (AlbumXMedias albumXMedias : albumsNet) {
            // Checks the server albums' yearsMonth values in order. The method stops without
            // deleting anything at the first yearsMonth that has no local albums, or as soon as
            // the whole server list matches the local albums of one yearsMonth.
            List<AlbumEntity> albums = this.findAlbums(cbsNumber, albumXMedias.getYearsMonth());
            if (albums.size() == 0)
                return;
            List<AlbumXMedias> albumsLocal = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                // Local albums are turned into AlbumXMedias with only id and timeUpdated set, so
                // sameMediaList can compare them with the server list.
                AlbumXMedias localMedia = new AlbumXMedias();
                localMedia.setId(albums.get(i).getAid());
                localMedia.setTimeUpdated(albums.get(i).getTimeUpdated());

                albumsLocal.add(localMedia);
            }
            if (sameMediaList(albumsNet, albumsLocal))
                return;
        }

        // Same purge as syncAlbumMedias, run for each server album's yearsMonth. Every local album
        // found is deleted; its media are also purged only when its timeUpdated differs from the
        // server value.
        for (AlbumXMedias albumXMedias : albumsNet) {
            List<AlbumEntity> albums = this.findAlbums(cbsNumber, albumXMedias.getYearsMonth());

            for (AlbumEntity album : albums) {
                if (!albumXMedias.getTimeUpdated().equals(album.getTimeUpdated())) {
                    ConcurrentLinkedQueue<DownloadTask> taskQueue = DownloadManager.getInstance(AppContext.getContext()).getTaskQueue();

                    // The media list is read before any row is deleted. uncollectMedias and the
                    // loop below then work from the same entities.
                    List<CachedMedia> medias = this.getMediasByAlbum(album.getAid());
                    this.uncollectMedias(medias);
                    if (medias.size() > 0) {
                        for (CachedMedia media : medias) {
                            if (taskQueue.size() > 0) {
                                for (DownloadTask task : taskQueue) {
                                    if (task.getVid().equals(media.getVid())) {
                                        DownloadManager.getInstance(AppContext.getContext()).removeTask(task);
                                    }
                                }
                            }
                            if (GreenDaoManager.getInstance().isDownloaded(media.getMedPubId()))
                                FileUtils.deleteFile(new File(media.getDownloadPath()));

                            this.deleteMediaPubHistory(media.getMedPubId());
                            this.deleteMedia(media);
                        }
                    }
                }

                this.deleteAlbum(album);
            }
        }
    }

    /**
     * Synchronized and otherwise like saveMediaPubs, except rows are keyed by MediaId, AlbumId and
     * user. The same media in two albums therefore gets two rows, each with its own index k
     * counted from 1 in list order.
     */
    public synchronized void saveMediaPubsForAlbum(List<MediaPub> mediaPubs, String yearMonth, String version) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        int k = 0;
        for (MediaPub pub : mediaPubs) {
            QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
            // Because AlbumId is part of the match, a media moved to a new album gets a new row,
            // and the row under the old album stays.
            qb.where(qb.and(TbMediaDao.Properties.MediaId.eq(pub.getId()), TbMediaDao.Properties.AlbumId.eq(pub.getAlbumId()),
                    TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

            if (qb.list().size() == 0) {
                CachedMedia media = new CachedMedia();
                k++;
                media.setMediaId(pub.getId());
                media.setName(pub.getName());
                media.setType(pub.getType());
                media.setPictureUrl(pub.getPictureUrl());
                media.setVid(pub.getDataPath());
                media.setTimeUpdated(pub.getTimeUpdated());
                media.setDownloaded(0);
                media.setTimeUpdated(pub.getTimeUpdated());
                media.setDescription(pub.getDescription());
                media.setAlbumId(pub.getAlbumId());
                media.setCopyright(pub.getCopyright());
                media.setMedPubId(pub.getMedPubId());
                media.setIsCollected(0);
                media.setPlaytime(0L);
                media.setAlbumYearMonth(yearMonth);
                media.setAlbumVersion(version);
                media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                media.setIsNew(1);
                media.setDuration(pub.getDuration());
                media.setIndex(k);
                media.setVideoType(pub.getVideoType());

                mediaDao.insert(media);
            } else {
                CachedMedia localMedia = qb.list().get(0);
                k++;

                if (!localMedia.getUserId().equals(String.valueOf(AppContext.getInstance().getUserId()))) {
                    CachedMedia media = new CachedMedia();
                    media.setMediaId(pub.getId());
                    media.setName(pub.getName());
                    media.setType(pub.getType());
                    media.setPictureUrl(pub.getPictureUrl());
                    media.setVid(pub.getDataPath());
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDownloaded(0);
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDescription(pub.getDescription());
                    media.setAlbumId(pub.getAlbumId());
                    media.setCopyright(pub.getCopyright());
                    media.setMedPubId(pub.getMedPubId());
                    media.setIsCollected(0);
                    media.setPlaytime(0L);
                    media.setAlbumYearMonth(yearMonth);
                    media.setAlbumVersion(version);
                    media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                    media.setIsNew(1);
                    media.setDuration(pub.getDuration());
                    media.setIndex(k);
                    media.setVideoType(pub.getVideoType());

                    mediaDao.insert(media);
                }

                // As in saveMediaPubs, an existing row only has a missing index filled in; its
                // other fields and download state are kept.
                if (localMedia.getIndex() == null) {
                    localMedia.setIndex(k);
                    mediaDao.update(localMedia);
                }
            }
        }
    }

    /**
     * Stores a VIP tab entry as an album, using its name as the cbsNumber. A null bean is ignored.
     */
    public synchronized void saveHomeTabVip(HomeTabVIPBean homeTabVIPBean) {
        if (null == homeTabVIPBean)
            return;
        getInstance().saveAlbum(toAlbumXMedias(homeTabVIPBean), homeTabVIPBean.getName());
    }

    /**
     * Copies the bean field for field. Version is taken from the name, the same value
     * saveHomeTabVip passes as cbsNumber.
     */
    private AlbumXMedias toAlbumXMedias(HomeTabVIPBean homeTabVIPBean) {
        AlbumXMedias media = new AlbumXMedias();
        media.setId(homeTabVIPBean.getId());
        media.setCopyright(homeTabVIPBean.getCopyright());
        media.setGift(homeTabVIPBean.getGift());
        media.setName(homeTabVIPBean.getName());
        media.setYearsMonth(homeTabVIPBean.getYearsMonth());
        media.setTimeUpdated(homeTabVIPBean.getTimeUpdated());
        media.setVersion(homeTabVIPBean.getName());
        return media;
    }

    /**
     * Order matters: syncAlbumPublish may first delete stale local albums. Each server album is
     * then saved, so a deleted album is inserted again as new, with isNew 0. A null publish or
     * empty JSON changes nothing. The JSON is parsed here a second time, separately from the parse
     * inside syncAlbumPublish.
     */
    public void saveAlbumPublish(AlbumPublish albumPublish, String jsonString) {
        if (albumPublish == null || TextUtils.isEmpty(jsonString))
            return;
        syncAlbumPublish(albumPublish, jsonString);
        Map<String, Object> dataMap = JsonUtil.toMap(jsonString);
        List<AlbumXMedias> albums = JsonUtil.toList(dataMap.get("albumXMedias").toString(), AlbumXMedias.class);
        for (AlbumXMedias album : albums) {
            getInstance().saveAlbum(album, albumPublish.getCbsNumber());
        }
    }

    /**
     * Inserts the album for the current user when no row with its aid exists. When a row exists
     * and its timeUpdated differs from the incoming one, all media rows of that aid are deleted
     * and the album row is overwritten. The overwrite keeps the same primary key and isNew value.
     * When timeUpdated matches, nothing changes, not even name or gift.
     */
    private void saveAlbum(AlbumXMedias album, String cbsNumber) {
        if (albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            this.albumDao = session.getTbAlbumDao();
        }

        QueryBuilder<AlbumEntity> qb = this.albumDao.queryBuilder();
        // The user id is compared here as a String, while most other queries in this class pass
        // getUserId() as it is.
        qb.where(qb.and(TbAlbumDao.Properties.Aid.eq(album.getId()),
                TbAlbumDao.Properties.UserId.eq(String.valueOf(AppContext.getInstance().getUserId()))));


        if (qb.list().size() == 0) {
            AlbumEntity albumEntity = new AlbumEntity();
            albumEntity.setAid(album.getId());
            albumEntity.setCbsNumber(cbsNumber);
            albumEntity.setCopyright(album.getCopyright());
            albumEntity.setGift(album.getGift());
            albumEntity.setName(album.getName());
            albumEntity.setTimeUpdated(album.getTimeUpdated());
            albumEntity.setYearsMonth(album.getYearsMonth());
            albumEntity.setIsNew(0);
            albumEntity.setUserId(String.valueOf(AppContext.getInstance().getUserId()));

            this.albumDao.insert(albumEntity);

        } else {
            AlbumEntity localAlbum = qb.list().get(0);

            // The stored timeUpdated is dereferenced, so a row saved without one makes this
            // comparison throw.
            if (!localAlbum.getTimeUpdated().equals(album.getTimeUpdated())) {
                // Media rows are removed through deleteMedia, which cancels queued tasks and
                // clears download state. Downloaded files and play history stay in place here.
                this.deleteMediasByAlbum(album.getId());

                AlbumEntity albumEntity = new AlbumEntity();
                albumEntity.setId(localAlbum.getId());
                albumEntity.setAid(album.getId());
                albumEntity.setCbsNumber(cbsNumber);
                albumEntity.setCopyright(album.getCopyright());
                albumEntity.setGift(album.getGift());
                albumEntity.setName(album.getName());
                albumEntity.setTimeUpdated(album.getTimeUpdated());
                albumEntity.setYearsMonth(album.getYearsMonth());
                albumEntity.setIsNew(localAlbum.getIsNew());
                albumEntity.setUserId(String.valueOf(AppContext.getInstance().getUserId()));

                this.albumDao.update(albumEntity);
            }
        }
    }

    /**
     * Deletes each media row of the album for the current user in turn through deleteMedia. An
     * album without rows is a no-op.
     */
    private void deleteMediasByAlbum(int aid) {
        List<CachedMedia> medias = this.getMediasByAlbum(aid);

        for (CachedMedia media : medias) {
            this.deleteMedia(media);
        }
    }

    /**
     * Runs on a new thread so the network calls and pauses do not block the caller. For each media
     * whose MedPubId is among the collected ids it calls ApiClient.removeFromCollection, and it
     * sleeps 200 ms after every media whether or not a call was made, so 10 media take about 2 s.
     * It only reads the entity objects handed in, so deleting their rows afterwards does not
     * change the ids sent.
     */
    private void uncollectMedias(List<CachedMedia> medias) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The collected ids are read once when the thread starts, so ids collected or
                // removed later in the loop are not seen.
                List<Integer> collectedIds = AppContext.getInstance().getCollectedMedPubIds();

                for (CachedMedia m : medias) {
                    if (collectedIds.contains(m.getMedPubId())) {
                        ApiClient.removeFromCollection(m.getMedPubId(), uncollectCallback);
                    }
                    try {
                        // sleep is static, so this pauses the worker thread. An interrupt only
                        // ends the current pause early; the loop carries on with the next media.
                        Thread.currentThread().sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Both callbacks are empty, so the results of the requests made in uncollectMedias are
     * ignored.
     */
    private x uncollectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers,
                      String responseString, Throwable throwable) {
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
        }
    };


    /**
     * Removes only the album row; its media rows must be handled by the caller, as the sync paths
     * do before they get here.
     */
    private void deleteAlbum(AlbumEntity album) {
        if (albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            this.albumDao = session.getTbAlbumDao();
        }

        this.albumDao.delete(album);
    }

    /**
     * Keyed by MedPubId and user. k counts every list element before the lookup, so it always
     * equals the element's 1-based position. A row whose timeUpdated changed is rewritten in place
     * under its old primary key. Downloaded, isCollected and playtime are reset to 0 and isNew to
     * 1, so the user must download it again.
     */
    public void saveMedias(List<Media> medias, String version, String yearMonth) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        int k = 0;
        for (Media pub : medias) {
            k++;
            QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
            qb.where(qb.and(TbMediaDao.Properties.MedPubId.eq(pub.getMedPubId()), TbMediaDao.Properties.UserId.eq(String.valueOf(AppContext.getInstance().getUserId())))).build();

            if (qb.list().size() == 0) {
                CachedMedia media = new CachedMedia();
                media.setMediaId(pub.getId());
                media.setName(pub.getName());
                media.setType(pub.getType());
                media.setPictureUrl(pub.getPictureUrl());
                media.setVid(pub.getDataPath());
                media.setTimeUpdated(pub.getTimeUpdated());
                media.setDownloaded(0);
                media.setTimeUpdated(pub.getTimeUpdated());
                media.setDescription(pub.getDescription());
                media.setAlbumId(pub.getAlbumId());
                media.setCopyright(pub.getCopyright());
                media.setMedPubId(pub.getMedPubId());
                media.setIsCollected(0);
                media.setPlaytime(0L);
                media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                media.setAlbumYearMonth(yearMonth);
                media.setAlbumVersion(version);
                media.setIsNew(1);
                media.setDuration(pub.getDuration());
                media.setIndex(k);
                media.setVideoType(pub.getVideoType());

                mediaDao.insert(media);
            } else {
                CachedMedia localMedia = qb.list().get(0);
                // Same as in saveMediaPubs: a differing stored userId string adds a second row
                // instead of changing the found one.
                if (!localMedia.getUserId().equals(String.valueOf(AppContext.getInstance().getUserId()))) {
                    CachedMedia media = new CachedMedia();
                    media.setMediaId(pub.getId());
                    media.setName(pub.getName());
                    media.setType(pub.getType());
                    media.setPictureUrl(pub.getPictureUrl());
                    media.setVid(pub.getDataPath());
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDownloaded(0);
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDescription(pub.getDescription());
                    media.setAlbumId(pub.getAlbumId());
                    media.setCopyright(pub.getCopyright());
                    media.setMedPubId(pub.getMedPubId());
                    media.setIsCollected(0);
                    media.setPlaytime(0L);
                    media.setAlbumYearMonth(yearMonth);
                    media.setAlbumVersion(version);
                    media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                    media.setIsNew(1);
                    media.setDuration(pub.getDuration());
                    media.setIndex(k);
                    media.setVideoType(pub.getVideoType());

                    mediaDao.insert(media);
                } else if (!localMedia.getTimeUpdated().equals(pub.getTimeUpdated())) {
                    CachedMedia media = new CachedMedia();
                    media.setId(localMedia.getId());
                    media.setMediaId(pub.getId());
                    media.setName(pub.getName());
                    media.setType(pub.getType());
                    media.setPictureUrl(pub.getPictureUrl());
                    media.setVid(pub.getDataPath());
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDownloaded(0);
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDescription(pub.getDescription());
                    media.setAlbumId(pub.getAlbumId());
                    media.setCopyright(pub.getCopyright());
                    media.setMedPubId(pub.getMedPubId());
                    media.setIsCollected(0);
                    media.setPlaytime(0L);
                    media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                    media.setAlbumYearMonth(yearMonth);
                    media.setAlbumVersion(version);
                    media.setIsNew(1);
                    media.setDuration(pub.getDuration());
                    media.setIndex(k);
                    media.setVideoType(pub.getVideoType());

                    mediaDao.update(media);
                    // Points localMedia at the row just written. Its index is already k, so the
                    // check below skips a second update.
                    localMedia = media;
                }

                // An unchanged existing row only gets its index filled when it has none.
                if (localMedia.getIndex() == null) {
                    localMedia.setIndex(k);
                    mediaDao.update(localMedia);
                }
            }
        }
    }

    /**
     * where() with several conditions combines them with AND, the same as the explicit and() used
     * elsewhere. The answer comes from the first matching row; no row gives false.
     */
    public boolean isNewMedia(int id) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(TbMediaDao.Properties.MedPubId.eq(id), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())).build();

        if (qb.list().size() > 0)
            return qb.list().get(0).getIsNew() == 1;
        else
            return false;
    }

    /**
     * True as soon as any row of the album for the current user still has isNew 1; an album with
     * no rows gives false.
     */
    public boolean hasNewMediaInAlbum(int aid) {

        List<CachedMedia> medias = this.getMediasByAlbum(aid);

        for (CachedMedia media : medias) {
            if (media.getIsNew() == 1)
                return true;
        }

        return false;
    }

    /**
     * Clears isNew only on the first row with this MedPubId; other rows with the same MedPubId
     * keep their flag.
     */
    public void markMediaViewed(int medPubId) {

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.MedPubId.eq(medPubId), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

        if (qb.list().size() != 0) {
            CachedMedia media = qb.list().get(0);
            media.setIsNew(0);
            mediaDao.update(media);
        }
    }

    /**
     * Sets isNew on the first album row with this aid for the current user. A missing album is
     * ignored. markMediaDownloaded uses it to flag albums that gained a download.
     */
    public void setAlbumIsNew(int aid, int isNew) {

        if (this.albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            this.albumDao = session.getTbAlbumDao();
        }

        QueryBuilder<AlbumEntity> qb = this.albumDao.queryBuilder();
        qb.where(qb.and(TbAlbumDao.Properties.Aid.eq(aid), TbAlbumDao.Properties.UserId.eq(AppContext.getInstance().getUserId()))).build();

        if (qb.list().size() != 0) {
            AlbumEntity entity = qb.list().get(0);
            entity.setIsNew(isNew);
            this.albumDao.update(entity);
        }
    }

    /**
     * Rebuilds Recommend objects from stored records. Media are looked up across all users' rows,
     * since this query has no user filter. recommendDao gets no lazy open here.
     */
    public List<Recommend> getRecommends() {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        List<CachedMedia> medias = qb.build().list();

        QueryBuilder<RecommendRecord> qb1 = recommendDao.queryBuilder();
        List<RecommendRecord> recommends = qb1.build().list();
        List<Recommend> results = new ArrayList<>();

        for (RecommendRecord rec : recommends) {
            Recommend paramRecomment = new Recommend();
            paramRecomment.setGift(rec.getGift());
            paramRecomment.setVersion(rec.getVersion());
            paramRecomment.setYearsMonth(rec.getYearsMonth());

            List<MediaPub> pubs = new ArrayList<>();

            // Output order follows the media table, not the order of ids in the record. A MediaId
            // stored in rows for several users or albums is added once per row.
            for (CachedMedia media : medias) {
                // split drops trailing empty strings, so a stored "12,15," gives ["12", "15"], and
                // only media with MediaId 12 or 15 are copied.
                for (String id : rec.getMediaIds().split(",")) {
                    if (String.valueOf(media.getMediaId()).equals(id)) {
                        MediaPub pub = new MediaPub();
                        pub.setId(media.getMediaId());
                        pub.setName(media.getName());
                        pub.setType(media.getType());
                        pub.setPictureUrl(media.getPictureUrl());
                        pub.setTimeUpdated(media.getTimeUpdated());
                        pub.setTimeUpdated(media.getTimeUpdated());
                        pub.setDescription(media.getDescription());
                        pub.setAlbumId(media.getAlbumId());
                        pub.setCopyright(media.getCopyright());
                        pub.setMedPubId(media.getMedPubId());
                        pub.setDataPath(media.getVid());

                        pubs.add(pub);
                    }
                }
            }

            paramRecomment.setMediaPubs(pubs);
            results.add(paramRecomment);
        }

        return results;
    }

    /**
     * Only a RecId that is not stored yet is saved; an existing record is left as it is. Each pub
     * also gets a media row for the current user when none with its MediaId exists; these rows
     * have no index. mediaDao is used without a lazy open here.
     */
    public void saveRecommend(Recommend rec) {
        if (recommendDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            recommendDao = session.getTbRecommendDao();
        }

        QueryBuilder<RecommendRecord> qb = recommendDao.queryBuilder();
        qb.where(TbRecommendDao.Properties.RecId.eq(rec.getRecId())).build();

        if (qb.list().size() == 0) {
            RecommendRecord record = new RecommendRecord();
            StringBuilder str = new StringBuilder();
            record.setRecId(rec.getRecId());
            record.setGift(rec.getGift());
            record.setVersion(rec.getVersion());
            record.setYearsMonth(rec.getYearsMonth());

            for (MediaPub pub : rec.getMediaPubs()) {
                QueryBuilder<CachedMedia> qb1 = mediaDao.queryBuilder();
                qb1.where(qb1.and(TbMediaDao.Properties.MediaId.eq(pub.getId()), TbMediaDao.Properties.UserId.eq(String.valueOf(AppContext.getInstance().getUserId())))).build();

                if (qb1.list().size() == 0) {
                    CachedMedia media = new CachedMedia();
                    media.setMediaId(pub.getId());
                    media.setName(pub.getName());
                    media.setType(pub.getType());
                    media.setPictureUrl(pub.getPictureUrl());
                    media.setVid(pub.getDataPath());
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDownloaded(0);
                    media.setTimeUpdated(pub.getTimeUpdated());
                    media.setDescription(pub.getDescription());
                    media.setAlbumId(pub.getAlbumId());
                    media.setCopyright(pub.getCopyright());
                    media.setMedPubId(pub.getMedPubId());
                    media.setIsCollected(0);
                    media.setPlaytime(0L);
                    media.setAlbumVersion(rec.getVersion());
                    media.setAlbumYearMonth(rec.getYearsMonth());
                    media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                    media.setIsNew(1);
                    media.setDuration(pub.getDuration());
                    mediaDao.insert(media);
                } else {
                    CachedMedia localMedia = qb1.list().get(0);

                    if (!localMedia.getUserId().equals(String.valueOf(AppContext.getInstance().getUserId()))) {
                        CachedMedia media = new CachedMedia();
                        media.setMediaId(pub.getId());
                        media.setName(pub.getName());
                        media.setType(pub.getType());
                        media.setPictureUrl(pub.getPictureUrl());
                        media.setVid(pub.getDataPath());
                        media.setTimeUpdated(pub.getTimeUpdated());
                        media.setDownloaded(0);
                        media.setTimeUpdated(pub.getTimeUpdated());
                        media.setDescription(pub.getDescription());
                        media.setAlbumId(pub.getAlbumId());
                        media.setCopyright(pub.getCopyright());
                        media.setMedPubId(pub.getMedPubId());
                        media.setIsCollected(0);
                        media.setPlaytime(0L);
                        media.setAlbumVersion(rec.getVersion());
                        media.setAlbumYearMonth(rec.getYearsMonth());
                        media.setUserId(String.valueOf(AppContext.getInstance().getUserId()));
                        media.setIsNew(1);
                        media.setDuration(pub.getDuration());
                        mediaDao.insert(media);
                    }
                }

                // Every id is appended with a trailing comma, so pubs 12 and 15 are stored as
                // "12,15,", which getRecommends splits back into the two ids.
                str.append(pub.getId() + ",");
            }

            record.setMediaIds(str.toString());
            recommendDao.insert(record);
        }
    }

    /**
     * Deletes every recommendation record of every user; the media rows that saveRecommend created
     * stay.
     */
    public void clearRecommends() {

        if (recommendDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            recommendDao = session.getTbRecommendDao();
        }

        recommendDao.deleteAll();
    }

    /**
     * Matches on MediaId, while unmarkCollected matches on MedPubId. Only the first matching row
     * is changed.
     */
    public void markCollected(int id) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.MediaId.eq(id), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));

        if (qb.list().size() > 0) {
            CachedMedia media = qb.list().get(0);
            media.setIsCollected(1);
            mediaDao.update(media);
        }
    }

    /**
     * Clears the collected flag on the first row with this MedPubId for the current user; no row
     * means no change.
     */
    public void unmarkCollected(int medPubId) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            mediaDao = session.getTbMediaDao();
        }

        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.MedPubId.eq(medPubId), TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));

        if (qb.list().size() > 0) {
            CachedMedia media = qb.list().get(0);
            media.setIsCollected(0);
            mediaDao.update(media);
        }
    }

    /**
     * Adds a play history entry and moves an earlier entry for the same MedPubId to the end. The
     * media's album must exist for the current user: getAlbumById returns null otherwise, and the
     * next line throws. The passed MediaPub is changed in place, getting the album's cbsNumber as
     * version and its yearsMonth.
     */
    public void saveMediaPubHistory(MediaPub media) {
        if (mediaPubHistoryDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaPubHistoryDao = session.getTbMediaPubHistoryDao();
        }

        AlbumEntity album = this.getAlbumById(media.getAlbumId());
        media.setVersion(album.getCbsNumber());
        media.setYearMonth(album.getYearsMonth());

        // All history rows of all users are loaded and scanned, so earlier entries of this
        // MedPubId are removed for every user.
        List<HistoryRecord> records = mediaPubHistoryDao.queryBuilder().list();

        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                if (media.getMedPubId() == records.get(i).getMedPubId())
                    mediaPubHistoryDao.delete(records.get(i));
            }
        }

        // The new record is inserted after the old ones are removed, so it ends up last.
        // getMediaPubHistory reverses the list, so it appears first there.
        HistoryRecord record = new HistoryRecord();

        record.setAlbumId(media.getAlbumId());
        record.setCopyright(media.getCopyright());
        record.setDataPath(media.getDataPath());
        record.setDescription(media.getDescription());
        record.setMediaId(media.getId());
        record.setName(media.getName());
        record.setOriginUrl(media.getOriginUrl());
        record.setPictureUrl(media.getPictureUrl());
        record.setType(media.getType());
        record.setVersion(media.getVersion());
        record.setTimeUpdated(media.getTimeUpdated());
        record.setMedPubId(media.getMedPubId());
        record.setDuration(media.getDuration());
        record.setYearMonth(media.getYearMonth());
        record.setUserId(AppContext.getInstance().getUserId());

        mediaPubHistoryDao.insert(record);
    }

    /**
     * Returns the current user's history in the reverse of the order the query yields it. Any
     * exception, such as a failed database open, gives an empty list instead of an error.
     */
    public List<HistoryRecord> getMediaPubHistory() {
        try {
            if (mediaPubHistoryDao == null) {
                SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
                DaoMaster master = new DaoMaster(db);
                DaoSession session = master.newSession();
                mediaPubHistoryDao = session.getTbMediaPubHistoryDao();
            }

            QueryBuilder<HistoryRecord> qb = mediaPubHistoryDao.queryBuilder();
            qb.where(TbMediaPubHistoryDao.Properties.UserId.eq(AppContext.getInstance().getUserId()));
            List<HistoryRecord> listResults = qb.list();
            Collections.reverse(listResults);
            return listResults;
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Removes matching history records of every user. equals is called on each stored MedPubId, so
     * a record without one would throw here.
     */
    public void deleteMediaPubHistory(Integer medPubId) {
        if (mediaPubHistoryDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaPubHistoryDao = session.getTbMediaPubHistoryDao();
        }

        List<HistoryRecord> records = mediaPubHistoryDao.queryBuilder().list();

        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getMedPubId().equals(medPubId))
                    mediaPubHistoryDao.delete(records.get(i));
            }
        }
    }

    /**
     * Always inserts a new record, even when one already exists. userDao has no lazy open, so this
     * depends on the constructor having set it.
     */
    public void saveLoginUser(LoginUserBean bean) {
        LoginUserRecord record = new LoginUserRecord();
        record.setSub(bean.getSub());
        record.setAccessToken(bean.getAccess_token());
        record.setRefreshToken(bean.getRefresh_token());
        record.setNickname(bean.getNickname());

        userDao.insert(record);
    }

    /**
     * Deletes every stored login user.
     */
    public void clearUsers() {
        if (userDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            userDao = session.getTbUserDao();
        }
        userDao.deleteAll();
    }

    /**
     * Loads the cached version JSON into AppContext. Only the first row is read. When its map is
     * present, the keys are refreshed and the map and version are set. createDay is set whenever
     * the JSON parses. The round-version list is then loaded in the same way. roundVersionDao gets
     * no lazy open.
     */
    public void loadHistoryVersion() {
        if (versionDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            versionDao = session.getTbVersionDao();
        }

        Query<HistoryVersionRecord> qb = versionDao.queryBuilder().build();
        if (qb.list().size() > 0) {
            HistoryVersion historyVersion = JsonUtil.fromJson(qb.list().get(0).getContent(), HistoryVersion.class);
            if (historyVersion != null) {
                if (historyVersion.getHistoryVersions() != null) {
                    // Cleared first so keys from an earlier load do not linger. Keys are then
                    // added in the order of the map's entrySet.
                    AppContext.getInstance().getHistoryVersionKeys().clear();
                    for (Map.Entry<String, List<String>> entry : historyVersion.getHistoryVersions().entrySet()) {
                        String key = entry.getKey();
                        AppContext.getInstance().getHistoryVersionKeys().add(key);
                    }
                    AppContext.getInstance().setHistoryVersions(historyVersion.getHistoryVersions());
                    AppContext.getInstance().setVersion(historyVersion.getVersion());

                }
                AppContext.getInstance().setCreateDay(historyVersion.getCreateDay());

            }

        }
        // The stored content is the raw JSON that saveRoundVersion wrote; it is parsed here as a
        // list of strings.
        Query<RoundVersionRecord> qb1 = roundVersionDao.queryBuilder().build();
        if (qb1.list().size() > 0) {
            List<String> roundVersion = JsonUtil.toList(qb1.list().get(0).getContent(), String.class);
            AppContext.getInstance().setRoundVersions(roundVersion);
        }

    }

    /**
     * Keeps a single cached row: the whole object is serialized to JSON. When rows exist, the
     * first row's id is reused and that row is overwritten; on an empty table a new row is
     * inserted.
     */
    public synchronized void saveHistoryVersion(HistoryVersion historyVersion) {
        if (versionCacheDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            versionCacheDao = session.getTbVersionDao();
        }

        HistoryVersionRecord record = new HistoryVersionRecord();
        record.setContent(JsonUtil.toJson(historyVersion));

        if (versionCacheDao.queryBuilder().list().size() > 0) {
            record.setId(versionCacheDao.queryBuilder().list().get(0).getId());
            versionCacheDao.update(record);
        } else {
            versionCacheDao.insert(record);
        }
    }

    /**
     * LIKE with % on both sides finds the keyword anywhere in the name. Any % or _ in the keyword
     * also act as wildcards. A null keyword becomes the text "null" through string concatenation.
     */
    public synchronized List<CachedMedia> searchMedias(String keyword) {
        if (mediaDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            mediaDao = session.getTbMediaDao();
        }
        QueryBuilder<CachedMedia> qb = mediaDao.queryBuilder();
        qb.where(qb.and(TbMediaDao.Properties.Name.like("%" + keyword + "%"),
                TbMediaDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        return qb.list();
    }

    /**
     * Same substring search as searchMedias, applied to the names of the current user's albums.
     */
    public synchronized List<AlbumEntity> searchAlbumsByName(String keyword) {
        if (albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            albumDao = session.getTbAlbumDao();
        }
        QueryBuilder<AlbumEntity> qb = albumDao.queryBuilder();
        qb.where(qb.and(TbAlbumDao.Properties.Name.like("%" + keyword + "%"),
                TbAlbumDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        return qb.list();
    }

    /**
     * Substring match on the yearsMonth text, so "03" matches any yearsMonth containing those
     * characters.
     */
    public synchronized List<AlbumEntity> searchAlbumsByYearsMonth(String keyword) {
        if (albumDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();
            albumDao = session.getTbAlbumDao();
        }
        QueryBuilder<AlbumEntity> qb = albumDao.queryBuilder();
        qb.where(qb.and(TbAlbumDao.Properties.YearsMonth.like("%" + keyword + "%"),
                TbAlbumDao.Properties.UserId.eq(AppContext.getInstance().getUserId())));
        return qb.list();
    }

    /**
     * Stores the raw JSON string with the same single-row upsert as saveHistoryVersion. Nothing is
     * parsed here; loadHistoryVersion reads it back later.
     */
    public synchronized void saveRoundVersion(String jsonString) {
        if (roundVersionDao == null) {
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(AppContext.getContext(), "tesla-db", null).getWritableDatabase();
            DaoMaster master = new DaoMaster(db);
            DaoSession session = master.newSession();

            roundVersionDao = session.getTbRoundVersionDao();
        }

        RoundVersionRecord record = new RoundVersionRecord();
        record.setContent(jsonString);

        if (roundVersionDao.queryBuilder().list().size() > 0) {
            record.setId(roundVersionDao.queryBuilder().list().get(0).getId());
            roundVersionDao.update(record);
        } else {
            roundVersionDao.insert(record);
        }
    }
}
