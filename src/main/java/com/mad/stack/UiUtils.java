/*
 * Static, stateless helpers for display metrics and a store-rating dialog.
 */
package com.mad.stack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class UiUtils {

    /**
     * The display width in pixels, as reported by the context's resources.
     */
    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int pxFromDp(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15, and 1 dp at
        // density 0.75 gives 1 because 0.75 rounds up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Asks for a rating. The positive button opens the app's page in the store.
     */
    public static void viewVoteApp(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no app handles market: links, the exception is only logged and the
                        // dialog closes as usual.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
