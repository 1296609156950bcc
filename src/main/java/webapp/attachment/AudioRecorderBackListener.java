/*
 * Click handler that routes a tap on its view to the MediaAudioRecorder's onBackPressed, so the
 * view runs the recorder's own back handling.
 */
package webapp.attachment;

import android.view.View;

import my.gov.norlenix.idecs.lib.webapp.component.MediaAudioRecorder;

public class AudioRecorderBackListener implements View.OnClickListener {
    public final MediaAudioRecorder recorder;

    public AudioRecorderBackListener(MediaAudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onClick(View view) {
        recorder.onBackPressed();
    }
}
