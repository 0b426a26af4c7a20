/*
 * Builder-style route request: it carries a path and group from RouteMeta, an optional action, a
 * Bundle of parameters and intent-style flags, and hands itself to the Router singleton to
 * navigate. Every setter returns this so calls can be chained. The constructors always create a
 * Bundle when none is given, and withExtras ignores null, so the put methods can write to extras
 * without a null check.
 */
package com.lanrato.riversdk.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router2.RouteListener;
import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.utils.ParamSerializer;

import java.io.Serializable;

public class RoutePostcard extends RouteMeta {
    // Base
    private String action;        // Jump action
    private Bundle extras;            // Params
    /**
     * Starts at -1 until setFlags or addFlags replaces it.
     */
    private int flags = -1;           // Flags of route

    private IServices services;

    //默认构造函数
    public RoutePostcard() {
        // Path and group both start null and extras becomes an empty Bundle.
        this(null, null);
    }

    public IServices getServices() {
        return services;
    }

    public RoutePostcard setServices(IServices services) {
        this.services = services;
        return this;
    }

    public RoutePostcard(String path, String group) {
        this(path, group, null);
    }

    public RoutePostcard(String path, String group, Bundle bundle) {
        setPath(path);
        setGroup(group);
        // A null bundle is replaced by a new one, keeping extras non-null for the put methods.
        this.extras = null != bundle ? bundle : new Bundle();
    }

    /**
     * Set params
     */
    public RoutePostcard withExtras(Bundle bundle) {
        // A null argument leaves the current Bundle in place rather than clearing it.
        if (null != bundle) {
            this.extras = bundle;
        }
        return this;
    }

    /**
     * Set object value, the value will be converted to string
     */
    public RoutePostcard putObject(String key, Object value) {
        // The value is stored as the String returned by ParamSerializer.serialize, so the receiver
        // must read it with getString and turn it back itself.
        extras.putString(key, ParamSerializer.serialize(value));
        return this;
    }

    public RoutePostcard putString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public RoutePostcard putBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public RoutePostcard putInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public RoutePostcard putParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public RoutePostcard putSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    /**
     * 传递Bundle
     */
    public RoutePostcard putBundle(String key, Bundle value) {
        extras.putBundle(key, value);
        return this;
    }

    /**
     * Add flags for activity
     */
    public RoutePostcard addFlags(int flags) {
        // -1 has every bit set, so OR-ing into it would keep -1; the marker is treated as 0 first.
        // Example: from -1, addFlags(0x4) gives 4, then addFlags(0x10) gives 0x14.
        this.flags = (this.flags == -1 ? 0 : this.flags) | flags;
        return this;
    }

    /**
     * Set flags, replacing the current ones
     */
    public RoutePostcard setFlags(int flags) {
        // Replaces all bits; passing -1 restores the not-set marker.
        this.flags = flags;
        return this;
    }

    /**
     * Set action
     */
    public RoutePostcard setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return this.action;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Navigation to the route with path in postcard.
     */
    public Object navigate() {
        return navigate(null);
    }

    public Object navigate(Context context) {
        return navigate(context, null);
    }

    /**
     * Navigation to the route with path in postcard.
     */
    public Object navigate(Context context, RouteListener callback) {
        // Passes -1 as the request code along with the context and callback; both may be null
        // through the shorter overloads.
        return Router.getInstance().navigation(context, this, -1, callback);
    }
}
