package e.a.f.d.a;

import e.a.e.b_2;

public final class a_2 extends e.a.a_2 {
    public final e.a.a_2 a;
    public final b_2<? super e.a.c.a_2> b;
    public final e.a.e.a_2 c;

    public a_2(e.a.a_2 source, b_2 onSubscribe, e.a.e.a_2 onDispose) {
        this.a = source;
        this.b = onSubscribe;
        this.c = onDispose;
    }

    @Override
    public void f(e.a.b_2 observer) {
        a.e(new e.a.f.c.a_2<>(observer, b, c));
    }
}
