package y1;

/**
 * Implementations expose their context through d and accept a value through f.
 */
public interface d_2 {
    /**
     * Returns the context of this continuation.
     */
    h_2 d();

    void f(Object result);
}
