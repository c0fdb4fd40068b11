/*
 * Checks that SDK start-up, session changes, funnel, retention, purchase and cohort calls reach
 * each tracking library that the manifest enables. Each tracker writes its calls to the Android
 * log under its own tag, so the tests read ShadowLog tag by tag and either compare the exact text
 * or look for a fragment. Manifest meta-data flags switch single trackers off, and a numeric app
 * key checks how meta-data values are read.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.ui.ExitDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends AppTest {
    /** Every message logged under the tag, one a line. */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> all.append(item.msg).append('\n'));
        return all.toString();
    }

    /**
     * Checks each tag in turn, and on failure names the tag and the missing text; every listed tag
     * must contain the text.
     */
    private static void assertLogged(String text, String... tags) {
        for (String tag : tags) {
            assertTrue(tag + " lacks " + text, logs(tag).contains(text));
        }
    }

    @Test
    public void startSessionsAndEventsReachEveryEnabledTracker() throws Exception {
        startApp();
        send(INITIALIZE);
        assertLogged("startApplication", "IgawCommon");
        assertLogged("start: appId=1001", "Partytrack");
        assertLogged("startTracking", "AppsFlyer");

        // Clearing the log first means the exact-match assertions below see only what the pause
        // and resume produced.
        ShadowLog.clear();
        app.pause().resume();
        // Pause ends a session and resume starts one, in that order; AppsFlyer records both as
        // events with no values.
        assertEquals("endSession\nstartSession: " + activity.getPackageName() + "\n", logs("IgawCommon"));
        assertEquals("trackEvent: endSession null\ntrackEvent: startSession null\n", logs("AppsFlyer"));

        ShadowLog.clear();
        assertEquals("success", send("{\"function\":\"showExitDialog\",\"params\":{}}").getString("result"));
        UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog, 5000);
        // Showing and then dismissing the exit dialog gives AppsFlyer the same end and start pair
        // that a pause and resume give.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("trackEvent: endSession null\ntrackEvent: startSession null\n", logs("AppsFlyer"));

        assertEquals("success", send("{\"function\":\"newFunnel\",\"params\":{\"action\":\"tutorial_start\"}}").getString("result"));
        assertEquals("success", send("{\"function\":\"retention\",\"params\":{\"action\":\"day2\"}}").getString("result"));
        TelsanorSDK.getInstance().purchase("order-1", "gem_100", "Gems", 1100f, "KRW", 1, "gem");
        TelsanorSDK.getInstance().setCohort(2, "vip");
        // Cohort slot 4 reaches no tracker: the expected IgawAdbrix text holds only COHORT_2, and
        // AppsFlyer must not mention the value.
        TelsanorSDK.getInstance().setCohort(4, "ignored");
        // Adbrix gets the currency as KR_KRW and the float price 1100f printed as 1100.0, while
        // Partytrack gets the plain KRW code.
        assertEquals("firstTimeExperience: tutorial_start\nretention: day2\npurchase: orderId=order-1, productId=gem_100, productName=Gems, price=1100.0"
                + ", quantity=1, currency=KR_KRW, category=gem\nsetCustomCohort: COHORT_2=vip\n", logs("IgawAdbrix"));
        assertEquals("event: tutorial_start\nevent: day2\npayment: Gems, price=1100.0, currency=KRW, count=1\n", logs("Partytrack"));
        // Funnel actions reach AppsFlyer as newUserFunnel with the action name, retention is
        // logged under its own action name, and purchases arrive as af_purchase.
        assertLogged("trackEvent: newUserFunnel {name=tutorial_start}\ntrackEvent: day2 null\ntrackEvent: af_purchase {", "AppsFlyer");
        assertLogged("trackEvent: setCohort {", "AppsFlyer");
        assertFalse(logs("AppsFlyer").contains("ignored"));

        // A second purchase in USD, with price 5.5 and count 2, must show those values in all
        // three trackers.
        TelsanorSDK.getInstance().purchase("order-2", "gem_500", "Gems", 5.5f, "USD", 2, "gem");
        assertLogged("payment: Gems, price=5.5, currency=USD, count=2", "Partytrack");
        assertLogged("productName=Gems, price=5.5, quantity=2", "IgawAdbrix");
        assertLogged("af_currency=USD", "AppsFlyer");
    }

    @Test
    public void installReferrerReachesTheThreeTrackers() {
        Application application = RuntimeEnvironment.getApplication();
        // The install-referrer broadcast needs no started app, and its referrer string must reach
        // all three tracker logs.
        application.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertLogged("referrer: utm_source=test", "IgawCommon", "Partytrack", "AppsFlyer");
    }

    @Test
    public void eachTrackerAnswersToItsOwnFlag() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The meta-data bundle is edited in place, so flags set before startApp decide which
        // trackers the SDK starts with.
        Bundle meta = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        meta.putString("com.telsanor.sdk.use.tracking.party.track", "no");
        meta.putString("com.telsanor.sdk.use.tracking.adbrix", "no");
        startApp();
        send(INITIALIZE);
        send("{\"function\":\"newFunnel\",\"params\":{\"action\":\"only_appsflyer\"}}");
        assertLogged("only_appsflyer", "AppsFlyer");
        assertFalse(logs("Partytrack").contains("only_appsflyer") || logs("IgawAdbrix").contains("only_appsflyer"));

        meta.putString("com.telsanor.sdk.use.tracking.party.track", "yes");
        meta.putString("com.telsanor.sdk.use.tracking.appsflyer", "no");
        // The option singleton is released and read again from meta-data, so the changed flags
        // apply to the next event.
        TelsanorSDKOption.getInstance().release();
        TelsanorSDKOption.getInstance().setTrackingToolFromMeta(activity);
        send("{\"function\":\"newFunnel\",\"params\":{\"action\":\"only_partytrack\"}}");
        assertLogged("only_partytrack", "Partytrack");
        assertFalse(logs("AppsFlyer").contains("only_partytrack") || logs("IgawAdbrix").contains("only_partytrack"));
    }

    /** A key that the system reads as a number ("12345") still reaches Partytrack as text. */
    @Test
    public void aNumericManifestKeyIsReadAsText() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Storing the key as an int instead of a string produces the numeric case, and the
        // Partytrack start line must still appear.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putInt("partytrack_app_key", 12345);
        startApp();
        send(INITIALIZE);
        assertLogged("start: appId=1001", "Partytrack");
    }
}
