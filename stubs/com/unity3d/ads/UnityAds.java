// Stand-in for Unity Ads (not rebuilt here): after initialize, a rewarded ad becomes ready while the
// device reports a connected network, and a ready ad shown starts and finishes COMPLETED.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UnityAds
{
    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean ready;

    public static boolean isSupported() { return true; }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener)
    {
        listener = adsListener;
        ready = false;
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected())
            new Handler(Looper.getMainLooper()).post(() -> { ready = true; listener.onUnityAdsReady(PLACEMENT); });
    }

    public static boolean isReady() { return ready; }

    public static void show(Activity activity)
    {
        if (!ready) return;
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
