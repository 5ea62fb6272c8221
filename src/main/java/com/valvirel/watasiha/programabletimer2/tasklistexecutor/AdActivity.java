/*
 * Shows a banner ad on each resume once a stored hide-until time has passed, and hides ads again
 * for fifteen minutes after a click or close. onResume compares the time read through
 * myPreferences with the current time, starts the ads SDK when isInitialized is false, and loads
 * into the view found by R.id.adView. stopAd destroys that banner, puts a hidden replacement with
 * the same id into its slot, and writes the new expiry, so a later resume past that time has a
 * fresh view to load into.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.valvirel.watasiha.programabletimer2.R;

public class AdActivity extends AppCompatActivity {
    private AdView adView;
    private boolean isInitialized = false;

    private void loadAd()
    {
        adView =  findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        adView.setAdListener(new AdListener(){
            @Override public void onAdLoaded(){}

            @Override public void onAdFailedToLoad(LoadAdError e)
            {
                super.onAdFailedToLoad(e);
            }

            @Override public void onAdClicked()
            {
                stopAd();
            }

            @Override public void onAdClosed()
            {
                stopAd();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void showAdIfHidingExpired()
    {
        long currentTime = System.currentTimeMillis();
        // The expiry is in epoch milliseconds, so with a stored value of t + 900000 every resume
        // before that moment skips loading.
        if(myPreferences.getInstance().readRemoveAdsExpire(this) <= currentTime){
            if(!isInitialized)MobileAds.initialize(this, (status) -> isInitialized = true);
            loadAd();
        }
    }

    private void stopAd()
    {
        isInitialized = false;
        adView.destroy();
        adView.setVisibility(View.GONE);
        // A destroyed banner loads no more ads, so a fresh one takes its place for the next load.
        ViewGroup parent = (ViewGroup) adView.getParent();
        AdView fresh = new AdView(this, null);
        fresh.setId(R.id.adView);
        fresh.setVisibility(View.GONE);
        // Inserting at the old banner's index with its layout params keeps the replacement in the
        // same position before the old view is removed.
        parent.addView(fresh, parent.indexOfChild(adView), adView.getLayoutParams());
        parent.removeView(adView);
        // 15*60000 is 900000 ms, fifteen minutes counted from the click or close.
        myPreferences.getInstance().writeRemoveAdsExpire(this, System.currentTimeMillis()+15*60000);
    }


    @Override protected void onResume()
    {
        super.onResume();
        showAdIfHidingExpired();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        if(adView != null) adView.destroy();
    }
}
