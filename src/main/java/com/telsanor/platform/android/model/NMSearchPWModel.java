/*
 * Pairs a platform ID with an email read from JSON, with getters only and a bracketed toString for
 * logging.
 */
package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

public class NMSearchPWModel {
    @SerializedName("platform_id")
    private String platformID;

    @SerializedName("email")
    private String email;

    public String getPlatformID() {
        return platformID;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null fields print as null.
     */
    @Override
    public String toString() {
        return  "[platformID: [" + platformID + "]"
                + ", email: [" + email + "]";
    }
}
