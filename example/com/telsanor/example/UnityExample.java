// Example, not part of the SDK: it does Unity's part under Robolectric, the Android host here. It starts
// the platform server stand-in, launches SplashActivity as Android would, follows it into the start
// activity, then sends each request of a requests file (one JSON request a line) to
// UnityProtocol.fromUnity and runs the main looper until its reply arrives. The UnityPlayer stand-in
// prints every message that Unity receives.
package com.telsanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telsanor.platform.android.activity.SplashActivity;
import com.telsanor.platform.android.unity.TelsanorUnityActivity;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.stub.server.ServerStub;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /** The port that the project's manifest names in com.telsanor.sdk.server. */
    public static final int SERVER_PORT = 18080;
    /** Every message Unity has received, as UnityPlayer.UnitySendMessage printed it. */
    public static final List<String> unityMessages = new ArrayList<>();
    /** The server stand-in, once started. */
    public static ServerStub server;

    public static void main(String[] args) {
        System.setProperty("example.requests", args[0]);
        Result result = new JUnitCore().run(UnityExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.requests")))) {
            if (!line.trim().isEmpty() && send(line) == null) {
                System.out.println("(no reply to " + line + ")");
            }
        }
    }

    /**
     * Starts the server stand-in (once), then the app as Android does: SplashActivity, and the
     * activity it starts when the app info has arrived and its logo has played.
     */
    public static ActivityController<TelsanorUnityActivity> start() throws Exception {
        if (server == null) {
            server = ServerStub.start(SERVER_PORT);
            System.setOut(new PrintStream(System.out, true) {
                @Override
                public void println(String line) {
                    if (line.startsWith("UnitySendMessage(")) {
                        synchronized (unityMessages) {
                            unityMessages.add(line);
                        }
                    }
                    super.println(line);
                }
            });
        }
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent[] next = new Intent[1];
        runLooper(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(TelsanorUnityActivity.class, next[0]).setup();
    }

    /** Sends one request as Unity does and returns the message that answers it, or null. */
    public static String send(String jsonRequest) throws Exception {
        String function = new JSONObject(jsonRequest).optString("function");
        int seen = unityMessages.size();
        UnityProtocol.fromUnity(jsonRequest);
        String[] reply = new String[1];
        runLooper(() -> (reply[0] = replyTo(function, seen)) != null, 15000);
        return reply[0];
    }

    private static String replyTo(String function, int from) {
        synchronized (unityMessages) {
            for (String message : unityMessages.subList(from, unityMessages.size())) {
                try {
                    JSONObject request = new JSONObject(message.substring(message.indexOf(": ") + 2)).optJSONObject("request");
                    if (request != null && function.equals(request.optString("function"))) {
                        return message;
                    }
                } catch (JSONException e) {
                    // not a reply
                }
            }
        }
        return null;
    }

    /** Runs the main looper, its clock with real time, until the condition holds or time is up. */
    public static boolean runLooper(BooleanSupplier until, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (until.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
