/*
 * Click handler that routes a tap on its view to the UploadAttachment's onBackPressed, so the view
 * runs that screen's own back handling.
 */
package webapp.attachment;

import android.view.View;

import my.gov.norlenix.idecs.lib.webapp.component.UploadAttachment;

public class UploadAttachmentBackListener implements View.OnClickListener {
    public final UploadAttachment attachment;

    public UploadAttachmentBackListener(UploadAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        attachment.onBackPressed();
    }
}
