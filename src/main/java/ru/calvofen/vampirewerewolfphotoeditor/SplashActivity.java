/*
 * Shows a full-screen ad at launch, then opens MainActivity and finishes. If the ad has not loaded
 * within 5 seconds, a timer opens MainActivity instead. The Started flag lets only the first of ad
 * load and timer act.
 */
package ru.calvofen.vampirewerewolfphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Set by whichever of onAdLoaded or the timer runs first; the later one then does nothing.
     */
    boolean Started;
    InterstitialAd mInterstitialAd;
    Handler DelayedStart;
    Runnable r;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                if (!Started)
                {
                    Started = true;
                    mInterstitialAd.show();
                }
            }

            // Only the close of a shown ad leads here, and it always moves on to MainActivity,
            // closing the splash.
            public void onAdClosed()
            {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        });
        // Fall back to the main screen if no ad was shown in time
        DelayedStart = new Handler();
        r = new Runnable()
        {
            public void run()
            {
                if (!Started)
                {
                    Started = true;
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }

            }
        };
        // Wait is capped at 5000 ms. If the ad is already showing, this does nothing and
        // onAdClosed moves on. Leaving the splash first removes it in onDestroy.
        DelayedStart.postDelayed(r, 5000);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the timer keeps it from starting MainActivity after the splash is already gone.
        DelayedStart.removeCallbacks(r);
    }
}
