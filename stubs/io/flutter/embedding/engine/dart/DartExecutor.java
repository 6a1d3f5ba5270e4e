// Stand-in for Flutter's DartExecutor: no Dart VM; it keeps each channel's handler by name, and
// send is the Dart side's call.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    // Keeps the method handler itself; Flutter's messenger stores a binary handler that decodes
    // calls.
    handlers.put(channel, handler);
  }

  /** Delivers a call on a channel as the Dart side does; an unknown channel answers notImplemented. */
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      reply.notImplemented();
    } else {
      handler.onMethodCall(call, reply);
    }
  }
}
