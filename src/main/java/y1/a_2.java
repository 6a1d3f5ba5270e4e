/*
 * Keyed context element that also acts as a context holding only itself. Lookup and removal match
 * on the key stored in f, and folding applies the operation once to this element.
 */
package y1;

import app.proof.keys.LaunchOutcome;

import kotlin.jvm.functions.Function2;

/**
 * Base of a context element that is its own single-element context.
 */
public abstract class a_2 implements f_2 {
  public final g_2 f;

  public a_2(g_2 key) {
    this.f = key;
  }

  @Override
  public f_2 a(g_2 key) {
    return LaunchOutcome.getIfKeyMatches(this, key);
  }

  @Override
  public final Object c(Object initial, Function2 operation) {
    return operation.invoke(initial, this);
  }

  @Override
  public final g_2 getKey() {
    return this.f;
  }

  @Override
  public final h_2 h(h_2 context) {
    return context == i_2.f ? this : (h_2) context.c(this, new b_2(1));
  }

  @Override
  public h_2 l(g_2 key) {
    return LaunchOutcome.minusElement(this, key);
  }
}
