/*
 * Gathers build, display, locale and time-zone values into a new map on each call; the
 * LinkedHashMap keeps keys in the order they are put.
 */
package device;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Plain values that describe the device, read from the platform without any permission.
 */
public final class DeviceProfile {
  private DeviceProfile() {
  }

  public static Map<String, Object> collect(Activity activity) {
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    Map<String, Object> profile = new LinkedHashMap<>();
    profile.put("manufacturer", Build.MANUFACTURER);
    profile.put("model", Build.MODEL);
    profile.put("brand", Build.BRAND);
    profile.put("release", Build.VERSION.RELEASE);
    // The numbers stay boxed numbers, not strings: sdkInt and the pixel sizes are Integer, and
    // density is a Float.
    profile.put("sdkInt", Build.VERSION.SDK_INT);
    profile.put("widthPixels", metrics.widthPixels);
    profile.put("heightPixels", metrics.heightPixels);
    profile.put("density", metrics.density);
    // toLanguageTag gives a BCP 47 tag with a hyphen, such as en-US.
    profile.put("locale", Locale.getDefault().toLanguageTag());
    profile.put("timeZone", TimeZone.getDefault().getID());
    return profile;
  }
}
