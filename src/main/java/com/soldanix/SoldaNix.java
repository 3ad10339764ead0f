/*
 * Process-wide entry point of the SDK: one static instance built by init from the Application and
 * an optional Configuration, then reached through getInstance. init fills the configuration from
 * manifest meta-data, starts a watchdog service and crash tracking, and makes sure a configuration
 * exists. Preferences, session, foreground monitor, bus, crash key provider, events manager and
 * dependency component are created lazily on first request and held on the instance. destroy
 * releases the session, monitor and network receiver and clears the static instance, so
 * getInstance throws again until the next init.
 */
package com.soldanix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldanix.crash.crashlytics.CrashlyticsKeyProvider;
import com.soldanix.deeplink.DeepLinkTitleImpl;
import com.soldanix.events.EventsManager;
import com.soldanix.events.NetworkChangeReceiver;
import com.soldanix.managers.AppForegroundMonitor;
import com.soldanix.system.AppKillerWatchDog;
import com.soldanix.system.Configuration;
import com.soldanix.system.PreferenceStorage;
import com.soldanix.system.SessionManager;

import net.jokubasdargis.rxbus.AndroidRxBus;

public class SoldaNix {

  /**
   * Replaced on every init and cleared by destroy; getInstance throws NullPointerException while
   * it is null.
   */
  private static SoldaNix instance;
  private Application application;
  private SoldaNixPreferences soldaNixPreferences;
  private Configuration configuration;
  private AndroidRxBus bus;
  private AppForegroundMonitor appForegroundMonitor;
  private NetworkChangeReceiver networkChangeReceiver;
  private SessionManager session;
  private PreferenceStorage preferenceStorage;
  private CrashlyticsKeyProvider crashlyticsConfig;
  private EventsManager eventsManager;
  private ComponentHolder dependencyManager;

  private SoldaNix() {
    // Nothing
  }

  /**
   * Method must be used in {@link android.app.Application#onCreate()}
   *
   * @param application     -link to Android application
   * @param configuration   -application configuration
   */
  public synchronized static SoldaNix init(@NonNull Application application, @Nullable Configuration configuration) {
    // A second init tears the old instance down first, so its network receiver is unregistered and
    // its session released before new state is built.
    if (null != instance)
      instance.destroy();
    instance = new SoldaNix();
    instance.application = application;
    instance.configuration = configuration;
    instance.setupLogger();
    // Runs before the getConfiguration call below, so with no configuration passed and no
    // meta-data present it sees null and skips its defaults, including the deep link title and the
    // foreground monitor.
    instance.initConfiguration(instance);
    instance.startAppKillerWatchDog(application.getApplicationContext());
    // trackCrash goes through EventsManager.getInstance with the application context, not through
    // the cached eventsManager field.
    instance.initEventsReporter();
    // Without a configuration or meta-data, the default one, which the status manager fills with its ids.
    instance.getConfiguration();
    // Reached only after getConfiguration has made sure configuration is not null.
    instance.configuration.checkState();
    return instance;
  }

  private void startAppKillerWatchDog(Context applicationContext) {
    applicationContext.startService(new Intent(applicationContext, AppKillerWatchDog.class));
  }

  private void initEventsReporter() {
    EventsManager.getInstance(getContext()).trackCrash();
  }

  /**
   * Fills empty configuration values from the application's manifest meta-data
   */
  private void initConfiguration(SoldaNix instance) {
    final String appId = MetaDataUtils.readMetaData(instance.application.getApplicationContext(), "UC_APP_ID");
    final String apiKey = MetaDataUtils.readMetaData(instance.application.getApplicationContext(), "UC_API_KEY");
    final String gcmPushToken = MetaDataUtils.readMetaData(instance.application.getApplicationContext(), "UC_GCM_PUSH_TOKEN");
    // A configuration is created here only if at least one of the three meta-data keys is present;
    // otherwise a null configuration stays null.
    if (null == instance.configuration && (null != appId || null != apiKey || null != gcmPushToken))
      instance.configuration = instance.getConfiguration();
    if (null != instance.configuration) {
      // Meta-data only fills blanks, and a configured value wins. Example: configured app id ""
      // with UC_APP_ID "abc" gives "abc", but a configured "xyz" stays "xyz".
      if (null != appId && !appId.isEmpty())
        if (TextUtils.isEmpty(instance.configuration.getAppId()))
          instance.configuration.setAppId(appId);
      if (null != apiKey && !apiKey.isEmpty())
        if (TextUtils.isEmpty(instance.configuration.getApiKey()))
          instance.configuration.setApiKey(apiKey);
      if (null != gcmPushToken && !gcmPushToken.isEmpty())
        if (TextUtils.isEmpty(instance.configuration.getGcmPushToken()))
          instance.configuration.setGcmPushToken(gcmPushToken);
      // The configured push token is stored where initialize_device reads it (reg_id).
      if (!TextUtils.isEmpty(instance.configuration.getGcmPushToken()))
        instance.getSoldaNixStorage().setPushToken(instance.configuration.getGcmPushToken());
      // A non-empty API key starts the foreground monitor, which also registers the network change
      // receiver.
      if (null != instance.configuration.getApiKey() && !instance.configuration.getApiKey().isEmpty())
        instance.getAppForegroundMonitor();
      if (null == instance.configuration.getDeepLinkTitle())
        instance.configuration.setDeepLinkTitle(new DeepLinkTitleImpl());
    }
  }

