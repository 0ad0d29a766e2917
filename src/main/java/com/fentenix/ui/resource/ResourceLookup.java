package com.fentenix.ui.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the SDK's resources by name in the context's package, so the SDK needs no R class and
 * its resources can be merged into the host app. Id lookups give 0 when the name is unknown; the
 * lookups that resolve a value throw Resources.NotFoundException naming the resource.
 */
public final class ResourceLookup {

    private ResourceLookup() {
    }

    private static int lookup(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    private static int valueId(Context ctx, String name, String type) {
        int id = lookup(ctx, name, type);
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }

    public static int getId(Context ctx, String name) {
        return lookup(ctx, name, "id");
    }

    public static int getLayout(Context ctx, String name) {
        return lookup(ctx, name, "layout");
    }

    public static int getLayoutId(Context ctx, String name) {
        return getLayout(ctx, name);
    }

    public static int getDrawable(Context ctx, String name) {
        return lookup(ctx, name, "drawable");
    }

    public static int getDrawableId(Context ctx, String name) {
        return getDrawable(ctx, name);
    }

    public static String getString(Context ctx, String name) {
        return ctx.getResources().getString(valueId(ctx, name, "string"));
    }

    public static int getStringId(Context ctx, String name) {
        return lookup(ctx, name, "string");
    }

    /** The string's text without styling. */
    public static String getText(Context ctx, String name) {
        return ctx.getResources().getText(valueId(ctx, name, "string")).toString();
    }

    public static int getTextId(Context ctx, String name) {
        return getStringId(ctx, name);
    }

    /** The colour value (ARGB), not its id. */
    public static int getColor(Context ctx, String name) {
        return ctx.getResources().getColor(valueId(ctx, name, "color"));
    }

    public static int getColorId(Context ctx, String name) {
        return lookup(ctx, name, "color");
    }
}
