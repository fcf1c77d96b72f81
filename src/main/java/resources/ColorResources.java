/*
 * Resolves ColorStateLists for resource ids. From API 23 it uses Context.getColorStateList. Below
 * that it checks a per-Context cache, inflates the XML with ColorStateListParser on a miss and
 * caches the result, then leaves plain colors and failed inflations to ContextCompat. Each cached
 * entry carries the Configuration it was made under and is dropped once that changes. The cache is
 * a WeakHashMap keyed by Context and guarded by one lock, and each thread reuses its own
 * TypedValue.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import app.resources.ColorStateListParser;

import java.util.WeakHashMap;

public final class ColorResources {

    /**
     * Pairs a list with the configuration in force when it was inflated, so a later lookup can
     * tell whether it is stale.
     */
    private static class CachedColorStateList {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CachedColorStateList(final ColorStateList csl, final Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }

    private static final ThreadLocal<TypedValue> TYPED_VALUES = new ThreadLocal<>();
    /**
     * Weak keys let a Context's entries go once nothing else holds that Context; each value maps
     * resource id to cached list.
     */
    private static final WeakHashMap<Context, SparseArray<CachedColorStateList>> CACHE = new WeakHashMap<>(0);
    private static final Object CACHE_LOCK = new Object();

    private static void addToCache(final Context context, final int resId, final ColorStateList value) {
        synchronized (CACHE_LOCK) {
            SparseArray<CachedColorStateList> entries = ColorResources.CACHE.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                ColorResources.CACHE.put(context, entries);
            }
            // append also replaces an existing entry for resId, so a re-inflated list overwrites
            // the old one.
            entries.append(resId,
                    new CachedColorStateList(value, context.getResources().getConfiguration()));
        }
    }


    private static ColorStateList getCachedColorStateList(final Context context, final int resId) {
        synchronized (CACHE_LOCK) {
            final SparseArray<CachedColorStateList> entries = CACHE.get(context);
            if (entries != null && entries.size() > 0) {
                final CachedColorStateList entry = entries.get(resId);
                if (entry != null) {
                    // After a configuration change, such as orientation or locale, the entry is
                    // removed and null returned, so getColorStateList inflates and caches again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        // If the configuration doesn't match, remove the current entry
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Version of {@link ContextCompat#getColorStateList(Context, int)} which inflates and
     * caches color state lists itself below API 23.
     */
    public static ColorStateList getColorStateList(final Context context, final int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = ColorResources.getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = ColorResources.inflateColorStateList(context, resId);
        if (csl != null) {
            ColorResources.addToCache(context, resId, csl);
            return csl;
        }

        return ContextCompat.getColorStateList(context, resId);
    }


    public static Drawable getDrawable(final Context context, final int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }


    private static TypedValue getTypedValue() {
        // Each thread gets its own instance, so lookups skip allocation without sharing one across
        // threads; every getValue on that thread overwrites it.
        TypedValue tv = ColorResources.TYPED_VALUES.get();
        if (tv == null) {
            tv = new TypedValue();
            ColorResources.TYPED_VALUES.set(tv);
        }
        return tv;
    }

    /**
     * Inflates a ColorStateList from an XML resource; returns null for plain color values
     * or when inflation fails.
     */
    private static ColorStateList inflateColorStateList(final Context context, final int resId) {
        // A plain color int has no XML to parse, so null sends it to the ContextCompat fallback.
        if (ColorResources.isColorType(context, resId)) {
            return null;
        }
        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resId);
        // Any parse error is logged and becomes null so the caller falls back; finally closes the
        // parser on both paths.
        try {
            return ColorStateListParser.parse(r, parser, context.getTheme());
        } catch (final Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            parser.close();
        }
    }


    private static boolean isColorType(final Context context, final int resId) {
        final Resources r = context.getResources();
        final TypedValue value = ColorResources.getTypedValue();
        // true resolves references, so an id that points at another resource is judged by the
        // value it finally reaches.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
