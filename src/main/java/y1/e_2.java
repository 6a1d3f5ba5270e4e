/*
 * With no equals override, lookups match this key by reference.
 */
package y1;

/**
 * Key of the interceptor element; its single instance is {@code f}.
 */
public final class e_2 implements g_2 {
    public static final e_2 f = new e_2();

    private e_2() {
    }
}
