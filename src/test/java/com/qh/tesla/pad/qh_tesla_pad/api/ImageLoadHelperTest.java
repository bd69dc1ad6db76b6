package com.qh.tesla.pad.qh_tesla_pad.api;

import static org.junit.Assert.assertEquals;

import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The token a call carries is chosen on the thread that sends it (HomeMainBodyFragment sends from a worker). */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadHelperTest {

    @Test
    public void aWorkerThreadsCallDoesNotTakeTheMainThreadsTokenChoice() throws Exception {
        LoopbackServer server = new LoopbackServer();
        LoginUserBean user = new LoginUserBean();
        user.setAccess_token("access-1");
        AppContext.getInstance().saveLoginUser(user);
        final ApiClientTest.Answer tourist = new ApiClientTest.Answer();
        final ApiClientTest.Answer mine = new ApiClientTest.Answer();

        ImageLoadHelper.prepareRequest();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.getTouristAlbums(tourist);
            }
        });
        worker.start();
        worker.join();
        ImageLoadHelper.get("collection/medias", mine);
        AppTestSupport.waitFor("both answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.count == 1 && tourist.count == 1;
            }
        });
        server.stop();

        assertEquals("Bearer access-1", server.calls("collection/medias").get(0).authorization);
        assertEquals("Basic cWgtdGVzbGEtYXBwOg==", server.calls("tourist/albums").get(0).authorization);
    }
}
