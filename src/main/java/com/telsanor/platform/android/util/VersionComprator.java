package com.telsanor.platform.android.util;

/**
 * Compares dotted version names such as "1.2.10" part by part as numbers. A missing part counts
 * as 0, so "1.2" equals "1.2.0".
 */
public class VersionComprator {

    /**
     * @return true when current is below required
     */
    public static boolean lessThen(String current, String required) {
        String[] c = current.split("\\.");
        String[] r = required.split("\\.");

        for (int i = 0; i < Math.max(c.length, r.length); i++) {
            int cp = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
            int rp = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
            if (cp != rp) {
                return cp < rp;
            }
        }
        return false;
    }
}
