// Stand-in for the Appodeal ads SDK (see Appodeal): a loaded native ad.
package com.appodeal.ads;

public class NativeAd {
    private final String title;
    private final String description;
    private final String callToAction;

    public NativeAd(String title, String description, String callToAction) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
