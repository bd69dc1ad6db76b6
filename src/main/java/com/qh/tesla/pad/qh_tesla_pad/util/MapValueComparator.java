package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.Comparator;

public class MapValueComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        String rc1 = (String) o1;
        String rc2 = (String) o2;
        int r = compareByMapValue(rc1, rc2);
        return r;
    }

    /**
     * Both strings must be keys of editionCodes. Ordering follows their mapped values.
     */
    public int compareByMapValue(String o1, String o2) {
        return AppConstants.editionCodes.get(o1).compareTo(AppConstants.editionCodes.get(o2));
    }
}
