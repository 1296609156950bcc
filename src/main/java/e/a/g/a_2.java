package e.a.g;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class a_2<T> extends io.reactivex.subjects.Subject<T> {
    public static final a_3[] d = new a_3[0];
    public static final a_3[] e_4 = new a_3[0];
    public Throwable c_4;
    public final AtomicReference<a_3<T>[]> b = new AtomicReference<>(e_4);

    @Override
    public void onError(Throwable t) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (b.get() == d) {
            io.reactivex.plugins.RxJavaPlugins.onError(t);
        } else {
            c_4 = t;
            for (a_3 s : b.getAndSet(d)) {
                if (s.get()) {
                    io.reactivex.plugins.RxJavaPlugins.onError(t);
                } else {
                    s.b.onError(t);
                }
            }
        }
    }

    @Override
    public void onComplete() {
        if (b.get() == d) {
            return;
        }
        for (a_3 s : b.getAndSet(d)) {
            if (!s.get()) {
                s.b.onComplete();
            }
        }
    }

    @Override
    public void onNext(T value) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        for (a_3 s : b.get()) {
            if (!s.get()) {
                s.b.onNext(value);
            }
        }
    }

    @Override
    protected void subscribeActual(io.reactivex.Observer<? super T> observer) {
        a_3 ps = new a_3(observer, this);
        observer.onSubscribe(ps);
        boolean success;
        while (true) {
            a_3[] current = b.get();
            if (current == d) {
                success = false;
                break;
            }
            int length = current.length;
            a_3[] next = new a_3[length + 1];
            System.arraycopy(current, 0, next, 0, length);
            next[length] = ps;
            if (b.compareAndSet(current, next)) {
                success = true;
                break;
            }
        }
        if (success) {
            if (ps.get()) {
                g(ps);
            }
        } else {
            Throwable error = this.c_4;
            if (error != null) {
                observer.onError(error);
            } else {
                observer.onComplete();
            }
        }
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        if (b.get() == d) {
            disposable.dispose();
        }
    }

    @Override
    public boolean hasObservers() {
        return b.get().length != 0;
    }

    @Override
    public boolean hasThrowable() {
        return b.get() == d && c_4 != null;
    }

    @Override
    public boolean hasComplete() {
        return b.get() == d && c_4 == null;
    }

    @Override
    public Throwable getThrowable() {
        return b.get() == d ? c_4 : null;
    }

    public void g(a_3<T> s) {
        while (true) {
            a_3[] current = b.get();
            if (current != d && current != e_4) {
                int length = current.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        index = -1;
                        break;
                    } else if (current[index] == s) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (index < 0) {
                    return;
                }
                a_3[] next;
                if (length == 1) {
                    next = e_4;
                } else {
                    next = new a_3[length - 1];
                    System.arraycopy(current, 0, next, 0, index);
                    System.arraycopy(current, index + 1, next, index, (length - index) - 1);
                }
                if (b.compareAndSet(current, next)) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    public static final class a_3<T> extends AtomicBoolean implements io.reactivex.disposables.Disposable {
        public final io.reactivex.Observer<? super T> b;
        public final a_2<T> c;

        public a_3(io.reactivex.Observer<? super T> downstream, a_2<T> parent) {
            this.b = downstream;
            this.c = parent;
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                c.g(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
