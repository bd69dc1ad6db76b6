/*
 * Computes the stage and monthly period that follow a given stage and yyyyMM period, and returns
 * both as one "stage,period" string. Month stages below 24 step one month per call. From 24 on, an
 * August period moves to the first non-month stage in September, and month 35 always does.
 * Non-month stages repeat with the month advanced until an August period moves them to the next
 * stage; the last one ends with empty parts.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class StageProgression {
    public static String monthStageFormat = "月龄版%S月龄";

    public static List<String> nonMonthStages = Arrays.asList(
            "幼幼版", "快乐版", "成长版", "学习版", "彩虹版", "星空版"
    );

    /**
     * Filled on the first getNextStage call, mapping each month-stage name to its month number, 7
     * to 35.
     */
    public static LinkedHashMap<String, Integer> monthStageIndex = null;

    static public String getNextStage(String currentStage, String onboardingPeriod) {
        if (monthStageIndex == null) {
            monthStageIndex = new LinkedHashMap<>();
            fillMonthStageIndex();
        }

        String nextStage = "";
        String nextOnboardingPeriod = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date date;
        try {
            // An unparsable period falls back to the current date, so the period arithmetic then
            // starts from now instead of the input.
            date = sdf.parse(onboardingPeriod);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // A null or empty stage skips every branch, and the result is just ",".
        if (!TextUtils.isEmpty(currentStage)) {
            if (currentStage.contains("月龄")) {
                // 如果是月龄
                int idx = monthStageIndex.get(currentStage);
                if (idx < 24) {
                    nextStage = String.format(monthStageFormat, idx + 1);
                    cal.add(Calendar.MONTH, 1);
                    nextOnboardingPeriod = sdf.format(cal.getTime());
                } else {

                    // 如果不是8月，那么下进月龄版；8月进幼幼版
                    if (onboardingPeriod.substring(4, 6).equals("08")) {
                        nextStage = "幼幼版";
                        // cal still holds the parsed period here, so the result is September of
                        // the same year.
                        nextOnboardingPeriod = cal.get(Calendar.YEAR) + "09";
                    } else {
                        nextStage = String.format(monthStageFormat, idx + 1);
                        cal.add(Calendar.MONTH, 1);
                        nextOnboardingPeriod = sdf.format(cal.getTime());
                    }

                    // Runs after the August check and overrides it, so month 35 never yields a
                    // month-36 name. In the non-August case cal was already moved forward, so a
                    // December period gives September of the following year.
                    if (currentStage.equals("月龄版35月龄")) {
                        nextStage = "幼幼版";
                        nextOnboardingPeriod = cal.get(Calendar.YEAR) + "09";
                    }
                }
            } else {
                // 如果不是月龄
                // 如果是8月，那么进下一版；否则版本不变，月份加一
                if (onboardingPeriod.substring(4, 6).equals("08")) {
                    // indexOf returns -1 for a name not in nonMonthStages, and get(0) then gives
                    // the first non-month stage.
                    int idx = nonMonthStages.indexOf(currentStage);
                    if (currentStage.equals("星空版")) {
                        nextStage = "";
                        nextOnboardingPeriod = "";
                    } else {
                        nextStage = nonMonthStages.get(idx + 1);
                        nextOnboardingPeriod = cal.get(Calendar.YEAR) + "09";
                    }
                } else {
                    nextStage = currentStage;
                    cal.add(Calendar.MONTH, 1);
                    nextOnboardingPeriod = sdf.format(cal.getTime());
                }
            }
        }

        LogUtil.log(nextStage + "," + nextOnboardingPeriod);
        return nextStage + "," + nextOnboardingPeriod;
    }

    private static void fillMonthStageIndex() {
        monthStageIndex.put("月龄版35月龄", 35);
        monthStageIndex.put("月龄版34月龄", 34);
        monthStageIndex.put("月龄版33月龄", 33);
        monthStageIndex.put("月龄版32月龄", 32);
        monthStageIndex.put("月龄版31月龄", 31);
        monthStageIndex.put("月龄版30月龄", 30);
        monthStageIndex.put("月龄版29月龄", 29);
        monthStageIndex.put("月龄版28月龄", 28);
        monthStageIndex.put("月龄版27月龄", 27);
        monthStageIndex.put("月龄版26月龄", 26);
        monthStageIndex.put("月龄版25月龄", 25);
        monthStageIndex.put("月龄版24月龄", 24);
        monthStageIndex.put("月龄版23月龄", 23);
        monthStageIndex.put("月龄版22月龄", 22);
        monthStageIndex.put("月龄版21月龄", 21);
        monthStageIndex.put("月龄版20月龄", 20);
        monthStageIndex.put("月龄版19月龄", 19);
        monthStageIndex.put("月龄版18月龄", 18);
        monthStageIndex.put("月龄版17月龄", 17);
        monthStageIndex.put("月龄版16月龄", 16);
        monthStageIndex.put("月龄版15月龄", 15);
        monthStageIndex.put("月龄版14月龄", 14);
        monthStageIndex.put("月龄版13月龄", 13);
        monthStageIndex.put("月龄版12月龄", 12);
        monthStageIndex.put("月龄版11月龄", 11);
        monthStageIndex.put("月龄版10月龄", 10);
        monthStageIndex.put("月龄版9月龄", 9);
        monthStageIndex.put("月龄版8月龄", 8);
        monthStageIndex.put("月龄版7月龄", 7);
    }
}
