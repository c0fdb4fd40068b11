/*
 * States Marquee.getState returns for empty, pending, active, ended or unparseable banners.
 */
package com.telsanor.platform.android.model;

public enum MarqueeState {
    EMPTY,
    WAITING,
    SHOWING,
    RELEASE,
    UNKNOWN
}
