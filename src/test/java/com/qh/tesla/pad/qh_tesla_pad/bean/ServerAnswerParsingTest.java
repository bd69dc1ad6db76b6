package com.qh.tesla.pad.qh_tesla_pad.bean;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Server answers parsed with fastjson into the beans the jobs read. */
public class ServerAnswerParsingTest {

    @Test
    public void purchaseHistoryParsesIntoHistoryVersion() {
        String body = "{\"version\":\"月龄版13-24月龄\",\"maxVersion\":\"月龄版13-24月龄\",\"maxMonth\":\"201803\","
                + "\"orderCategory\":\"G1\",\"historyVersions\":{\"月龄版13-24月龄\":[\"201802\",\"201803\"]},"
                + "\"purchaseTime\":{\"月龄版13-24月龄\":[\"201802A\"]},\"multiVersion\":{\"月龄版13-24月龄\":[\"1\"]}}";

        HistoryVersion history = JSON.parseObject(body, HistoryVersion.class);

        assertEquals("月龄版13-24月龄", history.getVersion());
        assertEquals("201803", history.getMaxMonth());
        assertEquals("G1", history.getOrderCategory());
        assertEquals(Arrays.asList("201802", "201803"), history.getHistoryVersions().get("月龄版13-24月龄"));
        assertEquals(Arrays.asList("201802A"), history.getPurchaseTime().get("月龄版13-24月龄"));
        assertEquals(Arrays.asList("1"), history.getMultiVersion().get("月龄版13-24月龄"));
    }

    @Test
    public void albumAnswerParsesIntoAlbumPublishWithMedias() {
        String body = "{\"cbsNumber\":\"月龄版13-24月龄\",\"name\":\"月龄版\",\"albumXMedias\":[{\"id\":7,"
                + "\"name\":\"二月\",\"yearsMonth\":\"201802\",\"gift\":0,\"reversion\":\"1\","
                + "\"timeUpdated\":\"2018-02-01T00:00:00\",\"albumPic\":\"http://files.example/a.png\","
                + "\"medias\":[{\"id\":70,\"medPubId\":700,\"albumId\":7,\"name\":\"洗手歌\",\"type\":1,"
                + "\"duration\":95,\"dataPath\":\"vid-70\"}]}]}";

        AlbumPublish publish = JSON.parseObject(body, AlbumPublish.class);

        assertEquals("月龄版13-24月龄", publish.getCbsNumber());
        AlbumXMedias album = publish.getAlbumXMedias().get(0);
        assertEquals(7, album.getId());
        assertEquals("201802", album.getYearsMonth());
        assertEquals("1", album.getReversion());
        assertEquals("http://files.example/a.png", album.albumPic);
        Media media = album.getMedias().get(0);
        assertEquals(700, media.getMedPubId());
        assertEquals("vid-70", media.getDataPath());
        assertEquals(95, media.getDuration());
    }
}
