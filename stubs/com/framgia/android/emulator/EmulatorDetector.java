// Stand-in for framgia's EmulatorDetector: a small working replacement that checks the Build
// fields, the package names added, and, when asked, the telephony values an emulator reports.
package com.framgia.android.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";
    /**
     * The library also checks emulator files and system properties; this stub checks only Build
     * strings, installed packages and two telephony values.
     */
    private static final String[] MARKS = {"generic", "emulator", "sdk", "goldfish", "ranchu", "vbox", "genymotion", "robolectric"};

    private final Context context;
    private final List<String> packageNames = new ArrayList<>();
    private boolean checkTelephony;
    private boolean debug;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
        this.checkTelephony = checkTelephony;
        return this;
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * This returns a boolean at once, whereas the library's detect takes a listener and reports
     * its result from a background thread.
     */
    public boolean detect() {
        for (String field : new String[]{Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.HARDWARE, Build.PRODUCT, Build.BRAND, Build.DEVICE}) {
            for (String mark : MARKS) {
                if (field != null && field.toLowerCase().contains(mark)) {
                    return found("Build field " + field);
                }
            }
        }
        for (String name : packageNames) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return found("package " + name);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        if (checkTelephony) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName())) {
                return found("network operator " + tm.getNetworkOperatorName());
            }
            try {
                String number = tm == null ? null : tm.getLine1Number();
                if (number != null && number.startsWith("155552155")) {
                    return found("line number " + number);
                }
            } catch (SecurityException e) {
                // no permission to read the number
            }
        }
        return false;
    }

    private boolean found(String reason) {
        if (debug) {
            Log.d(TAG, "emulator: " + reason);
        }
        return true;
    }
}
