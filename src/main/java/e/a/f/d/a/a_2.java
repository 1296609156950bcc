package e.a.f.d.a;

import io.reactivex.functions.Consumer;

public final class a_2 extends io.reactivex.Observable {
    public final io.reactivex.Observable a;
    public final Consumer<? super io.reactivex.disposables.Disposable> b;
    public final io.reactivex.functions.Action c;

    public a_2(io.reactivex.Observable source, Consumer onSubscribe, io.reactivex.functions.Action onDispose) {
        this.a = source;
        this.b = onSubscribe;
        this.c = onDispose;
    }

    @Override
    protected void subscribeActual(io.reactivex.Observer observer) {
        a.subscribe(new io.reactivex.internal.observers.DisposableLambdaObserver<>(observer, b, c));
    }
}
