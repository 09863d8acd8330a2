/*
 * Loads a Roboto font from the app's assets once and returns the same Typeface afterwards, caching
 * it both in a field and in a synchronized Hashtable under one fixed key.
 */
package com.raldadex.javoh.best_calc.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {

    private Typeface cachedTypeface = null;
    private final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
    private int fontStyle = 1;

    private Typeface loadTypeface(Context context) {

        if (cachedTypeface != null)
            return cachedTypeface;
        else {
            String fontName = "";
            // Style 2 picks the slab face; 1 and every other value pick Roboto-Light.
            switch (fontStyle) {
                case 1:
                    fontName = "fonts/" + "Roboto-Light.ttf";
                    break;
                case 2:
                    fontName = "fonts/" + "roboto_slab_light.ttf";
                    break;
                default:
                    fontName = "fonts/" + "Roboto-Light.ttf";
                    break;
            }
            cachedTypeface = Typeface.createFromAsset(context.getAssets(),
                    fontName);
            return cachedTypeface;
        }

    }

    public Typeface getTypeface(Context context, int fst) {
        // The style only matters on the first successful call; after that, both caches return the
        // font already loaded.
        fontStyle = fst;

        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey("")) {

                try {
                    typefaceCache.put("", loadTypeface(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return typefaceCache.get("");
        }
    }

}
