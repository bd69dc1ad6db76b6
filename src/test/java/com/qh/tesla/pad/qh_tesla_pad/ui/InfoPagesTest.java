package com.qh.tesla.pad.qh_tesla_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.widget.AgreementSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The copyright (with the agreement's text), developer, privacy and user-agreement pages open, and their back buttons close them. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private Activity closesWith(Class<? extends Activity> page, Intent intent, int backButton) {
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        activity.findViewById(backButton).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void theInfoPagesOpenAndClose() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new AgreementSpan(from).onClick(new TextView(from));
        Intent agreement = shadowOf(from).getNextStartedActivity();
        assertEquals(UserProtocol.class.getName(), agreement.getComponent().getClassName());
        closesWith(UserProtocol.class, agreement, R.id.user_protocol_back_btn);
        Activity copyright = closesWith(CopyRightActivity.class, null, R.id.copyright_back_btn);
        assertEquals(copyright.getString(R.string.user_protocol_content), ((TextView) copyright.findViewById(R.id.copyrightTv)).getText().toString());
        closesWith(DevActivity.class, null, R.id.dev_back_btn);
        closesWith(PrivacyActivity.class, null, R.id.privacy_back_btn);
    }
}
