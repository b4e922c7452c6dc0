/*
 * Drives MainActivity against stubbed ad and billing libraries. It covers which purchases turn on
 * premium and so drop the ads, when the helper opens, the settings switch that brings it back, and
 * the permission, picker and crop chain for both buttons. It also covers crop failure, the native
 * ad fragment with and without an ad, and the back-press order. Preferences persist across start()
 * calls within one test, while Fixtures.reset clears only the stubs.
 */
package com.mad.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores show_helper as false before the activity is built, so the start opens no helper that
     * could get in the way of what is checked.
     */
    private static MainActivity startWithoutHelper() {
        PreferenceManagerUtils.setShowHelper(RuntimeEnvironment.getApplication(), false);
        return start();
    }

    /**
     * Returns null when nothing was started, so a test can assert that no screen opened.
     */
    private static String startedClass(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void startWithoutPremiumShowsAds() {
        // A purchase with another sku leaves premium off.
        BillingClient.owned.add(new Purchase("coins"));
        MainActivity activity = startWithoutHelper();

        assertFalse(PreferenceManagerUtils.isPremium(activity));
        assertEquals(579, Appodeal.initializedTypes);
        assertEquals(R.id.appodealBannerView, Appodeal.bannerViewId);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ads"));
        assertTrue(Appodeal.shown.contains(64));
    }

    @Test
    public void ownedProTurnsOnPremiumAndPremiumStartsWithoutAds() {
        // Owning user_pro stores premium and hides the ad type that a free start shows.
        BillingClient.owned.add(new Purchase("user_pro"));
        startWithoutHelper();
        assertTrue(PreferenceManagerUtils.isPremium(RuntimeEnvironment.getApplication()));
        assertTrue(Appodeal.hidden.contains(64));

        // Only the stubs are cleared; the premium flag stays in preferences, so this start runs as
        // premium and skips initialization, the ad fragment and showing.
        Fixtures.reset();
        MainActivity activity = start();
        assertEquals(0, Appodeal.initializedTypes);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ads"));
        assertFalse(Appodeal.shown.contains(64));
    }

    @Test
    public void helperOpensOnStartUntilItsButtonClosesIt() {
        Intent helper = shadowOf(start()).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), helper.getComponent().getClassName());
        HelperActivity helperActivity = Robolectric.buildActivity(HelperActivity.class, helper).setup().get();
        helperActivity.findViewById(R.id.close).performClick();
        assertTrue(helperActivity.isFinishing());

        // The helper's button stored false, so a second start opens nothing.
        assertNull(startedClass(start()));
    }

    @Test
    public void settingsSwitchTurnsTheHelperBackOn() {
        MainActivity activity = startWithoutHelper();
        activity.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        CompoundButton showHelper = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.showHelper);
        assertFalse(showHelper.isChecked());
        // The click turns the switch on, and its listener writes true at once, so the next start
        // opens the helper.
        showHelper.performClick();

        assertEquals(HelperActivity.class.getName(), startedClass(start()));
    }

    // Follows a button through the permission, the picker and the crop to the result screen's intent.
    private static String cropPath(int button, int permissionCode, int pickerCode, int cropCode, String ratios, File picked) {
        MainActivity activity = startWithoutHelper();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(button).performClick();
        assertEquals(permissionCode, shadow.getLastRequestedPermission().requestCode);
        // Discards one started activity and expects no other before the grant, so the picker has
        // to come only after permission.
        shadow.getNextStartedActivityForResult();
        assertNull(shadow.getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(permissionCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(pickerCode, picker.requestCode);

        // Feeds the picked file back as the picker's result, after which the activity starts the
        // crop.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(cropCode, crop.requestCode);
        StringBuilder titles = new StringBuilder();
        for (AspectRatio ratio : (AspectRatio[]) crop.intent.getSerializableExtra(UCrop.Options.EXTRA_ASPECT_RATIO_OPTIONS)) {
            titles.append(' ').append(ratio.getAspectRatioTitle());
        }
        assertEquals(ratios, titles.toString().trim());

        // Runs the real crop activity on its intent and hands its result code and data back, as
        // the system would.
        Activity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        Intent result = shadow.getNextStartedActivity();
        // The cropped file must exist and must not be empty.
        assertTrue(new File(((Uri) result.getParcelableExtra("resultUri")).getPath()).length() > 0);
        return result.getComponent().getShortClassName() + " " + result.getFloatExtra("ratio", 0) + " "
                + result.getIntExtra("width", 0) + "x" + result.getIntExtra("height", 0);
    }

    @Test
    public void gridCropOpensTheGridScreen() throws Exception {
        // Four 150-pixel cells make a 600x150 picture, and cropping it to ratio 1.5 at full height
        // gives 225x150.
        assertEquals(".GridResultActivity 1.5 225x150",
                cropPath(R.id.grid, 24, 229, 129, "3x1 3x2 3x3", Fixtures.jpeg(4, 1, 150)));
    }

    @Test
    public void panoramaCropOpensThePanoramaScreen() throws Exception {
        // Four 100-pixel cells make 400x100, and cropping it to ratio 3 gives 300x100.
        assertEquals(".PanoramaResultActivity 3.0 300x100",
                cropPath(R.id.panorama, 23, 228, 128, "2x1 3x1 4x1 5x1", Fixtures.jpeg(4, 1, 100)));
    }

    @Test
    public void failedCropShowsAnError() {
        // Uses the grid flow's crop code 129 with an error result and no data.
        startWithoutHelper().onActivityResult(129, UCrop.RESULT_ERROR, null);
        assertEquals("Error create photo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNativeAdTheFragmentStaysHiddenAndAnInterstitialShows() {
        MainActivity activity = startWithoutHelper();
        // With no native ad queued, the fragment's view is GONE and an interstitial is shown
        // instead.
        assertEquals(View.GONE, activity.getSupportFragmentManager().findFragmentByTag("ads").getView().getVisibility());
        assertTrue(Appodeal.shown.contains(Appodeal.INTERSTITIAL));
    }

    @Test
    public void backClosesTheShownAdThenExitsOnASecondPress() {
        // Queues one ad in the stub, so the fragment fills its texts and no interstitial is shown.
        Appodeal.nativeAds.add(new NativeAd("Ad title", "Ad text", "Install"));
        MainActivity activity = startWithoutHelper();
        assertEquals("Ad title", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertFalse(Appodeal.shown.contains(Appodeal.INTERSTITIAL));

        // The first back press removes the ad fragment, the idle runs the pending transaction, and
        // no toast appears. The second press warns with the exit string, and only the third
        // finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ads"));
        assertNull(ShadowToast.getLatestToast());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
