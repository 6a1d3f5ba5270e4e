/*
 * Uses the same Host rule as the tests, so each run gets a fresh keystore provider and a newly
 * created activity. Nothing is asserted, and the printed replies, errors included, are the whole
 * output. No package is installed first, so launchPinned runs with none present.
 */
package com.rendazap.task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity under Robolectric and prints one answer from each of its four channels:
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Rule
  public final Host host = new Host();

  @Test
  public void start() {
    System.out.println("keystore ensureKey: " + host.call("keystore", "ensureKey"));
    System.out.println("launch launchPinned: " + host.call("launch", "launchPinned", "uri", "https://wa.me/15551234567"));
    System.out.println("network isOnline: " + host.call("network", "isOnline"));
    System.out.println("device_profile collect: " + host.call("device_profile", "collect"));
  }
}
