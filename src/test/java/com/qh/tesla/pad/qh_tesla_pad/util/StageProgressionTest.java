/*
 * Checks StageProgression.getNextStage, which returns "stage,yyyyMM" for the stage and month an
 * order moves to. Month-age stages step one month at a time and switch to 幼幼版 in August or after
 * the last month stage. Editions move up only from August and otherwise keep their name for the
 * next month. When there is no next stage, only a comma is returned.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The next stage and period a member's order moves to (StageProgression.getNextStage). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StageProgressionTest {

    @Test
    public void youngMonthStageAdvancesOneMonth() {
        assertEquals("月龄版10月龄,202004", StageProgression.getNextStage("月龄版9月龄", "202003"));
        // December rolls into January of the next year: 202012 becomes 202101.
        assertEquals("月龄版10月龄,202101", StageProgression.getNextStage("月龄版9月龄", "202012"));
    }

    @Test
    public void olderMonthStageMovesToFirstEditionInAugust() {
        // From 24 months, August leads to 幼幼版 in September, while March just adds one month.
        assertEquals("幼幼版,202009", StageProgression.getNextStage("月龄版24月龄", "202008"));
        assertEquals("月龄版25月龄,202004", StageProgression.getNextStage("月龄版24月龄", "202003"));
    }

    @Test
    public void lastMonthStageAlwaysEndsInFirstEdition() {
        // 35 months is the last month stage: even from December it goes to 幼幼版, dated September of
        // the next year (202109).
        assertEquals("幼幼版,202109", StageProgression.getNextStage("月龄版35月龄", "202012"));
    }

    @Test
    public void editionMovesUpInAugustElseStays() {
        assertEquals("成长版,202009", StageProgression.getNextStage("快乐版", "202008"));
        assertEquals("快乐版,202012", StageProgression.getNextStage("快乐版", "202011"));
    }

    @Test
    public void lastEditionInAugustAndNoStageGiveNothing() {
        // With no later edition, or an empty stage, both parts are empty and only the comma is
        // left.
        assertEquals(",", StageProgression.getNextStage("星空版", "202008"));
        assertEquals(",", StageProgression.getNextStage("", "202008"));
    }
}
