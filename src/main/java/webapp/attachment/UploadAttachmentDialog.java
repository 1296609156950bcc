/*
 * Bottom-sheet dialog that lets the user pick the type of attachment to add. Each of its three
 * buttons reports "IMAGE", "VIDEO" or "AUDIO" to the host through UploadAttachmentDialogListener
 * and then closes the sheet. The host must implement that listener, which onAttach checks.
 */
package webapp.attachment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import my.gov.norlenix.idecs.R;

public class UploadAttachmentDialog extends BottomSheetDialogFragment {
    /**
     * Set in onAttach to the host context; the button handlers call it without a null check.
     */
    public UploadAttachmentDialogListener listener;

    public interface UploadAttachmentDialogListener {
        void onTypeSelected(String fileType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener makes attach throw a ClassCastException
            // that names the context.
            listener = (UploadAttachmentDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UploadAttachmentDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.webapp_upload_attachment_dialog, container, false);

        // The video and audio buttons come from the ids buttonStopRecord and buttonPlayAudio in
        // this layout. The type each button reports is set by its listener below, not by its id.
        Button imageButton = v.findViewById(R.id.button1);
        Button videoButton = v.findViewById(R.id.buttonStopRecord);
        Button audioButton = v.findViewById(R.id.buttonPlayAudio);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button reports its type to the host before dismiss() runs.
                listener.onTypeSelected("IMAGE");
                dismiss();
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypeSelected("VIDEO");
                dismiss();
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypeSelected("AUDIO");
                dismiss();
            }
        });


        return v;
    }
}
