// Stand-in for uCrop: only 2.2.0 is served, which lacks getOutputImageWidth/Height and needs the old support
// library. UCrop packs the crop request into an intent for UCropActivity and reads what it returns.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "InputUri";
    static final String EXTRA_OUTPUT_URI = "OutputUri";
    static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = "CropAspectRatio";
    static final String EXTRA_OUTPUT_IMAGE_WIDTH = "ImageWidth";
    static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "ImageHeight";

    private final Bundle extras = new Bundle();

    public static UCrop of(Uri source, Uri destination) {
        UCrop uCrop = new UCrop();
        uCrop.extras.putParcelable(EXTRA_INPUT_URI, source);
        uCrop.extras.putParcelable(EXTRA_OUTPUT_URI, destination);
        return uCrop;
    }

    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), requestCode);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static float getOutputCropAspectRatio(Intent intent) {
        return intent.getFloatExtra(EXTRA_OUTPUT_CROP_ASPECT_RATIO, 0);
    }

    public static int getOutputImageWidth(Intent intent) {
        return intent.getIntExtra(EXTRA_OUTPUT_IMAGE_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent intent) {
        return intent.getIntExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
    }

    public static class Options {
        static final String EXTRA_COMPRESSION_FORMAT_NAME = "CompressionFormatName";
        static final String EXTRA_COMPRESSION_QUALITY = "CompressionQuality";
        static final String EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT = "AspectRatioSelectedByDefault";
        public static final String EXTRA_ASPECT_RATIO_OPTIONS = "AspectRatioOptions";

        private final Bundle extras = new Bundle();

        public void setFreeStyleCropEnabled(boolean enabled) {}
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {}
        public void setToolbarColor(int color) {}
        public void setStatusBarColor(int color) {}
        public void setActiveWidgetColor(int color) {}

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            extras.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setCompressionQuality(int quality) {
            extras.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
            extras.putInt(EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, selectedByDefault);
            extras.putSerializable(EXTRA_ASPECT_RATIO_OPTIONS, aspectRatios);
        }
    }
}
