/*
 * Records microphone audio into a 3GP file on external storage, lets the user play it back, and
 * returns the file path to the caller. onCreate binds the views when camera, audio and both
 * storage permissions are held; otherwise it requests them, and onRequestPermissionsResult either
 * binds or finishes cancelled. bindViews wires six buttons whose visibility tracks the state:
 * record, then stop, then play, cancel or done, with play and stop-audio swapping during playback.
 * The handlers share recorder, player, timer and outputPath, and done returns outputPath with
 * RESULT_OK.
 */
package my.gov.norlenix.idecs.lib.webapp.component;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.Toast;

import app.webview.BaseDrawerActivity;
import app.webview.lib.core.webapp.param.ParamReader;

import java.io.IOException;
import java.util.Random;

import my.gov.norlenix.idecs.R;

import webapp.attachment.AudioRecorderBackListener;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

public class MediaAudioRecorder extends BaseDrawerActivity {
    public ParamReader paramReader = new ParamReader();
    /**
     * Created afresh on each play tap and released by the stop-audio handler or by onDestroy.
     */
    public MediaPlayer player;
    /**
     * Rebuilt by prepareRecorder for each recording; the stop handler releases it but keeps the
     * reference.
     */
    public MediaRecorder recorder;
    public Chronometer timer;
    public ImageButton recordButton,stopRecordButton,playAudioButton,stopAudioButton,cancelButton,doneButton;
    public int requestCode;
    /**
     * Null until the first record tap; each tap points it at a new file, and done returns whatever
     * it holds last.
     */
    public String outputPath=null;
    /**
     * Created in bindViews, so createRandomString works only after the views are bound.
     */
    public Random random;
    /**
     * Sixteen letters, the pool for the random file-name prefix.
     */
    public String alphabet = "ABCDEFGHIJKLMNOP";



    public MediaAudioRecorder() {
        super();
        drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.webapp_media_audio, contentArea);
        paramReader.readString(getIntent(), "paramModule", "");
        requestCode = paramReader.readInt(getIntent(), "paramRequestCode", 0);
        setTitle("Attachment");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new AudioRecorderBackListener(this));


        // All four must be held; if any is missing, the views stay unbound until the permission
        // result arrives.
        if(AppHelper.hasCameraPermission(this) && AppHelper.hasRecordAudioPermission(this) && AppHelper.hasWriteStoragePermission(this) && AppHelper.hasReadStoragePermission(this)) {
            bindViews();
        }
        else {
            AppHelper.requestPermissions(this);
        }
    }

    /**
     * Builds a new MediaRecorder for outputPath. The source must be set before the output format,
     * and the encoder after the format. prepare() still has to be called before start(). The
     * recorder that it replaces is released first.
     */
    public void prepareRecorder(){
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputPath);
    }

    public final void bindViews() {
        random = new Random();
        timer=(Chronometer)findViewById(R.id.chronometer);
        recordButton = (ImageButton) findViewById(R.id.buttonStartRecord);
        stopRecordButton = (ImageButton) findViewById(R.id.buttonStopRecord);
        playAudioButton = (ImageButton) findViewById(R.id.buttonPlayAudio);
        stopAudioButton = (ImageButton) findViewById(R.id.buttonStopAudio);
        cancelButton = (ImageButton) findViewById(R.id.buttonCancel);
        doneButton = (ImageButton) findViewById(R.id.buttonDone);

        recordButton.setVisibility(View.VISIBLE);
        stopRecordButton.setVisibility(View.GONE);
        playAudioButton.setVisibility(View.GONE);
        stopAudioButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five letters from the sixteen-letter pool give 16^5 = 1,048,576 possible names,
                // such as "KDPAFAudioRecording.3gp" under the storage root; a repeated prefix
                // overwrites the older file.
                outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +createRandomString(5)+"AudioRecording.3gp";
                // outputPath must be set first, because prepareRecorder hands it to setOutputFile.
                prepareRecorder();
                try {
                    // If prepare or start throws, the recorder is released and the buttons stay as
                    // they are, so recording can be tried again.
                    recorder.prepare();
                    recorder.start();
                    // Resetting the base to now makes the chronometer count up from zero for this
                    // recording.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    recorder.release();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    recorder.release();
                    return;
                }

                // Only stop-record stays visible while recording, so no other action can reach the
                // busy recorder.
                recordButton.setVisibility(View.GONE);
                stopRecordButton.setVisibility(View.VISIBLE);
                playAudioButton.setVisibility(View.GONE);
                stopAudioButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);

                Toast.makeText(MediaAudioRecorder.this, "Recording started", Toast.LENGTH_LONG).show();
            }
        });

        stopRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop finishes writing the file at outputPath so the player can open it, and
                // release frees the microphone.
                recorder.stop();
                recorder.release();
                timer.stop();

                // Record stays hidden from here on, in this and the playback handlers, so cancel
                // and done are the remaining ways out.
                recordButton.setVisibility(View.GONE);
                stopRecordButton.setVisibility(View.GONE);
                playAudioButton.setVisibility(View.VISIBLE);
                stopAudioButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);

                Toast.makeText(MediaAudioRecorder.this, "Recording Completed", Toast.LENGTH_LONG).show();

            }
        });

        playAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same chronometer now times playback from zero.
                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();

                stopRecordButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                playAudioButton.setVisibility(View.GONE);
                stopAudioButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);

                // A new player is made on each tap; the previous one was released by the
                // stop-audio handler.
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reuses the stop-audio handler, so the natural end of playback restores
                        // the same buttons as a manual stop.
                        stopAudioButton.callOnClick();
                    }
                });
                try {
                    player.setDataSource(outputPath);
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing to play: restores the buttons shown after recording.
                    stopAudioButton.callOnClick();
                    return;
                }

                player.start();
                Toast.makeText(MediaAudioRecorder.this, "Recording Playing", Toast.LENGTH_LONG).show();
            }
        });

        stopAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped and rewound to zero before the buttons change.
                timer.stop();
                timer.setBase(SystemClock.elapsedRealtime());
                recordButton.setVisibility(View.GONE);
                stopRecordButton.setVisibility(View.GONE);
                playAudioButton.setVisibility(View.VISIBLE);
                stopAudioButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);

                // player is null only if play was never tapped. The buttons above are already
                // restored, so an exception swallowed here still leaves the screen usable.
                if (player != null) {
                    try {
                        player.stop();
                        player.release();
                        // Builds a fresh recorder aimed at the same outputPath; it is not prepared
                        // or started here.
                        prepareRecorder();
                    } catch (Exception e) {
                        // nothing to do here
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel shares the back-key path: RESULT_CANCELED with an empty result.
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the caller's own intent with the absolute file path as result and the
                // request code as sys_request_code.
                Intent intent = getIntent();
                intent.putExtra("result", outputPath);
                intent.putExtra("sys_request_code", requestCode);
                setResult(RESULT_OK, intent);
                finish();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 100 is handled, and any other code does nothing. The check reads
            // indexes 0 to 3, so a non-empty array must hold at least four results.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    // This is the same step onCreate takes when the permissions were already held.
                    bindViews();
                } else {
                    // Permission denied: close with a cancelled result.
                    Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                    // When no rationale is to be shown, the app settings screen is opened before
                    // this activity finishes, so the user can grant the permissions there.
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

    /**
     * Builds length characters, each picked uniformly from alphabet; a length of 0 returns an
     * empty string.
     */
    protected String createRandomString(int length){
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return builder.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the microphone and the player when the screen closes while recording or playing.
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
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
