/*
 * Sends usage statistics by passing each report's fields to a matching ApiClient call, and every
 * call shares one static response handler. That handler only logs the response text under a single
 * tag, so callers get no result back.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.util.Log;

import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;

public class StatisticsReporter {
    /**
     * Created once when the class loads and reused by every request. The three-argument override
     * logs the text as onSuccess; the four-argument one logs it as onFailure and ignores the
     * Throwable.
     */
    static com.c.a.a.x responseHandler = new com.c.a.a.x() {
        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString) {
            Log.e("TrialStatistics", "onSuccess: " + responseString);
        }

        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString, Throwable throwable) {
            Log.e("TrialStatistics", "onFailure: " + responseString);
        }
    };

    public static void reportTriple(String tagName, String tagCategory, String pageName) {
        ApiClient.statisticPartakeUser(tagName, tagCategory, pageName, responseHandler);
    }

    /**
     * Every field is a String, so swapping arguments still compiles; the order must follow
     * ApiClient's parameter order exactly.
     */
    public static void reportQuintuple(String tagName, String tagCategory, String pageName, String targetTagName,
                                       String targetTagCategory) {
        ApiClient.statisticClickAlbumCover(tagName, tagCategory, pageName, targetTagName, targetTagCategory, responseHandler);
    }

    public static void reportSingle(String stageName) {
        ApiClient.statisticUnlock(stageName, responseHandler);
    }

    public static void reportTripleAlt(String tagName, String tagCategory, String pageName) {
        ApiClient.statisticTrial(tagName, tagCategory, pageName, responseHandler);
    }

    public static void reportSingleAlt(String tagName) {
        ApiClient.statisticInputParentLock(tagName, responseHandler);
    }

    public static void reportQuadruple(String tagName, String tagCategory, String pageName, String stageName) {
        ApiClient.statisticTrialVideo(tagName, tagCategory, pageName, stageName, responseHandler);
    }

    public static void reportQuintupleAlt(String tagName, String tagCategory, String pageName, String targetTagName,
                                       String targetTagCategory) {
        ApiClient.statisticClickLockedVideo(tagName, tagCategory, pageName, targetTagName, targetTagCategory, responseHandler);
    }

    public static void reportSextuple(String tagName, String tagCategory, String pageName,
                                       String stageName, String videoIdNew, String resolution) {
        ApiClient.statisticVideoToAudio(tagName, tagCategory, pageName, stageName, videoIdNew, resolution, responseHandler);
    }

    public static void reportPair(String tagName, String tagCategory) {
        ApiClient.statisticStopWatch(tagName, tagCategory, responseHandler);
    }

    public static void reportPairAlt(String stageName, String subjectName) {
        ApiClient.statisticContinueWatch(stageName, subjectName, responseHandler);
    }

    /**
     * The only report with a numeric field; playCount is passed through unchanged.
     */
    public static void reportPairWithCount(String subjectType, String nextAction, int playCount) {
        ApiClient.statisticVideoPlayType(subjectType, nextAction, playCount, responseHandler);
    }

    public static void reportNewYear() {
        ApiClient.statisticNewYearEnterMiniapps(responseHandler);
    }
}
