/*
 * Runs the camera screen: onResume opens the camera and onPause releases it, while surfaceReady
 * follows the SurfaceHolder callbacks. startPreview is called from both sides and proceeds only
 * when both are in place. Group buttons map by index through the parallel GROUPS and MASKS arrays
 * to a drawable id in maskID, which feeds both the on-screen ImageView and the mask drawn into
 * each saved photo.
 */
package ru.calvofen.vampirewerewolfphotoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen: a live preview with the chosen group's mask over it. The shutter saves the photo
 * with the mask drawn on it. Groups 4 and 5 stay locked until a rewarded ad unlocks them.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback
{
    /**
     * Parallel to MASKS: the button at index i selects the mask at index i, so both arrays must
     * keep the same order and length.
     */
    static final int[] GROUPS = {R.id.group1, R.id.group2, R.id.group3, R.id.group4, R.id.group5};
    static final int[] MASKS = {R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4, R.drawable.mask5};
    Camera camera;
    SurfaceHolder holder;
    boolean surfaceReady;
    ImageView maskView;
    /**
     * Starts at the first mask, so a shot taken before any group tap still gets mask1.
     */
    int maskID = R.drawable.mask1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before setContentView so the window is laid out full screen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        // Lets surfaceCreated and surfaceDestroyed keep surfaceReady in step with the preview
        // surface.
        holder.addCallback(this);
        maskView = findViewById(R.id.mask);
        for (int id : GROUPS)
            setUpButton(id);
        // The shutter shares this listener; onClick tells it apart from the group buttons by id.
        setUpButton(R.id.button_shutter);
    }

    private void setUpButton(int id)
    {
        Button button = findViewById(id);
        // The typeface is MainActivity's static UI_Font, which the tests load by opening the menu
        // first.
        button.setTypeface(MainActivity.UI_Font);
        button.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Camera.open() takes the first back-facing camera; each resume gets a fresh instance
        // because onPause released the last one.
        camera = Camera.open();
        // On a resume after a pause the surface usually still exists, so the preview starts here;
        // on first launch surfaceCreated starts it instead.
        startPreview();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        camera.stopPreview();
        camera.release();
        // Clearing the field makes startPreview's guard skip until the next onResume opens a
        // camera again.
        camera = null;
    }

    /** Runs once both the camera is open and the surface exists, whichever comes last. */
    void startPreview()
    {
        if (camera == null || !surfaceReady) return;
        try
        {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (IOException e)
        {
            // On failure the preview stays off and only the message is shown.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        surfaceReady = true;
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        // The next surfaceCreated sets the flag again and restarts the preview.
        surfaceReady = false;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_shutter)
        {
            // Full volume on both channels, priority 0, no loop, normal playback rate.
            MainActivity.SP.play(MainActivity.CameraSoundID, 1.0f, 1.0f, 0, 0, 1.0f);
            // Only the JPEG callback is passed, so onPictureTaken receives compressed JPEG bytes.
            camera.takePicture(null, null, this);
            return;
        }
        // Linear search of GROUPS for the clicked id, e.g. group3 ends at index 2; only ids
        // registered in onCreate reach this loop.
        int group = 0;
        while (GROUPS[group] != v.getId())
            group++;
        // A locked group shows the rewarded ad; MainActivity's listener unlocks the group it names.
        if ((group == 3 && !MainActivity.Group4Unlocked) || (group == 4 && !MainActivity.Group5Unlocked))
        {
            // Records which locked group the ad is for: index 3 (group 4) gives true, index 4
            // (group 5) gives false.
            MainActivity.Group4Unlocking = group == 3;
            // When no ad is ready, for example offline, the tap does nothing and the mask is left
            // unchanged.
            if (UnityAds.isReady())
                UnityAds.show(this);
            return;
        }
        maskID = MASKS[group];
        maskView.setImageResource(maskID);
    }

    /** Draws the chosen mask over the photo, stretched as on the preview, and saves it as a JPEG. */
    public void onPictureTaken(byte[] data, Camera camera)
    {
        // The preview stops once a picture is taken, so it is restarted here to keep the live view
        // running.
        camera.startPreview();
        Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Bytes that cannot be decoded save nothing.
        if (shot == null) return;
        // A decoded bitmap is immutable, so a mutable ARGB_8888 copy is needed before a Canvas can
        // draw on it.
        Bitmap photo = shot.copy(Bitmap.Config.ARGB_8888, true);
        Drawable mask = ContextCompat.getDrawable(this, maskID);
        // The mask is stretched to the whole photo, e.g. 40×30 in the test, whatever the
        // drawable's own size.
        mask.setBounds(0, 0, photo.getWidth(), photo.getHeight());
        mask.draw(new Canvas(photo));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A millisecond timestamp keeps names apart unless two photos are saved within the same
        // millisecond.
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // JPEG at quality 90.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The toast shows the saved file's absolute path, which the test compares against the
            // file it finds.
            Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
        catch (IOException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
