/*
 * Exercises the message centre and its detail fragment against a stub server that has one
 * logged-in account. openList builds MessageActivity and polls until its adapter holds the
 * server's three messages. The tests then tap rows and check what the web pane or video screen
 * loads, and what the server recorded under message/record. A popup message handed in as an extra
 * must wait for the list before it opens. The last test needs no server answer: it gives
 * MessageDetailFragment two messages directly and checks their order and date format.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.startServer;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitForRecords;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.bean.Message;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessagePublish;
import com.qh.tesla.pad.qh_tesla_pad.fragment.MessageDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.StubServer;

/** The message centre: the list from the server, opening a message, its read state recorded. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        server.addAccount("13800000021", "secret21");
        // The login comes before any screen opens, so the list and read requests run as this
        // account.
        ApiClientTest.logIn("13800000021", "secret21");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView openList() throws Exception {
        // setup takes the activity through create, start and resume, which starts the list
        // request.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.message_list);
        waitFor("the message list", new Callable<Boolean>() {
            public Boolean call() {
                // The count reaches 3 only once the server's answer has filled the adapter.
                return list.getAdapter().getCount() == 3;
            }
        });
        return list;
    }

    @Test
    public void aMessageOpensInTheWebPaneAndIsRecordedAsReadOnce() throws Exception {
        ListView list = openList();
        // The same row is tapped twice, while the wait below awaits a single record.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);

        WebView web = (WebView) list.getRootView().findViewById(R.id.message_web_view);
        // Row 1 is the message with id 2, so its page is /message/content/2 on the stub's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/message/content/2", shadowOf(web).getLastLoadedUrl());
        waitForRecords(server, "message/record", 1);
        JSONObject record = (JSONObject) server.records("message/record").get(0);
        assertEquals("2", record.getString("msgID"));
        assertEquals("新内容上线", record.getString("sendMsg"));
        assertEquals("m2", record.getString("marketingID"));
        // the server keeps it read: a new list shows it so
        list = openList();
        assertEquals("1", ((MessageBean) list.getAdapter().getItem(1)).getIsRead());
        // Row 0 was never opened, so it stays unread ("0").
        assertEquals("0", ((MessageBean) list.getAdapter().getItem(0)).getIsRead());
    }

    @Test
    public void aVideoMessagePlaysInMessageVideoActivity() throws Exception {
        ListView list = openList();
        // Row 2 is a video message, which starts a separate screen instead of loading the web
        // pane.
        list.performItemClick(null, 2, 2);

        Intent next = shadowOf((MessageActivity) list.getContext()).getNextStartedActivity();
        assertEquals(MessageVideoActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is built into the video screen so its VideoView can be inspected.
        MessageVideoActivity video = Robolectric.buildActivity(MessageVideoActivity.class, next).setup().get();
        android.widget.VideoView view = (android.widget.VideoView) video.findViewById(R.id.vv);
        assertEquals("http://127.0.0.1:" + server.port() + "/files/media/vid-101",
                shadowOf(view).getVideoURIString());
        // Playing a video message is recorded as read in the same way as a web message.
        waitForRecords(server, "message/record", 1);
    }

    @Test
    public void aMessageHandedInByThePopupOpensOnceTheListHasLoaded() throws Exception {
        // The popup bean needs only an id and a type; the rest of the message comes from the list
        // once it loads.
        MessageBean popup = new MessageBean();
        popup.setMessageId("1");
        popup.setType("0");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("bean", popup)).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.message_web_view);
        waitFor("the message page", new Callable<Boolean>() {
            public Boolean call() {
                // Any loaded URL ends the wait; the assert below checks that it is message 1.
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertEquals("http://127.0.0.1:" + server.port() + "/message/content/1", shadowOf(web).getLastLoadedUrl());
        waitForRecords(server, "message/record", 1);
        // The record carries message 1's text taken from the server's list, not from the bare
        // popup bean.
        assertEquals("欢迎使用", ((JSONObject) server.records("message/record").get(0)).getString("sendMsg"));
    }

    @Test
    public void aMessageDetailShowsItsMessagesNewestFirst() {
        Message older = new Message();
        older.setContent("<b>第一期</b>");
        // Times are in a compact ISO form with a +0800 offset; the older message is put first in
        // the list.
        older.setTimeCreated("20180102T100000.000+0800");
        Message newer = new Message();
        newer.setContent("第二期");
        newer.setTimeCreated("20180205T100000.000+0800");
        MessagePublish publish = new MessagePublish();
        publish.setMessageList(new ArrayList<Message>(Arrays.asList(older, newer)));
        Bundle arguments = new Bundle();
        arguments.putSerializable("message_publish", publish);
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = (RecyclerView) host.findViewById(R.id.message_detail_recyclerView);
        // The RecyclerView binds no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 holds the newer message, so the order is reversed from the input list.
        assertEquals("第二期", ((TextView) first.findViewById(R.id.detail_content)).getText().toString());
        // The older content "<b>第一期</b>" is shown as "第一期", without its tags.
        assertEquals("第一期", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.detail_content)).getText().toString());
        // The date 20180205 is shown as year, month and day without leading zeros: 2018年2月5日.
        assertEquals("2018年2月5日", ((TextView) first.findViewById(R.id.detail_date)).getText().toString());
    }
}
