/*
 * Application that hands each lifecycle callback to a single RiverSDKApplicationProxy, passing
 * itself along. Every callback runs the platform's super method first and then the proxy.
 */
package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The SDK's Application. A game's Application extends it; every callback is handed on to
 * {@link RiverSDKApplicationProxy}.
 */
public class RiverSDKApplication extends Application {

    /**
     * Created with the instance, so it already exists when attachBaseContext runs, before
     * onCreate.
     */
    private final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // The context the proxy returns becomes the real base context, so the proxy may wrap or
        // replace it.
        super.attachBaseContext(proxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        proxy.onTerminate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        proxy.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        proxy.onTrimMemory(this, level);
    }

    @Override
    public Resources getResources() {
        // The proxy receives the platform's resources and decides what every caller of
        // getResources gets.
        return proxy.getResources(this, super.getResources());
    }
}
