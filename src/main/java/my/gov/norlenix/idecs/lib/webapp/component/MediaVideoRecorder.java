/*
 * Records camera video with sound into an MP4 under the public Pictures directory, toggled by one
 * capture button. When idle, the button disables itself and runs RecordTask. In the background,
 * startCapture opens the camera, picks a frame size matching the preview, and configures and
 * prepares the recorder; then the recorder starts and recording turns true. Tapping again stops
 * the recorder and releases both recorder and camera. camera, recorder, recording and outputFile
 * are shared by the button, the task and onPause, and releaseRecorder needs camera still open
 * because it relocks it.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.webview.BaseDrawerActivity;
import app.webview.lib.core.webapp.param.ParamReader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.gov.norlenix.idecs.R;

import webapp.attachment.VideoPlaybackClickListener;
import webapp.attachment.VideoRecorderBackListener;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class MediaVideoRecorder extends BaseDrawerActivity {
    public ParamReader paramReader = new ParamReader();
    public Camera camera;
    public TextureView preview;
    public MediaRecorder recorder;
    public boolean recording = false;
    public Button captureButton;
    public int requestCode;
    public MediaPlayer player;
    public File outputFile = null;
    /**
     * Fills act.camera, act.recorder and act.outputFile. When it returns false, the camera may
     * still be open and the recorder half built, so the caller must clean up. It reads the
     * preview's current size, so the preview must already be laid out.
     */
    public static boolean startCapture(final MediaVideoRecorder act) {
        act.camera = Camera.open();
        Camera.Parameters params = act.camera.getParameters();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        Camera.Size optimalSize =null;
        final double ASPECT_TOLERANCE = 0.1;
        // Worked case: a preview 1920 wide and 1080 high gives 1.778. A 1280x720 size (1.778)
        // passes the 0.1 tolerance; 640x480 (1.333) does not.
        double targetRatio = (double) act.preview.getWidth() / act.preview.getHeight();

        // Video sizes may be null, which indicates that all the supported
        // preview sizes are supported for video recording.
        if (videoSizes == null)
            videoSizes = previewSizes;

        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Among sizes within tolerance, keeps the one that the camera can also preview and
            // whose height is closest to the preview's. contains matches by width and height. In
            // the case above, 1920x1080 (difference 0) beats 1280x720 (difference 360).
            if (Math.abs(size.height - act.preview.getHeight()) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - act.preview.getHeight());
            }
        }

        // Cannot find video size that matches the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - act.preview.getHeight()) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - act.preview.getHeight());
                }
            }
        }

        // Set the width and height of the MediaRecorder
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        profile.videoFrameWidth = optimalSize.width;
        profile.videoFrameHeight = optimalSize.height;
        // Preview and recording use the same size, so the picture shown matches what is recorded.
        params.setPreviewSize(optimalSize.width, optimalSize.height);
        act.camera.setParameters(params);

        boolean success = true;
        try {
            act.camera.setPreviewTexture(act.preview.getSurfaceTexture());
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
        act.recorder = new MediaRecorder();
        // Both are rotated 90 degrees: the display for the preview, and the hint for players
        // reading the file.
        act.camera.setDisplayOrientation(90);
        act.recorder.setOrientationHint(90);
        // MediaRecorder can use the camera only after it is unlocked; releaseRecorder locks it
        // again.
        act.camera.unlock();
        act.recorder.setCamera(act.camera);
        // The sources are set before setProfile, which sets the format and encoders and must
        // follow them.
        act.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        act.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        act.recorder.setProfile(profile);

        File media = null;

        // Without mounted external storage, media stays null and the method returns false below.
        if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            final File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "CameraSample");

            if(dir.exists()||dir.mkdirs()) {
                final String timeStamp = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss", Locale.US).format(new Date());
                // Names are VID_ plus the yyyyMMdd_HHmmss pattern plus .mp4, so two captures in
                // the same second share one name.
                media = new File(dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
        }
        // Assigned before the null check, so a failed directory step leaves outputFile null.
        act.outputFile = media;
        if(media != null)
            act.recorder.setOutputFile(media.getPath());
        else
            return false;
        try {
            act.recorder.prepare();
        } catch (IllegalStateException e) {
            e.getMessage();
            success = false;
        } catch (IOException e) {
            e.getMessage();
            success = false;
        }
        if (!success) {
            // Resets and releases the recorder and relocks the camera; the camera itself stays
            // open.
            act.releaseRecorder();
            return false;
        }

        ((Button)act.findViewById(R.id.button3)).setOnClickListener(new VideoPlaybackClickListener(act));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.webapp_media_video, contentArea);
        paramReader.readString(getIntent(), "paramModule", "");
        requestCode = paramReader.readInt(getIntent(), "paramRequestCode", 0);
        setTitle("Attachment");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new VideoRecorderBackListener(this));

        if(AppHelper.hasCameraPermission(this) && AppHelper.hasRecordAudioPermission(this) && AppHelper.hasWriteStoragePermission(this) && AppHelper.hasReadStoragePermission(this)) {
            bindViews();
        }
        else {
            AppHelper.requestPermissions(this);
        }
    }

    /**
     * Frees the recorder first and then the camera, leaving camera null so that a later capture
     * reopens it. A recording in progress ends, so the button offers a new capture.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseRecorder();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (recording) {
            recording = false;
            captureButton.setText("Capture");
        }
    }

    public MediaVideoRecorder() {
        super();
        drawerMode = DrawerMode.NO_DRAWER;
    }

    /**
     * Does nothing when recorder is null, so repeated calls are harmless. A non-null recorder
     * implies an open camera, because startCapture opens the camera before creating the recorder.
     */
    public final void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    public final void bindViews() {
        preview = (TextureView)findViewById(R.id.surface_view);
        captureButton = (Button)findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    try {
                        // stop throws a RuntimeException when no valid data was recorded, for
                        // example after a very short capture; the unusable file is then deleted.
                        recorder.stop();
                    } catch (RuntimeException r) {
                        outputFile.delete();
                    }
                    releaseRecorder();
                    camera.lock();
                    captureButton.setText("Capture");
                    recording = false;
                    // Releasing the camera here means the next capture opens it again through
                    // Camera.open.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                } else {
                    // Camera setup and recorder start run off the UI thread. The recording flag is
                    // set there, so the button takes no tap until that setup has ended.
                    captureButton.setEnabled(false);
                    new RecordTask().execute(null, null, null);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("result", "");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Runs startCapture and starts recording off the UI thread; onPostExecute, back on the UI
     * thread, updates the button.
     */
    public class RecordTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {

            if (startCapture(MediaVideoRecorder.this)) {
                recorder.start();
                // Set only after start succeeds, so the next tap knows there is a recording to
                // stop.
                recording = true;
                return true;
            } else {
                // Frees the half-built recorder left by a failed startCapture.
                releaseRecorder();
                return false;
            }

        }

        @Override
        public void onPostExecute(Boolean result) {
            // On failure the activity finishes; the button changes below run on the finishing
            // screen.
            if (!result) {
                MediaVideoRecorder.this.finish();
            }
            captureButton.setText("Stop");
            // Re-enabling here ends the lockout set by the capture tap.
            captureButton.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 100 is handled, and the check reads results 0 to 3, so a non-empty
            // array must hold four entries.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    bindViews();
                } else {
                    // Permission denied: close with a cancelled result.
                    Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                    // When no rationale is to be shown, the settings screen opens, and the
                    // activity still finishes cancelled.
                    if (!AppHelper.shouldShowPermissionRationale(this)){
                        AppHelper.openAppSettings(this);
                    }


                    Intent intent = getIntent();
                    intent.putExtra("result", "");
                    intent.putExtra("sys_request_code", this.requestCode);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the playback player if one was assigned; onPause has already freed the recorder
        // and camera.
        if (player != null) {
            player.release();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
