/*
 * fastblur reads the copy's pixels into an int array. The row pass writes into a scratch array,
 * and the column pass writes back into the first array, which is then set onto the copy. Each
 * channel keeps a running sum, so after the window is primed, each output pixel costs one
 * subtraction and one addition per channel.
 */
package com.telsanor.platform.android.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: a horizontal and a vertical pass of a running average over
 * (2 * radius + 1) pixels, with edge pixels repeated.
 */
public class Blur {

    /**
     * @return a blurred ARGB_8888 copy; the given bitmap is left unchanged
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        blurLines(pix, tmp, h, w, w, 1, radius);   // rows
        blurLines(tmp, pix, w, h, 1, w, radius);   // columns

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * lineStep moves from one line to the next and step moves along a line. Rows pass (w, 1) and
     * columns pass (1, w).
     */
    private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int div = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // This primes the window for i = 0 with indices -radius to radius, clamped. With
            // radius 1 they are 0, 0, 1, so the first pixel counts twice out of div 3.
            for (int k = -radius; k <= radius; k++) {
                int p = in[base + clamp(k, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);

                // After pixel i is written, the window slides by dropping index i - radius and
                // adding i + radius + 1, which gives the window for i + 1.
                int p = in[base + clamp(i - radius, length) * step];
                int n = in[base + clamp(i + radius + 1, length) * step];
                a += (n >>> 24) - (p >>> 24);
                r += ((n >> 16) & 0xff) - ((p >> 16) & 0xff);
                g += ((n >> 8) & 0xff) - ((p >> 8) & 0xff);
                b += (n & 0xff) - (p & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
