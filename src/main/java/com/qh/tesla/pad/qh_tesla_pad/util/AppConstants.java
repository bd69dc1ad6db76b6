/*
 * Holds the app's shared static lookup tables and constants: page names, preference keys, the
 * display-name-to-code maps for editions, resolutions and age labels, and service settings. A
 * static initializer creates the three `LinkedHashMap`s and fills them through the `init*` methods
 * before any other class can read them. Because the maps are `LinkedHashMap`s, iterating them
 * yields entries in the order they were put.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.LinkedHashMap;

public class AppConstants {
    public static String articleDetailPage="articledetail";//文章详情页
    public static String earHealthPage="settings_ear_health";//耳朵健康页
    /**
     * Each label here is also a key in `ageCodes`, covering months 7–12; the two strings below
     * cover months 13–24 and 25–35.
     */
    public static String ageLabelsFirstYear="月龄版7月龄，月龄版8月龄，月龄版9月龄，月龄版10月龄，月龄版11月龄，月龄版12月龄";
    public static String ageLabelsSecondYear="月龄版13月龄，月龄版14月龄，月龄版15月龄，月龄版16月龄，月龄版17月龄，月龄版18月龄,月龄版19月龄,月龄版20月龄,月龄版21月龄,月龄版22月龄,月龄版23月龄,月龄版24月龄";
    public static String ageLabelsThirdYear="月龄版25月龄，月龄版26月龄，月龄版27月龄，月龄版28月龄，月龄版29月龄，月龄版30月龄,月龄版31月龄，月龄版32月龄，月龄版33月龄，月龄版34月龄，月龄版35月龄";
    public static String registerClientId="26";
    public static String peripheralEditionName="周边版";//周边对象名称
    /**
     * Maps an edition display name to its two-digit code. It is created and filled in the static
     * block, so it is never null once the class is loaded.
     */
    public static LinkedHashMap<String, String> editionCodes;
    public static String  tvCallbackKey="tvCallBack";
    /** Preference flag of the viewing time limit, cleared when a new limit is picked. */
    public static String KEY_TIME_LIMIT_FLAG="sp_time_limit_flag";

    static {
        // These fields have no initializers, so each null check passes when the class loads. The
        // maps are created here and only then filled, so each `init*` method runs against an
        // existing map.
        if (null == editionCodes) {
            editionCodes = new LinkedHashMap<String, String>();
        }
        if (null == AppConstants.resolutionCodes) {
            resolutionCodes = new LinkedHashMap<String, String>();
        }
        if (null == AppConstants.ageCodes) {
            ageCodes = new LinkedHashMap<String, String>();
        }
        // Fill order matters only within each map: `LinkedHashMap` keeps insertion order, so
        // `editionCodes` iterates from "09" down to "01" and then "10".
        initEditionCodes();
        initResolutionCodes();
        initAgeCodes();
    }
    private static void initEditionCodes() {
        editionCodes.put("星空版","09");
        editionCodes.put("彩虹版", "08");
        editionCodes.put("学习版", "07");
        editionCodes.put("成长版", "06");
        editionCodes.put("快乐版", "05");
        editionCodes.put("幼幼版", "04");
        editionCodes.put("挑战系列", "03");
        editionCodes.put("进阶系列", "02");
        editionCodes.put("启蒙系列", "01");
        editionCodes.put("体验专区","10");
    }

    /**
     * Resolution label to two-digit code, "FD" = "01" rising to "4K" = "07". This declaration has
     * no initializer, so it does not undo the static block's assignment.
     */
    public static LinkedHashMap<String, String> resolutionCodes;

    private static void initResolutionCodes() {
        resolutionCodes.put("FD", "01");
        resolutionCodes.put("LD", "02");
        resolutionCodes.put("SD", "03");
        resolutionCodes.put("HD", "04");
        resolutionCodes.put("OD", "05");
        resolutionCodes.put("2K", "06");
        resolutionCodes.put("4K", "07");
    }

    /**
     * Age label to code: month N maps to N − 6, zero-padded to two digits. For example, 7 months
     * gives "01", 24 gives "18" and 35 gives "29".
     */
    public static LinkedHashMap<String, String> ageCodes;
    private static void initAgeCodes() {
        ageCodes.put("月龄版7月龄" , "01");
        ageCodes.put("月龄版8月龄" , "02");
        ageCodes.put("月龄版9月龄" , "03");
        ageCodes.put("月龄版10月龄" , "04");
        ageCodes.put("月龄版11月龄" , "05");
        ageCodes.put("月龄版12月龄" , "06");
        ageCodes.put("月龄版13月龄" , "07");
        ageCodes.put("月龄版14月龄" , "08");
        ageCodes.put("月龄版15月龄" , "09");
        ageCodes.put("月龄版16月龄" , "10");
        ageCodes.put("月龄版17月龄" , "11");
        ageCodes.put("月龄版18月龄" , "12");
        ageCodes.put("月龄版19月龄" , "13");
        ageCodes.put("月龄版20月龄" , "14");
        ageCodes.put("月龄版21月龄" , "15");
        ageCodes.put("月龄版22月龄" , "16");
        ageCodes.put("月龄版23月龄" , "17");
        ageCodes.put("月龄版24月龄" , "18");
        ageCodes.put("月龄版25月龄" , "19");
        ageCodes.put("月龄版26月龄" , "20");
        ageCodes.put("月龄版27月龄" , "21");
        ageCodes.put("月龄版28月龄" , "22");
        ageCodes.put("月龄版29月龄" , "23");
        ageCodes.put("月龄版30月龄" , "24");
        ageCodes.put("月龄版31月龄" , "25");
        ageCodes.put("月龄版32月龄" , "26");
        ageCodes.put("月龄版33月龄" , "27");
        ageCodes.put("月龄版34月龄" , "28");
        ageCodes.put("月龄版35月龄" , "29");
    }
    public static String servicePhone="400-000-0000";
    public static String orderUrl = "https://order.shop.example/order/online?from=SPAPP";
    public static String isLookFinishKey="islookfinish";
    public static String wechatAppId="YOUR_WECHAT_APP_ID";
}
