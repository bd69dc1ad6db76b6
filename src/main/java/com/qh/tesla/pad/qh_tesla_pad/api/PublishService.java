/*
 * Declares Retrofit GET endpoints that return RxJava Observables of RecPublish for recommendations
 * or AlbumPublish for albums. The category calls put the version argument into the {version} path
 * segment, and the remaining arguments become query parameters. The tourist calls take no
 * arguments.
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.RecPublish;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 服务发布接口
 */
public interface PublishService {
    /**
     * Sends the month filter under the query name yearsMonth.
     */
    @GET("category/{version}/recommends")
    io.reactivex.Observable<RecPublish> getCategoryRecommends(@Path("version") String version,
                                            @Query("yearsMonth") String yearsMonths);

    /**
     * Same path as getCategoryRecommends, but it sends deliveryTime, and its month filter goes
     * under the query name yearMonths.
     */
    @GET("category/{version}/recommends")
    io.reactivex.Observable<RecPublish> getCategoryRecommendsByDeliveryTime(@Path("version") String version,
                                                          @Query("deliveryTime")String deliveryTime,
                                                          @Query("yearMonths")String yearsMonths);

    /**
     * Sends the month filter as yearMonths and the time as purchaseTime.
     */
    @GET("category/{version}/albums")
    io.reactivex.Observable<AlbumPublish> getCategoryAlbums(@Path("version") String version,
                                          @Query("yearMonths")String yearsMonth,@Query("purchaseTime") String time);

    /**
     * Fixed path with no path or query parameters.
     */
    @GET("tourist/recommends")
    io.reactivex.Observable<RecPublish> getTouristRecommends();

    @GET("tourist/albums")
    io.reactivex.Observable<AlbumPublish> getTouristAlbums();

    /**
     * The first argument fills the {version} path segment and the second is sent as a version
     * query parameter.
     */
    @GET("category/{version}/albums/round")
    io.reactivex.Observable<AlbumPublish> getRoundAlbums(@Path("version") String version,
                                         @Query("version") String ver);

    /**
     * Same layout as getRoundAlbums, under the recommends path.
     */
    @GET("category/{version}/recommends/round")
    io.reactivex.Observable<RecPublish> getRoundRecommends(@Path("version") String version,
                                           @Query("version") String ver);
}
