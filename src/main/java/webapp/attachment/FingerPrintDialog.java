/*
 * Bottom-sheet dialog that runs a fingerprint scan and reports the outcome to its host activity
 * through FingerPrintDialogListener. onAttach gets the listener from the host. onCreateView
 * inflates the sheet and builds the scanner wrapper into scanTask; when both checks on the wrapper
 * pass, it opens a fresh PublishSubject that ScanResultObserver observes. onCancel and onDestroy
 * cancel the scan, and a cancel reports an empty message to the host.
 */
package webapp.attachment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.a.a.k;

import my.gov.norlenix.idecs.R;

public class FingerPrintDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    public TextView captionText;
    /**
     * Null until onCreateView runs; the cancel calls cast it and swallow the exception that occurs
     * when it is missing.
     */
    public b.a.a.m.b_2 scanTask;
    public TextView cancelText;
    public FingerPrintDialogListener listener;

    public interface FingerPrintDialogListener {
        void showMessage(String result);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            ((b.a.a.m.c_2) scanTask).a.cancel();
        }catch(Exception e){

        }
        // Runs after the try block, so the host gets an empty string even when cancelling failed.
        listener.showMessage("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.webapp_fingerprint_scanner_dialog, container, false);
        captionText = v.findViewById(R.id.txtFileCaption);
        cancelText = v.findViewById(R.id.txtCancel);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel text goes through the activity's back handling instead of dismissing
                // the sheet directly.
                getActivity().onBackPressed();
            }
        });


        androidx.fragment.app.FragmentActivity activity = getActivity();
        b.a.a.h_2.a_2 biometricFactory = new b.a.a.h_2.a_2(activity);
        b.a.a.h_2 fingerprint;
        // Devices on API 23 or later get k, built from the activity context, a wrapped manager and
        // a settings object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            b.a.a.d_2.a_2 settings = new b.a.a.d_2.a_2();
            Context managerContext = biometricFactory.a;
            b.a.a.e_2.a_2 manager = new b.a.a.e_2.a_2(managerContext);
            b.a.a.a_2 managerWrapper = new b.a.a.a_2(manager);
            Context fingerprintContext = biometricFactory.a;
            fingerprint = new k(fingerprintContext, managerWrapper, settings);
        } else {
            // platforms below API 23 get the fallback implementation
            fingerprint = new b.a.a.i();
        }
        b.a.a.m.c_2 rxFingerprint = new b.a.a.m.c_2(fingerprint);
        scanTask = rxFingerprint;

        // When either check is false, no subject is created and the sheet shows without a running
        // scan.
        if(rxFingerprint.a.a() && ((b.a.a.m.c_2) scanTask).a.b()) {
            b.a.a.m.c_2 task = (b.a.a.m.c_2) scanTask;
            boolean subjectCompleted = false;
            // Any scan still running is cancelled before a new subject replaces the old one.
            task.a.cancel();
            io.reactivex.subjects.PublishSubject subject = task.b;
            if (subject != null && subject.hasComplete()) {
                subjectCompleted = true;
            }
            // a previous subject that has not completed yet is completed and dropped
            if (subject != null && subjectCompleted == false) {
                task.b.onComplete();
                task.b = null;
            }
            // A PublishSubject passes on only items emitted after subscription, so the observer is
            // attached right after the subject is created.
            io.reactivex.subjects.PublishSubject newSubject = task.b = io.reactivex.subjects.PublishSubject.create();


            // RxJava runs onSubscribe when ScanResultObserver subscribes, and disposal runs the
            // empty action. The two requireNonNull calls fail fast with named messages.
            b.a.a.m.d_2 onSubscribe = new b.a.a.m.d_2(task);
            io.reactivex.functions.Action onDispose = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(onDispose, "onDispose is null");
            io.reactivex.Observable scanResults = newSubject.doOnLifecycle(onSubscribe, onDispose);
            scanResults.subscribe(new ScanResultObserver(this));
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan when the fragment is destroyed so it does not outlive the sheet.
        try {
            ((b.a.a.m.c_2) scanTask).a.cancel();
        }catch(Exception e){

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException naming the context.
            listener = (FingerPrintDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FingerPrintDialogListener");
        }
    }
}
