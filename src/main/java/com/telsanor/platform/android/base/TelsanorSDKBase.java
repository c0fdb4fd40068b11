/*
 * Exposes the library's version as one public string constant.
 */
package com.telsanor.platform.android.base;

public class TelsanorSDKBase {

    public static final String VERSION = "1.0.15";

}
