// Stand-in for Google Mobile Ads' banner (not rebuilt here): a loaded banner is a solid placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(AdRequest request)
    {
        AdRequest.loadWhenConnected(getContext(), () -> setBackgroundColor(Color.rgb(255, 235, 59)));
    }
}
