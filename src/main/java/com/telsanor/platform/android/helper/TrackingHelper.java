/*
 * Forwards the app's tracking calls to the AdBrix, PartyTrack and AppsFlyer libraries, and sends
 * session start and end to FacebookSDKHelper. Each library call has two gates. First, the
 * library's bit must be set in the SDK tracking-tool option. Only when that bit is set does the
 * code check whether the library's entry class can be found. startApplication must run first: it
 * stores the activity that later event calls pass to AppsFlyer, and it reads the PartyTrack ID and
 * key without which PartyTrack stays off. After that, the session, funnel, purchase, retention and
 * cohort calls each send the event to every library that passes its gates.
 */
package com.telsanor.platform.android.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.TelsanorSDKOption;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;

import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Map;

public class TrackingHelper {

    public static final String TAG = TrackingHelper.class.getName();

    /**
     * Static state filled in by startApplication and read by every later call; each new
     * startApplication call overwrites all four fields.
     */
    private static Activity mActivity = null;
    private static Integer mPartyTrackAppID = null;
    private static String mPartyTrackAppKey = null;
    private static String mAppsFlyerDevKey = null;

    public static void startApplication(Activity activity) {
        Log.v(TAG, "startApplication()");

        // Stored for newUserFunnel, activity and setCohort, which take no context parameter and
        // pass this activity to AppsFlyer instead.
        mActivity = activity;

        if (useAdBrix() && isValidAdBrix()) {
            IgawCommon.startApplication(activity.getApplicationContext());
        }

        // Read again on every start; if either value is null, usePartyTrack returns false, so
        // PartyTrack stays off until both metadata entries are present.
        mPartyTrackAppID = Tools.getMetadata(activity, "partytrack_app_id", Integer.class);
        mPartyTrackAppKey = Tools.getMetadata(activity, "partytrack_app_key");
        if (usePartyTrack() && isValidPartyTrack()) {
            Track.start(activity.getApplicationContext(), mPartyTrackAppID, mPartyTrackAppKey);
        }

        mAppsFlyerDevKey = Tools.getMetadata(activity, "com.telsanor.sdk.appsflyer.dev.key");
        // useAppsFlyer looks only at the option bit, so this gate passes whether or not a dev key
        // was found above.
        if (useAppsFlyer() && isValidAppsFlyer()) {
            // Set up
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), mAppsFlyerDevKey);
            // Update push network status
            AppsFlyerLib.getInstance().sendPushNotificationData(activity);
            // Update deep linking status
            AppsFlyerLib.getInstance().sendDeepLinkData(activity);

            // Enable uninstall monitoring feature
            appsFlyerEnableUninstallTracking();

