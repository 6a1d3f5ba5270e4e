/*
 * Once the engine is configured, binds each channel name to its own BridgeCallHandler, built with
 * the activity and the name's position in the array as its id.
 */
package com.rendazap.task;

import app.proof.keys.BridgeCallHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter activity: registers the four method channels that the Dart UI calls, each served by
 * a BridgeCallHandler with its handlerId.
 */
public class MainActivity extends FlutterActivity {
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    String[] channels = {"app.proof.keys/keystore", "app.proof.keys/launch", "app.proof.keys/network",
        "app.proof.keys/device_profile"};
    // Ids follow array order, keystore 0 through device_profile 3, so reordering the names changes
    // which id each channel's handler gets.
    for (int id = 0; id < channels.length; id++) {
      new MethodChannel(flutterEngine.getDartExecutor(), channels[id])
          .setMethodCallHandler(new BridgeCallHandler(this, id));
    }
  }
}
