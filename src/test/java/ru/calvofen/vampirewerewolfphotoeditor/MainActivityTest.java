/*
 * Robolectric tests of the menu screen. launch() builds MainActivity and idles its looper so the
 * ad loads posted while connected have run. Each test then taps views and checks what comes out:
 * sounds, permission requests, dialog drawables and visibility, toasts, and which activity or link
 * was started. nextStarted() takes one started intent per call, so a test that expects two starts
 * calls it twice.
 */
package ru.calvofen.vampirewerewolfphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Single-element arrays passed as the permissions and grant results of
     * onRequestPermissionsResult.
     */
    static final String[] CAMERA = {Manifest.permission.CAMERA};
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    /**
     * The five rating star ids in order, used to check that every star is reset after sending.
     */
    static final int[] STARS = {R.id.btn_star1, R.id.btn_star2, R.id.btn_star3, R.id.btn_star4, R.id.btn_star5};
    ActivityController<MainActivity> controller;
    MainActivity menu;

    @Before
    public void resetCounter()
    {
        // InterstitialCounter is static and would otherwise carry counts over from earlier tests.
        MainActivity.InterstitialCounter = 0;
    }

    static ConnectivityManager network()
    {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void launch()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu = controller.get();
        shadowOf(menu.getMainLooper()).idle();
    }

    void tap(int id)
    {
        menu.findViewById(id).performClick();
    }

    int background(int id)
    {
        // Returns the resource id the view's background drawable was created from, so tests can
        // compare it to R.drawable values.
        return shadowOf(menu.findViewById(id).getBackground()).getCreatedFromResId();
    }

    String nextStarted()
    {
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Gives the class name for an explicit intent, the data URI for a link intent, or null
        // when nothing more was started; each call removes the intent it returns.
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void menuSetsUpButtonsAdsAndPolls()
    {
        launch();
        Button start = menu.findViewById(R.id.button_start);
        Button more = menu.findViewById(R.id.button_more_games);
        assertSame(MainActivity.UI_Font, start.getTypeface());
        assertNotNull(start.getAnimation());
        assertSame(start.getAnimation(), more.getAnimation());
        View rate = menu.findViewById(R.id.button_rate);
        float before = rate.getScaleX();
        shadowOf(menu.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The scale read before and the one read after 300 ms of the pulse must add up to 1.9.
        assertEquals(1.9f, before + rate.getScaleX(), 0.001f);
        assertTrue(menu.findViewById(R.id.AdCustomView).getBackground() instanceof ColorDrawable);
        assertNotNull(((ImageView) menu.findViewById(R.id.imageViewIcon)).getDrawable());
        assertTrue(UnityAds.isReady());
        menu.onWindowFocusChanged(true);
        assertTrue(start.getHeight() > 0);
        // Top padding is a tenth of the button's height, truncated, e.g. 95 px tall gives 9 px
        // padding.
        assertEquals((int) (start.getHeight() * 0.1f), start.getPaddingTop());
        controller.pause().stop().destroy();
        // After destroy neither handler may still hold a pending icon poll or rate pulse.
        assertFalse(menu.h.hasCallbacks(menu.iconPoll));
        assertFalse(menu.handl.hasCallbacks(menu.ratePulse));
    }

    @Test
    public void startAsksCameraThenStorageThenOpensCamera()
    {
        launch();
        tap(R.id.button_start);
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.click));
        // Without granted permissions, the start tap asks for the camera first.
        assertEquals(CAMERA[0], shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        menu.onRequestPermissionsResult(menu.MY_PERMISSIONS_REQUEST_CAMERA, CAMERA, GRANTED);
        // Granting the camera makes the menu ask for storage next.
        assertEquals(STORAGE[0], shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        menu.onRequestPermissionsResult(menu.MY_PERMISSIONS_REQUEST_STORAGE, STORAGE, GRANTED);
        assertEquals(CameraActivity.class.getName(), nextStarted());
    }

    @Test
    public void deniedOrCancelledPermissionStops()
    {
        launch();
        tap(R.id.button_start);
        menu.onRequestPermissionsResult(menu.MY_PERMISSIONS_REQUEST_CAMERA, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied camera grant does not lead on to a storage request; the camera request stays
        // the last one made.
        assertEquals(CAMERA[0], shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // An empty result array stands for a cancelled request and must not open the camera
        // either.
        menu.onRequestPermissionsResult(menu.MY_PERMISSIONS_REQUEST_STORAGE, STORAGE, new int[0]);
        assertNull(nextStarted());
    }

    @Test
    public void secondTapShowsLoadedInterstitialWhoseCloseGoesOn()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA[0], STORAGE[0]);
        launch();
        tap(R.id.button_start);
        // While connected, the interstitial has already loaded during launch; the first tap still
        // goes straight to the camera.
        assertTrue(menu.mInterstitialAd.isLoaded());
        assertEquals(CameraActivity.class.getName(), nextStarted());
        tap(R.id.button_start);
        // The second tap shows the ad, which closes at once and is no longer loaded; its close
        // opens the camera and the counter is back at 0.
        assertFalse(menu.mInterstitialAd.isLoaded());
        assertEquals(0, MainActivity.InterstitialCounter);
        assertEquals(CameraActivity.class.getName(), nextStarted());
    }

    @Test
    public void offlineEveryStartGoesStraightOn()
    {
        shadowOf(network()).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA[0], STORAGE[0]);
        launch();
        tap(R.id.button_start);
        tap(R.id.button_start);
        // Offline no interstitial ever loads, so each tap opens the camera directly and the
        // counter reaches 2.
        assertEquals(2, MainActivity.InterstitialCounter);
        assertEquals(CameraActivity.class.getName(), nextStarted());
        assertEquals(CameraActivity.class.getName(), nextStarted());
    }

    @Test
    public void moreGamesOpensStorePageAndCounts()
    {
        launch();
        tap(R.id.button_more_games);
        assertEquals(1, MainActivity.InterstitialCounter);
        // The link opens the developer's store page, and the tap adds one to the counter.
        assertTrue(nextStarted().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void lowRatingAsksFeedbackAndSendResetsDialog()
    {
        launch();
        tap(R.id.button_rate);
        View dialog = menu.findViewById(R.id.Rate_wnd);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        tap(R.id.btn_star2);
        // After the second star is tapped it has the star1 drawable and the third keeps star2.
        assertEquals(R.drawable.star1, background(R.id.btn_star2));
        assertEquals(R.drawable.star2, background(R.id.btn_star3));
        // A low rating switches the dialog to the screen2 background and shows the feedback field.
        assertEquals(R.drawable.screen2, background(R.id.Rate_wnd));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.Edit_text).getVisibility());
        tap(R.id.btn_send);
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.send));
        assertEquals(View.GONE, dialog.getVisibility());
        // Sending resets all five stars to star2.
        for (int star : STARS)
            assertEquals(R.drawable.star2, background(star));
        assertEquals(R.drawable.send2, background(R.id.btn_send));
        assertEquals(View.GONE, menu.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.Edit_text).getVisibility());
        assertEquals(menu.getString(R.string.send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highRatingOpensAppPageAndCloses()
    {
        launch();
        tap(R.id.button_rate);
        tap(R.id.btn_star4);
        assertEquals(R.drawable.star1, background(R.id.btn_star4));
        assertEquals(R.drawable.star2, background(R.id.btn_star5));
        // A rating of four opens this package's store details page and closes the dialog.
        assertEquals("https://play.google.com/store/apps/details?id=" + menu.getPackageName(), nextStarted());
        assertEquals(View.GONE, menu.findViewById(R.id.Rate_wnd).getVisibility());
    }

    @Test
    public void backClosesDialogFirstThenFinishes()
    {
        launch();
        tap(R.id.button_rate);
        tap(R.id.btn_back_2);
        assertEquals(View.GONE, menu.findViewById(R.id.Rate_wnd).getVisibility());
        tap(R.id.button_rate);
        // With the dialog open, the first system back only hides it and the activity keeps
        // running; the second back finishes it.
        menu.onBackPressed();
        assertEquals(View.GONE, menu.findViewById(R.id.Rate_wnd).getVisibility());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void iconOpensItsDialogOnlyOnceLoaded()
    {
        // The current connection is saved so it can be restored after the offline launch.
        NetworkInfo connected = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        launch();
        // A single ACTION_DOWN at (0, 0) with zero down and event times and no meta state.
        menu.findViewById(R.id.imageViewIcon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Offline the icon ad never loads, so touching it adds no dialog.
        assertFalse(menu.appacheIcon.isAdded());
        shadowOf(network()).setActiveNetworkInfo(connected);
        launch();
        menu.findViewById(R.id.imageViewIcon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling lets the fragment transaction commit before isAdded is checked.
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(menu.appacheIcon.isAdded());
    }
}
