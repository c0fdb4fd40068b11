/*
 * Phases of the splash logo fade, each with a lowercase display label; SplashActivity's logo
 * runnable steps through them from INIT to END in declaration order.
 */
package com.telsanor.platform.android.activity;

public enum TelsanorImageStatus {
    INIT("init"),
    ALPHA_UP("alpha up"),
    NORMAL("normal"),
    ALPHA_DOWN("alpha down"),
    END("end");

    String name;

    TelsanorImageStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive label lookup, so "Alpha Up" gives ALPHA_UP; null or unmatched text gives
     * null.
     */
    public static TelsanorImageStatus fromString(String text) {
        if (text != null) {
            for (TelsanorImageStatus type : values()) {
                if (text.equalsIgnoreCase(type.name))
                    return type;
            }
        }

        return null;
    }
};
