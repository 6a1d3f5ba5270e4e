// Stand-in for Flutter's MethodCall (Flutter's Android embedding is served by no registry here):
// a method name and its arguments, no codec.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The argument of that name from a Map of arguments; null when absent. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    // Flutter's throws ClassCastException for arguments that are neither Map nor JSONObject; this
    // returns null.
    return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
  }
}
