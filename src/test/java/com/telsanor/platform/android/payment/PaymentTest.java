/*
 * Runs in-app payments through the Unity requestPayment call for several stores, with the store
 * chosen by meta-data before start-up. Each test checks the callback Unity gets, the app's own
 * payment listener, the store and tracker logs, and the transaction states the server reports to
 * the payment bridge. Google purchases that the store has already charged come from
 * PaidGoogleStore, which reflection puts in place of GooglePayment's billing helper. The helpers
 * start the app for a store, send the request, answer the guest confirmation dialog, and wait for
 * the reply whose function begins with mRequestPaymentCallback.
 */
package com.telsanor.platform.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.iab.IabHelper;
import com.android.iab.IabResult;
import com.android.iab.Inventory;
import com.android.iab.Purchase;
import com.android.iab.SkuDetails;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.telsanor.PaymentAPI;
import com.telsanor.example.UnityExample;
import com.telsanor.payment.GooglePayment;
import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.activity.PaymentActivity;
import com.telsanor.platform.android.unity.UnityProtocol;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PaymentTest extends AppTest {
    /**
     * Names of the app listener's callbacks in the order they fire, filled by the listener that
     * start installs.
     */
    private final List<String> appListener = new ArrayList<>();

    @Test
    public void googlePurchaseEndsUnpaid() throws Exception {
        start("google");
        JSONObject reply = pay("gem_100", AlertDialog.BUTTON_POSITIVE);
        assertEquals("mRequestPaymentCallback.onFail", reply.getString("function"));
        // Without PaidGoogleStore installed the purchase ends in onFail, and the message carries
        // the store's response code 6.
        assertTrue(reply.getJSONObject("params").getString("message").contains("(response: 6)"));
        assertEquals("onFail", appListener.get(0));
    }

    @Test
    public void onestorePurchaseIsCanceledByTheStore() throws Exception {
        start("onestore");
        assertEquals("mRequestPaymentCallback.onUserCanceled", pay("gem_100", AlertDialog.BUTTON_POSITIVE).getString("function"));
        // OneStore's request is logged with a store-specific product id and a tid, and the cancel
        // must reach the server as cancel_purchase.
        assertTrue(logged("IapPlugin", "productId=0910000101, tid=T"));
        assertTrue(serverAnswered("cancel_purchase"));
        assertEquals("onUserCanceled", appListener.get(0));
    }

    @Test
    public void samsungPurchaseEndsUnpaid() throws Exception {
        start("samsung");
        JSONObject reply = pay("gem_500", AlertDialog.BUTTON_POSITIVE);
        assertEquals("mRequestPaymentCallback.onFail", reply.getString("function"));
        assertTrue(reply.getJSONObject("params").getString("message").contains("\"errCode\":\"-1002\""));
        // The Samsung helper logs the payment start with the Samsung item id for gem_500.
        assertTrue(logged("SamsungIapHelper", "startPayment 000000100501"));
    }

    @Test
    public void culturelandPurchaseRunsInPaymentActivityAndEndsUnpaid() throws Exception {
        start("cultureland");
        markSeen();
        // A Cultureland payment runs in PaymentActivity, which is started with the store's product
        // code for gem_100; the test waits for that start.
        requestPayment("gem_100", AlertDialog.BUTTON_POSITIVE);
        Intent[] started = new Intent[1];
        UnityExample.runLooper(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        assertEquals("CL_GEM_100", started[0].getStringExtra("ProductCode"));

        // PaymentActivity is built by hand from the started intent and run until it finishes; its
        // result is then handed back to the calling activity the way the system would hand it
        // back.
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, started[0]).setup();
        UnityExample.runLooper(() -> payment.get().isFinishing(), 5000);
        shadowOf(activity).receiveResult(started[0], shadowOf(payment.get()).getResultCode(), shadowOf(payment.get()).getResultIntent());
        payment.destroy();

        // The result handed back above is what produces the Unity failure read here.
        JSONObject reply = reply("mRequestPaymentCallback.");
        assertEquals("mRequestPaymentCallback.onFail", reply.getString("function"));
        assertEquals("Payment was not approved", reply.getJSONObject("params").getString("message"));
    }

    @Test
    public void paidGooglePurchaseIsCompletedConsumedAndTracked() throws Exception {
        start("google");
        // Installing after start replaces the helper of the payment object already created for the
        // google store.
        PaidGoogleStore store = PaidGoogleStore.install();
        JSONObject reply = pay("gem_100", AlertDialog.BUTTON_POSITIVE);
        assertEquals("mRequestPaymentCallback.onSuccess", reply.getString("function"));
        // The server stand-in answers complete_consume only after complete_purchase of this transaction.
        assertEquals(store.payload, reply.getJSONObject("params").getString("transactionId"));
        assertEquals("onSuccess", appListener.get(0));
        // AppsFlyer revenue comes from gem_100's SkuDetails entry, which the test expects to be
        // logged as 1200.0.
        assertTrue(logged("AppsFlyer", "af_revenue=1200.0"));
    }

    @Test
    public void leftOverGooglePurchaseIsCompletedAfterLogin() throws Exception {
        // A null store keeps the manifest's store and skips the guest login, so the left-over
        // purchase exists before anyone logs in.
        start(null);
        // A purchase the store charged while the app was gone: its transaction is on the server.
        JSONObject guest = server("guest", "api_key=telsanor-example-key&did=left-over-device").getJSONObject("result_data");
        String transactionId = leftOverPurchase(guest.getString("user_token"));
        loginGuest();

        JSONObject reply = reply("mRequestPaymentCallback.");
        assertEquals("mRequestPaymentCallback.onSuccess", reply.getString("function"));
        assertEquals(transactionId, reply.getJSONObject("params").getString("transactionId"));
    }

    /** Once the app has been in the background and back, one PURCHASES_UPDATED completes a left-over purchase once. */
    @Test
    public void purchasesUpdatedCompletesALeftOverPurchaseOnce() throws Exception {
        start("google");
        // The lifecycle cycle runs before the purchase is added, so the broadcast below is what
        // must complete it.
        app.pause().stop().restart().resume();
        leftOverPurchase(TelsanorSDKCore.session.getUser().getUserToken());
        int seen = UnityExample.unityMessages.size();
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));

        // Waits for the first onSuccess; the following 500 ms wait, whose condition is never true,
        // gives a duplicate answer time to arrive before the count.
        UnityExample.runLooper(() -> String.join("", UnityExample.unityMessages.subList(seen, UnityExample.unityMessages.size())).contains("onSuccess"), 15000);
        UnityExample.runLooper(() -> false, 500);
        // Only payment callbacks are counted: exactly one must arrive, and it must be onSuccess.
        List<String> answers = UnityExample.unityMessages.subList(seen, UnityExample.unityMessages.size()).stream()
                .filter(message -> message.contains("mRequestPaymentCallback.")).toList();
        assertEquals(answers.toString(), 1, answers.size());
        assertTrue(answers.get(0).contains("mRequestPaymentCallback.onSuccess"));
    }

    @Test
    public void noUserGuestRefusalAndUnlistedProductFail() throws Exception {
        start(null);
        // Before any login, the request fails with the no-user error.
        assertEquals("{\"errCode\":\"99999\",\"errMsg\":\"No user info\"}",
                pay("gem_100", AlertDialog.BUTTON_POSITIVE).getJSONObject("params").getString("message"));
        loginGuest();
        assertEquals("{\"errCode\":\"99999\",\"errMsg\":\"Guest user click 'No'!!!\"}",
                pay("gem_100", AlertDialog.BUTTON_NEGATIVE).getJSONObject("params").getString("message"));
        // gem_999 is not among the products, and 0 skips the guest dialog step, so the failure is
        // answered without any button press.
        assertEquals("productInfo is null", pay("gem_999", 0).getJSONObject("params").getString("message"));
    }

    @Test
    public void storeCancelsAreToldApartFromFailures() throws Exception {
        start("google");
        // Response code -1005 from the purchase flow must be told apart from a failure and
        // reported as a user cancel.
        PaidGoogleStore.install().purchaseResponse = -1005;
        assertEquals("mRequestPaymentCallback.onUserCanceled", pay("gem_100", AlertDialog.BUTTON_POSITIVE).getString("function"));
        assertTrue(serverAnswered("cancel_purchase"));

        stopApp();
        app = null;
        // Clearing the log means the second serverAnswered check cannot match the cancel line from
        // the Google run.
        ShadowLog.clear();
        Field instance = SamsungIapHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A SamsungIapHelper subclass is put into the static instance field; its startPayment
        // answers at once with error code 1 and no purchase, which must count as a cancel.
        instance.set(null, new SamsungIapHelper(1) {
            @Override
            public void startPayment(String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
                listener.onPayment(new ErrorVo(1, "canceled"), null);
            }
        });
        start("samsung");
        assertEquals("mRequestPaymentCallback.onUserCanceled", pay("gem_100", AlertDialog.BUTTON_POSITIVE).getString("function"));
        assertTrue(serverAnswered("cancel_purchase"));
        // The static field is reset so the replaced helper does not carry over into other tests.
        instance.set(null, null);
    }

    /** Starts the app for a store (null: the manifest's, google), initializes the SDK and, with a store, logs in as a guest. */
    private void start(String store) throws Exception {
        // The store meta-data must be set before startApp so the SDK starts with that store.
        if (store != null) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("com.telsanor.sdk.store", store);
        }
        startApp();
        send(INITIALIZE);
        // The listener is set on the init param after initialize, and it records each callback by
        // name in appListener.
        TelsanorSDKCore.getInstance().getTelsanorSDKInitParam().mOnPaymentListener = new com.telsanor.platform.android.payment.OnPaymentListener() {
            public void onSuccess(String s, NMPurchase purchase) { appListener.add("onSuccess"); }
            public void onFail(String s) { appListener.add("onFail"); }
            public void onUserCanceled() { appListener.add("onUserCanceled"); }
        };
        if (store != null) {
            loginGuest();
        }
    }

    private void requestPayment(String productId, int guestButton) throws Exception {
        UnityProtocol.fromUnity("{\"function\":\"requestPayment\",\"params\":{\"productID\":\"" + productId + "\"}}");
        // A guestButton of 0 skips the guest confirmation; any other value waits for a showing
        // alert and presses that button.
        if (guestButton != 0) {
            UnityExample.runLooper(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(guestButton).performClick();
        }
    }

    private JSONObject pay(String productId, int guestButton) throws Exception {
        // markSeen runs before the request is sent, and then reply returns the answer whose
        // function starts with mRequestPaymentCallback.
        markSeen();
        requestPayment(productId, guestButton);
        return reply("mRequestPaymentCallback.");
    }

    /** A Google purchase of the user's transaction that the store charged and nobody completed; returns the transaction id. */
    private static String leftOverPurchase(String token) throws Exception {
        // The server's development-mode payment call creates the transaction, and the same id
        // becomes the developer payload of the purchase put into the installed store's inventory.
        String transactionId = server("payment?store=google&pid=gem_100&mode=development&token=" + token, null)
                .getJSONObject("result_data").getString("transaction_id");
        PaidGoogleStore.install().inventory.addPurchase(PaidGoogleStore.purchase(transactionId));
        return transactionId;
    }

    /** Whether the server stand-in has answered the bridge that a transaction is now in this state. */
    private static boolean serverAnswered(String state) throws InterruptedException {
        // Polls for up to 5 s for a bridge log line, under the tag TelsanorSDK:: followed by the
        // bridge class name, that holds the given state.
        return UnityExample.runLooper(() -> logged("TelsanorSDK::" + PaymentBridge.class.getName(), "\"state\":\"" + state + "\""), 5000);
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Test only: a Google store that has charged the user, put in the place of GooglePayment's helper. */
    static class PaidGoogleStore extends IabHelper {
        final Inventory inventory = new Inventory();
        /**
         * Result code for launchPurchaseFlow; a test can set another code before paying, as the
         * cancel test does with -1005.
         */
        int purchaseResponse = BILLING_RESPONSE_RESULT_OK;
        /**
         * Holds the extra data passed to the last purchase flow, which the paid test compares with
         * the transaction id.
         */
        String payload;

        PaidGoogleStore(Activity activity) {
            super(activity, "key");
            inventory.addSkuDetails(new SkuDetails("gem_100", 1200e6));
        }

        /**
         * Reads the static payment object from PaymentAPI and swaps its mHelper for a new store,
         * so it has to run after start has created that payment object.
         */
        static PaidGoogleStore install() throws Exception {
            Field payment = PaymentAPI.class.getDeclaredField("payment");
            Field helper = GooglePayment.class.getDeclaredField("mHelper");
            payment.setAccessible(true);
            helper.setAccessible(true);
            PaidGoogleStore store = new PaidGoogleStore(TelsanorSDKCore.getInstance().getActivity());
            helper.set(payment.get(null), store);
            return store;
        }

        /**
         * Builds a purchase of gem_100 whose developer payload is the given id; the order id,
         * token and signature are fixed.
         */
        static Purchase purchase(String payload) throws JSONException {
            return new Purchase("{\"orderId\":\"GPA.0001\",\"productId\":\"gem_100\",\"purchaseTime\":1,\"developerPayload\":\""
                    + payload + "\",\"purchaseToken\":\"token-0001\"}", "signature");
        }

        @Override
        public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
            // Answers the inventory query at once with OK and whatever purchases were added, which
            // is how left-over purchases are found.
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory"), inventory);
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            payload = extraData;
            try {
                // A purchase object is passed only when purchaseResponse is OK; any other code
                // gives null along with that code.
                listener.onIabPurchaseFinished(new IabResult(purchaseResponse, "Purchase"), purchaseResponse == BILLING_RESPONSE_RESULT_OK ? purchase(extraData) : null);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed"));
        }
    }
}
