// Stand-in for Google Play services' InstanceID: a token made from the sender id and the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Scope and extras are ignored and nothing goes over the network, unlike Play services.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return authorizedEntity + ":" + UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes());
    }
}
