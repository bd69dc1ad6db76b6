/*
 * Keeps finished downloads recorded in the local database. When the service is created it
 * registers a listener with the shared DownloadManager instance, and when it is destroyed it
 * removes that same listener. Of all the listener events, only a finished download does anything:
 * it passes the task to GreenDaoManager.markMediaDownloaded. Waiting, start, progress, stop,
 * error, cancel, removal, pause and task-list events are ignored. onBind returns null, so the
 * service can be started but not bound, and onStartCommand keeps the default behaviour.
 */
package com.qh.tesla.pad.qh_tesla_pad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.aliyun.player.bean.ErrorCode;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;

import java.util.List;

/**
 * 类功能说明： 下载服务
 */
public class AliDownloadService extends Service {
    /**
     * Set in initDownload and used again in onDestroy to unregister, so it relies on onCreate
     * having run first.
     */
    private DownloadManager downloadManager;
    /**
     * Held in a field so that the exact instance registered in initDownload is the one removed in
     * onDestroy.
     */
    private DownloadListener downloadListener=new DownloadListener() {
        @Override public void onDownloadWaiting(DownloadTask task) {

        }

        @Override public void onDownloadStart(DownloadTask task) {

        }

        @Override public void onDownloadProgress(DownloadTask task, int percent) {

        }

        @Override public void onDownloadStopped(DownloadTask task) {

        }

        @Override public void onDownloadFinished(DownloadTask task) {
            // The only event with an effect: the completed task is handed to the database manager
            // to be marked as downloaded.
            GreenDaoManager.getInstance().markMediaDownloaded(task);
        }

        @Override public void onDownloadError(DownloadTask task, ErrorCode code, String msg, String requestId) {

        }

        @Override public void onDownloadCancelled(DownloadTask task) {

        }

        @Override public void onDownloadRemoved(DownloadTask task) {

        }

        @Override public void onDownloadPaused(DownloadTask task) {

        }

        @Override public void onTasksChanged(List<DownloadTask> tasks) {

        }
    };



    @Override public void onCreate() {
        // The listener is registered as soon as the service is created, so finished downloads are
        // recorded for as long as the service lives.
        initDownload();
        super.onCreate();
    }

    private void initDownload() {
        downloadManager = DownloadManager.getInstance(this);
        downloadManager.addListener(downloadListener);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override public void onDestroy() {
        // Unregisters the same instance that was added, so the manager stops calling into this
        // destroyed service.
        downloadManager.removeListener(downloadListener);
        super.onDestroy();
    }

    @Override @Nullable public IBinder onBind(Intent intent) {
        return null;
    }
}
