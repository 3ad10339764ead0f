/*
 * A Dagger module that returns the Context passed to its constructor.
 */
package com.soldanix;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the Context given at construction. It holds no other state.
 */
@Module
public class ContextModule {

    @NonNull
    private Context context;

    public ContextModule(@NonNull Context context){
        this.context = context;
    }

    /**
     * Returns the same Context on every call; a factory checks it for null.
     */
    @Provides @NonNull
    public Context provideContext(){
        return context;
    }

}
