/*
 * Runs SwitchView, PickerDialog and EmptyLayout inside a Robolectric activity. It checks three
 * things callers rely on: the switch state a click listener sees, the item the picker hands back
 * on confirm, and when the empty layout calls its retry listener.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.qh.tesla.pad.qh_tesla_pad.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The widget rules the settings and member-service screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
    /**
     * A fully set-up activity gives the widgets a window and a theme, and PickerDialog.show is
     * given this activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void switchFlipsBeforeItsClickListenerRuns() {
        final SwitchView switchView = new SwitchView(activity, null);
        final List<Boolean> seen = new ArrayList<>();
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpened is read inside the listener: true on the first click shows that the
                // state flips before the listener runs, and false on the second shows it flips
                // back.
                seen.add(switchView.isOpened());
            }
        });
        switchView.performClick();
        switchView.performClick();
        assertEquals(2, seen.size());
        assertTrue(seen.get(0));
        assertTrue(!seen.get(1));
    }

    @Test
    public void pickerConfirmGivesTheMarkedTimeLimit() {
        final List<String> picked = new ArrayList<>();
        PickerDialog dialog = new PickerDialog.Builder(activity, new PickerDialog.Listener() {
            @Override
            public void onSelected(String item) {
                picked.add(item);
            }
        }).setSelectedIndex(25 / 5).build();
        dialog.show(activity);
        // Confirming without touching the list hands back the preset row. Clicking row 0 and
        // confirming again gives "不限时".
        dialog.findViewById(R.id.picker_confirm).performClick();
        ListView list = (ListView) dialog.findViewById(R.id.picker_list);
        list.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.picker_confirm).performClick();
        assertEquals("25分钟", picked.get(0));
        assertEquals("不限时", picked.get(1));
    }

    @Test
    public void emptyLayoutRetriesOnlyAfterAnError() {
        EmptyLayout layout = new EmptyLayout(activity, null);
        final int[] retries = {0};
        layout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries[0]++;
            }
        });
        // The click in the NODATA state must not reach the listener; only the NETWORK_ERROR click
        // counts, so the count ends at 1.
        layout.setErrorType(EmptyLayout.NODATA);
        layout.performClick();
        layout.setErrorType(EmptyLayout.NETWORK_ERROR);
        layout.performClick();
        // HIDE_LAYOUT hides the whole view with GONE, as the last assertion checks.
        layout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        assertEquals(1, retries[0]);
        assertEquals(View.GONE, layout.getVisibility());
    }
}
