/*
 * Checks the grid result screen on a 3-by-2 picture of 100-pixel cells. The crop becomes six tiles
 * under the Pictures folder, labelled in descending order, and each share click posts one tile,
 * starting from the last, and marks it done when Instagram returns OK. The tests also cover saving
 * through the content resolver, deleting unsaved tiles on close or during slicing, and the rating
 * dialog. Each grid() call makes a fresh picture and screen.
 */
package com.mad.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridResultActivityTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    private static ActivityController<GridResultActivity> grid() throws Exception {
        // Ratio 1.5 with 300x200 matches the 3-by-2 cell layout, giving six 100-pixel tiles.
        return Fixtures.sliced(GridResultActivity.class, Fixtures.jpeg(3, 2, 100), 1.5f, 300, 200, ActivityController::setup);
    }

    private static View tile(GridResultActivity activity, int position, int id) {
        // Lays out first, because findViewHolderForAdapterPosition returns null for positions that
        // are not yet bound.
        Fixtures.layOut();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int square(GridResultActivity activity, int position) {
        // Reads which drawable resource set the square's background, which tells the highlighted
        // next tile apart from the others.
        return shadowOf(tile(activity, position, R.id.square).getBackground()).getCreatedFromResId();
    }

    @Test
    public void cutsTheCropIntoSixTilesCountingDownToTheNextOne() throws Exception {
        GridResultActivity activity = grid().get();

        Fixtures.assertTiles(activity, 6);
        assertTrue(activity.links.get(0).contains("/Pictures/" + activity.getString(R.string.app_name) + "/"));
        for (int i = 0; i < 6; i++) {
            // The label is 6 - i, so position 0 shows 6 and position 5 shows 1.
            assertEquals(String.valueOf(6 - i), ((TextView) tile(activity, i, R.id.textView)).getText().toString());
        }
        // The last tile is shared first, so at the start only it gets the blue square, and its
        // neighbour is transparent.
        assertEquals(R.drawable.bg_square_blue, square(activity, 5));
        assertEquals(R.drawable.bg_square_trans, square(activity, 4));
    }

    @Test
    public void shareSendsOneTileAtATimeFromTheLast() throws Exception {
        GridResultActivity activity = grid().get();
        ShadowActivity shadow = shadowOf(activity);

        // With activity checks on, startActivity fails when nothing resolves the intent, so this
        // click must take the missing-Instagram path.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.share.performClick();
        assertEquals("Install the Instagram app!", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);

        // Sharing runs from tile 5 down to 0. Each OK result marks that tile checked and moves the
        // blue highlight to the tile before it.
        for (int i = 5; i >= 0; i--) {
            activity.share.performClick();
            ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
            assertEquals(333, sent.requestCode);
            assertEquals("com.instagram.android", sent.intent.getPackage());
            Uri uri = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mad.stack.provider", uri.getAuthority());
            assertEquals(new File(activity.links.get(i)).getName(), uri.getLastPathSegment());

            shadow.receiveResult(sent.intent, Activity.RESULT_OK, null);
            assertEquals(View.VISIBLE, tile(activity, i, R.id.imageCheck).getVisibility());
            if (i > 0) assertEquals(R.drawable.bg_square_blue, square(activity, i - 1));
        }
        // Once all six are posted, the button shows the Instagram label again, a dialog is open
        // and an interstitial was requested.
        assertEquals(activity.getString(R.string.instagram), activity.share.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Appodeal.shown.contains(Appodeal.INTERSTITIAL));
    }

    @Test
    public void saveKeepsTheTilesAndClosingUnsavedDeletesThem() throws Exception {
        ActivityController<GridResultActivity> saved = grid();
        View save = saved.get().findViewById(R.id.save);
        save.performClick();
        // One content-resolver insert per tile, six in all.
        assertEquals(6, shadowOf(saved.get().getContentResolver()).getInsertStatements().size());
        assertEquals(saved.get().getString(R.string.grid_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, save.getVisibility());
        saved.pause().stop().destroy();
        // Saved tiles keep their files after the activity is destroyed.
        assertTrue(new File(saved.get().links.get(0)).exists());

        ActivityController<GridResultActivity> unsaved = grid();
        Toolbar toolbar = unsaved.get().findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which includes the navigation button that
        // finishes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(unsaved.get().isFinishing());
        unsaved.pause().stop().destroy();
        for (String link : unsaved.get().links) assertFalse(new File(link).exists());
    }

    @Test
    public void saveWaitsForTheTilesAndClosingWhileSlicingDeletesThem() throws Exception {
        // The file does not exist, and the test passes as long as clicking save afterwards does
        // not throw.
        Fixtures.sliced(GridResultActivity.class, new File("none"), 1.5f, 300, 200, ActivityController::setup).get()
                .findViewById(R.id.save).performClick();

        // Save is clicked right after create, then the screen is destroyed. The test expects save
        // still visible, six links recorded and none of their files left.
        GridResultActivity closed = Fixtures.sliced(GridResultActivity.class, Fixtures.jpeg(3, 2, 600), 1.5f, 1800, 1200, c -> {
            c.create().get().findViewById(R.id.save).performClick();
            return c.destroy();
        }).get();
        assertEquals(View.VISIBLE, closed.findViewById(R.id.save).getVisibility());
        assertEquals(6, closed.links.size());
        for (String link : closed.links) assertFalse(new File(link).exists());
    }

    @Test
    public void ratePromptOpensTheStorePage() throws Exception {
        GridResultActivity activity = grid().get();
        UiUtils.viewVoteApp(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.layOut();

        // The expected link holds the package name, so this assumes the application id
        // com.mad.stack.
        assertEquals(Uri.parse("market://details?id=com.mad.stack"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
    }
}
