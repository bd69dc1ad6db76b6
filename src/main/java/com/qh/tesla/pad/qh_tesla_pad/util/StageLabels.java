/*
 * Finds the logged-in user's current stage from their pending tasks and maps a stage name to the
 * label shown for it. The stage is the last entry of stageNames that appears among those tasks, so
 * the array's order sets precedence. A user who is not logged in gets a fixed label instead.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StageLabels {
    /**
     * Ordered from the earliest month stage to the last non-month stage; getCurrentStageName
     * depends on this order to pick the furthest stage present.
     */
    public static String[] stageNames = {
            "月龄版7月龄", "月龄版8月龄", "月龄版9月龄", "月龄版10月龄", "月龄版11月龄", "月龄版12月龄",
            "月龄版13月龄", "月龄版14月龄", "月龄版15月龄", "月龄版16月龄", "月龄版17月龄", "月龄版18月龄",
            "月龄版19月龄", "月龄版20月龄", "月龄版21月龄", "月龄版22月龄", "月龄版23月龄", "月龄版24月龄",
            "月龄版25月龄", "月龄版26月龄", "月龄版27月龄", "月龄版28月龄", "月龄版29月龄", "月龄版30月龄",
            "月龄版31月龄", "月龄版32月龄", "月龄版33月龄", "月龄版34月龄", "月龄版35月龄", "幼幼版", "快乐版", "成长版", "学习版", "彩虹版", "星空版"

    };

    /**
     * Holds the same names as stageNames joined by commas, but as a separate literal, so an edit
     * to one does not carry over to the other.
     */
    public static String stageNamesJoined = "月龄版7月龄,月龄版8月龄,月龄版9月龄,月龄版10月龄,月龄版11月龄," +
            "月龄版12月龄,月龄版13月龄,月龄版14月龄,月龄版15月龄,月龄版16月龄,月龄版17月龄," +
            "月龄版18月龄,月龄版19月龄,月龄版20月龄,月龄版21月龄,月龄版22月龄,月龄版23月龄," +
            "月龄版24月龄,月龄版25月龄,月龄版26月龄,月龄版27月龄,月龄版28月龄,月龄版29月龄," +
            "月龄版30月龄,月龄版31月龄,月龄版32月龄,月龄版33月龄,月龄版34月龄,月龄版35月龄," +
            "幼幼版,快乐版,成长版,学习版,彩虹版,星空版";

    public static String seriesNamesJoined = "启蒙系列,进阶系列,挑战系列," +
            "幼幼版,快乐版,成长版,学习版,彩虹版,星空版";

    public static String getCurrentStageName() {

        if (!AppContext.getInstance().isLoggedIn()) {
            return "游客";
        }

        // The scan follows stageNames order, not task order. If the pending tasks hold both the
        // 8-month and the 12-month stage, the 12-month stage wins because it comes later in the
        // array.
        List<String> stages = new ArrayList<String>();
        List<String> tasks = AppContext.getInstance().getPendingTasks();
        List<String> stageNamesList = Arrays.asList(stageNames);

        for (String task : stageNamesList) {
            if (tasks.contains(task)) {
                stages.add(task);
            }
        }

        if (stages.size() > 0) {
            return stages.get(stages.size() - 1);
        }
        else {
            // A logged-in user with no matching task gets an empty string, which both display
            // methods map to empty.
            return "";
        }
    }

    /**
     * Month stages collapse into one of three age-range labels through AppConstants' lists, and
     * the six non-month names map to themselves. The fixed label returned when not logged in
     * matches no branch, so it ends as empty.
     */
    public static String getCurrentStageDisplayName() {
        String currentStageName = getCurrentStageName();

        if (currentStageName.equals("")) {
            return "";
        } else if (AppConstants.ageLabelsFirstYear.contains(currentStageName)) {
            return "宝宝启蒙版(7-12)";
        } else if (AppConstants.ageLabelsSecondYear.contains(currentStageName)) {
            return "宝宝进阶版(13-24)";
        } else if (AppConstants.ageLabelsThirdYear.contains(currentStageName)) {
            return "宝宝挑战版(25-35)";
        } else if (currentStageName.equals("幼幼版")) {
            return "幼幼版";
        } else if (currentStageName.equals("快乐版")) {
            return "快乐版";
        } else if (currentStageName.equals("成长版")) {
            return "成长版";
        } else if (currentStageName.equals("学习版")) {
            return "学习版";
        } else if (currentStageName.equals("彩虹版")) {
            return "彩虹版";
        } else if (currentStageName.equals("星空版")) {
            return "星空版";
        } else {
            return "";
        }
    }

    /**
     * Throws NullPointerException on null input, because equals is called on the argument first.
     */
    public static String getStageDisplayName(String currentStageName) {
        if (currentStageName.equals("")) {
            return "";
        } else if (AppConstants.ageLabelsFirstYear.contains(currentStageName)) {
            return "宝宝启蒙版(7-12)";
        } else if (AppConstants.ageLabelsSecondYear.contains(currentStageName)) {
            return "宝宝进阶版(13-24)";
        } else if (AppConstants.ageLabelsThirdYear.contains(currentStageName)) {
            return "宝宝挑战版(25-35)";
        } else if (currentStageName.equals("幼幼版")) {
            return "幼幼版";
        } else if (currentStageName.equals("快乐版")) {
            return "快乐版";
        } else if (currentStageName.equals("成长版")) {
            return "成长版";
        } else if (currentStageName.equals("学习版")) {
            return "学习版";
        } else if (currentStageName.equals("彩虹版")) {
            return "彩虹版";
        } else if (currentStageName.equals("星空版")) {
            return "星空版";
        } else {
            return "";
        }
    }
}
