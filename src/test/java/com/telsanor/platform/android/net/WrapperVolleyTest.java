/*
 * Sends two GET requests through TelsanorHttpClient and records each answer in its own slot of a
 * shared array, then waits until both slots are filled.
 */
package com.telsanor.platform.android.net;

import static org.junit.Assert.assertEquals;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.GlobalApplication;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

public class WrapperVolleyTest extends AppTest {
    /** A GET value reaches the server as typed; a reply that is no JSON object is a failure. */
    @Test
    public void getSendsValuesAsTypedAndAReplyThatIsNoJsonFails() throws Exception {
        startApp();
        String[] answers = new String[2];
        HashMap<String, String> params = new HashMap<>();
        params.put("api_key", GlobalApplication.getApiKey());
        // Spaces, an ampersand, an equals sign and a non-ASCII letter must all reach the server
        // unchanged, which the echoed message checks.
        params.put("target", "a b&c=d é");
        TelsanorHttpClient.getInstance().get(activity, Urls.API_GET_VIRAL_MESSAGE_URL, params, answer(answers, 0));
        // The image URL answers with something other than a JSON object, so this call must end in
        // onFailure.
        TelsanorHttpClient.getInstance().get(activity, UnityExample.server.baseUrl() + "images/viral.png", params, answer(answers, 1));
        UnityExample.runLooper(() -> answers[0] != null && answers[1] != null, 10000);

        assertEquals("Unknown target a b&c=d é", answers[0]);
        assertEquals("failure", answers[1]);
    }

    /**
     * Each callback writes only its own slot: the message field on success, or the word failure
     * when the request fails.
     */
    private static ITelsanorResponse answer(String[] answers, int i) {
        return new ITelsanorResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                answers[i] = response.optString("message");
            }

            @Override
            public void onFailure(String response) {
                answers[i] = "failure";
            }
        };
    }
}
