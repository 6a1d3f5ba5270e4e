/*
 * A JUnit rule that runs around each test. before installs a fresh keystore provider and then has
 * Robolectric create MainActivity, whose creation configures the engine and registers the
 * channels; after removes the provider. call plays the Dart side: it sends one MethodCall to the
 * engine's DartExecutor and returns whatever the Result received.
 */
package com.rendazap.task;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import keystore.AndroidKeyStoreStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * The host's part for the tests and the start example: a fresh keystore stand-in, MainActivity
 * built by Robolectric, and calls sent on its channels as the Dart side sends them.
 */
public final class Host extends ExternalResource {
  MainActivity activity;

  @Override
  protected void before() {
    // Removing first lets addProvider take effect even when an earlier run left a provider
    // installed, so each test starts with no keys.
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreStandIn());
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Override
  protected void after() {
    Security.removeProvider("AndroidKeyStore");
  }

  /** Sends method with argument pairs; answers the value, "error CODE DETAILS" or "notImplemented". */
  Object call(String channel, String method, String... keysAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    // The strings pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    // A one-slot array, because the anonymous Result cannot assign a captured local. send delivers
    // on this thread, so a reply the handler gives before returning is here when send returns;
    // otherwise this stays null.
    Object[] answer = new Object[1];
    activity.getFlutterEngine().getDartExecutor().send("app.proof.keys/" + channel,
        new MethodCall(method, arguments), new MethodChannel.Result() {
          @Override
          public void success(Object result) {
            answer[0] = result;
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            // The message is dropped, so callers compare only code and details, as in error
            // invalid_argument null.
            answer[0] = "error " + errorCode + " " + errorDetails;
          }

          @Override
          public void notImplemented() {
            answer[0] = "notImplemented";
          }
        });
    return answer[0];
  }
}
