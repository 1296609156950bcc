package webapp.attachment;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;

import java.io.IOException;

import my.gov.norlenix.idecs.lib.webapp.component.MediaVideoRecorder;

/**
 * Plays the recorded output file on the preview's surface. Each click releases the previous
 * player and creates a new one in recorder.player.
 */
public class VideoPlaybackClickListener implements View.OnClickListener {
    public final MediaVideoRecorder recorder;

    public VideoPlaybackClickListener(MediaVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onClick(View view) {
        if (recorder.player != null) {
            recorder.player.release();
        }
        recorder.player = new MediaPlayer();

       Surface surface = new Surface(recorder.preview.getSurfaceTexture());

        recorder.player.setSurface(surface);
        // The player keeps its own reference to the surface.
        surface.release();

        try {
            recorder.player.setDataSource(recorder.outputFile.getPath());
            // prepare() blocks until the file is ready and must come before start(). On an
            // IOException nothing is played.
            recorder.player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        recorder.player.start();
    }
}
