// Stand-in for Google Mobile Ads' interstitial (not rebuilt here): it loads while connected, and
// a loaded ad is shown and closed at once, after which it is no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private final Context context;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request)
    {
        AdRequest.loadWhenConnected(context, () -> { loaded = true; listener.onAdLoaded(); });
    }

    public boolean isLoaded() { return loaded; }

    public void show()
    {
        if (!loaded) return;
        loaded = false;
        listener.onAdClosed();
    }
}
