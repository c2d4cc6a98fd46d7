/*
 * Checks under Robolectric that FakeActivity, built with an intent holding a "module" extra, is
 * already finishing and reports a null intent once it has been created.
 */
package com.oplus.oms.split.full.splitload.stub;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** O14: the split-install placeholder activity drops its intent and finishes at once. */
@RunWith(RobolectricTestRunner.class)
public class FakeActivityTest {
    @Test
    public void finishesAtOnceWithoutItsIntent() {
        Intent intent = new Intent().putExtra("module", "voice");
        // create() takes the activity no further than onCreate, so both checks below see only what
        // that step has done.
        FakeActivity activity = Robolectric.buildActivity(FakeActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.getIntent());
    }
}
