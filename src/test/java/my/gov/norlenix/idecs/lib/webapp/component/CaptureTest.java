/*
 * Robolectric tests for the attachment screens (an audio recorder, a video recorder and an upload
 * list) and their results to the caller. Each screen is started with the same extras and driven
 * through its buttons on the main looper. The tests then check the visible controls, the shadowed
 * MediaRecorder, MediaPlayer and Camera states, the files written and the result handed back. A
 * fake content provider and a registered input stream play the file picker's part. Permissions and
 * media durations are set before every test, and the permission test overrides the grant.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Granted to the application before each test so the screens go straight to their work; the
     * permission test denies the same set.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /** The picker's side: one file with a display name and a size. */
    public static class PickedFileProvider extends ContentProvider {
        /**
         * Static, so `picked` sets it before the provider is queried, and it carries over from one
         * test to the next.
         */
        static String name;
        public boolean onCreate() { return true; }
        /**
         * Answers a single row whatever the query; the size is always 5, which the upload tests
         * read back as the string "5".
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{name, 5L});
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The picker side is read-only: writes change nothing and report null or zero.
         */
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Every data source reports a 1000 ms duration, so a test that advances the clock past one
        // second sees playback finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Each screen reads these extras; the 7 comes back in its result as "sys_request_code".
     */
    static Intent start(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("paramModule", "attachment").putExtra("paramRequestCode", 7);
    }

    /**
     * One character per id, '1' when that view is VISIBLE, so "100000" means only the first listed
     * view shows.
     */
    static String shown(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        return s.toString();
    }

    /**
     * Runs work the click posted to the main looper before the test goes on.
     */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioRecorderStepsShowTheirButtons() {
        MediaAudioRecorder a = Robolectric.buildActivity(MediaAudioRecorder.class, start(MediaAudioRecorder.class)).setup().get();
        int[] ids = {R.id.buttonStartRecord, R.id.buttonStopRecord, R.id.buttonPlayAudio, R.id.buttonStopAudio, R.id.buttonCancel, R.id.buttonDone};
        // At first only the start-record button shows.
        assertEquals("100000", shown(a, ids));

        click(a.recordButton);
        ShadowMediaRecorder recorder = shadowOf(a.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(a.outputPath, recorder.getOutputPath());
        // The output is named with five letters from A to P followed by AudioRecording.3gp,
        // directly in external storage.
        assertTrue(a.outputPath.matches(Environment.getExternalStorageDirectory().getAbsolutePath() + "/[A-P]{5}AudioRecording\\.3gp"));
        assertEquals("010000", shown(a, ids));

        click(a.stopRecordButton);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // After recording: play, cancel and done show.
        assertEquals("001011", shown(a, ids));

        click(a.playAudioButton);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.player).getState());
        assertEquals(DataSource.toDataSource(a.outputPath), shadowOf(a.player).getDataSource());
        // While playing, only the stop-audio button shows.
        assertEquals("000100", shown(a, ids));

        click(a.stopAudioButton);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
        assertEquals("001011", shown(a, ids));

        // Playback that runs to its end restores the same buttons.
        click(a.playAudioButton);
        // Held before the clock moves so the check below looks at this playing instance.
        MediaPlayer player = a.player;
        // Two seconds passes the 1000 ms duration set in `grant`, so the player reaches its end by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("001011", shown(a, ids));

        click(a.cancelButton);
        // Cancel gives RESULT_CANCELED and finishes the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioRecorderDoneReturnsTheRecording() {
        MediaAudioRecorder a = Robolectric.buildActivity(MediaAudioRecorder.class, start(MediaAudioRecorder.class)).setup().get();
        click(a.recordButton);
        click(a.stopRecordButton);
        click(a.doneButton);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries the recording's path under "result" and echoes the request code 7
        // from `start`.
        assertEquals(a.outputPath, shadowOf(a).getResultIntent().getStringExtra("result"));
        assertEquals(7, shadowOf(a).getResultIntent().getIntExtra("sys_request_code", 0));
    }

    /** A microphone that another app holds: start() fails as it does on a device. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Every MediaRecorder start in the test that names this shadow throws.
         */
        @Implementation
        protected void start() { throw new IllegalStateException("start failed"); }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void audioRecordingThatCannotStartStaysReadyToRecord() {
        MediaAudioRecorder a = Robolectric.buildActivity(MediaAudioRecorder.class, start(MediaAudioRecorder.class)).setup().get();
        click(a.recordButton);
        // The failed start leaves the screen as it began, with only start-record visible, and the
        // recorder released.
        assertEquals("100000", shown(a, R.id.buttonStartRecord, R.id.buttonStopRecord, R.id.buttonPlayAudio,
                R.id.buttonStopAudio, R.id.buttonCancel, R.id.buttonDone));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(a.recorder).getState());
    }

    @Test
    public void closingTheAudioRecorderReleasesRecorderAndPlayer() {
        ActivityController<MediaAudioRecorder> c = Robolectric.buildActivity(MediaAudioRecorder.class, start(MediaAudioRecorder.class)).setup();
        click(c.get().recordButton);
        MediaRecorder recorder = c.get().recorder;
        // Tears the screen down mid-recording; the recorder must end up released.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        c = Robolectric.buildActivity(MediaAudioRecorder.class, start(MediaAudioRecorder.class)).setup();
        click(c.get().recordButton);
        click(c.get().stopRecordButton);
        click(c.get().playAudioButton);
        MediaPlayer player = c.get().player;
        // The second run tears the screen down mid-playback; the player must reach END.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    static ActivityController<MediaVideoRecorder> video() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is a back-facing camera, the one the video screen opens.
        ShadowCamera.addCameraInfo(0, back);
        // A high-quality profile for camera 0, so the recorder can be configured from it.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 1920, 1080, 3, 96000, 44100, 1));
        // AsyncTask work runs at once on the calling thread, so capture setup finishes within a
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without mounted storage the recorder has nowhere to write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MediaVideoRecorder> c = Robolectric.buildActivity(MediaVideoRecorder.class, start(MediaVideoRecorder.class)).setup();
        // The texture the device's TextureView would hand out once it is drawn.
        c.get().preview.setSurfaceTexture(new SurfaceTexture(0));
        return c;
    }

    /** A finger's tap: unlike performClick, it does nothing on a disabled view. */
    static void tap(View v) {
        // A down and an up at (1,1) pass through the view's touch handling, which skips a disabled
        // view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoRecorderCapturesStopsAndPlays() {
        MediaVideoRecorder a = video().get();

        click(a.captureButton);
        // The first click starts recording and turns the button into "Stop".
        assertTrue(a.recording);
        assertEquals("Stop", a.captureButton.getText().toString());
        ShadowMediaRecorder recorder = shadowOf(a.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(a.camera, recorder.getCamera());
        // Videos go in a CameraSample folder under the public pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraSample");
        assertEquals(dir, a.outputFile.getParentFile());
        // Named VID_ plus an 8-digit date and a 6-digit time, e.g. VID_20240101_120000.mp4 in
        // form.
        assertTrue(a.outputFile.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(a.outputFile.getPath(), recorder.getOutputPath());
        Camera camera = a.camera;

        // The second click stops, releases the recorder and releases the camera.
        click(a.captureButton);
        assertFalse(a.recording);
        assertEquals("Capture", a.captureButton.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(camera).isReleased());

        // Button3 plays the file just recorded.
        click(a.findViewById(R.id.button3));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.player).getState());
        assertEquals(DataSource.toDataSource(a.outputFile.getPath()), shadowOf(a.player).getDataSource());

        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void stopAfterLeavingAndComingBackStartsAFreshCapture() {
        ActivityController<MediaVideoRecorder> c = video();
        MediaVideoRecorder a = c.get();
        click(a.captureButton);
        // Leaving and coming back resets the button to "Capture" though the first click had
        // started recording.
        c.pause().resume();
        assertEquals("Capture", a.captureButton.getText().toString());
        // So the next click starts a new capture instead of stopping one.
        click(a.captureButton);
        assertTrue(a.recording);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(a.recorder).getState());
    }

    @Test
    public void aSecondTapDuringCaptureSetupOpensNoSecondCamera() {
        MediaVideoRecorder a = video().get();
        List<Runnable> setup = new ArrayList<>();
        // Setup tasks are now only queued, so capture setup stays pending between taps.
        ShadowPausedAsyncTask.overrideExecutor(setup::add);
        tap(a.captureButton);
        // The second tap lands while setup is pending and is ignored, so only one setup task
        // exists.
        tap(a.captureButton);
        assertEquals(1, setup.size());
        // Running the queued setup and idling completes the start of recording.
        setup.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap after setup stops the capture.
        tap(a.captureButton);
        assertFalse(a.recording);
        assertEquals("Capture", a.captureButton.getText().toString());
    }

    @Test
    public void playingAgainReleasesTheEarlierPlayer() {
        ActivityController<MediaVideoRecorder> c = video();
        MediaVideoRecorder a = c.get();
        click(a.captureButton);
        click(a.captureButton);
        click(a.findViewById(R.id.button3));
        MediaPlayer first = a.player;
        // Playing again must bring the earlier player to END.
        click(a.findViewById(R.id.button3));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.player).getState());
        // Destroying the screen must release the current player too.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
    }

    @Test
    public void playingAMissingRecordingStartsNothing() {
        MediaVideoRecorder a = video().get();
        click(a.captureButton);
        click(a.captureButton);
        // Setting this file as the data source now throws FileNotFoundException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(a.outputFile.getPath()), new FileNotFoundException());
        click(a.findViewById(R.id.button3));
        // start() is not called on a player that has no data source.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(a.player).getState());
    }

    static File filesDir() {
        // The folder the upload screen copies picked files into, under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), SYSTEM_Global.getFilesPath());
        dir.mkdirs(); // as the splash screen does
        return dir;
    }

    static Intent picked(String name) {
        // Registers the fake provider under the authority "capture.test".
        Robolectric.setupContentProvider(PickedFileProvider.class, "capture.test");
        PickedFileProvider.name = name;
        Uri uri = Uri.parse("content://capture.test/picked/1");
        // A stream is registered for /picked/1 only, so any other path under this authority cannot
        // be opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream("hello".getBytes()));
        return new Intent().setData(uri);
    }

    @Test
    public void uploadAttachmentAddsAPickedFile() throws Exception {
        File dir = filesDir();
        UploadAttachment a = Robolectric.buildActivity(UploadAttachment.class, start(UploadAttachment.class)).setup().get();
        // Lets posted work fill the list before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.adapter.getItemCount());
        // The list begins with one "add" card.
        assertEquals("add", a.attachments.get(0).data.get("file_type"));

        ShadowActivity shadow = shadowOf(a);
        int[] buttons = {R.id.button1, R.id.buttonStopRecord, R.id.buttonPlayAudio};
        // Counts down from 2 to 0, so button1, whose chooser has request code 30000, is opened
        // last; button i gives 30000 + i, e.g. buttonPlayAudio gives 30002.
        for (int i = 2; i >= 0; i--) {
            // Tapping the "add" card opens the dialog.
            click(a.recyclerView.getChildAt(0).findViewById(R.id.cv));
            Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("UploadAttachmentDialog");
            click(dialog.getView().findViewById(buttons[i]));
            ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
            assertEquals(30000 + i, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            // Choosing a source closes the dialog.
            assertFalse(dialog.isAdded());
        }
        // The image chooser, opened last, answers with a picked file.
        shadow.receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, picked("photo.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        // The copy takes the provider's display name and holds the stream's five bytes.
        File copy = new File(dir, "photo.jpg");
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));
        // Both the adapter and the drawn list grow to two items.
        assertEquals(2, a.adapter.getItemCount());
        assertEquals(2, a.recyclerView.getChildCount());
        assertEquals(2, a.attachments.get(1).type);
        assertEquals("image", a.attachments.get(1).data.get("file_type"));
        // The size comes from the provider's SIZE column, not from the copied bytes.
        assertEquals("5", a.attachments.get(1).data.get("file_size"));
        assertEquals(copy.getPath(), a.attachments.get(1).data.get("file_url"));
    }

    @Test
    public void uploadAttachmentAddsAPickedAudioFile() throws Exception {
        File dir = filesDir();
        UploadAttachment a = Robolectric.buildActivity(UploadAttachment.class, start(UploadAttachment.class)).setup().get();
        // Request code 30002, as from the third chooser, marks the file as audio.
        a.onActivityResult(30002, Activity.RESULT_OK, picked("talk.3gp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "talk.3gp").toPath())));
        assertEquals(2, a.adapter.getItemCount());
        assertEquals("audio", a.attachments.get(1).data.get("file_type"));
    }

    @Test
    public void cameraPhotoWithNoUriIsAdded() throws Exception {
        filesDir();
        UploadAttachment a = Robolectric.buildActivity(UploadAttachment.class, start(UploadAttachment.class)).setup().get();
        // The result has no data Uri, only a 4 by 3 bitmap under "data", which must still be saved
        // as an image.
        a.onActivityResult(30000, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.adapter.getItemCount());
        assertEquals("image", a.attachments.get(1).data.get("file_type"));
        // The saved file is not empty.
        assertTrue(new File(a.attachments.get(1).data.get("file_url")).length() > 0);
    }

    @Test
    public void unreadablePickedFileIsNotAdded() {
        filesDir();
        UploadAttachment a = Robolectric.buildActivity(UploadAttachment.class, start(UploadAttachment.class)).setup().get();
        // No stream behind this address: the provider cannot open it.
        a.onActivityResult(30001, Activity.RESULT_OK, picked("clip.mp4").setData(Uri.parse("content://capture.test/picked/2")));
        // The list still holds only the "add" card.
        assertEquals(1, a.adapter.getItemCount());
    }

    @Test
    public void pickedNameWithFoldersStaysInsideTheFilesFolder() throws Exception {
        File dir = filesDir();
        UploadAttachment a = Robolectric.buildActivity(UploadAttachment.class, start(UploadAttachment.class)).setup().get();
        // Calls the save step directly with a name that climbs two folders up.
        a.saveAttachment(picked("../../evil.txt"), "image");
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "evil.txt").toPath())));
        // Only the last part of the name is used, so nothing is written two levels above the files
        // folder.
        assertFalse(new File(dir.getParentFile().getParentFile(), "evil.txt").exists());
        assertEquals(new File(dir, "evil.txt").getPath(), a.attachments.get(1).data.get("file_url"));
    }

    @Test
    public void refusedPermissionsCancelWithTheRequestCode() {
        // Denied up front, so each screen asks for the permissions on creation.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // The answer refuses only the second permission.
        int[] refused = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The same cancel path is checked on each of the three screens.
        for (Class<? extends Activity> type : java.util.Arrays.asList(MediaAudioRecorder.class, MediaVideoRecorder.class, UploadAttachment.class)) {
            Activity a = Robolectric.buildActivity(type, start(type)).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            // Each screen asks with request code 100.
            assertEquals(100, request.requestCode);
            a.onRequestPermissionsResult(100, request.requestedPermissions, refused);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            assertEquals(7, shadowOf(a).getResultIntent().getIntExtra("sys_request_code", 0));
        }
    }
}
