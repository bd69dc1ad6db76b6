/*
 * Checks two orderings. AlbumMonthComparator sorts albums by their yearsMonth text, oldest first.
 * ListOrderComparator sorts series names into a fixed order in which an unlisted name compares
 * equal. Each test builds a list, sorts it with Collections.sort and reads the order back.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertEquals;

import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The order of albums by month and of series by StageLabels (classes that need the beans and AppContext). */
public class AlbumAndSeriesOrderTest {

    /**
     * Builds an album with only yearsMonth set, so the comparator has nothing else to sort by.
     */
    private static AlbumXMedias album(String yearsMonth) {
        AlbumXMedias album = new AlbumXMedias();
        album.setYearsMonth(yearsMonth);
        return album;
    }

    @Test
    public void albumsRunFromOldestMonth() {
        // Three months out of order: after sorting, 201801 must come first and 201903 last.
        List<AlbumXMedias> albums = new ArrayList<>(Arrays.asList(album("201903"), album("201801"), album("201812")));
        Collections.sort(albums, new AlbumMonthComparator());
        assertEquals("201801", albums.get(0).getYearsMonth());
        assertEquals("201903", albums.get(2).getYearsMonth());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void seriesFollowStageLabelsOrder() {
        List<String> series = new ArrayList<>(Arrays.asList("星空版", "启蒙系列", "幼幼版", "挑战系列"));
        Collections.sort(series, new ListOrderComparator());
        assertEquals(Arrays.asList("启蒙系列", "挑战系列", "幼幼版", "星空版"), series);
        // An empty name compares equal (0) to a listed one rather than sorting before it.
        assertEquals(0, new ListOrderComparator().compare("", "星空版"));
    }
}
