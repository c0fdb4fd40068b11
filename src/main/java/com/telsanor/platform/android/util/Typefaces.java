/*
 * The raw stream is written in 8 KB chunks to font_<id>.ttf in the cache directory, and
 * Typeface.createFromFile reads it from there. The result is stored in a map keyed by raw id. The
 * int overload is synchronized, so the map and the file are used by one thread at a time.
 */
package com.telsanor.platform.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Fonts kept in res/raw. Each is copied once to the cache directory, loaded from there and reused.
 */
public class Typefaces {
    private static final String TAG = Typefaces.class.getName();

    private static final HashMap<Integer, Typeface> cache = new HashMap<>();

    /**
     * The name is resolved to a raw id, which then goes through the cached lookup.
     */
    public static Typeface getByRes(Context context, String rawName) {
        return getByRes(context, ResUtils.getRawId(context, rawName));
    }

    /**
     * @return the font, or null (the default font) when it can't be read
     */
    public static synchronized Typeface getByRes(Context context, int rawId) {
        Typeface typeface = cache.get(rawId);
        // Failures are not stored, so a later call copies the file again and retries.
        if (typeface == null) {
            try {
                File file = new File(context.getCacheDir(), "font_" + rawId + ".ttf");
                InputStream in = context.getResources().openRawResource(rawId);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();

                typeface = Typeface.createFromFile(file);
                cache.put(rawId, typeface);
            } catch (Exception e) {
                // Any exception in the copy or the load is logged here, and the method returns
                // null.
                Log.e(TAG, "getByRes() " + rawId + ": " + e);
            }
        }
        return typeface;
    }
}
