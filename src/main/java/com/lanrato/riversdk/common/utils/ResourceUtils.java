package com.lanrato.riversdk.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Finds the app's resources by name (getIdentifier in the context's package). A missing name
 * gives 0.
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /** The id of a view. */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /** The text of a string resource, or "" when there is none by that name. */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        return id == 0 ? "" : context.getString(id, formatArgs);
    }

    /** A background that shows the pressed drawable while pressed and the normal one otherwise. */
    public static Drawable addStateDrawable(Context context, String normalName, String pressedName) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(getDrawableId(context, pressedName), null));
        drawable.addState(new int[]{},
                context.getResources().getDrawable(getDrawableId(context, normalName), null));
        return drawable;
    }

    /** Keeps the SDK's texts at their own size whatever font scale the system sets. */
    public static Resources forbidFontChange(Application application, Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
