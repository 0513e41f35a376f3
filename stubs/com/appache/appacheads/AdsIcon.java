// Stand-in for the icon ad SDK (not rebuilt here): while the device reports a connected network,
// LoadAd "loads" a plain solid-colour icon.
package com.appache.appacheads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

public class AdsIcon extends DialogFragment
{
    private Bitmap image;

    public void LoadAd(String key, Context context)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected())
            new Handler(Looper.getMainLooper()).post(() -> {
                image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.rgb(0, 188, 212));
            });
    }

    public boolean isLoaded() { return image != null; }

    public Bitmap getImage() { return image; }
}
