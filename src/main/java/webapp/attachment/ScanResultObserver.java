/*
 * Receives scan results from FingerPrintDialog's subject and updates that dialog.
 */
package webapp.attachment;

/**
 * Only the value callback onNext has behaviour; the other callbacks are empty.
 */
public class ScanResultObserver  implements io.reactivex.Observer {
    public final FingerPrintDialog dialog;

    @Override
    public void onError(Throwable t) {}

    @Override
    public void onComplete() { }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) { }

    @Override
    public void onNext(Object t) {
        b.a.a.m.a_2 result = (b.a.a.m.a_2)t;
        // A c_2 result sends "SUCCESS" to the host. An a_3 result shows the text of its a field in
        // the caption and leaves the sheet open. Any other result is ignored.
        if (result instanceof b.a.a.m.a_2.c_2) {
            dialog.listener.showMessage("SUCCESS");
        }
        else if (result instanceof b.a.a.m.a_2.a_3)
            {
                b.a.a.m.a_2.a_3 errorResult = (b.a.a.m.a_2.a_3) result;
                errorResult.a.toString();
                dialog.captionText.setText("" + errorResult.a.toString());
            } }

    public ScanResultObserver(FingerPrintDialog dialog) {
        this.dialog = dialog;
    }
}
