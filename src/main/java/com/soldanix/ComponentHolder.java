/*
 * Builds the SDK's two dependency components on demand and keeps them for reuse.
 * getSoldaNixComponent() first obtains the application component, which wraps the Context passed
 * to the constructor, then feeds it together with lazily created module instances into the
 * SoldaNix component builder. Each getter creates its object on the first call and returns the
 * stored one afterwards, so repeated calls see the same components and the same module instances.
 */
package com.soldanix;

import android.content.Context;
import android.support.annotation.NonNull;

public class ComponentHolder {
    private final Context context;
    private ContextModule appModule;
    private AppComponent applicationComponent;
    private GsonModule gsonModule;
    private ServiceModule serviceModule;
    private SoldaNixComponent soldaNixComponent;
    private NotificationModule notificationModule;
    private AppModule apiModule;
    private AppManagerModule chatModule;

    public ComponentHolder(Context context) {
        this.context = context;
    }

    @NonNull
    public AppComponent getApplicationComponent() {
        // The component is built only while the field is still null; later calls return the same
        // one, so its cached Context is resolved once.
        if(applicationComponent == null) {
            applicationComponent = DaggerAppComponent.builder()
                    .setAppModule(getAppModule())
                    .build();
        }

        return applicationComponent;
    }

    @NonNull
    public SoldaNixComponent getSoldaNixComponent() {
        if (soldaNixComponent == null) {
            // The application component has to be passed here because the builder's build() throws
            // IllegalStateException without it; the other modules would otherwise be defaulted by
            // the builder itself, but passing them keeps this holder's instances in use.
            soldaNixComponent = DaggerSoldaNixComponent.builder()
                    .setApplicationComponent(getApplicationComponent())
                    .setGsonModule(getGsonModule())
                    .setNotificationModule(getNotificationModule())
                    .setServiceModule(getServiceModule())
                    .setChatModule(getChatModule())
                    .setApiModule(getApiModule())
                    .build();
        }
        return soldaNixComponent;
    }

    @NonNull
    private ServiceModule getServiceModule() {
        if (serviceModule == null) {
            serviceModule = new ServiceModule();
        }
        return serviceModule;
    }

    @NonNull
    private GsonModule getGsonModule() {
        if (gsonModule == null) {
            gsonModule = new GsonModule();
        }
        return gsonModule;
    }

    @NonNull
    private ContextModule getAppModule() {
        if(appModule == null){
            appModule = new ContextModule(context);
        }
        return appModule;
    }

    @NonNull
    private AppModule getApiModule() {
        if (apiModule == null) {
            apiModule = new AppModule();
        }
        return apiModule;
    }

    @NonNull
    private NotificationModule getNotificationModule() {
        if (notificationModule == null) {
            notificationModule = new NotificationModule();
        }
        return notificationModule;
    }

    @NonNull
    private AppManagerModule getChatModule() {
        if(chatModule == null) {
            chatModule = new AppManagerModule();
        }
        return chatModule;
    }
}
