package app.proof.keys;

import a2.c_2;

import kotlin.jvm.internal.Intrinsics;

import l2.s_2;

import y1.d_2;
import y1.e_2;
import y1.f_2;
import y1.g_2;
import y1.h_2;
import y1.i_2;

/**
 * Result of choosing which WhatsApp package to launch. Also hosts static helpers for coroutine
 * contexts and continuations.
 */
public abstract class LaunchOutcome {
    /**
     * Returns the element itself when its key equals key, otherwise null. Single-element lookups
     * go through this.
     */
    public static final f_2 getIfKeyMatches(f_2 element, g_2 key) {
        if (Intrinsics.areEqual(element.getKey(), key)) {
            return element;
        }
        return null;
    }

    /**
     * Only c_2 continuations are wrapped; others come back unchanged. Without an e_2.f element,
     * the continuation itself is cached in h.
     */
    public static final d_2 intercepted(d_2 continuation) {
        c_2 continuation2 = continuation instanceof c_2 ? (c_2) continuation : null;
        // Wrap once with the context's interceptor and cache the result.
        if (continuation2 != null && (continuation = continuation2.h) == null) {
            s_2 interceptor = (s_2) continuation2.d().a(e_2.f);
            continuation = interceptor != null ? new q2.h_2(interceptor, continuation2) : continuation2;
            continuation2.h = continuation;
        }
        return continuation;
    }

    /**
     * Removing an element's own key yields the empty context i_2.f. Any other key leaves the
     * element.
     */
    public static final h_2 minusElement(f_2 element, g_2 key) {
        return Intrinsics.areEqual(element.getKey(), key) ? i_2.f : element;
    }
}
