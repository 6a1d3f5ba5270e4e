package y1;

import kotlin.jvm.functions.Function2;

/**
 * Context of keyed elements: {@code a} looks up the element for a key, {@code c} folds over the
 * elements, {@code h} combines with another context and {@code l} removes the element for a key.
 */
public interface h_2 {
    f_2 a(g_2 key);

    Object c(Object initial, Function2 operation);

    /**
     * In the implementations shown, elements of the argument replace same-key elements of the
     * receiver.
     */
    h_2 h(h_2 context);

    h_2 l(g_2 key);
}
