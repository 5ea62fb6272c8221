// Stand-in for the ads SDK's listener (not served here): the callbacks AdActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError e) {}

    public void onAdClicked() {}

    public void onAdClosed() {}
}
