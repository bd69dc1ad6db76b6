/*
 * Fans each DownloadManager event out to a fixed set of alias callbacks. Each of the nine entry
 * methods calls its aliases in a fixed order, and every alias method is empty. Overriding an entry
 * method without calling super therefore stops its aliases from firing.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import com.aliyun.player.bean.ErrorCode;

import java.util.List;

/**
 * Events of DownloadManager, delivered on the main thread. DownloadManager calls the first group
 * (onPrepared ... onError); each of them passes the event on to the other names it goes by, so a
 * listener overrides whichever names it uses. Every method does nothing else.
 */
public abstract class DownloadListener {

    /** The tasks a prepareDownload offers, or null when the play auth gives no media file. */
    public void onPrepared(List<DownloadTask> tasks) {
        // The same list, which may be null, goes to all three aliases, so an override must handle
        // null.
        onAddAll(tasks);
        onTasksChanged(tasks);
        onTasksLoaded(tasks);
    }

    public void onAdd(DownloadTask task) {
        // A single alias; DownloadManager sends onAdd only when a task first enters the queue, not
        // when it restarts.
        onTaskAdded(task);
    }

    public void onWait(DownloadTask task) {
        onDownloadWaiting(task);
        onTaskWaiting(task);
    }

    public void onStart(DownloadTask task) {
        // onResume fires on every start, including the first, not only after a stop.
        onResume(task);
        onDownloadStart(task);
        onTaskStarted(task);
    }

    /** progress is the task's percentage. */
    public void onProgress(DownloadTask task, int progress) {
        // onFileProgress, onUpdate and onTaskUpdated get no percent; only onDownloadProgress and
        // onTaskProgress receive it as an argument.
        onFileProgress(task);
        onUpdate(task);
        onDownloadProgress(task, progress);
        onTaskProgress(task, progress);
        onTaskUpdated(task);
    }

    public void onStop(DownloadTask task) {
        // Pause and stop are one event here: all four aliases fire for the same call.
        onPause(task);
        onDownloadStopped(task);
        onDownloadPaused(task);
        onTaskStopped(task);
    }

    public void onCompletion(DownloadTask task) {
        onFinish(task);
        onDownloadFinished(task);
        onTaskCompleted(task);
    }

    public void onDelete(DownloadTask task) {
        // Remove, cancel and delete are one event: all five aliases fire for each deletion.
        onRemove(task);
        onCancel(task);
        onDownloadRemoved(task);
        onDownloadCancelled(task);
        onTaskDeleted(task);
    }

    public void onError(DownloadTask task, ErrorCode code, String msg, String requestId) {
        // requestId is passed through as given; DownloadManager fills it with the task's vid.
        onDownloadError(task, code, msg, requestId);
        onTaskError(task, code, msg, requestId);
    }

    public void onAddAll(List<DownloadTask> tasks) {}

    public void onTasksChanged(List<DownloadTask> tasks) {}

    public void onTasksLoaded(List<DownloadTask> tasks) {}

    public void onTaskAdded(DownloadTask task) {}

    public void onDownloadWaiting(DownloadTask task) {}

    public void onTaskWaiting(DownloadTask task) {}

    public void onResume(DownloadTask task) {}

    public void onDownloadStart(DownloadTask task) {}

    public void onTaskStarted(DownloadTask task) {}

    public void onFileProgress(DownloadTask task) {}

    public void onUpdate(DownloadTask task) {}

    public void onDownloadProgress(DownloadTask task, int progress) {}

    public void onTaskProgress(DownloadTask task, int progress) {}

    public void onTaskUpdated(DownloadTask task) {}

    public void onPause(DownloadTask task) {}

    public void onDownloadStopped(DownloadTask task) {}

    public void onDownloadPaused(DownloadTask task) {}

    public void onTaskStopped(DownloadTask task) {}

    public void onFinish(DownloadTask task) {}

    public void onDownloadFinished(DownloadTask task) {}

    public void onTaskCompleted(DownloadTask task) {}

    public void onRemove(DownloadTask task) {}

    public void onCancel(DownloadTask task) {}

    public void onDownloadRemoved(DownloadTask task) {}

    public void onDownloadCancelled(DownloadTask task) {}

    public void onTaskDeleted(DownloadTask task) {}

    public void onDownloadError(DownloadTask task, ErrorCode code, String msg, String requestId) {}

    public void onTaskError(DownloadTask task, ErrorCode code, String msg, String requestId) {}
}
