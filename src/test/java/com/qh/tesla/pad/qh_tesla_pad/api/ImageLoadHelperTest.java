package com.qh.tesla.pad.qh_tesla_pad.api;

import static org.junit.Assert.assertEquals;

import com.qh.tesla.pad.qh_tesla_pad.bean.LoginUserBean;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        ApiClientTest.Answer mine = new ApiClientTest.Answer();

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
        mine.await();
        tourist.await();
        server.stop();

        assertEquals("Bearer access-1", server.calls("collection/medias").get(0).authorization);
        assertEquals("Basic cWgtdGVzbGEtYXBwOg==", server.calls("tourist/albums").get(0).authorization);
    }
}
