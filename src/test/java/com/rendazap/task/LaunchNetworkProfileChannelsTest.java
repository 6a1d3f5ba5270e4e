/*
 * Drives the launch, network and device_profile channels through Host. install makes a package's
 * activity resolvable by giving the PackageManager shadow a VIEW filter for https links on the
 * link's host. The launch tests then read the intent the activity started. One installed app gets
 * a direct launch, and two get a chooser. A missing, foreign or blank target is an error. The
 * network test changes the ConnectivityManager shadow's state, and the profile test compares two
 * fields with Build.
 */
package com.rendazap.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Parcelable;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchNetworkProfileChannelsTest {
  /**
   * Its host matches the authority that install's filter declares, so installed packages resolve
   * it.
   */
  private static final String URI = "https://wa.me/15551234567";
  @Rule
  public final Host host = new Host();

  private void install(String packageName) throws Exception {
    ComponentName component = new ComponentName(packageName, packageName + ".Open");
    PackageManager pm = host.activity.getPackageManager();
    // The shadow needs the component registered before addIntentFilterForActivity accepts a filter
    // for it; otherwise that call throws, hence the throws clause.
    shadowOf(pm).addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // Without CATEGORY_DEFAULT, an implicit VIEW intent would not resolve to this activity when
    // only default activities are matched.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("https");
    filter.addDataAuthority("wa.me", null);
    shadowOf(pm).addIntentFilterForActivity(component, filter);
  }

  private Intent started() {
    // getNextStartedActivity removes the intent it returns, so each call sees the next launch in
    // order.
    return shadowOf(host.activity).getNextStartedActivity();
  }

  @Test
  public void launchPinnedStartsTheInstalledAppOrAChooser() throws Exception {
    install("com.whatsapp");
    assertEquals(true, host.call("launch", "launchPinned", "uri", URI));
    Intent intent = started();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(URI, intent.getDataString());
    // With one package installed and none asked for, the intent is pinned straight to it.
    assertEquals("com.whatsapp", intent.getPackage());

    install("com.whatsapp.w4b");
    assertEquals(true, host.call("launch", "launchPinned", "uri", URI));
    Intent chooser = started();
    // With both packages installed, the answer is a chooser: w4b is the EXTRA_INTENT target and
    // the other package is the one initial intent.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("com.whatsapp.w4b", target.getPackage());
    Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
    assertEquals(1, initial.length);
    assertEquals("com.whatsapp", ((Intent) initial[0]).getPackage());
  }

  @Test
  public void launchPinnedRejectsWhatItCannotOpen() {
    // Asking for a package that is not installed gives whatsapp_not_installed with that package
    // name as details.
    assertEquals("error whatsapp_not_installed com.whatsapp",
        host.call("launch", "launchPinned", "uri", URI, "package", "com.whatsapp"));
    // A package other than the two known names is rejected as invalid_argument.
    assertEquals("error invalid_argument null",
        host.call("launch", "launchPinned", "uri", URI, "package", "com.example.other"));
    assertEquals("error invalid_argument null", host.call("launch", "launchPinned", "uri", " "));
  }

  @Test
  public void isOnlineFollowsTheActiveNetworksInternetCapability() {
    ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
    // By default the active network here reports no INTERNET capability, so isOnline starts false.
    assertEquals(false, host.call("network", "isOnline"));
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(),
        new NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build());
    assertEquals(true, host.call("network", "isOnline"));
    // Once the default network is marked inactive, the answer is false again even though the
    // capability is still set.
    shadowOf(cm).setDefaultNetworkActive(false);
    assertEquals(false, host.call("network", "isOnline"));
  }

  @Test
  public void collectDescribesTheDevice() {
    Map<?, ?> profile = (Map<?, ?>) host.call("device_profile", "collect");
    // sdkInt comes back as a boxed Integer, so it equals the boxed Build value that assertEquals
    // compares.
    assertEquals(Build.MODEL, profile.get("model"));
    assertEquals(Build.VERSION.SDK_INT, profile.get("sdkInt"));
  }
}
