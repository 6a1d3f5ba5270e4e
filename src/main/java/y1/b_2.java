/*
 * Supplies the two fold operations the contexts use: kind 0 builds the comma-separated text for
 * c_2.toString, and any other kind is the step h() uses to merge one element into an accumulated
 * context.
 */
package y1;

import kotlin.jvm.functions.Function2;

import l2.s_2;

/**
 * Fold operations: 0 joins the elements' strings, any other value adds an element to an
 * accumulated context while keeping the interceptor element outermost.
 */
public final class b_2 implements Function2 {
    public final int f;

    public b_2(int kind) {
        this.f = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (f) {
            case 0:
                String acc = (String) obj;
                f_2 element = (f_2) obj2;
                // The first element is returned without a separator, so folding A and then B gives
                // "A" and then "A, B".
                if (acc.length() == 0) {
                    return element.toString();
                }
                return acc + ", " + element;
            default:
                h_2 acc2 = (h_2) obj;
                f_2 element2 = (f_2) obj2;
                // The element's key is removed from the accumulator first, so an existing element
                // with the same key is replaced rather than duplicated.
                h_2 minusKey = acc2.l(element2.getKey());
                h_2 combined = element2;
                // If the accumulator held nothing else, the element alone is the result.
                if (minusKey != i_2.f) {
                    e_2 interceptorKey = e_2.f;
                    s_2 interceptor = (s_2) minusKey.a(interceptorKey);
                    if (interceptor == null) {
                        combined = new c_2(minusKey, element2);
                    } else {
                        // The interceptor is taken out and added back last, so it stays the
                        // outermost element and c_2.a finds it first.
                        h_2 minusKey2 = minusKey.l(interceptorKey);
                        if (minusKey2 == i_2.f) {
                            combined = new c_2(element2, interceptor);
                        } else {
                            combined = new c_2(new c_2(minusKey2, element2), interceptor);
                        }
                    }
                }
                return combined;
        }
    }
}
