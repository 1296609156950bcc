/*
 * Click handler that routes a tap on its view to the MediaVideoRecorder's onBackPressed, so the
 * view runs the recorder's own back handling.
 */
package webapp.attachment;

import android.view.View;

import my.gov.norlenix.idecs.lib.webapp.component.MediaVideoRecorder;

public class VideoRecorderBackListener implements View.OnClickListener {
    public final MediaVideoRecorder recorder;

    public VideoRecorderBackListener(MediaVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onClick(View view) {
        recorder.onBackPressed();
    }
}
