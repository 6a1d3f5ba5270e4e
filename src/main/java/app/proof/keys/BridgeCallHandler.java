/*
 * Dispatches Flutter method-channel calls by handlerId: 0 creates, inspects, resets and signs with
 * an AndroidKeyStore identity key, 1 opens a URI in an installed WhatsApp package, 2 reports
 * whether the active network claims internet access, and any other id returns a device profile.
 * Each branch answers through the MethodChannel.Result once and turns thrown exceptions into
 * result.error with its own error code. The key branch hands generation, description and signing
 * to WsProofKeys. The launch branch collects the packages that can resolve the URI and lets
 * WsProofKeys.resolveLaunchPackage return a LaunchOutcome, which selects a direct launch, an error
 * or a chooser.
 */
package app.proof.keys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Base64;

import com.rendazap.task.MainActivity;

import device.DeviceProfile;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * Method channel handler shared by the channels that MainActivity registers; {@code handlerId}
 * selects which channel's calls it serves.
 */
public final class BridgeCallHandler implements MethodChannel.MethodCallHandler {
  /**
   * Fixed at construction, so every call to this handler takes the same branch.
   */
  public final int handlerId;

  /**
   * Supplies the shared preferences, package manager, connectivity service and activity launches
   * used below.
   */
  public final MainActivity activity;

  public BridgeCallHandler(MainActivity activity, int handlerId) {
    this.handlerId = handlerId;
    this.activity = activity;
  }

