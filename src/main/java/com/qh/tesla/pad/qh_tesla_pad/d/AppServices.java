package com.qh.tesla.pad.qh_tesla_pad.d;

/**
 * Holds one shared com.a.a.e_2, created once with the AppServices instance.
 */
public class AppServices {

    private com.a.a.e_2 helper;

    private static volatile AppServices instance = null;


    private AppServices() {
        helper = new com.a.a.e_2();
    }


    /**
     * Built on first call. The second null check inside the lock stops a racing thread from
     * building another.
     */
    public static AppServices getInstance() {
        if (instance == null) {
            synchronized (AppServices.class) {
                if (instance == null) {
                    instance = new AppServices();
                }
            }
        }
        return instance;
    }



}
