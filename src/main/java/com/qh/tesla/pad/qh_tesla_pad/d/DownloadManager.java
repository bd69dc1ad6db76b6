package com.qh.tesla.pad.qh_tesla_pad.d;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.VidAuth;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads media files for offline use. The play auth of media/{vid}/play/V2 is the Base64 of a
 * JSON object whose "url" is the media file; the file is fetched over HTTP into the save
 * directory, named by vid. A task without a play auth gets its play info from the server first.
 * At most maxTaskCount tasks run at once, the others wait in the queue. Unfinished tasks stay in
 * the queue; a finished one leaves it. Listener and observer events are posted to the main thread.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final ConcurrentLinkedQueue<DownloadTask> taskQueue = new ConcurrentLinkedQueue<DownloadTask>();
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final Map<DownloadTask, Worker> workers = new HashMap<DownloadTask, Worker>();
    private final DataSetObservable observers = new DataSetObservable();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String savePath;
    // Kept as set; the files are stored unencrypted.
    private String encryptedPath;
    private int maxTaskCount = 1;
    private VidAuth vidAuth;

    private DownloadManager(Context context) {
        // LoginActivity sets the user's own directory at login.
        savePath = String.valueOf(context.getExternalFilesDir("video"));
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void addListener(DownloadListener listener) {
        addDownloadListener(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(DownloadListener listener) {
        removeDownloadListener(listener);
    }

    public void registerObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setEncryptedPath(String encryptedPath) {
        this.encryptedPath = encryptedPath;
    }

    public synchronized void setMaxTaskCount(int maxTaskCount) {
        this.maxTaskCount = maxTaskCount;
        schedule();
    }

    /**
     * The play auth used for a task of the same vid that has none of its own.
     */
    public void setVidAuth(VidAuth vidAuth) {
        this.vidAuth = vidAuth;
    }

    /**
     * Reports through onPrepared the tasks that the play auth offers: one for its media file, or
     * null when it names none. The server keeps one file per media, offered as "FD".
     */
    public void prepareDownload(VidAuth auth) {
        String url = mediaUrl(auth.getPlayAuth());
        final List<DownloadTask> tasks = url == null ? null : new ArrayList<DownloadTask>();
        if (url != null) {
            DownloadTask task = new DownloadTask();
            task.setVid(auth.getVid());
            task.setQuality("FD");
            task.setFormat(extension(url).replace(".", ""));
            task.setVidAuth(auth);
            tasks.add(task);
        }
        handler.post(new Event() {
            void deliver(DownloadListener listener) {
                listener.onPrepared(tasks);
            }
        });
    }

    /**
     * Puts the task in the queue (once) and starts it, or lets it wait while maxTaskCount tasks
     * run. A stopped or failed task resumes where its file ends. A running task goes on. Every
     * caller passes index 0.
     */
    public synchronized void addDownload(final DownloadTask task, int index) {
        if (!taskQueue.contains(task)) {
            taskQueue.add(task);
            handler.post(new Event(true) {
                void deliver(DownloadListener listener) {
                    listener.onAdd(task);
                }
            });
        }
        if (!workers.containsKey(task)) {
            task.setStatus(DownloadTask.DownloadStatus.Wait);
            handler.post(new Event() {
                void deliver(DownloadListener listener) {
                    listener.onWait(task);
                }
            });
            schedule();
        }
    }

    public void addTask(DownloadTask task, int index) {
        addDownload(task, index);
    }

    public void startDownload(DownloadTask task, int index) {
        addDownload(task, index);
    }

    public void startDownload(DownloadTask task) {
        addDownload(task, 0);
    }

    public synchronized void stopDownload(DownloadTask task) {
        halt(task);
        schedule();
    }

    public synchronized void stopDownloads(ConcurrentLinkedQueue<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            halt(task);
        }
        schedule();
    }

    /**
     * Stops the task, takes it out of the queue and deletes its file.
     */
    public synchronized void deleteDownload(final DownloadTask task) {
        cancel(task);
        taskQueue.remove(task);
        if (task.getSavePath() != null) {
            new File(task.getSavePath()).delete();
        }
        handler.post(new Event(true) {
            void deliver(DownloadListener listener) {
                listener.onDelete(task);
            }
        });
        schedule();
    }

    public void deleteTask(DownloadTask task) {
        deleteDownload(task);
    }

    public void removeDownload(DownloadTask task) {
        deleteDownload(task);
    }

    public void removeTask(DownloadTask task) {
        deleteDownload(task);
    }

    /**
     * The live queue of unfinished tasks, in the order they were added.
     */
    public ConcurrentLinkedQueue<DownloadTask> getTaskQueue() {
        return taskQueue;
    }

    public ConcurrentLinkedQueue<DownloadTask> getQueue() {
        return taskQueue;
    }

    public ConcurrentLinkedQueue<DownloadTask> getDownloadTasks() {
        return taskQueue;
    }

    /**
     * A copy of the queue, so callers may delete tasks while they walk it.
     */
    public List<DownloadTask> getTasks() {
        return new ArrayList<DownloadTask>(taskQueue);
    }

    public List<DownloadTask> getAllTasks() {
        return getTasks();
    }

    public List<DownloadTask> getDownloadList() {
        return getTasks();
    }

    private boolean cancel(DownloadTask task) {
        Worker worker = workers.remove(task);
        if (worker != null) {
            worker.cancelled = true;
        }
        return worker != null;
    }

    private void halt(final DownloadTask task) {
        if (cancel(task) || task.getStatus() == DownloadTask.DownloadStatus.Wait) {
            task.setStatus(DownloadTask.DownloadStatus.Stop);
            handler.post(new Event() {
                void deliver(DownloadListener listener) {
                    listener.onStop(task);
                }
            });
        }
    }

    /**
     * Starts waiting tasks in queue order while fewer than maxTaskCount run.
     */
    private void schedule() {
        for (final DownloadTask task : taskQueue) {
            if (workers.size() >= maxTaskCount) {
                return;
            }
            if (task.getStatus() == DownloadTask.DownloadStatus.Wait) {
                Worker worker = new Worker(task);
                workers.put(task, worker);
                task.setStatus(DownloadTask.DownloadStatus.Start);
                handler.post(new Event() {
                    void deliver(DownloadListener listener) {
                        listener.onStart(task);
                    }
                });
                worker.start();
            }
        }
    }

    private synchronized void finish(Worker worker, final Exception error) {
        final DownloadTask task = worker.task;
        if (workers.get(task) != worker) {
            return;
        }
        workers.remove(task);
        if (error == null) {
            taskQueue.remove(task);
            task.setSize(new File(task.getSavePath()).length());
            task.setProgress(100);
            task.setStatus(DownloadTask.DownloadStatus.Complete);
            handler.post(new Event(true) {
                void deliver(DownloadListener listener) {
                    listener.onCompletion(task);
                }
            });
        } else {
            task.setStatus(DownloadTask.DownloadStatus.Error);
            handler.post(new Event() {
                void deliver(DownloadListener listener) {
                    listener.onError(task, ErrorCode.ERROR_NETWORK, error.getMessage(), task.getVid());
                }
            });
        }
        schedule();
    }

    /**
     * The media file's URL in a play auth, or null.
     */
    private static String mediaUrl(String playAuth) {
        try {
            return JSON.parseObject(new String(Base64.decode(playAuth, Base64.DEFAULT), "UTF-8")).getString("url");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The extension of the URL's file name, with its dot, or "".
     */
    private static String extension(String url) {
        String name = url.replaceFirst("[?#].*", "").replaceFirst("^.*/", "");
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
    }

    private String playAuth(DownloadTask task) throws IOException {
        VidAuth auth = task.getVidAuth() != null ? task.getVidAuth() : vidAuth;
        if (auth != null && auth.getPlayAuth() != null && task.getVid().equals(auth.getVid())) {
            return auth.getPlayAuth();
        }
        // The play info request of ApiClient.getMediaPlayInfo, with the user's token.
        HttpURLConnection connection = (HttpURLConnection) new URL(ImageLoadHelper.getBaseUrl()
                + "media/" + task.getVid() + "/play/V2").openConnection();
        String token = AppContext.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            throw new IOException("play info of " + task.getVid() + ": HTTP " + connection.getResponseCode());
        }
        String body;
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
        try {
            body = scanner.useDelimiter("\\A").next();
        } finally {
            scanner.close();
            connection.disconnect();
        }
        return JSON.parseObject(body).getJSONObject("playAuth").getString("playAuth");
    }

    private class Worker extends Thread {
        private final DownloadTask task;
        private volatile boolean cancelled;

        Worker(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                String url = mediaUrl(playAuth(task));
                if (url == null) {
                    throw new IOException("no media file for " + task.getVid());
                }
                if (task.getSavePath() == null) {
                    task.setSavePath(new File(savePath, task.getVid() + extension(url)).getPath());
                }
                File file = new File(task.getSavePath());
                file.getParentFile().mkdirs();
                // A stopped task asks for the rest of its file; a server that answers 200 sends it all.
                long done = file.length();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("media file of " + task.getVid() + ": HTTP " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                long total = connection.getContentLength() < 0 ? 0 : done + connection.getContentLength();
                task.setSize(total);
                InputStream in = connection.getInputStream();
                OutputStream out;
                synchronized (DownloadManager.this) {
                    // A deleted task must not create its file again.
                    if (cancelled) {
                        in.close();
                        return;
                    }
                    out = new FileOutputStream(file, done > 0);
                }
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        synchronized (DownloadManager.this) {
                            // Once stopped or deleted, the task writes nothing more.
                            if (cancelled) {
                                return;
                            }
                            out.write(buffer, 0, count);
                        }
                        done += count;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != task.getProgress()) {
                            task.setProgress(percent);
                            handler.post(new Event() {
                                void deliver(DownloadListener listener) {
                                    listener.onProgress(task, percent);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                    connection.disconnect();
                }
                finish(this, null);
            } catch (Exception e) {
                finish(this, e);
            }
        }
    }

    /**
     * One event for every listener; a change of the task list also tells the observers.
     */
    private abstract class Event implements Runnable {
        private final boolean listChanged;

        Event() {
            this(false);
        }

        Event(boolean listChanged) {
            this.listChanged = listChanged;
        }

        abstract void deliver(DownloadListener listener);

        @Override
        public void run() {
            for (DownloadListener listener : listeners) {
                deliver(listener);
            }
            if (listChanged) {
                observers.notifyChanged();
            }
        }
    }
}
