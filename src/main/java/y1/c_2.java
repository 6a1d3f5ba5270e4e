/*
 * Immutable context built as a left-nested chain, where each node adds one element g to the
 * context f on its left. Lookups walk from the outermost element inward without recursion, folds
 * visit elements from the innermost outward, and removal rebuilds only the part of the chain that
 * changes. Combining with another context folds with b_2(1), and toString folds with b_2(0).
 */
package y1;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Context made of a left context and one element.
 */
public final class c_2 implements h_2, Serializable {
    public final h_2 f;
    public final f_2 g;

    public c_2(h_2 left, f_2 element) {
        this.f = left;
        this.g = element;
    }

    @Override
    public final f_2 a(g_2 key) {
        c_2 combinedContext = this;
        while (true) {
            // Each step checks this node's element and then moves left; a left that is not a c_2
            // ends the walk with its own lookup.
            f_2 found = combinedContext.g.a(key);
            if (found != null) {
                return found;
            }
            h_2 left = combinedContext.f;
            c_2 other = left instanceof c_2 ? (c_2) left : null;
            if (other == null) {
                return left.a(key);
            }
            combinedContext = other;
        }
    }

    @Override
    public final Object c(Object initial, Function2 operation) {
        // The left side is folded first, so for a chain of A then B the result is op(op(initial,
        // A), B).
        return operation.invoke(this.f.c(initial, operation), g);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof c_2) {
                c_2 other = (c_2) obj;
                // Counts start at 2 because the innermost c_2 holds two elements, its own and a
                // non-c_2 left; each further link adds one.
                int size = 2;
                c_2 cur = other;
                int size2 = 2;
                while (true) {
                    h_2 left = cur.f;
                    cur = left instanceof c_2 ? (c_2) left : null;
                    if (cur == null) {
                        break;
                    }
                    size2++;
                }
                c_2 cur2 = this;
                while (true) {
                    h_2 left2 = cur2.f;
                    cur2 = left2 instanceof c_2 ? (c_2) left2 : null;
                    if (cur2 == null) {
                        break;
                    }
                    size++;
                }
                // Different element counts rule out equality before any lookup is done.
                if (size2 != size) {
                    return false;
                }
                // Same size: equal when every element of this context is found in the other.
                c_2 cur3 = this;
                while (true) {
                    f_2 element = cur3.g;
                    if (!Intrinsics.areEqual(other.a(element.getKey()), element)) {
                        return false;
                    }
                    h_2 left3 = cur3.f;
                    c_2 other2 = left3 instanceof c_2 ? (c_2) left3 : null;
                    if (other2 == null) {
                        // A left that is not a c_2 is cast to an element, so the chain is expected
                        // to end in a single element.
                        f_2 element2 = (f_2) left3;
                        return Intrinsics.areEqual(other.a(element2.getKey()), element2);
                    }
                    cur3 = other2;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final h_2 h(h_2 context) {
        return context == i_2.f ? this : (h_2) context.c(this, new b_2(1));
    }

    @Override
    public final int hashCode() {
        // Adds up the element hash codes through the chain, so the result does not depend on
        // order, which matches the order-free equals.
        return g.hashCode() + f.hashCode();
    }

    @Override
    public final h_2 l(g_2 key) {
        f_2 found = g.a(key);
        h_2 left = this.f;
        // When this node holds the key, dropping the node leaves its left side.
        if (found != null) {
            return left;
        }
        h_2 minusKey = left.l(key);
        // When the left side is unchanged the key was absent, so this node is returned as is and
        // no new node is allocated.
        if (minusKey == left) {
            return this;
        }
        // When the left side becomes empty, only this node's element remains, and it is returned
        // without a wrapper.
        if (minusKey == i_2.f) {
            return g;
        }
        return new c_2(minusKey, g);
    }

    @Override
    public final String toString() {
        return "[" + ((String) c("", new b_2(0))) + "]";
    }
}
