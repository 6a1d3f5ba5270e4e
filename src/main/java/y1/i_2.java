package y1;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

/**
 * The empty context.
 */
public final class i_2 implements h_2, Serializable {
    /**
     * Code checks for emptiness by identity with this instance, so no other instance is recognised
     * as empty.
     */
    public static final i_2 f = new i_2();

    // Deserialization yields this same instance, so the identity checks still see it as empty.
    private Object readResolve() {
        return f;
    }

    @Override
    public final f_2 a(g_2 key) {
        return null;
    }

    @Override
    public final Object c(Object initial, Function2 operation) {
        // Folding over no elements returns the initial value unchanged.
        return initial;
    }

    @Override
    public final h_2 h(h_2 context) {
        return context;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final h_2 l(g_2 key) {
        return this;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
