/*
 * Tests build a picture of coloured square cells and open a result screen on it with the same
 * extras MainActivity sends. They then wait for the tiles and check each tile's size and centre
 * colour against the cell it came from. Static stub state for ads and billing, and FileProvider's
 * cache of roots, outlive a single test, so every test class resets them before each test.
 */
package com.mad.stack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.appodeal.ads.Appodeal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.UnaryOperator;

// What the tests share.
class Fixtures {
    /**
     * Six colours, indexed directly by jpeg and assertTiles, so a picture or check can cover at
     * most six cells.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    static void reset() {
        Appodeal.nativeAds.clear();
        Appodeal.shown.clear();
        Appodeal.hidden.clear();
        Appodeal.initializedTypes = 0;
        Appodeal.bannerViewId = 0;
        BillingClient.owned.clear();
        // FileProvider keeps the roots it has read; each test has another external storage directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    // Square cells, coloured in the order of COLORS row by row.
    static File jpeg(int columns, int rows, int cell) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(columns * cell, rows * cell, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < columns * rows; i++) {
            paint.setColor(COLORS[i]);
            // Cell i sits at column i % columns and row i / columns. For example, with 3 columns
            // and cell 100, i = 4 fills x 100 to 200 and y 100 to 200.
            canvas.drawRect(i % columns * cell, i / columns * cell, (i % columns + 1) * cell, (i / columns + 1) * cell, paint);
        }
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG colour shift small, which the tolerance of 24 in
            // assertTiles relies on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    // Opens a result screen as MainActivity does, takes it through steps and waits for its tiles.
    static <T extends GridResultActivity> ActivityController<T> sliced(Class<T> screen, File jpeg, float ratio, int width,
                                                                       int height, UnaryOperator<ActivityController<T>> steps) throws InterruptedException {
        // Uses the extra keys resultUri, ratio, height and width, which the result screens read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("resultUri", Uri.fromFile(jpeg))
                .putExtra("ratio", ratio).putExtra("height", height).putExtra("width", width);
        ActivityController<T> controller = steps.apply(Robolectric.buildActivity(screen, intent));
        View progressBar = controller.get().findViewById(R.id.progressBar);
        // Polls up to 500 rounds of 10 ms, about five seconds, running main-looper tasks each
        // round. Sleeping between idles gives work that does not run on the main looper time to
        // post its result. On timeout it returns anyway and later assertions fail.
        for (int i = 0; i < 500 && progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A short idle lets the RecyclerView lay out its tiles before tests look up view holders.
        layOut();
        return controller;
    }

    static void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void assertTiles(GridResultActivity activity, int count) {
        assertEquals(count, activity.links.size());
        for (int i = 0; i < count; i++) {
            Bitmap tile = BitmapFactory.decodeFile(activity.links.get(i));
            // Every tile is expected to be 100 pixels square, so callers must pass a cell size of
            // 100 with a matching crop.
            assertEquals(100, tile.getWidth());
            assertEquals(100, tile.getHeight());
            int pixel = tile.getPixel(50, 50);
            // Checks the centre pixel channel by channel within 24 to absorb JPEG loss. Tile i
            // must match COLORS[i], so order is checked as well.
            assertEquals(Color.red(COLORS[i]), Color.red(pixel), 24);
            assertEquals(Color.green(COLORS[i]), Color.green(pixel), 24);
            assertEquals(Color.blue(COLORS[i]), Color.blue(pixel), 24);
        }
    }
}
