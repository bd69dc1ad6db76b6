/*
 * Tests the editing rules of the favourites and history lists, each hosted alone in a bare
 * FragmentActivity after a login that CollectJobsTest prepares with albums. The favourites test
 * adds three favourites through ApiClient, waiting for each answer. It then checks the count
 * label, selects all, deletes, and reads the server's collection. The history test writes three
 * play records through GreenDaoManager and sets AppContext's user type and edition tags. It then
 * checks which records the list shows and which stay stored after deleting one and then all.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qh.tesla.pad.qh_tesla_pad.AppTestSupport;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.CollectJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import qhtesla.th.greeandao.HistoryRecord;
import server.StubServer;

/** The rules of the favourites and history tabs of NewCollectionFragment. */
@RunWith(RobolectricTestRunner.class)
public class CollectListsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Managers are reset before the server starts, so no cached state from an earlier test
        // reaches this test's login.
        AppTestSupport.resetManagers();
        server = AppTestSupport.startServer();
        CollectJobsTest.logInWithAlbums(server, 1, 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Adding into the content view with commitNow means the fragment's views can be found as
        // soon as this returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return screen;
    }

    private static RecyclerView laidOut(FragmentActivity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // Measures and lays out the list at a fixed 1280 by 2000 so its rows exist for getChildAt
        // without waiting on a real frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2000);
        return list;
    }

    private static String text(FragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myCollectionShowsOnlyFavouritesCachedHereAndSelectAllRemovesThem() throws Exception {
        for (int medPubId : new int[]{101, 105, 103}) {
            ApiClientTest.Answer answer = new ApiClientTest.Answer();
            ApiClient.addToCollection(medPubId, answer);
            // Each answer is awaited, so all three favourites are stored before the list is
            // opened.
            answer.await();
        }
        FragmentActivity screen = host(new MyCollectionFragment());
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.collection_recyclerview);
        waitFor("my collection", new Callable<Boolean>() {
            public Boolean call() {
                // Three were added but two are expected, the rule that only favourites cached here
                // appear.
                return grid.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("我的收藏(2)", text(screen, R.id.tv_collection_number));

        // Clicking the header text starts editing; select-all followed by delete then removes
        // every shown favourite.
        screen.findViewById(R.id.collection_right_txt).performClick();
        ((CheckBox) screen.findViewById(R.id.collection_all)).setChecked(true);
        screen.findViewById(R.id.collection_delete).performClick();
        waitFor("the two removed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return JSON.parseArray(CollectJobsTest.collection()).size() == 1;
            }
        });
        // The one left on the server is 105, so 101 and 103 were the two shown and removed.
        assertEquals(105, JSON.parseArray(CollectJobsTest.collection()).getJSONObject(0).getIntValue("medPubId"));
        assertEquals("还未有收藏", text(screen, R.id.tv_collection_number));
    }

    private static void played(int medPubId, int albumId, String name) {
        // Builds a MediaPub from JSON with id and medPubId equal, then stores it as a play record.
        GreenDaoManager.getInstance().saveMediaPubHistory(JSON.parseObject("{\"id\":" + medPubId + ",\"medPubId\":" + medPubId
                + ",\"albumId\":" + albumId + ",\"name\":\"" + name + "\",\"pictureUrl\":\"http://127.0.0.1/p.png\"}", MediaPub.class));
    }

    @Test
    public void theHistoryTabHidesTheNextStageAndDeletesTheSelectedRecord() throws Exception {
        played(101, 1, "红黄蓝");
        played(103, 2, "自己刷牙");
        played(102, 1, "颜色歌");
        // With this user type and these tags one of the three records is hidden, so the count
        // reads 2.
        AppContext.getInstance().userType = "A";
        AppContext.getInstance().pageTag = "快乐版";
        AppContext.getInstance().subTag = "201710";
        FragmentActivity screen = host(new HistoryFragment());
        RecyclerView list = laidOut(screen, R.id.history_recyclerview);
        assertEquals("历史记录(2)", text(screen, R.id.tv_history_number));
        // The second child row shows 红黄蓝, the record that is selected and deleted next.
        assertEquals("红黄蓝", ((TextView) list.getChildAt(1).findViewById(R.id.item_history_tv)).getText().toString());

        screen.findViewById(R.id.history_right_txt).performClick();
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.history_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("历史记录(1)", text(screen, R.id.tv_history_number));
        StringBuilder left = new StringBuilder();
        for (HistoryRecord record : GreenDaoManager.getInstance().getMediaPubHistory()) {
            left.append(record.getName()).append(' ');
        }
        // Storage still holds the hidden record, so only the selected 红黄蓝 was removed, leaving the
        // other two in this order.
        assertEquals("颜色歌 自己刷牙 ", left.toString());

        // All selected, then the edit cancelled: editing again, the select-all box selects all and deletes it.
        screen.findViewById(R.id.history_right_txt).performClick();
        screen.findViewById(R.id.history_all).performClick();
        screen.findViewById(R.id.history_right_txt).performClick();
        screen.findViewById(R.id.history_right_txt).performClick();
        // This click must select every shown record rather than clear a selection kept from the
        // cancelled edit, or the label would not read empty.
        screen.findViewById(R.id.history_all).performClick();
        screen.findViewById(R.id.history_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还未有历史记录", text(screen, R.id.tv_history_number));
    }
}
