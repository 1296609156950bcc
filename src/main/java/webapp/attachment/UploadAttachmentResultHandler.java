package webapp.attachment;

import app.webview.MenuAdapter;

import my.gov.norlenix.idecs.lib.tool.ParcelableArrayMap;
import my.gov.norlenix.idecs.lib.webapp.component.UploadAttachment;

public class UploadAttachmentResultHandler implements MenuAdapter.ItemClickListener {
    public final UploadAttachment attachment;

    public UploadAttachmentResultHandler(UploadAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void onItemClick(ParcelableArrayMap item, int position) {
        int code = item.type;
        String typeString = item.data.getOrDefault("file_type", null);
        // This branches on item.type, not on the position argument. A code 1 item must carry
        // file_type, because getOrDefault then returns null and trim() would throw.
        if(item.type == 1) {
            // Case and surrounding spaces are ignored, so " add " also opens the dialog.
            if (item.data.getOrDefault("file_type", null).trim().toUpperCase().equals("ADD")) {
                UploadAttachmentDialog dialog = new UploadAttachmentDialog();
                dialog.show(attachment.getSupportFragmentManager(), "UploadAttachmentDialog");
            }
        }else{
            attachment.adapter.notifyDataSetChanged();
        }
    }
}
