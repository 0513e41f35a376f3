/*
 * Robolectric tests of the splash screen's hand-over to the menu. Offline, the menu opens exactly
 * at the 5-second mark and the splash finishes. If the splash is destroyed before that, nothing
 * opens. Online, the interstitial closes as soon as it is shown and the menu opens at once; the
 * 5-second path then opens no second menu.
 */
package ru.calvofen.vampirewerewolfphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    @Test
    public void offlineOpensMainAfterFiveSecondsNotBefore()
    {
        shadowOf(MainActivityTest.network()).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // At 4999 ms nothing has started; one more millisecond reaches the 5-second delay.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringWaitOpensNothing()
    {
        shadowOf(MainActivityTest.network()).setActiveNetworkInfo(null);
        // The activity is paused, stopped and destroyed before the delay runs out, and 6 s later
        // no start may follow.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlineShowsInterstitialAndOpensMainOnceWhenItCloses()
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the posted ad load; the ad then shows and closes, which opens the menu.
        shadowOf(splash.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six more seconds pass the 5-second mark without a second start of the menu.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
