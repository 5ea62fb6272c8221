// Stand-in for the ads SDK's banner view (not served here; an ad service is not rebuilt).
// It shows no ad and makes no network call; a tap on it reports an ad click to its listener.
// Once destroyed it loads nothing and reports no more clicks.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (adListener != null && !destroyed) adListener.onAdClicked();
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null && !destroyed) adListener.onAdFailedToLoad(new LoadAdError());
    }

    public void destroy() {
        destroyed = true;
    }
}
