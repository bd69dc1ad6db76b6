/*
 * Orders string keys by the codes AppConstants.ageCodes holds for them and compares those codes as
 * text, so "10" would sort before "9".
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.Comparator;

public class ValueOrderComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByOrder((String) o1, (String) o2);
    }

    public int compareByOrder(String o1, String o2) {
        String v1 = AppConstants.ageCodes.get(o1);
        String v2 = AppConstants.ageCodes.get(o2);
        // 任一方没有映射值时视为相等
        if (v1 == null || v2 == null) {
            return 0;
        }
        return v1.compareTo(v2);
    }
}
