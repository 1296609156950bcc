/*
 * WorkManager worker whose doWork returns success at once without doing any work, so any request
 * that runs it completes immediately.
 */
package my.gov.norlenix.idecs;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {
    public MyWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        return new ListenableWorker.Result.Success();
    }
}
