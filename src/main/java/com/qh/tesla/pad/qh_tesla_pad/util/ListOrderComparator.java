/*
 * Sorts strings by their position in the comma-separated series list from `StageLabels`, so lists
 * follow that fixed series order.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 数据的排序  比较器
 */

public class ListOrderComparator implements Comparator {
    private List<String> orderList=new ArrayList<>();

    public ListOrderComparator() {
        // The list is built once per comparator instance from the joined series names.
        orderList.addAll(Arrays.asList(StageLabels.seriesNamesJoined.split("\\,")));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByOrder((String)o1,(String)o2);
    }

    /**
     * Returns the difference of the two list positions. A name missing from the list gets −1 and
     * so sorts before every listed name. An empty or null argument compares as equal.
     */
    public int compareByOrder(String str1, String str2){
        if(TextUtils.isEmpty(str1)||TextUtils.isEmpty(str2)){
            return 0;
        }else{
            return orderList.indexOf(str1)-orderList.indexOf(str2);
        }
    }
}
