/*
 * Pins down the sort orders of EditionComparator, MapValueComparator, ValueOrderComparator and
 * TrackDefinitionComparator. One helper copies the given names into a list and sorts it. A name a
 * comparator doesn't know is expected to compare equal rather than throw.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertEquals;

import com.aliyun.player.nativeclass.TrackInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The orders the edition, series and age lists are shown in. */
public class ComparatorsTest {

    /**
     * Takes a raw Comparator so that comparators of any element type fit, hence the suppressed
     * unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private static List<String> sorted(java.util.Comparator comparator, String... names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list, comparator);
        return list;
    }

    @Test
    public void editionsRunFromStarryDownToMonthAges() {
        // Among the month-age editions 35 sorts before 7, so EditionComparator does not put their
        // month numbers in ascending order.
        assertEquals(Arrays.asList("星空版", "幼幼版", "月龄版35月龄", "月龄版7月龄", "宝宝版启蒙系列"),
                sorted(new EditionComparator(), "月龄版7月龄", "宝宝版启蒙系列", "幼幼版", "星空版", "月龄版35月龄"));
    }

    @Test
    public void unknownEditionComparesEqual() {
        assertEquals(0, new EditionComparator().compare("星空版", "其他"));
    }

    @Test
    public void seriesFollowEditionCodes() {
        assertEquals(Arrays.asList("启蒙系列", "幼幼版", "星空版", "体验专区"),
                sorted(new MapValueComparator(), "星空版", "体验专区", "启蒙系列", "幼幼版"));
    }

    @Test
    public void monthAgesFollowAgeCodes() {
        assertEquals(Arrays.asList("月龄版7月龄", "月龄版10月龄", "月龄版35月龄"),
                sorted(new ValueOrderComparator(), "月龄版35月龄", "月龄版7月龄", "月龄版10月龄"));
        // A month-age name against a name that is not a month age gives 0.
        assertEquals(0, new ValueOrderComparator().compare("月龄版7月龄", "幼幼版"));
    }

    @Test
    public void tracksRunFromLowToHighDefinition() {
        // Each TrackInfo is built from a definition string alone: FD must sort lowest, HD highest
        // and SD between.
        List<TrackInfo> tracks = new ArrayList<>(Arrays.asList(new TrackInfo("HD"), new TrackInfo("FD"), new TrackInfo("SD")));
        Collections.sort(tracks, new TrackDefinitionComparator());
        assertEquals("FD", tracks.get(0).getVodDefinition());
        assertEquals("HD", tracks.get(2).getVodDefinition());
    }
}
