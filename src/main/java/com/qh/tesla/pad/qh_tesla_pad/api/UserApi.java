package com.qh.tesla.pad.qh_tesla_pad.api;

import com.qh.tesla.pad.qh_tesla_pad.bean.HistoryVersion;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The account's purchase history for the member-service sync (RemoteApi.getUserApi()).
 */
public interface UserApi {

    @GET("user/newHistoryVersion")
    Observable<HistoryVersion> getCategoryHistory();

    /** The names of the bought round (related) editions. */
    @GET("user/roundHistory")
    Observable<List<String>> getRoundHistory();
}
