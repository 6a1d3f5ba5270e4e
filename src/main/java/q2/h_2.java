/*
 * Resuming hands the interceptor the wrapped continuation's context and a block that resumes g
 * with the same result, so g runs only when the interceptor runs that block.
 */
package q2;

import a2.c_2;

import l2.s_2;

import y1.d_2;

/**
 * Continuation wrapped with an interceptor: resuming it resumes the wrapped one through the
 * interceptor.
 */
public final class h_2 implements d_2 {
    public final s_2 f;
    public final c_2 g;

    public h_2(s_2 interceptor, c_2 continuation) {
        this.f = interceptor;
        this.g = continuation;
    }

    /**
     * The context is the wrapped continuation's.
     */
    @Override
    public final y1.h_2 d() {
        return g.d();
    }

    @Override
    public final void f(Object result) {
        f.b(g.d(), () -> g.f(result));
    }
}
