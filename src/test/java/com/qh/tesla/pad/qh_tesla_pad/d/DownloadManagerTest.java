/*
 * Runs DownloadManager against a loopback server under /files/ that serves a 200000-byte pattern
 * and honours open-ended Range headers. When a gate is registered for a file, the server holds a
 * fresh request after its first half. setUp points the singleton manager at a temporary folder,
 * caps it at two running tasks and adds a listener that appends to events. task() builds tasks
 * whose play auth carries the loopback URL. await() polls and then idles the main looper so
 * listener callbacks posted there run. tearDown releases gates, deletes tasks and removes the
 * listener, because the manager outlives each test.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import android.os.Looper;
import android.util.Base64;

import com.aliyun.player.source.VidAuth;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DownloadManager against a loopback HTTP server that serves each media file, honours Range, and
 * can hold a file after its first half until the test lets it go.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Half of this, 100000 bytes, is where held downloads pause and where a resumed Range starts.
     */
    private static final int SIZE = 200000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Filled in setUp with i*31 cut to a byte, e.g. i = 9 gives 279, stored as 23, so a misplaced
     * byte range changes the file and fails the comparison.
     */
    private final byte[] content = new byte[SIZE];
    /**
     * Keyed by vid and read from handler threads, hence the concurrent map.
     */
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<String, CountDownLatch>();
    /**
     * Every Range header the server received, in order.
     */
    private final List<String> ranges = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();
    private DownloadManager manager;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onProgress(DownloadTask task, int progress) {
            events.add(task.getVid() + " progress " + progress);
        }

        @Override
        public void onFinish(DownloadTask task) {
            events.add(task.getVid() + " finish");
        }

        @Override
        public void onDownloadStopped(DownloadTask task) {
            events.add(task.getVid() + " stopped");
        }

        @Override
        public void onTaskDeleted(DownloadTask task) {
            events.add(task.getVid() + " deleted");
        }
    };

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < SIZE; i++) {
            content[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    // "/files/" is 7 characters, so "/files/a.mp4" gives the key "a".
                    CountDownLatch gate = gates.get(path.substring(7, path.lastIndexOf('.')));
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    // Handles only the form "bytes=N-": the substring drops "bytes=" and the
                    // trailing dash, e.g. "bytes=100000-" gives 100000.
                    int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
                    if (range != null) {
                        ranges.add(range);
                        // For example, "bytes 100000-199999/200000".
                        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
                    }
                    // The length announced is the bytes still to send; 206 marks a partial answer.
                    exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
                    OutputStream out = exchange.getResponseBody();
                    // Only a request from byte 0 is held, so a resumed request with Range runs
                    // straight through.
                    if (gate != null && from == 0) {
                        out.write(content, 0, SIZE / 2);
                        // The flush pushes the first half to the client, so it can report 50%
                        // while the handler waits.
                        out.flush();
                        gate.await();
                        from = SIZE / 2;
                    }
                    out.write(content, from, SIZE - from);
                    out.close();
                } catch (Exception e) {
                    // On any failure, such as the client closing mid-transfer, the exchange is
                    // closed so the handler thread ends.
                    exchange.close();
                }
            }
        });
        // The default executor runs every exchange on the server's single dispatcher thread, so
        // one held file would block all others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setSavePath(folder.getRoot().getPath());
        // Two tasks may run at once; a third must wait.
        manager.setMaxTaskCount(2);
        manager.addListener(listener);
    }

    @After
    public void tearDown() {
        // Releases held handlers first, so their threads finish before the server stops.
        for (CountDownLatch gate : gates.values()) {
            gate.countDown();
        }
        for (DownloadTask task : manager.getTasks()) {
            manager.deleteTask(task);
        }
        manager.removeListener(listener);
        server.stop(0);
    }

    private DownloadTask task(String vid, boolean held) {
        if (held) {
            gates.put(vid, new CountDownLatch(1));
        }
        // The play auth is this JSON (vid, file URL, duration) in Base64 without line breaks.
        String info = "{\"vid\":\"" + vid + "\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/files/" + vid + ".mp4\",\"duration\":3}";
        VidAuth auth = new VidAuth();
        auth.setVid(vid);
        auth.setPlayAuth(Base64.encodeToString(info.getBytes(), Base64.NO_WRAP));
        DownloadTask task = new DownloadTask();
        task.setVid(vid);
        task.setQuality("FD");
        task.setVidAuth(auth);
        return task;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor("the download", condition);
        // Runs callbacks posted to the main looper, so the listener's events are recorded before
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Callable<Boolean> status(final DownloadTask task, final DownloadTask.DownloadStatus status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getStatus() == status;
            }
        };
    }

    /**
     * A task with only a vid, as AudioActivity and DownLoadMediasFragment queue them: the play info
     * comes from the server replacement with the user's token, then the media file.
     */
    @Test
    public void taskWithoutPlayAuthGetsItFromTheServer() throws Exception {
        StubServer stub = AppTestSupport.startServer();
        try {
            stub.addAccount("13800000001", "secret1");
            // The stub server must know the account before the login call.
            ApiClientTest.logIn("13800000001", "secret1");

            final DownloadTask task = new DownloadTask();
            task.setDefinition("FD");
            task.setVid("vid-101");
            task.setFormat("m3u8");
            // The task carries no play auth, so the manager must fetch the play info itself with
            // the logged-in user's token.
            manager.addTask(task, 0);
            // Waiting for Error as well lets a failed fetch end in the assertion below rather than
            // in a timeout.
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return task.getStatus() == DownloadTask.DownloadStatus.Complete || task.getStatus() == DownloadTask.DownloadStatus.Error;
                }
            });

            assertEquals(DownloadTask.DownloadStatus.Complete, task.getStatus());
            // The saved file must equal what the stub server serves for that vid.
            assertArrayEquals(new URL(System.getProperty("qh.api.base") + "files/media/vid-101").openStream().readAllBytes(),
                    Files.readAllBytes(new File(task.getDownloadPath()).toPath()));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void thirdTaskWaitsWhileTwoRun() throws Exception {
        DownloadTask first = task("a", true);
        DownloadTask second = task("b", true);
        DownloadTask third = task("c", false);
        // Three different entry points are used, and all three must respect the cap of two running
        // tasks.
        manager.addTask(first, 0);
        manager.addDownload(second, 0);
        manager.startDownload(third, 0);

        assertEquals(DownloadTask.DownloadStatus.Start, first.getStatus());
        assertEquals(DownloadTask.DownloadStatus.Start, second.getStatus());
        assertEquals(DownloadTask.DownloadStatus.Wait, third.getStatus());
        // After a pause the third task is still waiting, so it was not started late by scheduled
        // work.
        Thread.sleep(200);
        assertEquals(DownloadTask.DownloadStatus.Wait, third.getStatus());

        // Only "a" is released; when it completes its slot goes to "c", which is not held, while
        // "b" stays held at Start.
        gates.get("a").countDown();
        await(status(third, DownloadTask.DownloadStatus.Complete));
        assertEquals(DownloadTask.DownloadStatus.Complete, first.getStatus());
        assertEquals(DownloadTask.DownloadStatus.Start, second.getStatus());
        // Finished tasks have left the queue, leaving only the still-running "b".
        assertEquals(Arrays.asList(second), new ArrayList<DownloadTask>(manager.getTaskQueue()));
    }

    @Test
    public void stoppedTaskResumesWithRangeToCompletion() throws Exception {
        final DownloadTask task = task("s", true);
        manager.addTask(task, 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Progress reaches 50 when the first 100000 of 200000 bytes have arrived and the
                // handler is held.
                return task.getProgress() == 50;
            }
        });
        manager.stopDownload(task);
        assertEquals(DownloadTask.DownloadStatus.Stop, task.getStatus());
        // The stopped callback is posted to the main looper, so the looper must idle before events
        // holds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("s stopped"));

        // The restart must ask only for the missing bytes; that request starts past 0, so it is
        // not held.
        manager.startDownload(task);
        await(status(task, DownloadTask.DownloadStatus.Complete));
        // Releases the first, still-held handler so its thread ends.
        gates.get("s").countDown();

        // Exactly one ranged request was made, and it started at 100000.
        assertEquals(Arrays.asList("bytes=" + SIZE / 2 + "-"), ranges);
        // The two halves must join into the exact original file.
        assertArrayEquals(content, Files.readAllBytes(new File(task.getDownloadPath()).toPath()));
    }
}
