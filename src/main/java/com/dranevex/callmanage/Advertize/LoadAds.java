package com.dranevex.callmanage.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the app's banner ads, one instance for the whole app.
 */
public class LoadAds {

    private static LoadAds instance;

    public static synchronized LoadAds getInstance(Context context) {
        if (instance == null) {
            instance = new LoadAds();
        }
        return instance;
    }

    public void LoadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
