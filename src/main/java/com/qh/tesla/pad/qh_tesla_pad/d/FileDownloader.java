/*
 * Downloads a URL to a file path on a pool of five worker threads and reports progress to the
 * caller's Handler. Each downloadFile call queues one task. The task creates the parent directory,
 * deletes any existing file and streams the response body in 1024-byte chunks. After each chunk it
 * sends a message with what=1 and the integer percentage, and on an I/O failure it sends what=2.
 * The shared instance and the pool are both created lazily on first use.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    //5条线程下载
    private final int threadCount = 5;
    /**
     * Null until the first download, when getExecutor creates the fixed pool.
     */
    private ExecutorService executor = null;
    private static FileDownloader instance;

    public FileDownloader() {

    }

    /**
     * Returns one shared instance created on first call; the constructor is public, so separately
     * constructed instances can exist too.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount);
        }
        return executor;
    }

    /**
     * Returns at once while the work runs on the pool. The path must contain '/', because the
     * directory is the text before its last slash, e.g. "/sdcard/a/b.mp4" gives "/sdcard/a";
     * without one, substring throws before any message is sent.
     */
    public void downloadFile(Handler handler, String url, String path) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取目录路径
                    String dirPath = path.substring(0, path.lastIndexOf("/"));
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(path);
                    //如果目标文件已经存在,则删除,重新下载
                    if (file.exists()) {
                        file.delete();
                    }
                    URL urlNet = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) urlNet.openConnection();
                    InputStream is = null;
                    FileOutputStream fs = null;
                    try {
                        is = conn.getInputStream();
                        fs = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;
                        //文件总大小
                        float total = 0f;
                        //正在下载大小
                        float current = 0L;
                        conn.connect();
                        // getContentLength returns -1 when the server sends no length, and that
                        // value is used as the divisor below.
                        total = conn.getContentLength();
                        while ((len = is.read(buffer)) != -1) {
                            // A fresh Message is built for every chunk, because a Message already
                            // sent to a Handler must not be reused.
                            Message message = new Message();
                            message.what = 1;
                            current += len;
                            fs.write(buffer, 0, len);
                            //百分比表示
                            int i = (int) ((current / total) * 100);
                            message.obj = i;
                            //下载进度
                            handler.sendMessage(message);
                        }
                    } finally {
                        // The nested finally blocks make sure the input stream is closed and the
                        // connection dropped even when closing the output stream throws.
                        try {
                            if (fs != null) {
                                fs.close();
                            }
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                            conn.disconnect();
                        }
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL is only logged and no message reaches the handler.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // what=2 signals failure; any partly written file stays on disk.
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        });

    }

}
