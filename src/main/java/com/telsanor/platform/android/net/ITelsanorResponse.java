/*
 * Callback pair receiving either the parsed JSON body or a failure string.
 */
package com.telsanor.platform.android.net;

import org.json.JSONObject;

public interface ITelsanorResponse {
    void onSuccess(JSONObject response);
    void onFailure(String response);
}
