// Stand-in for uCrop's crop screen (see UCrop), without its gesture UI: it cuts the centred largest area of
// the selected ratio out of the input image, writes it to the output Uri and returns it with its size.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            InputStream input = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(input, false);
            input.close();
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            float ratio = (float) width / height;
            AspectRatio[] ratios = (AspectRatio[]) intent.getSerializableExtra(UCrop.Options.EXTRA_ASPECT_RATIO_OPTIONS);
            if (ratios != null) {
                AspectRatio selected = ratios[intent.getIntExtra(UCrop.Options.EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, 0)];
                ratio = selected.getAspectRatioX() / selected.getAspectRatioY();
            }
            int cropWidth = Math.min(width, Math.round(height * ratio));
            int cropHeight = Math.min(height, Math.round(width / ratio));
            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            Bitmap bitmap = decoder.decodeRegion(new Rect(left, top, left + cropWidth, top + cropHeight), null);
            decoder.recycle();

            OutputStream outputStream = new FileOutputStream(output.getPath());
            bitmap.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME)),
                    intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), outputStream);
            outputStream.close();
            bitmap.recycle();
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, ratio)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropWidth)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropHeight));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(UCrop.RESULT_ERROR);
        }
        finish();
    }
}
