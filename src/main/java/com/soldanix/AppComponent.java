package com.soldanix;

import android.content.Context;

import dagger.Component;

/**
 * The root component. It exposes only the Context, which SoldaNixComponent consumes as a
 * dependency.
 */
@Component(modules = ContextModule.class)
public interface AppComponent {
    Context getContext();
}
