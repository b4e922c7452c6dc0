/*
 * Main menu that starts the two image flows and handles premium status and ads. The panorama and
 * grid buttons first check storage permission, then open the gallery picker. The picked image goes
 * to uCrop with preset ratios, and the cropped result opens PanoramaResultActivity or
 * GridResultActivity with the extras resultUri, ratio, height and width. A billing listener marks
 * the user as premium when the "user_pro" purchase arrives. Non-premium users get a banner and a
 * native ad fragment, which the back button closes before it handles exiting.
 */
package com.mad.stack;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.mad.stack.billing.BillingManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long back_pressed;

    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only purchase updates are handled; setup and consume callbacks are left empty.
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onConsumeFinished(String token, int result) {
            }

            @Override
            public void onPurchasesUpdated(@NonNull List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    // Stores premium status and hides the ad that onStart shows, so later onStart
                    // and onCreate calls skip ads.
                    if (purchase.getSku().equals("user_pro")) {
                        PreferenceManagerUtils.setPremium(MainActivity.this, true);
                        Appodeal.hide(MainActivity.this, 64);
                    }
                }

            }
        });

        findViewById(R.id.panorama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission request codes 23 and 24 tell onRequestPermissionsResult which picker
                // to reopen once storage access is granted.
                if (checkPermission(23)) pickPanoramaImage();
            }
        });
        //Обрботчик нажатия на сетку
        findViewById(R.id.grid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission(24)) pickGridImage();
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });


        // The ad setup runs only for non-premium users, and the banner view and native ad fragment
        // are added here.
        if (!PreferenceManagerUtils.isPremium(this)) {
            //Native
            Appodeal.setNativeAdType(Native.NativeAdType.Auto);
            Appodeal.setAutoCache(Appodeal.NATIVE, false);

            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 579);

            Appodeal.setBannerViewId(R.id.appodealBannerView);

            AdInterstitialNativeFragment fragment = AdInterstitialNativeFragment.newInstance();
            // If the native ad fails to load, an interstitial is shown instead.
            fragment.setOnShowListener(new AdInterstitialNativeFragment.OnShowListener() {
                @Override
                public void onShow() {
                }

                @Override
                public void onError() {
                    Appodeal.show(MainActivity.this, Appodeal.INTERSTITIAL);
                }
            });
            // Placed under the tag "ads", which onBackPressed uses to find and remove it.
            changeFragmentAd(fragment);

        }

        // The helper screen opens over this one each time the preference flag is set.
        if (PreferenceManagerUtils.isShowHelper(this)) {
            startActivity(new Intent(this, HelperActivity.class));

        }

    }

    private void changeFragmentAd(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.adContainer, fragment, "ads")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!PreferenceManagerUtils.isPremium(this)) {
            Appodeal.show(this, 64);
        }

    }

    //выполнится кода мы захотим нажать на одну из кнопок выше
    private boolean checkPermission(int requestCode) {
        // Only write access is checked, but a missing grant requests both read and write under the
        // caller's request code.
        boolean writePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
        if (!writePermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    requestCode);
            // Returning false leaves the click unhandled; onRequestPermissionsResult picks up the
            // action if the grant succeeds.
            return false;
        }
        return true;
    }

    //вызов галерии для панорамного изображения
    private void pickPanoramaImage() {
        Intent imagePicker = new Intent(Intent.ACTION_GET_CONTENT);
        imagePicker.setType("image/*");
        // Codes 228 and 229 mark a gallery pick, which onActivityResult sends on to the matching
        // uCrop setup.
        startActivityForResult(imagePicker, 228);
    }

    //вызов галерии для сеточного изображения
    private void pickGridImage() {
        Intent imagePicker = new Intent(Intent.ACTION_GET_CONTENT);
        imagePicker.setType("image/*");
        startActivityForResult(imagePicker, 229);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result, write storage, decides whether to continue to the picker.
        switch (requestCode) {
            case 23:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPanoramaImage();
                }
                break;
            case 24:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickGridImage();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop results (128 panorama, 129 grid) are checked first; gallery results also come back
        // as RESULT_OK, but with codes 228 or 229, so they fall through to the last branch.
        if (resultCode == RESULT_OK && requestCode == 128) {
            final Uri resultUri = UCrop.getOutput(data);
            final float ratio = UCrop.getOutputCropAspectRatio(data);

            Intent intent = new Intent(this, PanoramaResultActivity.class);
            intent.putExtra("resultUri", resultUri);
            intent.putExtra("ratio", ratio);
            intent.putExtra("height", UCrop.getOutputImageHeight(data));
            intent.putExtra("width", UCrop.getOutputImageWidth(data));
            startActivity(intent);

        } else if (resultCode == RESULT_OK && requestCode == 129) {
            final Uri resultUri = UCrop.getOutput(data);
            final float ratio = UCrop.getOutputCropAspectRatio(data);

            Intent intent = new Intent(this, GridResultActivity.class);
            intent.putExtra("resultUri", resultUri);
            intent.putExtra("ratio", ratio);
            intent.putExtra("height", UCrop.getOutputImageHeight(data));
            intent.putExtra("width", UCrop.getOutputImageWidth(data));
            startActivity(intent);

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Shown for a crop error from either flow.
            Toast.makeText(this, "Error create photo!", Toast.LENGTH_SHORT).show();
        } else {

            // Handles picker results: the chosen image goes to uCrop, and the crop returns under
            // 128 or 129.
            UCrop uCrop = null;
            if (requestCode == 228 && resultCode == RESULT_OK) {
                try {
                    // The crop is written to a new temporary file in the cache directory, and that
                    // file becomes resultUri.
                    uCrop = UCrop.of(data.getData(), Uri.fromFile(File.createTempFile("panarama_temp", "jpg")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                getPanoramaSettings(uCrop).start(this, 128);
            } else if (requestCode == 229 && resultCode == RESULT_OK) {
                try {
                    uCrop = UCrop.of(data.getData(), Uri.fromFile(File.createTempFile("grid_temp", "jpg")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                getGridSettings(uCrop).start(this, 129);

            }
        }

    }

    private UCrop getPanoramaSettings(UCrop uCrop) {
        // Panorama preset: the crop frame stays fixed to one of the listed ratios while the user
        // scales the image.
        uCrop = uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(false);
        // One gesture set per uCrop tab: scale only, all gestures, then scale only.
        options.setAllowedGestures(
                UCropActivity.SCALE,
                UCropActivity.ALL,
                UCropActivity.SCALE
        );
        options.setToolbarColor(Color.parseColor("#05050A"));
        options.setStatusBarColor(Color.parseColor("#05050A"));
        options.setActiveWidgetColor(Color.parseColor("#304FFF"));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        // The first argument is the index of the ratio selected on open, so "3x1" starts selected.
        options.setAspectRatioOptions(1,
                new AspectRatio("2x1", 2f, 1f),
                new AspectRatio("3x1", 3f, 1f),
                new AspectRatio("4x1", 4f, 1f),
                new AspectRatio("5x1", 5f, 1f)
        );
        uCrop = uCrop.withOptions(options);
        return uCrop;

    }

    private UCrop getGridSettings(UCrop uCrop) {
        uCrop = uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(false);
        options.setAllowedGestures(
                UCropActivity.SCALE,
                UCropActivity.ALL,
                UCropActivity.SCALE
        );
        options.setToolbarColor(Color.parseColor("#05050A"));
        options.setStatusBarColor(Color.parseColor("#05050A"));
        options.setActiveWidgetColor(Color.parseColor("#304FFF"));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        // Grid ratios 3, 1.5 and 1 give GridResultActivity one, two or three rows of three square
        // tiles; index 1 selects "3x2" on open.
        options.setAspectRatioOptions(1,
                new AspectRatio("3x1", 3f, 1f),
                new AspectRatio("3x2", 3f, 2f),
                new AspectRatio("3x3", 3f, 3f));

        uCrop = uCrop.withOptions(options);
        return uCrop;
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, 4);
    }

    //Если пользователь нажмет на кнопку назад
    @Override
    public void onBackPressed() {
        try {
            // A visible ad fragment is closed first, and that back press does nothing else; lookup
            // errors are ignored.
            if (getSupportFragmentManager().findFragmentByTag("ads") != null &&
                    !getSupportFragmentManager().findFragmentByTag("ads").isRemoving() &&
                    getSupportFragmentManager().findFragmentByTag("ads").getView() != null &&
                    getSupportFragmentManager().findFragmentByTag("ads").getView().getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ads")).commitAllowingStateLoss();
                return;
            }
        } catch (Exception e) {
            // что-то пошло не так игнорируем
            e.printStackTrace();
        }

        // элементы fragment в back stake
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Fragments on the back stack are popped before the screen can exit.
            getSupportFragmentManager().popBackStack();
        } else {
            // если пользоватлеь не нажимает 2 раза в определенны промежуток вермени
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                // Exits only on a second press within 2000 ms: a press at t shows the toast,
                // t+1500 exits, and t+2500 shows the toast again.
                super.onBackPressed();
            } else {
                Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
                // Restarts the two-second window from this press.
                back_pressed = System.currentTimeMillis();
            }
        }
    }

}
