// Stand-in for Google Mobile Ads, which is not rebuilt here: ads "load" only while the device
// reports a connected network, posted to the main looper like a real network answer.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build() { return new AdRequest(); }
    }

    static void loadWhenConnected(Context context, Runnable onLoaded)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected())
            new Handler(Looper.getMainLooper()).post(onLoaded);
    }
}
