// Stand-in for Google Mobile Ads' listener (not rebuilt here).
package com.google.android.gms.ads;

public class AdListener
{
    public void onAdLoaded() {}
    public void onAdClosed() {}
}
