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
     * Sends the month under the query key "yearsMonth"; the other category calls use "yearMonths".
     */
    @GET("category/{version}/recommends")
    c.a.h<RecPublish> getCategoryRecommends(@Path("version") String version,
                                            @Query("yearsMonth") String yearsMonths);

    /**
     * Same path as getCategoryRecommends, but also sends deliveryTime and uses the key
     * "yearMonths".
     */
    @GET("category/{version}/recommends")
    c.a.h<RecPublish> getCategoryRecommendsByDeliveryTime(@Path("version") String version,
                                                          @Query("deliveryTime")String deliveryTime,
                                                          @Query("yearMonths")String yearsMonths);

    @GET("category/{version}/albums")
    c.a.h<AlbumPublish> getCategoryAlbums(@Path("version") String version,
                                          @Query("yearMonths")String yearsMonth,@Query("purchaseTime") String time);

    @GET("tourist/recommends")
    c.a.h<RecPublish> getTouristRecommends();

    @GET("tourist/albums")
    c.a.h<AlbumPublish> getTouristAlbums();

    /**
     * The version goes into the path and also into a "version" query parameter, and each is set
     * separately.
     */
    @GET("category/{version}/albums/round")
    c.a.h<AlbumPublish> getRoundAlbums(@Path("version") String version,
                                         @Query("version") String ver);

    @GET("category/{version}/recommends/round")
    c.a.h<RecPublish> getRoundRecommends(@Path("version") String version,
                                           @Query("version") String ver);
}
