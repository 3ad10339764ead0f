/*
 * Collects device, app and user details into a string map, which callers read through
 * getProperties. create builds an instance and fills the map in one pass. Entries that need an
 * Activity are added only when one is given: device type, app version, and values read from
 * SettingsStore. OS, model, vendor, timezone and SDK version are always added. Later puts
 * overwrite earlier ones with the same key.
 */
package com.soldanix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DeviceProperties {

  private HashMap<String, String> properties;
  private SettingsStore prefs;

  public static DeviceProperties create(Activity activity) {
    return new DeviceProperties().init(activity);
  }

  private DeviceProperties init(Activity activity) {
    properties = new HashMap<String, String>();
    // Without an Activity there is no Context for SettingsStore, so prefs stays null and every
    // step that reads stored values is skipped.
    if (activity != null) {
      Context appcontext = activity.getApplicationContext();
      prefs = new SettingsStore(appcontext);
      addDeviceType(activity);
      addAppVersion(activity);
      addDeviceId();
      addUserInfo();
      // Custom properties go in after the device id and user info, so they can replace those keys,
      // while the push token, app id and all the entries added below can replace them.
      addCustomProperties();
      addPushToken();
      addAppId();
    }
    addOs();
    addOsVersion();
    addDeviceKind();
    addDeviceVendor();
    addTimezone();
    addSdkVersion();
    return this;
  }

  private void addCustomProperties() {
    // The stored value is expected to be a JSON object mapping strings to strings.
    String customProperties = prefs.getString("custom_properties");
    Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();
    Map<String, String> map = new HashMap<String, String>();
    // If parsing throws, the trace is printed and map keeps the empty map assigned above. Gson
    // returns null for a null or empty string, and the check below covers that case.
    try {
      map = new Gson().fromJson(customProperties, stringStringMap);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (map != null) {
      Set set = map.entrySet();
      for (Object aSet : set) {
        Map.Entry entry = (Map.Entry) aSet;
        properties.put((String) entry.getKey(), (String) entry.getValue());
      }
    }
  }

  private void addUserInfo() {
    String firstName = prefs.getString("first_name");
    String lastName = prefs.getString("last_name");
    String email = prefs.getString("email");
    // Name and email are added only when non-empty, unlike the device id, push token and app id,
    // which are put with whatever the store returns.
    if (!TextUtils.isEmpty(firstName)) {
      properties.put("first_name", firstName);
    }
    if (!TextUtils.isEmpty(lastName)) {
      properties.put("last_name", lastName);
    }
    if (!TextUtils.isEmpty(email)) {
      properties.put("email", email);
    }
  }

  public HashMap<String, String> getProperties() {
    return properties;
  }

  private void addPushToken() {
    String token = prefs.getString("push_token");
    properties.put("reg_id", token);
  }

  private void addDeviceKind() {
    properties.put("device_kind", Build.MODEL);
  }

  private void addOsVersion() {
    properties.put("os_ver", Build.VERSION.RELEASE);
  }

  private void addDeviceVendor() {
    properties.put("device_vendor", Build.MANUFACTURER);
  }

  private void addDeviceId() {
    String deviceId = prefs.getString("device_id");
    properties.put("dpid", deviceId);
  }

  private void addOs() {
    properties.put("os", "Android");
  }

  private void addAppId() {
    String appId = prefs.getString("app_key");
    properties.put("app_id", appId);
  }

  private void addDeviceType(Activity activity) {
    properties.put("device_type", detectDeviceType(activity));
  }

  private void addTimezone() {
    // Uses the short standard-time name even while daylight saving is in effect.
    properties.put("timezone",
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
  }

  private void addSdkVersion() {
    properties.put("sdkVersion", "1.0.7");
  }

  private void addAppVersion(Activity activity) {
    try {
      PackageInfo packageInfo = activity.getPackageManager().
              getPackageInfo(activity.getPackageName(), 0);
      properties.put("appVersion", packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  // Screens with a diagonal of at least 7 inches count as tablets.
  private String detectDeviceType(Activity activity) {
    String deviceType;
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    // Pixels divided by dpi give each side in inches, and the diagonal follows from Pythagoras.
    // For example, 1080 by 1920 at 480 dpi gives sides of 2.25 and 4 inches, a diagonal of about
    // 4.59, so phone.
    double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
    double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
    double screenInches = Math.sqrt(x + y);
    if (screenInches >= 7.0) {
      deviceType = "tablet";
    } else {
      deviceType = "phone";
    }
    return deviceType;
  }
}
