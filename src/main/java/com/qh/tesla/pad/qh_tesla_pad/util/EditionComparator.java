/*
 * Sorts edition names into a fixed display order. Each name is looked up in a static table of
 * two-digit codes, and the two codes are compared as strings. The first instance creates the table
 * and every constructor call refills it; putting the same keys again stores the same values, so
 * repeated construction keeps the mappings unchanged. compare casts both arguments to String.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * 版本名称排序编码
 */
public class EditionComparator implements Comparator {
    /**
     * Shared by all instances and public, so any code can read or change the order. Keys must
     * match edition names exactly.
     */
    public static LinkedHashMap<String, String> editionCodes;

    @Override
    public int compare(Object o1, Object o2) {
        return compareEditions((String) o1, (String) o2);
    }

    public EditionComparator() {
        if (editionCodes == null) {
            editionCodes = new LinkedHashMap<>();
        }
        initEditions();
    }

    /**
     * A name missing from the table, including null, compares equal to everything, so it gets no
     * defined place among the known names.
     */
    public int compareEditions(String edition1, String edition2) {
        String code1 = editionCodes.get(edition1);
        String code2 = editionCodes.get(edition2);
        if (code1 != null && code2 != null) {
            // Zero-padded codes make string order equal numeric order. For example, 星空版 ("01")
            // against 月龄版9月龄 ("33") gives a negative result, so 星空版 sorts first.
            return code1.compareTo(code2);
        }
        return 0;
    }

    /**
     * 版本名称和编码赋值
     */
    private static void initEditions() {
        // Month-age editions are numbered downward from 35 months, so a larger month count sorts
        // before a smaller one. A new name needs a code that fits this sequence.
        editionCodes.put("星空版", "01");
        editionCodes.put("彩虹版", "02");
        editionCodes.put("学习版", "03");
        editionCodes.put("成长版", "04");
        editionCodes.put("快乐版", "05");
        editionCodes.put("幼幼版", "06");
        editionCodes.put("月龄版35月龄", "07");
        editionCodes.put("月龄版34月龄", "08");
        editionCodes.put("月龄版33月龄", "09");
        editionCodes.put("月龄版32月龄", "10");
        editionCodes.put("月龄版31月龄", "11");
        editionCodes.put("月龄版30月龄", "12");
        editionCodes.put("月龄版29月龄", "13");
        editionCodes.put("月龄版28月龄", "14");
        editionCodes.put("月龄版27月龄", "15");
        editionCodes.put("月龄版26月龄", "16");
        editionCodes.put("月龄版25月龄", "17");
        editionCodes.put("月龄版24月龄", "18");
        editionCodes.put("月龄版23月龄", "19");
        editionCodes.put("月龄版22月龄", "20");
        editionCodes.put("月龄版21月龄", "21");
        editionCodes.put("月龄版20月龄", "22");
        editionCodes.put("月龄版19月龄", "23");
        editionCodes.put("月龄版18月龄", "24");
        editionCodes.put("月龄版17月龄", "25");
        editionCodes.put("月龄版16月龄", "26");
        editionCodes.put("月龄版15月龄", "27");
        editionCodes.put("月龄版14月龄", "28");
        editionCodes.put("月龄版13月龄", "29");
        editionCodes.put("月龄版12月龄", "30");
        editionCodes.put("月龄版11月龄", "31");
        editionCodes.put("月龄版10月龄", "32");
        editionCodes.put("月龄版9月龄", "33");
        editionCodes.put("月龄版8月龄", "34");
        editionCodes.put("月龄版7月龄", "35");
        editionCodes.put("宝宝版挑战系列", "36");
        editionCodes.put("宝宝版进阶系列", "37");
        editionCodes.put("宝宝版启蒙系列", "38");
    }

}
