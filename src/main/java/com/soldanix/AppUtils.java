/*
 * Static helpers for the SDK: device checks (notification permission, network), pushing the cookie
 * string saved in SettingsStore into the WebView cookie store, and parsers that turn loosely
 * formatted configuration strings into Android colors, typefaces, text sizes and units, gravity
 * and font styles. Every parser returns a fixed default for an empty string. Unknown values fall
 * back to that default everywhere except parseTypeface and parseTextSize. The date helpers pick a
 * pattern from the current session's messaging settings or fall back to one fixed pattern.
 */
package com.soldanix;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.models.CareSession;
import com.soldanix.models.SoldaNixAppSettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class AppUtils {

    /**
     * Asks AppOpsManager for the OP_POST_NOTIFICATION mode of this app's uid and package. Below
     * KitKat no check is made and the answer is true. Any reflection exception listed below is
     * printed and yields false, so a device whose AppOpsManager lacks these hidden members reports
     * notifications as disabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;

            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached via reflection
            Class<?> appOpsClass;
            try {
                // Resolves to the same Class object as AppOpsManager.class.
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument passed to get is ignored and the op code
                // itself comes back.
                int value = (int)opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode the hidden method returns
                // yields false.
                return ((int)checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return false;

        } else {
            return true;
        }
    }

    /**
     * True only when an active network exists, is connected or still connecting, and is of Wi-Fi
     * or mobile type. No active network or any other type gives false. Because connecting counts,
     * true does not promise that traffic can flow yet.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isConnectedOrConnecting()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected = true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    /**
     * Sets the raw cookie string saved under "Cookies" by SettingsStore.setCookies as the cookie
     * for url, after removing existing session cookies. sync then flushes the cookie manager's
     * state. If nothing was saved, getString supplies an empty string and that is what gets set.
     */
    public static void setWebCookie(Context context, String url){
        SettingsStore store = new SettingsStore(context);
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, store.getString("Cookies"));
        cookieSyncMngr.sync();
    }

    // The built array is never returned; null lets callers fall back to the platform's default trust managers
    public static TrustManager[] createTrustAllManagers() {
        TrustManager[] managers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
        return null;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so defValue replaces either; a string of
     * spaces is kept as is.
     */
    public static String defaultIfEmpty(String source, String defValue) {
        return TextUtils.isEmpty(source) ? defValue : source;
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name and throws for anything
     * else; that exception is printed and defValue is kept. Example: "#FF0000" and "red" both give
     * opaque red, while "ff0000" without the # falls back to defValue.
     */
    public static int parseColorOrDefault(String source, int defValue) {
        int result = defValue;
        if (!TextUtils.isEmpty(source)) {
            try {
                result = Color.parseColor(source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Keyword matching is case-sensitive, and empty input gives Typeface.DEFAULT.
     */
    public static Typeface parseTypeface(String source) {
        Typeface font;
        if (TextUtils.isEmpty(source)) {
            font = Typeface.DEFAULT;
        } else {
            switch (source) {
                case "default":
                    font = Typeface.DEFAULT;
                    break;
                case "default-bold":
                    font = Typeface.DEFAULT_BOLD;
                    break;
                case "monospace":
                    font = Typeface.MONOSPACE;
                    break;
                case "sans-serif":
                    font = Typeface.SANS_SERIF;
                    break;
                case "serif":
                    font = Typeface.SERIF;
                    break;
                default:
                    // Any other name, including a differently cased keyword such as "Serif", goes
                    // to Typeface.create as a family name in normal style.
                    font = Typeface.create(source, Typeface.NORMAL);
                    break;
            }
        }
        return font;
    }

    /**
     * Empty input gives 16. Otherwise the string must be a Java float literal, or Float.valueOf
     * throws NumberFormatException, which is not caught here. Example: "14.5" gives 14.5f.
     */
    public static float parseTextSize(String source) {
        float result = 16.0f;
        if (!TextUtils.isEmpty(source)) {
            result = Float.valueOf(source);
        }
        return result;
    }

    /**
     * Produces the unit argument for TextView.setTextSize. "dip" and "dp" are synonyms. Empty,
     * unknown or differently cased suffixes such as "PX" keep scaled pixels.
     */
    public static int parseTextSizeUnit(String source) {
        int result = TypedValue.COMPLEX_UNIT_SP;
        if (!TextUtils.isEmpty(source)) {
            switch (source) {
                case "px":
                    result = TypedValue.COMPLEX_UNIT_PX;
                    break;
                case "dip":
                case "dp":
                    result = TypedValue.COMPLEX_UNIT_DIP;
                    break;
                case "sp":
                    result = TypedValue.COMPLEX_UNIT_SP;
                    break;
                case "pt":
                    result = TypedValue.COMPLEX_UNIT_PT;
                    break;
                case "in":
                    result = TypedValue.COMPLEX_UNIT_IN;
                    break;
                case "mm":
                    result = TypedValue.COMPLEX_UNIT_MM;
                    break;
            }
        }
        return result;
    }

    /**
     * Case-sensitive: "TOP" or "BOTTOM" centers horizontally against that edge, and "LEFT" or
     * "RIGHT" centers vertically against that edge. Anything else, including "top" or an empty
     * string, centers both ways. The switch runs on source directly, so source must not be null.
     */
    public static int parseGravity(String source) {
        int gravity = Gravity.CENTER;
        switch (source) {
            case "TOP":
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case "BOTTOM":
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case "LEFT":
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case "RIGHT":
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
        }
        return gravity;
    }

    /**
     * Checks run in order: an exact case-insensitive "normal", then four bold-italic spellings
     * matched as case-sensitive substrings, then exact case-insensitive "bold" and "italic".
     * Example: "bold italic" gives BOLD_ITALIC. "Bold Italic" matches none of those substrings and
     * is not an exact match, so it gives NORMAL.
     */
    public static int parseFontStyle(String fontStyle) {
        int font = Typeface.NORMAL;
        if (!TextUtils.isEmpty(fontStyle)) {
            if (fontStyle.equalsIgnoreCase("normal")) {
                font = Typeface.NORMAL;
            } else if (fontStyle.contains("bold italic")) {
                font = Typeface.BOLD_ITALIC;
            } else if (fontStyle.contains("BoldItalic")) {
                font = Typeface.BOLD_ITALIC;
            } else if (fontStyle.contains("bolditalic")) {
                font = Typeface.BOLD_ITALIC;
            } else if (fontStyle.contains("bold-italic")) {
                font = Typeface.BOLD_ITALIC;
            } else if (fontStyle.equalsIgnoreCase("bold")) {
                font = Typeface.BOLD;
            } else if (fontStyle.equalsIgnoreCase("italic")) {
                font = Typeface.ITALIC;
            }
        }
        return font;
    }

    /**
     * An invalid pattern makes the constructor throw IllegalArgumentException and a null pattern
     * throws NullPointerException. Both are caught, and the fixed pattern is used instead: full
     * month name, day, year, 12-hour time and AM/PM marker.
     */
    public static SimpleDateFormat createDateFormat(String dateFormat) {
        SimpleDateFormat format;

        try {
            format = new SimpleDateFormat(dateFormat, Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
            format = new SimpleDateFormat("MMMM dd, yyyy hh:mm aa", Locale.getDefault());
        }
        return format;
    }

    /**
     * Returns the session's messaging date pattern. It falls back to the same fixed pattern as
     * createDateFormat when the app settings, the messaging settings or the pattern are missing or
     * empty. CareSession.getInstance().getAppSettings() is dereferenced unchecked, so it must be
     * non-null here.
     */
    public static String getDateFormatPattern() {
        String dateFormat = "MMMM dd, yyyy hh:mm aa";

        SoldaNixAppSettings appSettings = CareSession.getInstance().getAppSettings().getAppSettings();
        SoldaNixMessagingSettings messagingStrings = null;

        if (appSettings != null) {
            messagingStrings = appSettings.getMessagingSettings();
        }

        if (messagingStrings != null && !TextUtils.isEmpty(messagingStrings.getDateFormat())) {
            dateFormat = messagingStrings.getDateFormat();
        }

        return dateFormat;
    }

    public static String toHttps(String url) {
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        if (url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        return url;
    }

    /**
     * Turns underscore-separated locale codes into hyphen form: "en_US" becomes "en-US" and
     * "zh_Hant_TW" becomes "zh-Hant-TW". Null or empty input is returned as is.
     */
    public static String replaceUnderscores(String langCode) {
        if (!TextUtils.isEmpty(langCode) && langCode.contains("_")) {
            langCode = langCode.replace("_", "-");
        }
        return langCode;
    }

    /**
     * If ANDROID_ID is missing, string concatenation renders the result as "and:null".
     */
    public static String getAndroidDeviceId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "and:" + androidID;
    }
}
