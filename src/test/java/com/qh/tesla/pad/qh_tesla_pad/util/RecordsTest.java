/*
 * Uses Robolectric to get a Context so that RecordUtil and SpUtils can write SharedPreferences.
 * RecordUtil keeps a list of months for each edition name. The tests switch editions with init and
 * check that one edition's months never overwrite another's.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The "new" month markers of the trace list (RecordUtil) and its tourist flag (SpUtils). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordsTest {
    /**
     * The application Context from Robolectric backs every preference read and write in these
     * tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachEditionKeepsItsOwnMonths() {
        // Clearing first keeps the test independent of whatever earlier tests stored for this
        // edition.
        RecordUtil.clearRecords(context, "快乐版");
        RecordUtil.saveRecords("快乐版", Arrays.asList("201801", "201802"));
        RecordUtil.init(context, "成长版");
        RecordUtil.saveList("成长版", Arrays.asList("201901"));
        // Initialising the first edition again after saving another must restore its own months,
        // 201801 and 201802.
        RecordUtil.init(context, "快乐版");
        assertEquals(Arrays.asList("201801", "201802"), RecordUtil.getList("快乐版"));
    }

    @Test
    public void clearingAnEditionForgetsItsMonths() {
        RecordUtil.addRecord(context, "学习版");
        RecordUtil.addRecordYearsMonths("学习版", Arrays.asList("202001"));
        RecordUtil.clearRecords(context, "学习版");
        assertTrue(RecordUtil.getList("学习版").isEmpty());
    }

    @Test
    public void touristFlagIsApartFromTheTouristMonth() {
        // A string is first stored under "游客" in app_setting. SpUtils.put and get must still give
        // Boolean false, neither the default true nor the month text.
        context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit()
                .putString("游客", "201801").commit();
        SpUtils.put(context, "游客", false);
        assertEquals(Boolean.FALSE, SpUtils.get(context, "游客", true));
    }
}
