/*
 * Checks the panorama screen on a 300x100 picture of three 100-pixel cells with ratio 3. The
 * column count rounds the ratio to 3, giving one row of three tiles in a three-span grid. Share
 * sends all of them, in link order, in one ACTION_SEND_MULTIPLE intent to Instagram with read
 * permission.
 */
package com.mad.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaResultActivityTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    private static PanoramaResultActivity panorama() throws Exception {
        return Fixtures.sliced(PanoramaResultActivity.class, Fixtures.jpeg(3, 1, 100), 3f, 300, 100, ActivityController::setup).get();
    }

    @Test
    public void cutsThePanoramaIntoOneRowOfThirds() throws Exception {
        PanoramaResultActivity activity = panorama();
        Fixtures.assertTiles(activity, 3);
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        // A child count of 3 means all three tiles were laid out on screen, not only held by the
        // adapter.
        assertEquals(3, recyclerView.getChildCount());
    }

    @Test
    public void shareSendsAllTilesInOrderInOneIntent() throws Exception {
        PanoramaResultActivity activity = panorama();
        activity.share.performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // Compares file names, so the carousel order must follow links from left to right.
        for (int i = 0; i < 3; i++) {
            assertEquals(new File(activity.links.get(i)).getName(), uris.get(i).getLastPathSegment());
        }

        // With activity checks on, Instagram does not resolve and the share falls back to a toast
        // instead of throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.share.performClick();
        assertEquals("Install the Instagram app!", ShadowToast.getTextOfLatestToast());
    }
}
