/*
 * Runs the start screen. The start button may first show a full-screen ad, then asks for camera
 * and storage permission before opening CameraActivity. The screen also links to a store page,
 * offers a star-rating panel and shows an ad icon that is polled until its image arrives. onCreate
 * wires the views, starts two self-reposting Handler loops (button pulse and icon poll), sets up
 * Unity Ads and the banner, and fills the static SoundPool, sound IDs and font. onResume loads a
 * fresh interstitial each time. The permission chain runs CheckPermissionsAndStart, then
 * CheckWriteExternalStorage, then CameraActivity, and onRequestPermissionsResult resumes it after
 * each grant.
 */
package ru.calvofen.vampirewerewolfphotoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appache.appacheads.AdsIcon;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity implements  View.OnClickListener, View.OnTouchListener
{
    InterstitialAd mInterstitialAd;
    PercentRelativeLayout dialogLayout;
    TextView textViewDialog;
    ImageButton btn_back_2;
    ImageButton btn_star1;
    ImageButton btn_star2;
    ImageButton btn_star3;
    ImageButton btn_star4;
    ImageButton btn_star5;
    ImageButton btn_send;
    AdsIcon appacheIcon;
    Bitmap iconImage;
    EditText edit;
    Handler handl;
    /**
     * Phase of the ratePulse loop: true while the rate button is drawn at 0.9 scale, false at full
     * size.
     */
    boolean rateButtonShrunk;
    ImageView adsIconImage;
    /**
     * Static, so one pool exists per process and is shared by every MainActivity instance; with
     * setMaxStreams(1) at most one sound plays at a time.
     */
    static SoundPool SP;
    static int SendSoundID;
    static int ClickSoundID;
    static int CameraSoundID;
    static Typeface UI_Font;
    /**
     * Counts taps on Start, MoreGames and Rate since the last interstitial closed; Start only
     * shows the ad once this is above 1, and onAdClosed resets it to 0.
     */
    static int InterstitialCounter;
    /**
     * Set once the ad icon bitmap has been placed, so iconPoll stops fetching the image, though
     * the poll itself keeps reposting.
     */
    boolean bitmapSet;
    static boolean AppacheAdsShown;
    Runnable iconPoll;
    Runnable ratePulse;
    static int Rate_count = 0;
    static UnityAds mUnityAds;
    /**
     * Set by the Unity Ads finish callback; Group4Unlocking decides which of the two flags it
     * sets.
     */
    static boolean Group5Unlocked;
    static boolean Group4Unlocked;
    static boolean Group4Unlocking;

    /**
     * Request codes passed to requestPermissions and matched back in onRequestPermissionsResult to
     * know which step of the chain was answered.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adsIconImage = findViewById(R.id.imageViewIcon);
        // onTouch reacts only to ACTION_DOWN on this view, opening the ad icon's content if it has
        // loaded.
        adsIconImage.setOnTouchListener(this);

        appacheIcon = new AdsIcon();
        handl = new Handler();
        // Pulse the rate button
        handl.post(ratePulse = new Runnable()
        {
            // Flips between 0.9 and 1.0 scale every 300 ms, one full pulse per 600 ms; rateButtonShrunk
            // holds the current phase. It reposts itself each run, so it keeps running until onDestroy.
            public void run()
            {
                if (!rateButtonShrunk)
                {
                    MainActivity.this.findViewById(R.id.button_rate).setScaleX(0.9f);
                    MainActivity.this.findViewById(R.id.button_rate).setScaleY(0.9f);
                    rateButtonShrunk = true;
                }
                else
                {
                    MainActivity.this.findViewById(R.id.button_rate).setScaleX(1);
                    MainActivity.this.findViewById(R.id.button_rate).setScaleY(1);
                    rateButtonShrunk = false;
                }
                handl.postDelayed(this,300);
            }
        });

        edit = findViewById(R.id.Edit_text);
        dialogLayout = findViewById(R.id.Rate_wnd);
        // A clickable panel consumes touches, so taps on its background hit no case in onClick and
        // do not reach the buttons behind it.
        dialogLayout.setOnClickListener(this);
        textViewDialog = findViewById(R.id.textViewDialog);
        btn_back_2 = findViewById(R.id.btn_back_2);
        btn_star1 = findViewById(R.id.btn_star1);
        btn_star2 = findViewById(R.id.btn_star2);
        btn_star3 = findViewById(R.id.btn_star3);
        btn_star4 = findViewById(R.id.btn_star4);
        btn_star5 = findViewById(R.id.btn_star5);
        btn_send = findViewById(R.id.btn_send);

        btn_back_2.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_star1.setOnClickListener(this);
        btn_star2.setOnClickListener(this);
        btn_star3.setOnClickListener(this);
        btn_star4.setOnClickListener(this);
        btn_star5.setOnClickListener(this);


        // The ad load is requested before the poll starts; the poll then checks isLoaded every 500
        // ms until the image can be shown.
        requestNewAppacheIcon();
        iconInitialize();




        mUnityAds = new UnityAds();
        IUnityAdsListener UnityAdsListener = new IUnityAdsListener()
        {
            public void onUnityAdsReady(String s) {}
            public void onUnityAdsStart(String s) {}
            public  void onUnityAdsError(UnityAds.UnityAdsError error, String s) {}
            // finishState is not checked, so any finish sets a flag: Group4Unlocked if
            // Group4Unlocking is true, otherwise Group5Unlocked.
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
            {
                if (Group4Unlocking)
                    Group4Unlocked = true;
                else
                    Group5Unlocked = true;
            }

        };
        // Initialization is skipped on devices where Unity Ads reports no support, and the
        // listener is then never called.
        if (UnityAds.isSupported())
            UnityAds.initialize(MainActivity.this,"UNITY_GAME_ID",UnityAdsListener);



        AdView mAdView = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The pool of an earlier onCreate is released before it is replaced.
        if (SP != null)
            SP.release();
        // The test is strictly greater, so API 22 and later use the Builder and API 21 takes the
        // constructor branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            SoundPool.Builder SPBuilder = new SoundPool.Builder();
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            SPBuilder.setAudioAttributes(attributes);
            SPBuilder.setMaxStreams(1);
            SP = SPBuilder.build();
        }
        else SP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // load returns an ID at once but loads asynchronously, so a play call before loading
        // finishes stays silent.
        ClickSoundID = SP.load(this,R.raw.click,1);
        CameraSoundID = SP.load(this,R.raw.camera,1);
        SendSoundID = SP.load(this,R.raw.send,1);
        UI_Font = Typeface.createFromAsset(getAssets(), "fonts/a0016726.ttf");
        // One Animation instance drives both buttons, so they scale in step.
        Animation Scaling = AnimationUtils.loadAnimation(this, R.anim.scaling);
        Button ButtonStart = findViewById(R.id.button_start);
        ButtonStart.setTypeface(UI_Font);
        ButtonStart.startAnimation(Scaling);
        Button ButtonMoreGames = findViewById(R.id.button_more_games);
        ButtonMoreGames.setTypeface(UI_Font);
        ButtonMoreGames.startAnimation(Scaling);

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // A new interstitial replaces the previous one on every resume, so an ad is loading again
        // after the user returns from CameraActivity.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {

            }
            // Closing the ad resets the tap counter and continues into the permission chain, so
            // the ad delays the camera start rather than replacing it.
            public void onAdClosed()
            {
                InterstitialCounter = 0;
                CheckPermissionsAndStart();
            }
        });
    }
    /**
     * Each grant advances one step: camera leads to the storage check, storage opens
     * CameraActivity; a denial, or an empty grantResults from a cancelled request, ends the chain
     * with nothing shown.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_CAMERA:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    CheckWriteExternalStorage();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_STORAGE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent cameraIntent = new Intent(this, CameraActivity.class);
                    startActivity(cameraIntent);
                }
            }
            break;
        }
    }
    /**
     * Heights are 0 before layout, so padding is set once the window has focus: top padding is 10%
     * of the height, for example 20 px on a 200 px tall button.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Button ButtonStart = findViewById(R.id.button_start);
        ButtonStart.setPadding(0, (int) (ButtonStart.getHeight() * 0.1f), 0, 0);
        Button ButtonMoreGames = findViewById(R.id.button_more_games);
        ButtonMoreGames.setPadding(0, (int) (ButtonMoreGames.getHeight() * 0.1f), 0, 0);
    }
    public void CheckPermissionsAndStart()
    {
        // Camera is checked first; storage is checked only after camera is granted, either here or
        // through the request callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        else CheckWriteExternalStorage();
    }
    public void CheckWriteExternalStorage()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        else
        {
            Intent cameraIntent = new Intent(this, CameraActivity.class);
            startActivity(cameraIntent);
        }
    }
    /**
     * First tap: the counter becomes 1, no ad, straight to permissions. Second tap with no ad
     * closed in between: counter 2, so the ad shows if loaded. If it has not loaded, the chain
     * runs and the counter keeps growing.
     */
    public void Start(View v)
    {
        InterstitialCounter++;
        // Arguments: left and right volume 1, priority 0, no loop, normal playback rate.
        SP.play(ClickSoundID, 1.0f, 1.0f, 0, 0, 1);
          if (mInterstitialAd.isLoaded() && InterstitialCounter>1)
            mInterstitialAd.show();
        else CheckPermissionsAndStart();
    }
    /**
     * The counter bump here makes the next Start tap eligible for the interstitial.
     */
    public void MoreGames(View v)
    {
        InterstitialCounter++;
        SP.play(ClickSoundID, 1.0f, 1.0f, 0, 0, 1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
        startActivity(intent);
    }
    public boolean onTouch(View view, MotionEvent event)
    {
        // ACTION_MASK strips the pointer-index bits so multi-touch down events compare equal to
        // ACTION_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId())
                {
                    case R.id.imageViewIcon:
                        if (appacheIcon.isLoaded())
                        {
                            appacheIcon.show(getSupportFragmentManager(), "tag");
                        }
                        break;

                }
                break;
        }
        // Returning false leaves the event unconsumed, so normal view handling still runs.
        return false;
    }
    private void requestNewAppacheIcon()
    {
        appacheIcon.LoadAd("APPACHE_ADS_KEY", getApplicationContext());
    }
    private void iconInitialize()
    {
        // The callback returns false and h never receives messages here; it serves only to post
        // iconPoll.
        h = new Handler(new Handler.Callback()
        {
            public boolean handleMessage(Message msg)
            {

                return false;
            }
        });
        // Poll until the ad icon image is available
        iconPoll = new Runnable()
        {
            public void run()
            {
                if (appacheIcon.isLoaded() && !bitmapSet)
                {
                    iconImage = appacheIcon.getImage();
                    if (iconImage != null)
                        if (!bitmapSet)
                        {
                            adsIconImage.setImageBitmap(iconImage);
                            bitmapSet = true;
                        }
                }
                // Reposts every 500 ms even after the image is set, until onDestroy removes it.
                h.postDelayed(this, 500);
            }
        };
        h.post(iconPoll);
    }

    Handler h;
    @Override
    public void onDestroy()
    {
        // The icon poll is removed from h, the rate pulse from handl.
        super.onDestroy();
        // h is created in onCreate through iconInitialize, so the check guards against a destroy
        // without that setup.
        if(h!=null)
            h.removeCallbacks(iconPoll);
        handl.removeCallbacks(ratePulse);

    }

    /**
     * Only reveals the panel; its stars keep whatever state an earlier use left them in.
     */
    public void Rate(View view)
    {
        InterstitialCounter++;
        SP.play(ClickSoundID,1.0f,1.0f,0,0,1);
        dialogLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // Built for every click but used only by stars 4 and 5.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (v.getId())
        {
            // Stars 1 to 3 fill stars up to the one tapped, switch the panel background, and
            // reveal the feedback field and send button; the panel stays open.
            case R.id.btn_star1:
                btn_star1.setBackgroundResource(R.drawable.star1);
                dialogLayout.setBackgroundResource(R.drawable.screen2);
                btn_send.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_star2:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                dialogLayout.setBackgroundResource(R.drawable.screen2);
                btn_send.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_star3:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                dialogLayout.setBackgroundResource(R.drawable.screen2);
                btn_send.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_star4:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                btn_star4.setBackgroundResource(R.drawable.star1);
                SP.play(ClickSoundID, 1.0f, 1.0f, 0, 0, 1.0f);
                // getPackageName makes the store link follow the installed app's id.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                dialogLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_star5:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                btn_star4.setBackgroundResource(R.drawable.star1);
                btn_star5.setBackgroundResource(R.drawable.star1);
                SP.play(ClickSoundID, 1.0f, 1.0f, 0, 0, 1.0f);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                dialogLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_back_2:
                SP.play(ClickSoundID, 1.0f, 1.0f, 0, 0, 1.0f);
                dialogLayout.setVisibility(View.GONE);
                break;
            // Sending hides the panel and puts every star back to star2, hiding the field and
            // button again, so the next Rate opens in its first state.
            case R.id.btn_send:

                SP.play(SendSoundID,1.0f,1.0f,0,0,1.0f);
                dialogLayout.setVisibility(View.GONE);

                btn_send.setBackgroundResource(R.drawable.send2);
                btn_star1.setBackgroundResource(R.drawable.star2);
                btn_star2.setBackgroundResource(R.drawable.star2);
                btn_star3.setBackgroundResource(R.drawable.star2);
                btn_star4.setBackgroundResource(R.drawable.star2);
                btn_star5.setBackgroundResource(R.drawable.star2);
                btn_send.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                Toast.makeText(this,getString(R.string.send),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    static int count_ads = 0;

    /**
     * Back closes the rating panel first; only when it is hidden does it finish the activity.
     */
    public void onBackPressed()
    {
        if (dialogLayout.getVisibility() == View.VISIBLE)
        {
            dialogLayout.setVisibility(View.GONE);
        }
        else
        {
            this.finish();
        }
    }
}
