// Stand-in for the fingerprint library (not served by any registry): starts the task's reader when its results are subscribed to.
package b.a.a.m;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class d_2 implements Consumer<Disposable> {
    private final c_2 task;

    public d_2(c_2 task) {
        this.task = task;
    }

    @Override
    public void accept(Disposable disposable) {
        task.a.authenticate(task.b);
    }
}
