// Stand-in for the Appodeal ads SDK, which no registry here serves. There is no ad network: no ad is ever
// loaded unless a test's own call adds one to nativeAds, and it records what the app asks it to show or hide.
package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int NATIVE = 512;

    public static final List<NativeAd> nativeAds = new ArrayList<>();
    public static final List<Integer> shown = new ArrayList<>();
    public static final List<Integer> hidden = new ArrayList<>();
    public static int initializedTypes;
    public static int bannerViewId;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initializedTypes = adTypes;
    }

    public static void setNativeAdType(Native.NativeAdType type) {}

    public static void setAutoCache(int adTypes, boolean autoCache) {}

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void show(Activity activity, int adTypes) {
        shown.add(adTypes);
    }

    public static void hide(Activity activity, int adTypes) {
        hidden.add(adTypes);
    }

    public static void onResume(Activity activity, int adTypes) {}

    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> ads = new ArrayList<>();
        while (ads.size() < count && !nativeAds.isEmpty()) {
            ads.add(nativeAds.remove(0));
        }
        return ads;
    }
}
