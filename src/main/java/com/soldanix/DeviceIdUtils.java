/*
 * Builds a device identifier string in one of three ways chosen by DeviceIdMode (advertising id,
 * Android id or hardware serial), each prefixed with "and:" by prefixId, and separately classifies
 * the screen as phone or tablet. getDeviceId dispatches on the mode, and getDeviceIdAsync runs the
 * same lookup inside an Observable. getAdvertisingId refuses to run on the main thread. When it
 * obtains an id, it stores it in the shared preferences and resets the session if the id differs
 * from the stored one. getDeviceType works from the physical screen diagonal in inches.
 */
package com.soldanix;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.soldanix.system.DeviceIdMode;
import com.soldanix.system.PreferenceStorage;
import com.soldanix.system.SessionManager;

import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;

public class DeviceIdUtils {
    @Nullable
    @WorkerThread
    public static String getDeviceId(DeviceIdMode idMode, @Nullable Context context) {
        String deviceId = null;
        // Without a context only the hardware serial can be read, so the requested mode is
        // ignored.
        if (context == null) {
            deviceId = getSerialId();
        } else {
            switch (idMode) {
                case ADVERTISING_MODE:
                    deviceId = getAdvertisingId(context);
                    break;
                case ANDROID_ID_MODE:
                    deviceId = getAndroidId(context);
                    break;
                case HARDWARE_SERIAL_MODE:
                    deviceId = getSerialId();
                    break;
                // Any other mode falls back to the Android id.
                default:
                    deviceId = getAndroidId(context);
                    break;
            }
        }
        return deviceId;
    }

    public static Observable<String> getDeviceIdAsync(DeviceIdParams model) {
        // The lookup runs inside map, on whatever thread the subscription runs on. Subscribing on
        // the main thread therefore makes the advertising lookup log an error and yield null.
        return Observable.just(model).map(new Func1<DeviceIdParams, String>() {
            @Override
            public String call(DeviceIdParams model) {
                return getDeviceId(model.mode, model.context);
            }
        });
    }


    @Nullable
    @WorkerThread
    public static String getAdvertisingId(Context context) {
        String advertisingId = null;
        // The advertising lookup blocks, so a null context or a call on the main thread logs and
        // returns null instead.
        if (context == null || Looper.myLooper() == Looper.getMainLooper()) {
            PrettyLogger.error(" Incorrect Thread ! ");
        } else {
            switch (SoldaNixUtils.checkPlayServices(context)) {
                case ConnectionResult.SUCCESS:
                    // Each caught failure leaves adInfo null, which the check below turns into a
                    // logged null result.
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    if (adInfo == null) {
                        PrettyLogger.error(" adInfo == null ");
                    } else {
                        advertisingId = prefixId(adInfo.getId());
                        // The id is only saved on this success path, so only a freshly read
                        // advertising id can trigger the session reset.
                        saveAdvertisingId(advertisingId);
                    }
                    break;

                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    PrettyLogger.error(" Should GooglePlayServices version update.");
                    break;
                default:
                    PrettyLogger.error(" Fail GooglePlayServices connect. ");
                    break;
            }

        }
        return advertisingId;
    }

    private static void saveAdvertisingId(@Nullable String value) {
        if (value != null && !value.isEmpty()) {
            final SoldaNix uc = SoldaNix.getInstance();
            final PreferenceStorage preferences = uc.getUcPreferences();
            final String existingId = preferences.getAdvertisingGoogleId();
            // a changed advertising id invalidates the current session
            if (value.compareTo(existingId == null ? "" : existingId) != 0) {
                preferences.setAdvertisingGoogleId(value);
                SessionManager sessionManager = uc.getSession();
                sessionManager.resetSession();
                sessionManager.markNeedResetSession();
            }
        }
    }

    @Nullable
    private static String getSerialId() {
        return prefixId(Build.SERIAL);
    }


    @Nullable
    public static String getAndroidId(Context context) {
        String androidId = null;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID yields null rather than a bare "and:" prefix.
            if (androidId == null || androidId.isEmpty()) {
                androidId = null;
            } else {
                androidId = prefixId(androidId);
            }
        }
        return androidId;
    }

    /**
     * Example: "abc" becomes "and:abc". A null id makes String.concat throw NullPointerException,
     * which is why getAndroidId filters null first.
     */
    public static String prefixId(String id) {
        return "and:".concat(id);
    }

    @Nullable
    public static String getDeviceType(@NonNull Context context) {
        String retval = null;
        // A null context returns null despite the annotation.
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            int densityDpi = displayMetrics.densityDpi;

            // Inches are not truncated: 1080 px at 480 dpi gives 2.25.
            double widthInches = (double) widthPixels / densityDpi;
            double heightInches = (double) heightPixels / densityDpi;

            // For example, 1200x1920 px at 320 dpi gives 3.75 and 6, a diagonal of about 7.1.
            // 1080x1920 px at 480 dpi gives 2.25 and 4, a diagonal of about 4.6.
            double screenDiagonal = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
            // The 7-inch threshold is inclusive: the 7.1-inch example above is a tablet and the
            // 4.6-inch one a phone.
            if (screenDiagonal >= 7) {
                retval = "tablet";

            } else {
                retval = "phone";
            }
        }
        return retval;
    }

    /**
     * Bundles mode and context so both can travel through the single-item Observable in
     * getDeviceIdAsync.
     */
    public static class DeviceIdParams {
        public final DeviceIdMode mode;
        public final Context context;

        public DeviceIdParams(DeviceIdMode mode, Context context) {
            this.mode = mode;
            this.context = context;
        }
    }
}
