package com.qh.tesla.pad.qh_tesla_pad.util;

import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;

import java.util.Comparator;

/**
 * Orders albums by year-month ("yyyyMM"), oldest first; an album without one sorts first.
 */
public class AlbumMonthComparator implements Comparator<AlbumXMedias> {

    @Override
    public int compare(AlbumXMedias a1, AlbumXMedias a2) {
        String m1 = a1.getYearsMonth() == null ? "" : a1.getYearsMonth();
        String m2 = a2.getYearsMonth() == null ? "" : a2.getYearsMonth();
        return m1.compareTo(m2);
    }
}
