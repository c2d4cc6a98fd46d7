// Stand-in for the UI kit's COUIContextUtil: resolves theme attributes of the current context.
package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class COUIContextUtil {

    private COUIContextUtil() {
    }

    /** The colour the theme gives the attribute, or 0 when the theme does not set it. */
    public static int getAttrColor(Context context, int attr) {
        return getAttrColor(context, attr, 0);
    }

    /**
     * The colour the context's theme gives the attribute. A kit attribute the theme leaves unset
     * falls back to the Material/platform attribute with the same role, then to defaultColor.
     */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        if (context == null) {
            return defaultColor;
        }
        int appAttr = toAppAttr(context, attr);
        Integer color = resolveColor(context, appAttr);
        if (color != null) {
            return color;
        }
        String name = attrName(context, appAttr, attr);
        int fallback = fallbackAttr(context, name);
        if (fallback != 0) {
            color = resolveColor(context, fallback);
            if (color != null) {
                return color;
            }
        }
        return defaultColor;
    }

    private static Integer resolveColor(Context context, int attr) {
        if (attr == 0) {
            return null;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return null;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            try {
                ColorStateList list = context.getResources().getColorStateList(value.resourceId,
                        context.getTheme());
                if (list != null) {
                    return list.getDefaultColor();
                }
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The kit's own R class (com.garberex.appcompat.R) carries ids from the kit's build. An id that
     * the app's resources do not know as an attribute is looked up by its field name in that class
     * and mapped to the app's attribute of the same name.
     */
    private static int toAppAttr(Context context, int attr) {
        Resources res = context.getResources();
        try {
            if ("attr".equals(res.getResourceTypeName(attr))) {
                return attr;
            }
        } catch (Resources.NotFoundException ignored) {
            // not an id of this app's resources
        }
        String name = kitAttrName(attr);
        if (name == null) {
            return 0;
        }
        return res.getIdentifier(name, "attr", context.getPackageName());
    }

    private static String kitAttrName(int attr) {
        try {
            Class<?> kitAttrs = Class.forName("com.garberex.appcompat.R$attr");
            for (Field field : kitAttrs.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class
                        && field.getInt(null) == attr) {
                    return field.getName();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException ignored) {
            // no kit R class
        }
        return null;
    }

    private static String attrName(Context context, int appAttr, int attr) {
        if (appAttr != 0) {
            try {
                return context.getResources().getResourceEntryName(appAttr);
            } catch (Resources.NotFoundException ignored) {
                // fall through to the kit name
            }
        }
        return kitAttrName(attr);
    }

    /** The Material or platform attribute playing the same role as a kit colour attribute. */
    private static int fallbackAttr(Context context, String name) {
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "couiColorPrimary":
            case "couiColorLabelTheme":
                return com.google.android.material.R.attr.colorPrimary;
            case "couiColorSecondary":
                return com.google.android.material.R.attr.colorSecondary;
            case "couiColorSurfaceWithCard":
                return com.google.android.material.R.attr.colorSurface;
            case "couiColorPrimaryText":
            case "couiColorPrimaryTextOnPopup":
            case "couiColorLabelPrimary":
            case "couiColorPrimaryNeutral":
                return android.R.attr.textColorPrimary;
            case "couiColorLabelSecondary":
            case "couiColorSecondNeutral":
                return android.R.attr.textColorSecondary;
            default:
                return 0;
        }
    }
}
