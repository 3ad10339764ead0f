/*
 * Static helpers shared across the SDK. They cover network and notification checks, WebView and
 * cookie setup, and the parsers that turn style strings from server entities into Android colours,
 * typefaces, text sizes, styles and gravity. The style parsers return defaults instead of failing
 * on empty input, and applyEntityStyle combines them to style a TextView from a BaseEntity. Small
 * cursor, URL, MIME and list-cloning utilities complete the set. getDateFormat, loadInitData and
 * syncCookies read process-wide session singletons.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.GsonBuilder;
import com.soldanix.cache.ContentDatabaseHelper;
import com.soldanix.entities.BaseEntity;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.models.AppConfig;
import com.soldanix.models.CareSession;
import com.soldanix.models.SoldaNixAppSettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class SoldaNixUtils {

    /**
     * On API 19 and above, checkOpNoThrow and OP_POST_NOTIFICATION are reached through reflection,
     * and the result is true only when the op mode equals MODE_ALLOWED. Any reflection failure is
     * printed and leaves the result false; below API 19 notifications are always reported as
     * allowed.
     */
    public static boolean isNotificationAllowed(Context context) {
        boolean toAllow = false;
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager mAppOps = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                int value = (Integer) opPostNotificationValue.get(Integer.class);
                toAllow = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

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
        } else {
            toAllow = true;
        }
        return toAllow;
    }


    /**
     * Only a Wi-Fi or mobile network that is connected or connecting counts. Any other network
     * type, or no active network, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) &&
                (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Shows the error dialog as a side effect when offline; a null activity returns false without
     * a dialog.
     */
    public static boolean isOnline(@NonNull Activity activity) {
        if (activity != null) {
            if (!isNetworkAvailable(activity.getApplicationContext())) {
                showErrorDialog(activity);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when not connected, 1 for wifi and 2 for mobile connection
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        int type = 0;
        // A connected network of any type other than Wi-Fi or mobile also leaves the result at 0.
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnectedOrConnecting()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = 1;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = 2;
                }
            }
        }
        return type;
    }

    /**
     * Returns cached file path by original url or empty String
     *
     * @param url original url
     * @return empty string or not empty (if file exists)
     */
    public static String getCachedFilePath(Context context, String url) {
        String filePath = "";
        // The URL is wrapped in % wildcards, so any row whose original_url contains it matches;
        // with several matches, the cursor's first row supplies file_location.
        String query = "SELECT * FROM content WHERE original_url LIKE ?";
        SQLiteDatabase database = null;
        try {
            // A failure to open the database is printed, and the method then returns "".
            database = new ContentDatabaseHelper(context).getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (database != null) {
            Cursor cursor = database.rawQuery(query, new String[]{"%" + url + "%"});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    filePath = cursor.getString(cursor.getColumnIndex("file_location"));
                }
                cursor.close();
            }
            database.close();
        }
        return filePath;
    }

    /**
     * Cookies are synced for the request URL's host before the settings are applied. With a
     * network available pages load normally; offline the WebView prefers cached content and uses
     * the network only when nothing is cached. Returns the same WebView it was given.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView configureWebView(Context context, WebView webView, String requestUrl) {
        syncCookies(context, requestUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        if (SoldaNixUtils.isNetworkAvailable(context)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        return webView;
    }

    public static void syncCookies(Context context, String requestUrl) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every existing cookie is removed first, so afterwards the WebView holds only the
        // session's cookie string, set for the host of requestUrl.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(Uri.parse(requestUrl).getHost(),
                SoldaNix.getInstance().getSession().getCookies());

        cookieSyncManager.sync();
    }

    public static TrustManager[] createTrustAllManagers() {
        // Android use X509 cert
        // the managers are built but not handed out
        TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                //do nothing
            }
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                // do nothing
            }
        }
        };
        return null;
    }

    /**
     * Only a FragmentActivity context can host the dialog; for any other context nothing is shown.
     * Exceptions from showing it are printed and swallowed.
     */
    public static void showErrorDialog(Context context) {
        if (context instanceof FragmentActivity) {
            try {
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.show(((FragmentActivity)context).getSupportFragmentManager(), AlertDialogFragment.TAG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns value or provided default
     *
     * @param value        value
     * @param defaultValue default
     * @return value if value is not empty or default
     */
    public static String defaultIfEmpty(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of colour names. Empty input or any
     * string it rejects returns def: "#FF0000" gives opaque red, while "#F00" gives def.
     */
    public static int parseColorOr(String color, @ColorInt int def) {
        @ColorInt int result = def;
        if (!TextUtils.isEmpty(color)) {
            try {
                result = Color.parseColor(color);
            } catch (Exception e) {
                result = def;
                PrettyLogger.error(" SoldaNixUtils -> Error clor parse " + color + "  " + e.toString());
            }
        }
        return result;
    }

    /**
     * Empty or unparseable input yields fully transparent.
     */
    public static int parseColor(String color) {
        return parseColorOr(color, Color.TRANSPARENT);
    }

    /**
     * Five names map to built-in typefaces, and any other non-empty name is passed to
     * Typeface.create in normal style. Empty input gives the default typeface.
     */
    public static Typeface getTypeface(String fontFamily) {
        Typeface typeface;
        if (TextUtils.isEmpty(fontFamily)) {
            typeface = Typeface.DEFAULT;
        } else {
            switch (fontFamily) {
                case "default":
                    typeface = Typeface.DEFAULT;
                    break;
                case "default-bold":
                    typeface = Typeface.DEFAULT_BOLD;
                    break;
                case "monospace":
                    typeface = Typeface.MONOSPACE;
                    break;
                case "sans-serif":
                    typeface = Typeface.SANS_SERIF;
                    break;
                case "serif":
                    typeface = Typeface.SERIF;
                    break;
                default:
                    typeface = Typeface.create(fontFamily, Typeface.NORMAL);
                    break;
            }

        }
        return typeface;
    }

    /**
     * Returns size in float or 16.0 by default
     *
     * @return size in float
     */
    public static float getFontSize(String fontSize) {
        float result = 16f;
        if (!TextUtils.isEmpty(fontSize)) {
            result = Float.valueOf(fontSize);
        }
        return result;
    }

    /**
     * Matching is case-sensitive: "dp" and "dip" both give density pixels, while "PX" or any other
     * unknown unit falls back to scaled pixels, as empty input does.
     */
    public static int getFontSizeUnit(String fontSizeUnit) {
        int result;
        if (TextUtils.isEmpty(fontSizeUnit)) {
            result = TypedValue.COMPLEX_UNIT_SP;
        } else {

            switch (fontSizeUnit) {
                case "sp":
                    result = TypedValue.COMPLEX_UNIT_SP;
                    break;
                case "px":
                    result = TypedValue.COMPLEX_UNIT_PX;
                    break;
                case "dip":
                case "dp":
                    result = TypedValue.COMPLEX_UNIT_DIP;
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
                default:
                    result = TypedValue.COMPLEX_UNIT_SP;
                    break;
            }
        }
        return result;
    }

    /**
     * Each edge name keeps the text centred along the other axis, so "TOP" gives horizontally
     * centred top alignment. Unknown names centre on both axes.
     */
    public static int getGravity(String textLocation) {
        int result = Gravity.CENTER;
        switch (textLocation) {
            case "TOP":
                result = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case "LEFT":
                result = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case "RIGHT":
                result = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case "BOTTOM":
                result = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                result = Gravity.CENTER;
        }
        return result;
    }

    /**
     * Returns typeface.style in int
     *
     * @return typeface.style as int
     */
    public static int getFontStyle(String fontStyle) {
        int result = Typeface.NORMAL;
        if (!TextUtils.isEmpty(fontStyle)) {
            if (fontStyle.equalsIgnoreCase("normal")) {
                result = Typeface.NORMAL;
            } else if (fontStyle.contains("bold italic")) {
                result = Typeface.BOLD_ITALIC;
            } else if (fontStyle.contains("BoldItalic")) {
                result = Typeface.BOLD_ITALIC;
            } else if (fontStyle.contains("bolditalic")) {
                result = Typeface.BOLD_ITALIC;
            } else if (fontStyle.contains("bold-italic")) {
                result = Typeface.BOLD_ITALIC;
            } else if (fontStyle.equalsIgnoreCase("bold")) {
                result = Typeface.BOLD;
            } else if (fontStyle.equalsIgnoreCase("italic")) {
                result = Typeface.ITALIC;
            }

        }
        return result;
    }

    /**
     * SimpleDateFormat throws for an invalid pattern; the exception is printed and the built-in
     * default pattern is used instead.
     */
    public static SimpleDateFormat parseDateFormat(String format) {
        SimpleDateFormat simpleDateFormat;
        try {
            simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
            simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm aa", Locale.getDefault());
        }
        return simpleDateFormat;
    }

    /**
     * A non-empty date format from the session's messaging settings overrides the default. Missing
     * app settings or messaging settings keep the default.
     */
    public static String getDateFormat() {
        String format = "MMMM dd, yyyy hh:mm aa";
        SoldaNixAppSettings appSettings = CareSession.getInstance().getAppSettings().getAppSettings();
        SoldaNixMessagingSettings messagingSettings = appSettings != null ? appSettings.getMessagingSettings() : null;
        if (messagingSettings != null) {
            if (!TextUtils.isEmpty(messagingSettings.getDateFormat())) {
                format = messagingSettings.getDateFormat();
            }
        }
        return format;
    }

    public static String toHttps(String url) {
        String result = url;
        if (url.startsWith("//")) {
            result = "https:" + url;
        } else if (result.startsWith("http://")) {
            result = result.replaceFirst("http://", "https://");
        }
        return result;
    }

    /**
     * Turns underscores into hyphens, so "pt_BR" becomes "pt-BR"; null, empty or already
     * hyphenated codes are returned as given.
     */
    public static String toLanguageTag(String languageCode) {
        String locString = languageCode;
        if (!TextUtils.isEmpty(languageCode) && languageCode.contains("_")) {
            locString = languageCode.replace("_", "-");
        }
        return locString;
    }

    /**
     * Returns the Play services status code, or 10 without querying when context is null.
     */
    public static int checkPlayServices(Context context) {

        int result = 10;

        if (context != null) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            result = googleApiAvailability.isGooglePlayServicesAvailable(context);
        }

        return result;
    }

    /**
     * Restores the session from the JSON stored under init_device, but only when the current
     * session's customer app id is 0. A parse failure is logged and keeps the current session.
     * Either way, the app settings of whichever session is current are returned.
     */
    public static AppConfig loadInitData(@NonNull Context context) {
        SoldaNixPreferences soldaNixPreferences = new SoldaNixPreferences(context);
        String initDevice = soldaNixPreferences.getValue("init_device");
        if (!TextUtils.isEmpty(initDevice) && CareSession.getInstance().getCustomerAppId() == 0) {
            try {
                CareSession session = new GsonBuilder().create().fromJson(initDevice, CareSession.class);
                CareSession.setInstance(session);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "Parse exception = " + e.getMessage());
            }
        }
        return CareSession.getInstance().getAppSettings();
    }

    /**
     * Builds a string such as "Exception: java.lang.IllegalStateException" from the class name
     * alone, leaving out the message; null input gives null.
     */
    @Nullable
    public static String describeException(Throwable th) {
        String log = null;
        if (th != null) {
            log = "Exception: ";
            String clsName = th.getClass().getName();
            if (clsName != null) {
                log = log + clsName;
            }
        }
        return log;
    }

    /**
     * The type comes from the URL's file extension alone, so a URL ending in ".pdf" resolves
     * through MimeTypeMap, and one without a known extension gives null.
     */
    @Nullable
    public static String getMimeType(@NonNull final String url) {
        if (url == null || url.isEmpty()) return null;

        String type = null;
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Reads the given column from the first row of the content URI. A null context or URI, a null
     * cursor or an empty result gives null, and an SQLiteException is logged and also gives null.
     * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException to the caller.
     * The finally block closes the cursor on every path, including the early returns.
     */
    @WorkerThread
    public static @Nullable
    String getColumnValue(Context context, Uri contentUri, String column) {
        if (context == null) return null;
        if (contentUri == null) return null;
        Cursor cursor = null;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor == null) return null;
            int columnIndex = cursor.getColumnIndexOrThrow(column);
            if (!cursor.moveToFirst()) return null;
            return cursor.getString(columnIndex);
        } catch (SQLiteException e) {
            PrettyLogger.error(" SQL error: " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Produces a new list in the same order, with each element replaced by its own clone. A
     * CloneNotSupportedException from any element propagates, and no partial list is returned.
     */
    public static <T extends DeepCloneable> List<T> cloneList(
            @NonNull final List<T> list) throws CloneNotSupportedException {

        final List<T> clone = new ArrayList<>(list.size());

        for (T item : list) {
            // DeepCloneable.clone returns Object, so the cast back to T is unchecked and holds
            // only when each implementation returns its own type.
            @SuppressWarnings("unchecked")
            T newItem = (T) item.clone();
            clone.add(newItem);
        }

        return clone;
    }

    /**
     * Passing -1 leaves the view's gravity unchanged, and the null text means only the entity's
     * own text can be set.
     */
    public static void applyEntity(@NonNull TextView textView,
                                   @NonNull BaseEntity entity) {
        applyEntityStyle(textView, entity, null, -1);
    }

    /**
     * Each style is applied only when the entity supplies it: the typeface needs both a family and
     * a style, and the size needs both a unit and a size. The entity's colour, family, style and
     * size getters must not return null, since isEmpty is called on them directly.
     */
    public static void applyEntityStyle(@NonNull TextView textView,
                                        @NonNull BaseEntity entity,
                                        @Nullable String text,
                                        int gravity) {
        if (!entity.getFontColor().isEmpty()) {
            textView.setTextColor(SoldaNixUtils.parseColor(entity.getFontColor()));
        }
        if (!entity.getBackgroundColor().isEmpty()) {
            textView.setBackgroundColor(SoldaNixUtils.parseColorOr(entity.getBackgroundColor(), Color.TRANSPARENT));
        }
        if (!entity.getFontFamily().isEmpty() && (!entity.getFontStyle().isEmpty())) {
            final Typeface typeface = SoldaNixUtils.getTypeface(entity.getFontFamily());
            textView.setTypeface(typeface, SoldaNixUtils.getFontStyle(entity.getFontStyle()));
        }
        if (!entity.getFontSizeUnit().isEmpty() && !entity.getFontSize().isEmpty()) {
            textView.setTextSize(SoldaNixUtils.getFontSizeUnit(entity.getFontSizeUnit()),
                    SoldaNixUtils.getFontSize(entity.getFontSize()));
        }
        if (gravity >= 0) {
            textView.setGravity(gravity);
        }

        // A non-empty entity text overrides the text argument; if both are empty, the view keeps
        // its current text.
        if (entity.getText() != null && !entity.getText().isEmpty()) {
            text = entity.getText();
        }
        if (text != null && !text.isEmpty()) {
            textView.setText(text);
        }
    }

    /**
     * Does nothing below API 21 or when the activity or colour is missing; an unparseable colour
     * makes the bar transparent.
     */
    @TargetApi(21)
    public static void setStatusBarColor(@Nullable Activity activity, @Nullable String color) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (activity != null && color != null && !color.isEmpty()) {
                // The window must draw system bar backgrounds and must not be translucent for
                // setStatusBarColor to take effect.
                Window window = activity.getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(SoldaNixUtils.parseColorOr(color, Color.TRANSPARENT));
            }
        }
    }

    /**
     * Redeclares clone as public so that cloneList can call it on any implementing type.
     */
    public interface DeepCloneable {
        Object clone() throws CloneNotSupportedException;
    }
}