  @Override
  public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // This first switch only handles id 0 and returns, so every other id falls through to the
    // second switch.
    switch (handlerId) {
      case 0:
        try {
          switch (call.method) {
            case "ensureKey": {
              // The AndroidKeyStore must be loaded before it can be queried. The key is only
              // generated when the alias is absent, so repeated ensureKey calls keep the same key.
              KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
              keyStore.load(null);
              createKey:
              {
                if (!keyStore.containsAlias("ws_proof_identity_v1")) {
                  // On API 28+ first try generating with the flag set, and retry without it on failure.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                      WsProofKeys.createIdentityKey(true);
                      // Leaving the labelled block skips the second generation attempt.
                      break createKey;
                    } catch (Exception ignored) {
                    }
                  }
                  WsProofKeys.createIdentityKey(false);
                }
              }
              // Remove the entry of the same name from Flutter's shared preferences.
              activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                  .remove("flutter.ws_proof_identity_v1").apply();
              // Replies with the same description that inspect returns.
              result.success(WsProofKeys.describeIdentityKey(activity));
              return;
            }
            case "inspect":
              // Unlike ensureKey, this never generates a key or edits preferences first.
              result.success(WsProofKeys.describeIdentityKey(activity));
              return;
            case "resetForTest":
              // Only available in debuggable builds.
              if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // Deleting only when the alias exists lets a reset run on a device that has no
                // key.
                if (keyStore.containsAlias("ws_proof_identity_v1")) {
                  keyStore.deleteEntry("ws_proof_identity_v1");
                }
                activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                    .remove("flutter.ws_proof_identity_v1").apply();
                result.success(Boolean.TRUE);
                return;
              } else {
                result.error("unavailable", "resetForTest 仅 debug", null);
                return;
              }
            case "sign": {
              // An absent, empty or whitespace-only messageBase64 is rejected before any decoding.
              String messageBase64 = call.argument("messageBase64");
              if (messageBase64 != null && !StringsKt.isBlank(messageBase64)) {
                // Malformed input throws IllegalArgumentException, which is reported as a "keystore"
                // error.
                byte[] message = Base64.decode(messageBase64, Base64.DEFAULT);
                // The decoded bytes go to WsProofKeys.signProof, and its output is returned
                // Base64-encoded under signatureP1363Base64.
                byte[] signature = WsProofKeys.signProof(message);
                // NO_WRAP: the string has no line breaks.
                String signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP);
                result.success(Collections.singletonMap("signatureP1363Base64", signatureBase64));
                return;
              } else {
                result.error("invalid_argument", "messageBase64 required", null);
                return;
              }
            }
            default:
              break;
          }
          // Reached only through the default case, for unknown method names.
          result.notImplemented();
        } catch (Exception e) {
          // Any exception in this branch, including a keystore load failure, becomes a keystore
          // error that carries only the exception message.
          result.error("keystore", e.getMessage(), null);
        }
        return;
    }
    switch (handlerId) {
      case 2:
        // Only isOnline is served; it answers false when there is no active network or no
        // capabilities for it.
        if (call.method.equals("isOnline")) {
          ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
          Network activeNetwork = connectivityManager.getActiveNetwork();
          boolean online = false;
          if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            // NET_CAPABILITY_INTERNET says the network claims internet access, not that access
            // was validated.
            online = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
          }
          result.success(online);
          return;
        }
        result.notImplemented();
        return;
      case 1:
        if (!call.method.equals("launchPinned")) {
          result.notImplemented();
          return;
        }
        String uriString = call.argument("uri");
        if (uriString == null || StringsKt.isBlank(uriString)) {
          result.error("invalid_argument", "uri required", null);
          return;
        }
        // The package argument is optional and goes to resolveLaunchPackage unchecked, possibly
        // null.
        String packageArg = call.argument("package");
        try {
          Uri uri = Uri.parse(uriString);
          // The LinkedHashSet keeps insertion order, so com.whatsapp.w4b is probed before
          // com.whatsapp.
          String[] whatsAppPackages = {"com.whatsapp.w4b", "com.whatsapp"};
          // mapCapacity sizes the set for both entries without rehashing.
          LinkedHashSet<String> candidates = new LinkedHashSet<>(MapsKt.mapCapacity(whatsAppPackages.length));
          for (int i = 0; i < whatsAppPackages.length; i++) {
            candidates.add(whatsAppPackages[i]);
          }
          // Keep only the packages that can open the URI.
          ArrayList<String> openers = new ArrayList<>();
          for (String candidate : candidates) {
            // A package counts as an opener when an ACTION_VIEW intent for the URI, limited to
            // that package, resolves to an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(candidate);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
              openers.add(candidate);
            }
          }
          // The outcome subclasses are handled in turn below; any other subclass raises
          // NoWhenBranchMatchedException, which is reported as launch_failed.
          LaunchOutcome outcome = WsProofKeys.resolveLaunchPackage(packageArg, CollectionsKt.toSet(openers));
          if (outcome instanceof LaunchResult) {
            // FLAG_ACTIVITY_NEW_TASK lets the target app start in a task of its own.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(((LaunchResult) outcome).packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            result.success(Boolean.TRUE);
            return;
          }
          if (outcome instanceof InvalidPackageResult) {
            result.error("invalid_argument", "package must be com.whatsapp or com.whatsapp.w4b", null);
            return;
          }
          if (outcome instanceof NotInstalledResult) {
            String appName = ((NotInstalledResult) outcome).packageName;
            if (appName == null) {
              appName = "WhatsApp";
            }
            // The requested package name, possibly null, is sent as the error details, and the
            // message falls back to WhatsApp when no package was named.
            result.error("whatsapp_not_installed", appName + " is not installed", ((NotInstalledResult) outcome).packageName);
            return;
          }
          if (!(outcome instanceof ChooserResult)) {
            throw new NoWhenBranchMatchedException();
          }
          // Several packages qualify: let the user pick one.
          ArrayList<String> packages = ((ChooserResult) outcome).packages;
          ArrayList<Intent> intents = new ArrayList<>(packages.size());
          for (String packageName : packages) {
            intents.add(new Intent(Intent.ACTION_VIEW, uri).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          }
          // An empty package list throws and is reported as launch_failed, so no empty chooser is
          // shown.
          if (intents.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
          }
          // The first intent becomes the chooser target and the rest become EXTRA_INITIAL_INTENTS,
          // so a two-package list gives one target plus one initial intent.
          Intent target = intents.get(0);
          Parcelable[] initialIntents = CollectionsKt.drop(intents, 1).toArray(new Intent[0]);
          String title = "Choose the WhatsApp account used for this task";
          Intent chooser = Intent.createChooser(target, title);
          chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(chooser);
          result.success(Boolean.TRUE);
          return;
        } catch (Exception e) {
          result.error("launch_failed", e.getMessage(), null);
          return;
        }
      default:
        if (!call.method.equals("collect")) {
          result.notImplemented();
          return;
        }
        try {
          // On failure only the exception's simple class name is reported, not its message.
          result.success(DeviceProfile.collect(activity));
          return;
        } catch (Exception e) {
          result.error("device_profile", e.getClass().getSimpleName(), null);
          return;
        }
    }
  }
}
