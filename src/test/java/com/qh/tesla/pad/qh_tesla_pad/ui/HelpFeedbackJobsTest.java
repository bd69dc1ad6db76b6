/*
 * Covers the FAQ list's expanding answers and their clickable links, and sending feedback from two
 * entry points. One is FeedBackActivity, reached from the FAQ page's next button. The other is
 * FeedBackFragment, hosted in a bare FragmentActivity. Each test gets a fresh StubServer with one
 * logged-in account, and what was posted is read back through server.records("feedback"). Replies
 * arrive asynchronously, so results are awaited with waitFor or waitForRecords instead of being
 * asserted right after a click.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.startServer;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitFor;
import static com.qh.tesla.pad.qh_tesla_pad.AppTestSupport.waitForRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClientTest;
import com.qh.tesla.pad.qh_tesla_pad.fragment.FeedBackFragment;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StubServer;

/** The FAQ and feedback against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackJobsTest {
    /**
     * Started and logged into in setUp before any screen is built, and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        server.addAccount("13800000023", "secret23");
        ApiClientTest.logIn("13800000023", "secret23");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void faqTopicsOpenAndTheirLinksLeadOn() throws Exception {
        FeedBackListActivity activity = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        RecyclerView topics = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Eight topics; clicking row 4 expands it, and its answer appears as row 5.
        assertEquals(8, topics.getAdapter().getItemCount());
        topics.findViewHolderForAdapterPosition(4).itemView.performClick();
        // A manual measure and layout on a 1000 by 3000 box binds the newly inserted row; without
        // it the view holder lookup below can return null.
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 3000);
        TextView answer = (TextView) topics.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_detail);
        assertEquals("点击此处重置密码", answer.getText().toString());
        ((Spanned) answer.getText()).getSpans(0, 8, ClickableSpan.class)[0].onClick(answer);
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clicking row 3 opens that topic with its answer at row 4, so the layout is redone before
        // that row is looked up.
        topics.findViewHolderForAdapterPosition(3).itemView.performClick();
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 3000);
        answer = (TextView) topics.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_detail);
        ((Spanned) answer.getText()).getSpans(9, 10, ClickableSpan.class)[0].onClick(answer);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://user.example/UserInfo/addressUpdate", web.getStringExtra("url"));
    }

    @Test
    public void feedbackIsSentFromTheFaqPageAndAnEmptyOneRefused() throws Exception {
        FeedBackListActivity list = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        list.findViewById(R.id.btn_next).performClick();
        // The intent captured from the list's shadow is used to build FeedBackActivity, so
        // whatever extras the list put on it reach the new screen.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.fallback_edit);

        // Whitespace-only text is refused with a toast; the record count of 1 at the end shows it
        // was never posted.
        content.setText("   ");
        activity.findViewById(R.id.btn_post).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // Surrounding spaces are trimmed before sending, since the stored content has none.
        content.setText(" 画面卡住了 ");
        activity.findViewById(R.id.btn_post).performClick();
        // The ConfirmDialog appears only once the server has answered.
        waitFor("the thanks", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ConfirmDialog;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, which finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, server.records("feedback").size());
        JSONObject stored = (JSONObject) server.records("feedback").get(0);
        assertEquals("画面卡住了", stored.getString("content"));
        // The request carries a system field of 3.
        assertEquals(3, stored.getIntValue("system"));
    }

    @Test
    public void theFeedbackPageWantsTextBeforeItSends() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedBackFragment fragment = new FeedBackFragment();
        // commitNow adds the fragment synchronously, so its views can be found straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final EditText content = (EditText) host.findViewById(R.id.fallback_edit);
        Button post = (Button) host.findViewById(R.id.btn_post);
        // The post button starts disabled and is enabled by any text, even spaces; the whitespace
        // check runs on click, with a toast different from FeedBackActivity's.
        assertFalse(post.isEnabled());

        content.setText("  ");
        assertTrue(post.isEnabled());
        post.performClick();
        assertEquals("请输入要提交的内容", ShadowToast.getTextOfLatestToast());

        content.setText("希望多一些儿歌");
        post.performClick();
        // A successful post clears the field, which disables the button again; the stored record
        // is awaited separately from the clearing.
        waitFor("the field cleared", new Callable<Boolean>() {
            public Boolean call() {
                return content.getText().length() == 0;
            }
        });
        assertFalse(post.isEnabled());
        waitForRecords(server, "feedback", 1);
        assertEquals("希望多一些儿歌", ((JSONObject) server.records("feedback").get(0)).getString("content"));
    }
}
