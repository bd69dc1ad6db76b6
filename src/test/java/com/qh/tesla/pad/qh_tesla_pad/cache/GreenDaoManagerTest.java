/*
 * Stores album answers and the login user through GreenDaoManager, then reads them back. Each test
 * first resets the managers and saves a parsed user into AppContext before getting the manager.
 * saveAlbumAnswer stores the albums first and then each album's media lists. The last test opens
 * "tesla-db" directly with TeslaOpenHelper to see what is on disk.
 */
package com.qh.tesla.pad.qh_tesla_pad.cache;

import com.alibaba.fastjson.JSON;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;
import qhtesla.th.greeandao.DaoMaster;
import qhtesla.th.greeandao.LoginUserRecord;

import static org.junit.Assert.assertEquals;

/** GreenDaoManager on the "tesla-db" database that the app opens with TeslaOpenHelper. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoManagerTest {

    private static final String VERSION = "月龄版13-24月龄";
    private static final String USER = "{\"sub\":\"u1\",\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"nickname\":\"nick\"}";

    private LoginUserBean user;
    private GreenDaoManager manager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetManagers();
        user = JSON.parseObject(USER, LoginUserBean.class);
        AppContext.getInstance().saveLoginUser(user);
        manager = GreenDaoManager.getInstance();
    }

    /**
     * Builds an answer holding album 7 with medias 70 and 71; only timeUpdated and the second
     * media's name vary. Two calls with different timeUpdated values stand for an album changed on
     * the server.
     */
    private static String albums(String timeUpdated, String secondMedia) {
        return "{\"cbsNumber\":\"" + VERSION + "\",\"albumXMedias\":[{\"id\":7,\"name\":\"二月\",\"yearsMonth\":\"201802\","
                + "\"gift\":0,\"reversion\":\"1\",\"timeUpdated\":\"" + timeUpdated + "\",\"medias\":["
                + "{\"id\":70,\"medPubId\":700,\"albumId\":7,\"name\":\"洗手歌\",\"type\":0,\"dataPath\":\"vid-70\",\"timeUpdated\":\"t\"},"
                + "{\"id\":71,\"medPubId\":701,\"albumId\":7,\"name\":\"" + secondMedia + "\",\"type\":1,\"dataPath\":\"vid-71\",\"timeUpdated\":\"t\"}]}]}";
    }

    /** What the screens do with an album answer: store the albums, then each album's media. */
    private void saveAlbumAnswer(String json) {
        // The parsed answer and its raw JSON are both passed to saveAlbumPublish.
        AlbumPublish publish = JSON.parseObject(json, AlbumPublish.class);
        manager.saveAlbumPublish(publish, json);
        for (AlbumXMedias album : publish.getAlbumXMedias()) {
            // Medias are saved per album, keyed by the answer's cbsNumber and the album's
            // yearsMonth.
            manager.saveMedias(album.getMedias(), publish.getCbsNumber(), album.getYearsMonth());
        }
    }

    @Test
    public void albumsAreStoredWithTheirMedias() {
        saveAlbumAnswer(albums("2018-02-01", "刷牙歌"));

        AlbumEntity album = manager.getAlbumById(7);
        assertEquals("二月", album.getName());
        assertEquals(VERSION, album.getCbsNumber());
        List<CachedMedia> medias = manager.getMediasByAlbum(7);
        assertEquals(2, medias.size());
        // Medias come back in answer order, and the vid is taken from dataPath.
        assertEquals("vid-70", medias.get(0).getVid());
        assertEquals("201802", medias.get(1).getAlbumYearMonth());
        // Index is expected to count from 1: the second media in the answer has index 2.
        assertEquals(Integer.valueOf(2), medias.get(1).getIndex());
        // Search matches on part of the media name.
        assertEquals(1, manager.searchMedias("刷牙").size());
    }

    @Test
    public void anAlbumChangedOnTheServerReplacesItsStoredMedias() {
        saveAlbumAnswer(albums("2018-02-01", "刷牙歌"));
        // The same album id arrives again with a later timeUpdated and a renamed second media.
        saveAlbumAnswer(albums("2018-03-01", "睡觉歌"));

        assertEquals("2018-03-01", manager.getAlbumById(7).getTimeUpdated());
        // The old name no longer matches, so the stored medias were replaced rather than added to.
        assertEquals(0, manager.searchMedias("刷牙").size());
        assertEquals(1, manager.searchMedias("睡觉").size());
    }

    @Test
    public void theLoginUserIsStoredInTeslaDb() {
        manager.saveLoginUser(user);

        // A new helper and session read the table straight from the database, apart from the
        // manager's own session.
        List<LoginUserRecord> users = new DaoMaster(new TeslaOpenHelper(AppContext.getContext(), "tesla-db", null)
                .getWritableDatabase()).newSession().getTbUserDao().loadAll();
        assertEquals(1, users.size());
        assertEquals("u1", users.get(0).getSub());
        assertEquals("a1", users.get(0).getAccessToken());
        assertEquals("r1", users.get(0).getRefreshToken());

        // clearUsers must leave the user table empty.
        manager.clearUsers();
        assertEquals(0, new DaoMaster(new TeslaOpenHelper(AppContext.getContext(), "tesla-db", null)
                .getWritableDatabase()).newSession().getTbUserDao().loadAll().size());
    }
}