  private void setupLogger() {
    PrettyLogger.tag().setLevel(LogLevel.MIDDLE);
  }

  /**
   * Same as init with a null configuration, so every value comes from meta-data or defaults.
   */
  public static SoldaNix init(@NonNull Application application) {
    return init(application, null);
  }

  public synchronized static SoldaNix getInstance() {
    if (null == instance)
      throw new NullPointerException("Before you need initialize SoldaNixSDK -> SoldaNix.init(Application.this)" +
              " in YourApplication.onCreate() method");
    return instance;
  }

  /**
   * Because the monitor is built only once, an API key set here after it exists is not written to
   * SettingsStore again.
   */
  @Deprecated
  public SoldaNix withEventsTracker(String apiKey) {
    getConfiguration().setApiKey(apiKey);
    appForegroundMonitor = getAppForegroundMonitor();
    return this;
  }

  /**
   * Replaces the default uncaught exception handler of every thread in the process with a
   * CrashHandler bound to the application context.
   */
  public SoldaNix withExceptionHandler() {
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.getContext()));
    return this;
  }

  /**
   * Returns null after destroy, since application is cleared there.
   */
  public @Nullable Context getContext() {
    return application != null ? application.getApplicationContext() : null;
  }

  /**
   * @return {@link SoldaNixPreferences}
   */
  @Deprecated
  public SoldaNixPreferences getSoldaNixStorage() {
    if (null == this.soldaNixPreferences)
      this.soldaNixPreferences = new SoldaNixPreferences(getContext());
    return this.soldaNixPreferences;
  }

  /**
   * Builds a default configuration from Configuration.Builder when none is set.
   */
  public synchronized Configuration getConfiguration() {
    if (null == configuration)
      this.configuration = new Configuration.Builder().create();
    return this.configuration;
  }

  /**
   * @return central Android message bus {@link AndroidRxBus}
   */
  @Deprecated
  public synchronized AndroidRxBus getBus() {
    if (null == this.bus)
      this.bus = AndroidRxBus.create();
    return this.bus;
  }

  private synchronized AppForegroundMonitor getAppForegroundMonitor() {
    // Building the monitor also creates the preference storage and the session if they do not
    // exist yet. The events sender reads the API key as the client data key, and postponed
    // events are resent when the network comes back.
    if (null == appForegroundMonitor) {
      this.appForegroundMonitor = new AppForegroundMonitor(application, getUcPreferences().getActivityCallback(), getSession().getVisibilitySubject());
      new SettingsStore(application).setClientDataKey(getConfiguration().getApiKey());
      networkChangeReceiver = new NetworkChangeReceiver();
      // This receiver gets CONNECTIVITY_ACTION broadcasts until destroy unregisters it.
      application.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    return appForegroundMonitor;
  }

  public synchronized SessionManager getSession() {
    if (null == this.session)
      this.session = new SessionManager(this.getContext(), getUcPreferences());
    return session;
  }

  public synchronized PreferenceStorage getUcPreferences() {
    if (null == this.preferenceStorage)
      this.preferenceStorage = new PreferenceStorage(this.getContext(), configuration);
    return preferenceStorage;
  }

  public synchronized CrashlyticsKeyProvider getCrashlyticsConfig() {
    if (null == this.crashlyticsConfig)
      this.crashlyticsConfig = new CrashlyticsKeyProvider(this.getContext());
    return crashlyticsConfig;
  }

  public EventsManager getEventsManager() {
    if (null == this.eventsManager)
      this.eventsManager = EventsManager.getInstance(this.getContext());
    return eventsManager;
  }

  /**
   * ChatMessageParser injects itself from the component held by the holder created here, through
   * getSoldaNixComponent.
   */
  public ComponentHolder getDependencyManager() {
    if (null == this.dependencyManager)
      this.dependencyManager = new ComponentHolder(getContext());
    return this.dependencyManager;
  }

  /**
   * The receiver is unregistered while application is still set; then the application,
   * configuration, preferences, bus, session and monitor references are dropped and the static
   * instance is cleared, so getInstance throws until init runs again.
   */
  public synchronized void destroy() {

    if (null != session)
      session.release();

    if (null != appForegroundMonitor)
      appForegroundMonitor.detach();

    if (null != networkChangeReceiver)
      application.unregisterReceiver(networkChangeReceiver);

    PrettyLogger.clear();

    application = null;
    soldaNixPreferences = null;
    configuration = null;
    bus = null;
    session = null;
    preferenceStorage = null;
    appForegroundMonitor = null;
    instance = null;
  }
}
