/*
 * Creates one process-wide instance on first call to getInstance, using double-checked locking on
 * the class, and its constructor builds the Gson it keeps.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

/**
 * Holds one shared com.google.gson.Gson, created once with the AppServices instance.
 */
public class AppServices {

    private com.google.gson.Gson helper;

    /**
     * Volatile so that a thread skipping the lock sees a fully constructed instance.
     */
    private static volatile AppServices instance = null;


    private AppServices() {
        helper = new com.google.gson.Gson();
    }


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
