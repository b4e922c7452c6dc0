// Stand-in for the Appodeal ads SDK (see Appodeal).
package com.appodeal.ads;

public class Native {
    public enum NativeAdType { Auto }
}
