// Stand-in for Flutter's BinaryMessenger: where a channel's handler is kept by name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /**
   * Flutter's takes a BinaryMessageHandler.
   */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
