/*
 * Every instance is built with the one key e_2.f, so a context holds at most one such element.
 */
package l2;

import y1.a_2;
import y1.e_2;
import y1.h_2;

/**
 * Interceptor element, found under key e_2.f: continuations are resumed through it.
 */
public abstract class s_2 extends a_2 {
    public s_2() {
        super(e_2.f);
    }

    /**
     * Runs block for context, where and when the interceptor decides.
     */
    public abstract void b(h_2 context, Runnable block);
}
