/*
 * Tests the request queue in UnityProtocol: requests are answered one at a time in the order sent,
 * and input that cannot run is dropped rather than blocking the queue.
 */
package com.telsanor.platform.android.unity;

import static org.junit.Assert.assertEquals;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class UnityQueueTest extends AppTest {
    /** Requests sent while the first waits for the server are answered after it, in order; bad ones are dropped. */
    @Test
    public void answersInOrderAndDropsWhatItCannotRun() throws Exception {
        startApp();
        // Counting the earlier messages lets the check below ignore the replies from start-up.
        int seen = UnityExample.unityMessages.size();
        UnityProtocol.fromUnity(INITIALIZE);
        // Malformed JSON, an unknown function and a request with no function are the three that
        // get dropped.
        UnityProtocol.fromUnity("{\"function\":\"hideNextUI\"");
        UnityProtocol.fromUnity("{\"function\":\"noSuchFunction\"}");
        UnityProtocol.fromUnity("{\"function\":\"hideNextUI\"}");
        UnityProtocol.fromUnity("{\"params\":{}}");
        UnityProtocol.fromUnity("{\"function\":\"newFunnel\",\"params\":{\"action\":\"tutorial\"}}");

        List<String> answered = new ArrayList<>();
        UnityExample.runLooper(() -> UnityExample.unityMessages.size() >= seen + 3, 15000);
        for (String message : UnityExample.unityMessages.subList(seen, UnityExample.unityMessages.size())) {
            // Each message holds its JSON after the first ': ', and the function of the answered
            // request sits under request.
            answered.add(new JSONObject(message.substring(message.indexOf(": ") + 2)).getJSONObject("request").optString("function"));
        }
        assertEquals(List.of("initialize", "hideNextUI", "newFunnel"), answered);
    }

    /** A request Unity sends from its own thread while the head is being answered is handled once. */
    @Test
    public void aRequestSentWhileTheHeadIsAnsweredRunsOnce() throws Exception {
        startApp();
        int[] runs = new int[1];
        // The handler for waitA does nothing, so waitA stays at the head until toUnitySet answers
        // it below.
        UnityProtocol.addProtocol("waitA", message -> { });
        UnityProtocol.addProtocol("waitB", message -> runs[0]++);
        UnityProtocol.fromUnity("{\"function\":\"waitA\"}");
        PrintStream out = System.out;
        // The stream flushes on each line. When it prints the reply for waitA, it sends waitB from
        // another thread and waits, so waitB arrives while that reply is still in progress.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                if (line.startsWith("UnitySendMessage(") && line.contains("waitA")) {
                    Thread unity = new Thread(() -> UnityProtocol.fromUnity("{\"function\":\"waitB\"}"));
                    unity.start();
                    try {
                        unity.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        try {
            UnityProtocol.toUnitySet("success", "waitA", null);
        } finally {
            // Restored in finally, so later output does not go through the hook.
            System.setOut(out);
        }
        UnityExample.runLooper(() -> false, 500);
        // waitB must run exactly once, neither lost nor repeated as the queue advances.
        assertEquals(1, runs[0]);
    }
}
