package com.qh.tesla.pad.qh_tesla_pad.util;

import com.aliyun.player.nativeclass.TrackInfo;

import java.util.Comparator;

public class TrackDefinitionComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByDefinition((TrackInfo) o1, (TrackInfo) o2);
    }

    /**
     * Tracks are ordered by the string code mapped from their definition, compared
     * lexicographically. Tracks whose definition has no code are ordered after those that have one.
     */
    public int compareByDefinition(TrackInfo object1, TrackInfo object2) {
        String v1 = AppConstants.resolutionCodes.get(object1.getVodDefinition());
        String v2 = AppConstants.resolutionCodes.get(object2.getVodDefinition());
        if (v1 == null) {
            return v2 == null ? 0 : 1;
        }
        if (v2 == null) {
            return -1;
        }
        return v1.compareTo(v2);
    }
}
