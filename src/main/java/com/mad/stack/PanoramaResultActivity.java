package com.mad.stack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Cuts the cropped panorama into one row of square tiles and shares them all to Instagram as one carousel,
 * left to right. Slicing, showing, saving and the clean-up are the grid screen's.
 */
public class PanoramaResultActivity extends GridResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView.setText(R.string.panorama_text);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until the slicing is done, or when it failed.
                if (links == null || links.isEmpty()) return;

                // Other apps cannot read plain file paths, so each tile is shared as a content URI
                // from this app's provider. The authority is the package name plus ".provider".
                ArrayList<Uri> uris = new ArrayList<>();
                for (String link : links) {
                    uris.add(FileProvider.getUriForFile(PanoramaResultActivity.this, getPackageName() + ".provider", new File(link)));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // setFlags replaces every flag. The read grant is what lets Instagram open the
                // tile URIs.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Pinning the package means a device without Instagram throws
                // ActivityNotFoundException instead of showing a chooser.
                shareIntent.setPackage("com.instagram.android");
                shareIntent.setType("image/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(PanoramaResultActivity.this, "Install the Instagram app!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    int columns(float ratio) {
        // There is one row, so the column count is the width-to-height ratio rounded: 3.0 gives 3
        // tiles, and 2.6 also gives 3.
        return Math.round(ratio);
    }
}
