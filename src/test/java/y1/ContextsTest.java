/*
 * Exercises the y1 context types with three keys and elements named A, B and C. It checks
 * combining, lookup, removal, folding, printing and equality that ignores order. It checks that an
 * interceptor ends up in the combined context's g field even when elements follow it. Last it
 * checks LaunchOutcome.intercepted: a continuation whose context holds an interceptor is wrapped
 * once and the wrapper cached. Resuming goes through the interceptor, and other continuations come
 * back unchanged.
 */
package y1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.proof.keys.LaunchOutcome;

import java.util.ArrayList;
import java.util.List;

import l2.s_2;

import org.junit.Test;

public class ContextsTest {
  /** A key and an element named for the tests. */
  static final class Key implements g_2 {
  }

  /**
   * toString is the name, so printed contexts and folds read as A, B, C.
   */
  static final class Named extends a_2 {
    final String name;

    Named(g_2 key, String name) {
      super(key);
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /** An interceptor that records the blocks it runs. */
  static final class Recording extends s_2 {
    /**
     * Holds the context of each b call in order; b then runs the block at once on the calling
     * thread.
     */
    final List<h_2> ran = new ArrayList<>();

    @Override
    public void b(h_2 context, Runnable block) {
      ran.add(context);
      block.run();
    }
  }

  /**
   * A continuation that only stores the value it is resumed with.
   */
  static final class Holder extends a2.c_2 {
    Object value;

    Holder(h_2 context) {
      super(context);
    }

    @Override
    public void f(Object result) {
      value = result;
    }
  }

  private final g_2 ka = new Key();
  private final g_2 kb = new Key();
  private final g_2 kc = new Key();
  private final Named a = new Named(ka, "A");
  private final Named b = new Named(kb, "B");
  private final Named c = new Named(kc, "C");

  @Test
  public void combineLookUpDropFoldPrintAndCompare() {
    // Lookups return the very element instances that were combined in.
    h_2 ab = a.h(b);
    h_2 abc = ab.h(c);
    assertSame(a, abc.a(ka));
    assertSame(c, abc.a(kc));
    // Printing lists the elements in the order they were added.
    assertEquals("[A, B, C]", abc.toString());
    assertEquals("ABC", abc.c("", (acc, element) -> acc + element.toString()));
    // Removing the middle key leaves a context equal to a combined with c; removing kb from the
    // pair gives back a itself.
    assertEquals(a.h(c), abc.l(kb));
    assertSame(a, ab.l(kb));
    // Removing a key the context lacks returns the same context object.
    assertSame(abc, abc.l(new Key()));
    h_2 cba = c.h(b).h(a);
    // Order does not matter: c, b, a equals a, b, c, and the hash codes match.
    assertEquals(abc, cba);
    assertEquals(abc.hashCode(), cba.hashCode());
    Named b2 = new Named(kb, "B2");
    // Adding B2 under kb drops B and appends B2 at the end.
    assertEquals("[A, C, B2]", abc.h(b2).toString());
    // Removing an element's own key leaves i_2.f itself.
    assertSame(i_2.f, a.l(ka));
  }

  @Test
  public void interceptorStaysOutermost() {
    Recording interceptor = new Recording();
    c_2 context = (c_2) a.h(interceptor).h(b).h(c);
    // Even with b and c added after it, the interceptor sits in g and a lookup by e_2.f finds it.
    assertSame(interceptor, context.g);
    assertSame(interceptor, context.a(e_2.f));
  }

  @Test
  public void interceptedWrapsOnceAndResumesThroughTheInterceptor() {
    Recording interceptor = new Recording();
    h_2 context = a.h(interceptor);
    Holder holder = new Holder(context);
    d_2 wrapped = LaunchOutcome.intercepted(holder);
    // The second call returns the wrapper cached from the first instead of building a new one.
    assertSame(wrapped, LaunchOutcome.intercepted(holder));
    // The wrapper reports the holder's own context.
    assertSame(context, wrapped.d());
    wrapped.f("value");
    assertEquals("value", holder.value);
    // The interceptor ran exactly once, with the holder's context.
    assertEquals(List.of(context), interceptor.ran);

    Holder plain = new Holder(a);
    // A context without an interceptor leaves the continuation unwrapped.
    assertSame(plain, LaunchOutcome.intercepted(plain));
    d_2 other = new q2.h_2(interceptor, plain);
    // An existing q2.h_2 wrapper comes back as is, not wrapped again.
    assertSame(other, LaunchOutcome.intercepted(other));
  }
}
