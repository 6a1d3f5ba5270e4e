/*
 * Keeps the context passed at construction in f and returns that same object from d(); h starts
 * null until something sets it.
 */
package a2;

import y1.d_2;
import y1.h_2;

/**
 * Continuation that holds its context; {@code h} caches the intercepted continuation.
 */
public abstract class c_2 implements d_2 {
    public final h_2 f;
    public d_2 h;

    public c_2(h_2 context) {
        this.f = context;
    }

    @Override
    public final h_2 d() {
        return this.f;
    }
}
