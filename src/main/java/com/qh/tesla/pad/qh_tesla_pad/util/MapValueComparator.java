/*
 * Orders string keys by the naturally ordered values AppConstants.editionCodes returns for them.
 * If the lookup for o1 yields null, compareTo throws NullPointerException.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.Comparator;

public class MapValueComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByMapValue((String) o1, (String) o2);
    }

    public int compareByMapValue(String o1, String o2) {
        return AppConstants.editionCodes.get(o1).compareTo(AppConstants.editionCodes.get(o2));
    }
}