            // Register conversion listener
            AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    // Logs each attribute of the install conversion data, one line per key.
                    if (conversionData.keySet() != null) {
                        for (String attrName : conversionData.keySet()) {
                            Log.v(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    Log.v(TAG, "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    // Only the callback itself is logged; the attribution data is not read.
                    Log.v(TAG, "DEEP LINK WORKING");
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.v(TAG, "error onAttributionFailure : " + errorMessage);
                }
            });
        }
    }

    public static void appsFlyerEnableUninstallTracking() {
        Log.v(TAG, "appsFlyerEnableUninstallTracking()");
        // The gate is checked again here, so this method can also be called outside
        // startApplication.
        if (useAppsFlyer() && isValidAppsFlyer()) {
            String senderId = PreferenceUtil.getInstance().getGoogleProjNum();
            Log.v(TAG, "appsFlyerEnableUninstallTracking() senderId: [" + senderId + "]");
            // If the Google project number from preferences is null or empty, registration is
            // skipped.
            if (!TextUtils.isEmpty(senderId)) {
                AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
            }
        }
    }

    // Update AppsFlyer server's token
    public static void updateServerUninstallToken(Context context, String token) {
        Log.v(TAG, "updateServerUninstallToken()");
        // When the gate fails, the token is dropped and not stored anywhere.
        if (useAppsFlyer() && isValidAppsFlyer()) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        }
    }

    // Activate the analytics scripts.
    public static void startSession(Context context) {
        Log.v(TAG, "startSession()");
        // Facebook activation runs every time and does not depend on the tracking-tool option
        // bits; endSession mirrors this with deactivateApp.
        FacebookSDKHelper.activateApp();

        if (useAdBrix() && isValidAdBrix()) {
            IgawCommon.startSession(context.getApplicationContext());
        }

        if (useAppsFlyer() && isValidAppsFlyer()) {
            // Sent as a custom event named startSession with no event values.
            AppsFlyerLib.getInstance().trackEvent(context, "startSession", null);
        }
    }

    // Deactivate the analytics scripts.
    public static void endSession(Context context) {
        Log.v(TAG, "endSession()");
        FacebookSDKHelper.deactivateApp();

        if (useAdBrix() && isValidAdBrix()) {
            IgawCommon.endSession();
        }

        if (useAppsFlyer() && isValidAppsFlyer()) {
            AppsFlyerLib.getInstance().trackEvent(context, "endSession", null);
        }
    }

    // Track a new user's funnel.
    public static void newUserFunnel(String value) {
        Log.v(TAG, String.format("newUserFunnel(): %s", value));

        if (useAdBrix() && isValidAdBrix()) {
            IgawAdbrix.firstTimeExperience(value);
        }

        // PartyTrack gets the raw value as the event name, which is the same call activity()
        // makes, so PartyTrack receives funnel steps and retention events in the same form.
        if (usePartyTrack() && isValidPartyTrack()) {
            Track.event(value);
        }

        // Unlike activity(), AppsFlyer gets the fixed event name newUserFunnel with the value
        // under "name": newUserFunnel("tutorial_done") sends newUserFunnel {name=tutorial_done}.
        if (useAppsFlyer() && isValidAppsFlyer()) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("name", value);
            AppsFlyerLib.getInstance().trackEvent(mActivity, "newUserFunnel", eventValue);
        }
    }

    @Deprecated
    public static void purchase(String name, float price) {
        Log.v(TAG, "purchase() name: " + name + ", price: " + price);
        // Fills in defaults; for example, purchase("gem", 1.5f) becomes purchase(ctx, null, null,
        // "gem", 1.5f, "KRW", 1, null) through the overload below.
        purchase(name, price, "KRW", 1);
    }

    @Deprecated
    public static void purchase(String name, float price, String currency, int quantity) {
        Log.v(TAG, "purchase() name: " + name + ", price: " + price + ", currency: " + currency + ", count: " + quantity);

        // The context comes from the SDK init parameters, not from the mActivity stored by
        // startApplication.
        Context context = TelsanorSDKCore.getInstance().getTelsanorSDKInitParam().mActivity;
        String productID = null;
        String productName = name;
        String categoryName = null;
        purchase(context, null, productID, productName, price, currency, quantity, categoryName);
    }

    // Track a purchase.
    public static void purchase(Context context, String orderID, String productID, String productName,
                                float price, String currency, int quantity, String category) {
        Log.v(TAG, "purchase() context: " + context + ", orderID: " + orderID + ", productID: " + productID
                + ", productName: " + productName + ", price: " + price + ", currency: " + currency + ", quantity: " + quantity + ", category: " + category);

        if (useAdBrix() && isValidAdBrix()) {
            // IgawAdbrix.Currency has only KR_KRW here, so no other currency can be passed on.
            IgawAdbrix.purchase(context, orderID, productID, productName, price, quantity, IgawAdbrix.Currency.KR_KRW, category);
        }

        if (usePartyTrack() && isValidPartyTrack()) {
            // PartyTrack gets only the name, price, currency and quantity; the order ID, product
            // ID and category are not passed on.
            Track.payment(productName, price, currency, quantity);
        }

        if (useAppsFlyer() && isValidAppsFlyer()) {
            // AppsFlyer gets the price, the currency, the product ID, and the product name under
            // af_content_type; the quantity, order ID and category are not sent.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", price);
            eventValue.put("af_currency", currency);
            eventValue.put("af_content_id", productID);
            eventValue.put("af_content_type", productName);
            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
        }
    }

    // Track a retention.
    public static void activity(String value) {
        Log.v(TAG, String.format("activity(): %s", value));

        if (useAdBrix() && isValidAdBrix()) {
            IgawAdbrix.retention(value);
        }

        if (usePartyTrack() && isValidPartyTrack()) {
            Track.event(value);
        }

        if (useAppsFlyer() && isValidAppsFlyer()) {
            // The retention value itself becomes the AppsFlyer event name, sent with no event
            // values.
            AppsFlyerLib.getInstance().trackEvent(mActivity, value, null);
        }
    }

    // Set a cohort value.
    public static void setCohort(TrackingHelperCohortFilter tagField, String value) {
        Log.v(TAG, "setCohort() filter: [" + tagField + "], cohort: [" + value + "]");

        if (useAdBrix() && isValidAdBrix()) {
            ADBrixInterface.CohortVariable cohortVariable;

            // FILTER_3, and a null filter as well, both fall through to the else branch and map to
            // COHORT_3.
            if (tagField == TrackingHelperCohortFilter.FILTER_1) {
                cohortVariable = ADBrixInterface.CohortVariable.COHORT_1;
            } else if (tagField == TrackingHelperCohortFilter.FILTER_2) {
                cohortVariable = ADBrixInterface.CohortVariable.COHORT_2;
            } else {
                cohortVariable = ADBrixInterface.CohortVariable.COHORT_3;
            }

            IgawAdbrix.setCustomCohort(cohortVariable, value);
        }

        if (usePartyTrack() && isValidPartyTrack()) {
            // Nothing is sent to PartyTrack; it only logs a warning.
            Log.w(TAG, "Partytrack doesn't support the cohort");
        }

        if (useAppsFlyer() && isValidAppsFlyer()) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The enum constant itself is put in the map, not its name string.
            eventValue.put("filter", tagField);
            eventValue.put("cohort", value);
            AppsFlyerLib.getInstance().trackEvent(mActivity, "setCohort", eventValue);
        }
    }

    // ADBRIX

    public static boolean useAdBrix() {
        // Needs no metadata, only the option bit, so AdBrix can be active before or without any
        // keys being read.
        Log.v(TAG, "useAdBrix()");

        // The tracking-tool option is a bit set, one hex digit per tool (see TelsanorSDKOption).
        boolean useAdbrix = ((TelsanorSDKOption.getInstance().getTrackingTool() & TelsanorSDKOption.TRACKING_TOOL_AD_BRIX) != 0);
        Log.v(TAG, "useAdBrix() useAdbrix: [" + useAdbrix + "]");

        return useAdbrix;
    }

    // PARTY TRACK

    public static boolean usePartyTrack() {
        // The key is logged as *** when present and as null when absent.
        Log.v(TAG, "usePartyTrack() mPartyTrackAppID: [" + mPartyTrackAppID + "], mPartyTrackAppKey: ["
                + (mPartyTrackAppKey != null ? "***" : null) + "]");

        // This check runs before the option bit is read, so PartyTrack reports false until
        // startApplication has read both values.
        if (mPartyTrackAppID == null || mPartyTrackAppKey == null) {
            return false;
        }

        boolean usePartyTrack = ((TelsanorSDKOption.getInstance().getTrackingTool() & TelsanorSDKOption.TRACKING_TOOL_PARTY_TRACK) != 0);
        Log.v(TAG, "usePartyTrack() usePartyTrack: [" + usePartyTrack + "]");

        return usePartyTrack;
    }

    // APPSFLYER

    public static boolean useAppsFlyer() {
        // Only the presence of the dev key is logged, never its value.
        Log.v(TAG, "useAppsFlyer() mAppsFlyerDevKey: [" + (mAppsFlyerDevKey != null ? "***" : null) + "]");

        boolean useAppsFlyer = ((TelsanorSDKOption.getInstance().getTrackingTool() & TelsanorSDKOption.TRACKING_TOOL_APPSFLYER) != 0);
        Log.v(TAG, "useAppsFlyer() useAppsFlyer: [" + useAppsFlyer + "]");

        return useAppsFlyer;
    }

    // CHECK VALIDITY

    public static boolean isValidAdBrix() {
        // Looks up the library's entry class by name through Tools.checkClass; if that class is
        // missing, every call to this library is skipped. The other two checks work the same way.
        boolean result = Tools.checkClass("com.igaworks.IgawCommon");
        Log.v(TAG, "isValidAdBrix() result: [" + result + "]");

        return result;
    }

    public static boolean isValidPartyTrack() {
        boolean result = Tools.checkClass("it.partytrack.sdk.Track");
        Log.v(TAG, "isValidPartyTrack() result: [" + result + "]");

        return result;
    }

    public static boolean isValidAppsFlyer() {
        boolean result = Tools.checkClass("com.appsflyer.AppsFlyerLib");
        Log.v(TAG, "isValidAppsFlyer() result: [" + result + "]");

        return result;
    }
}
