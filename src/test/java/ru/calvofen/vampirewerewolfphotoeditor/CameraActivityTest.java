/*
 * Robolectric tests of the camera screen. Each one opens the menu and then the camera screen
 * through open(), which also fires surfaceCreated so the preview can start. They check the
 * camera's open, preview and release cycle across pause and resume, that a chosen mask is shown
 * and drawn into the saved JPEG, and that locked groups unlock only while a rewarded ad is ready.
 */
package ru.calvofen.vampirewerewolfphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest
{
    ActivityController<CameraActivity> controller;
    CameraActivity screen;

    /** Opens the menu first, as the app does: it loads the sounds, the font and Unity Ads. */
    void open(boolean connected)
    {
        // The unlock flags are static and keep values between calls, e.g. group 4 is unlocked
        // before the second open in the locked-group test, so each open starts them locked.
        MainActivity.Group4Unlocked = MainActivity.Group5Unlocked = false;
        if (!connected)
            shadowOf(MainActivityTest.network()).setActiveNetworkInfo(null);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the menu posted to the main looper, such as UnityAds becoming ready
        // while connected.
        shadowOf(menu.getMainLooper()).idle();
        // setup() runs create, start and resume, so onResume has already opened the camera.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        screen = controller.get();
        // Calling surfaceCreated on every registered callback sets surfaceReady, which lets
        // startPreview go ahead.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    int mask()
    {
        return shadowOf(((ImageView) screen.findViewById(R.id.mask)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewRunsWhileResumedAndCameraIsReleasedOnPause()
    {
        open(true);
        Camera camera = screen.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        // Resuming opens a new Camera instance, and because the surface still counts as ready the
        // preview starts straight away.
        assertNotSame(camera, screen.camera);
        assertTrue(shadowOf(screen.camera).isPreviewing());
    }

    @Test
    public void groupPutsMaskAndShutterSavesPhotoWithIt() throws Exception
    {
        open(true);
        screen.findViewById(R.id.group2).performClick();
        assertEquals(R.drawable.mask2, mask());
        screen.findViewById(R.id.button_shutter).performClick();
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.camera));
        // A plain white 40×30 JPEG is passed straight to onPictureTaken, so whatever is not white
        // in the saved file was drawn by the mask.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        screen.onPictureTaken(jpeg.toByteArray(), screen.camera);
        // Exactly one file is expected, the photo just saved.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] file = Files.readAllBytes(saved[0].toPath());
        Bitmap read = BitmapFactory.decodeByteArray(file, 0, file.length);
        // JPEG is lossy: colours are compared as numbers, a few units off at most.
        assertEquals(Color.rgb(251, 140, 0), read.getPixel(20, 15), 0x040404);
        // The corner keeps the photo's white, so the mask leaves that spot uncovered.
        assertEquals(Color.WHITE, read.getPixel(0, 0), 0x040404);
    }

    @Test
    public void lockedGroupIsUnlockedByRewardedAdOnlineOnly()
    {
        open(true);
        // While connected, the rewarded ad is ready and finishes COMPLETED as soon as it is shown,
        // so this one tap unlocks group 5 without selecting it.
        screen.findViewById(R.id.group5).performClick();
        assertTrue(MainActivity.Group5Unlocked);
        assertFalse(MainActivity.Group4Unlocked);
        // The unlocking tap returns before the mask is set, so the first mask stays.
        assertEquals(R.drawable.mask1, mask());
        screen.findViewById(R.id.group5).performClick();
        assertEquals(R.drawable.mask5, mask());
        screen.findViewById(R.id.group4).performClick();
        assertTrue(MainActivity.Group4Unlocking);
        assertTrue(MainActivity.Group4Unlocked);
        // Offline, the fresh menu leaves the ad not ready, so tapping group 4 neither unlocks it
        // nor changes the mask.
        open(false);
        screen.findViewById(R.id.group4).performClick();
        assertFalse(MainActivity.Group4Unlocked);
        assertEquals(R.drawable.mask1, mask());
    }
}
