/*
 * Looks up resource ids by name and type in the app package, through a lazily created singleton
 * that must first be given a context by init.
 */
package com.gensee.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字查找资源id
 */
public class ResManager {
    private static ResManager ins;
    private Context context;

    public static ResManager getIns() {
        if (ins == null) {
            ins = new ResManager();
        }
        return ins;
    }

    public void init(Context context) {
        // The application context is kept, so init may be called with any context.
        this.context = context.getApplicationContext();
    }

    private static int getResId(String name, String type) {
        Context ctx = getIns().context;
        // Before init, every lookup logs a warning and returns 0.
        if (ctx == null) {
            GenseeLog.w("ResManager", "getResId before init: " + type + "/" + name);
            return 0;
        }
        // getIdentifier also returns 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getId(String name) {
        return getResId(name, "id");
    }

    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    public static int getColorId(String name) {
        return getResId(name, "color");
    }

    public static int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    public static int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public static int getDimenId(String name) {
        return getResId(name, "dimen");
    }

    public static int getStyleId(String name) {
        return getResId(name, "style");
    }

    public static Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        // An id of 0 maps to null without a resource lookup.
        return id > 0 ? getIns().context.getResources().getDrawable(id) : null;
    }
}
