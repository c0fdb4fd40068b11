package com.telsanor.platform.android.unity;

import static org.junit.Assert.assertEquals;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UnityQueueTest extends AppTest {
    /** Requests sent while the first waits for the server are answered after it, in order; bad ones are dropped. */
    @Test
    public void answersInOrderAndDropsWhatItCannotRun() throws Exception {
        startApp();
        int seen = UnityExample.unityMessages.size();
        UnityProtocol.fromUnity(INITIALIZE);
        UnityProtocol.fromUnity("{\"function\":\"hideNextUI\"");
        UnityProtocol.fromUnity("{\"function\":\"noSuchFunction\"}");
        UnityProtocol.fromUnity("{\"function\":\"hideNextUI\"}");
        UnityProtocol.fromUnity("{\"params\":{}}");
        UnityProtocol.fromUnity("{\"function\":\"newFunnel\",\"params\":{\"action\":\"tutorial\"}}");

        List<String> answered = new ArrayList<>();
        UnityExample.runLooper(() -> UnityExample.unityMessages.size() >= seen + 3, 15000);
        for (String message : UnityExample.unityMessages.subList(seen, UnityExample.unityMessages.size())) {
            answered.add(new JSONObject(message.substring(message.indexOf(": ") + 2)).getJSONObject("request").optString("function"));
        }
        assertEquals(List.of("initialize", "hideNextUI", "newFunnel"), answered);
    }
}
