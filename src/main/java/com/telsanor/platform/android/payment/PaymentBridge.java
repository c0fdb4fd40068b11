/*
 * Runs one in-app purchase across a store payment library (PaymentAPI) and the app's payment
 * server, and reports the result to an OnPaymentListener. requestPayment checks the session user,
 * asks the server for a transaction ID, then hands off to the store. Culture purchases open
 * PaymentActivity and return through onActivityResult. Other stores go through products,
 * inventory, payment, server purchase completion, store consume and server consume completion,
 * each step starting the next from its callback. mPaymentStatus and the product-ID fields hold the
 * current stage, and the SDK_CLIENT_READY stage ends a purchase. initialize must run before
 * anything else, and the host activity must forward its lifecycle, result, permission and
 * back-press calls.
 */
package com.telsanor.platform.android.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.telsanor.PaymentAPI;
import com.telsanor.payment.CultureLandResultPay;
import com.telsanor.payment.Payment;
import com.telsanor.payment.ProductWrapper;
import com.telsanor.payment.PurchaseWrapper;
import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.activity.PaymentActivity;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.base.NMRequestCode;
import com.telsanor.platform.android.model.PaymentTransaction;
import com.telsanor.platform.android.model.PaymentTransactionJsonModel;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a single purchase in instance fields, so a second requestPayment before the
 * first finishes overwrites the product IDs the pending callbacks will read.
 */
public class PaymentBridge {
    private static final String TAG = PaymentBridge.class.getName();

    private Activity mActivity = null;
    /**
     * mNextmovePID is sent to the server as the pid when asking for a transaction ID, and
     * mStorePID is the product code given to the store. setStatus(SDK_CLIENT_READY) clears both.
     */
    private String mNextmovePID = null;
    private String mStorePID = null;
    /**
     * Starts as an empty object so getTransactionID and the cancel request have something to read
     * before the server answers. validResponseBody replaces it with each accepted server reply.
     */
    private PaymentTransaction mPaymentTransaction = new PaymentTransaction();
    /**
     * Kept in a field because the asynchronous server callbacks later consume and report this same
     * purchase.
     */
    private PurchaseWrapper mPurchaseWrapper = null;

    /**
     * Written only through setStatus, and read here only in log output.
     */
    private PaymentStatus mPaymentStatus = PaymentStatus.SDK_CLIENT_NONE;

    public interface GetProductsCallback {
        void doGetProducts();
    }
    private GetProductsCallback getProductsCallback = null;

    /**
     * Created only for the Google store. onStart registers the receiver and onStop unregisters it.
     */
    private IntentFilter mPromoFilter = null;
    private PromotionReceiver mPromotionReceiver = null;

    private OnPaymentListener mOnPaymentListener = null;

    /**
     * Success makes the bridge READY for payments. Failure drops back to SDK_CLIENT_NONE and
     * reports through mOnPaymentListener, which initialize sets before it starts the library.
     */
    Payment.OnInitializeListener initializeListener = new Payment.OnInitializeListener() {
        @Override
        public void onSuccess() {
            Log.v(TAG, "OnInitializeListener.onSuccess()");
            setStatus(PaymentStatus.SDK_CLIENT_READY);
        }

        @Override
        public void onFail(String message) {
            String failMessage = "OnInitializeListener.onFail() message: " + message;
            Log.v(TAG, failMessage);
            setStatus(PaymentStatus.SDK_CLIENT_NONE);

            Log.showLog(mActivity, failMessage);
            mOnPaymentListener.onFail(failMessage);
        }
    };

    /**
     * The product list itself is not used. A successful fetch only moves the flow on to the
     * inventory query, and a failure ends the attempt in SDK_CLIENT_READY.
     */
    Payment.OnGetProductsListener getProductListener = new Payment.OnGetProductsListener() {
        @Override
        public void onSuccess(List<ProductWrapper> productWrappers) {

            Log.v(TAG, "OnGetProductsListener.onSuccess() productWrappers: " + productWrappers);
            setStatus(PaymentStatus.STORE_GET_INVENTORY);

            try {
                PaymentAPI.getInventory(getInventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String message) {

            Log.v(TAG, "OnGetProductsListener.onFail() message: " + message);
            setStatus(PaymentStatus.SDK_CLIENT_READY);

            Log.showLog(mActivity, message);
            mOnPaymentListener.onFail(message);
        }
    };

    Payment.OnGetInventoryListener getInventoryListener = new Payment.OnGetInventoryListener() {
        @Override
        public void onSuccess(List<PurchaseWrapper> purchaseWrappers) {

            Log.v(TAG, "OnGetInventoryListener.onSuccess() purchaseWrappers: " + purchaseWrappers +
                    ", mPaymentStatus: " + mPaymentStatus);

            // For Google, the first purchase in a non-null inventory list is completed and the
            // method returns, so no new payment is started on this pass. That purchase runs to
            // READY, which clears mStorePID, and the caller gets the result for the earlier
            // purchase instead of the product just requested.
            if(Environment.getInstance().getStore() == AppConfig.Store.GOOGLE) {
                if (purchaseWrappers != null) {
                    // An unfinished purchase left in the inventory is completed first.
                    for (PurchaseWrapper purchaseWrapper : purchaseWrappers) {
                        requestCompletePurchaseToSDKServer(purchaseWrapper);
                        return;
                    }
                }
            }

            // mStorePID is null when the chain was started by the public getProducts rather than
            // by requestPayment. The inventory check then ends here without a payment, after any
            // Google leftover has been completed.
            if(mStorePID != null) {
                setStatus(PaymentStatus.STORE_PAYMENTING);

                try {
                    // Passes the server-issued transaction ID, so the store purchase is tied to
                    // the transaction that requestGetTransactionIDFromSDKServer stored.
                    PaymentAPI.requestPayment(mActivity, mPaymentTransaction.getTransactionID(),
                            mStorePID, requestPaymentListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFail(String message) {

            Log.v(TAG, "OnGetInventoryListener.onFail() message: " + message);
            setStatus(PaymentStatus.SDK_CLIENT_READY);

            Log.showLog(mActivity, message);
            mOnPaymentListener.onFail(message);
        }
    };

    /**
     * After the store consumes the item, the server is told the consume is complete. A consume
     * failure ends the attempt without reporting success.
     */
    Payment.OnConsumeListener consumeListener = new Payment.OnConsumeListener() {
        @Override
        public void onSuccess(PurchaseWrapper purchaseWrapper) {
            Log.v(TAG, "OnConsumeListener.onSuccess() purchaseWrapper: " + purchaseWrapper.getData());

            requestCompleteConsumeToSDKServer(purchaseWrapper);
        }

        @Override
        public void onFail(String message) {
            Log.v(TAG, "OnConsumeListener.onFail() message: " + message);

            Log.showLog(mActivity, message);
            mOnPaymentListener.onFail(message);

            setStatus(PaymentStatus.SDK_CLIENT_READY);
        }
    };

    Payment.OnRequestPaymentListener requestPaymentListener = new Payment.OnRequestPaymentListener() {
        @Override
        public void onSuccess(PurchaseWrapper purchaseWrapper) {
            Log.v(TAG, "OnRequestPaymentListener.onSuccess() purchaseWrapper: " + purchaseWrapper.getData());

            requestCompletePurchaseToSDKServer(purchaseWrapper);
        }

        @Override
        public void onFail(String message) {
            Log.v(TAG, "OnRequestPaymentListener.onFail() message: " + message);
            Log.showLog(mActivity, message);

            // Each store reports a user cancel with its own error code.
            if( Environment.getInstance().getStore() == AppConfig.Store.GOOGLE ) {

                // The check is a substring match on the whole message. For example, a Google
                // message containing "-1005" posts a cancel to the server and calls onUserCanceled
                // instead of onFail.
                if( message.contains("-1005") ) {
                    requestUserCancelToSDKServer();
                    mOnPaymentListener.onUserCanceled();
                } else {
                    mOnPaymentListener.onFail(message);
                }
            }
            else if( Environment.getInstance().getStore() == AppConfig.Store.ONESTORE ) {

                if( message.contains("\"errCode\":\"9100\"") ) {
                    requestUserCancelToSDKServer();
                    mOnPaymentListener.onUserCanceled();
                } else {
                    mOnPaymentListener.onFail(message);
                }
            }
            else if( Environment.getInstance().getStore() == AppConfig.Store.SAMSUNG ) {

                if( message.contains("\"errCode\":\"1\"") ) {
                    requestUserCancelToSDKServer();
                    mOnPaymentListener.onUserCanceled();
                } else {
                    mOnPaymentListener.onFail(message);
                }
            }
            else {
                mOnPaymentListener.onFail(message);
            }

            // Runs after every branch, so the product IDs are cleared whether the payment was
            // cancelled or failed. The cancel request needs only mPaymentTransaction, which is not
            // cleared.
            setStatus(PaymentStatus.SDK_CLIENT_READY);
        }
    };

    /**
     * Stores other than Google keep a null filter and receiver, so onStart and unregisterReceiver
     * do nothing for them.
     */
    public PaymentBridge() {
        Log.v(TAG, "PaymentBridge()");

        if(Environment.getInstance().getStore() == AppConfig.Store.GOOGLE) {
            mPromoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            mPromotionReceiver = new PromotionReceiver();
        }
    }

    /**
     * Must be called before requestPayment, because every callback reports through the activity
     * and listener stored here. The store-specific key or ID is pushed into PaymentAPI, and the
     * Samsung branch sets nothing extra.
     */
    public void initialize(Activity activity, PaymentInfo paymentInfo, OnPaymentListener onPaymentListener) {

        Log.v(TAG, "initialize() activity: [" + activity + "], paymentInfo: [" + paymentInfo +
                "], onPaymentListener: [" + onPaymentListener + "]");

        mActivity = activity;
        mOnPaymentListener = onPaymentListener;

        PaymentAPI.setMode(Environment.getInstance().getPaymentMode());

        AppConfig.Store store = Environment.getInstance().getStore();
        PaymentAPI.setStore(store);
        if (store ==AppConfig.Store.GOOGLE){
            PaymentAPI.setBase64PublicKey(paymentInfo.mGooglePublicKey);
        } else if (store ==AppConfig.Store.ONESTORE){
            PaymentAPI.setAppId(paymentInfo.mOneStoreAppId);
        } else if (store ==AppConfig.Store.CULTURE) {
            PaymentAPI.setAppCode(paymentInfo.mCultureAppCode);
        } else if (store ==AppConfig.Store.SAMSUNG) {
        }

        PaymentAPI.setProducts(paymentInfo.mProducts);

        // INITING is set first. For Culture, which uses no store library, the bridge becomes READY
        // at once. For other stores READY comes only from initializeListener.onSuccess.
        setStatus(PaymentStatus.SDK_CLIENT_INITING);
        if (Environment.getInstance().getStore() == AppConfig.Store.CULTURE) {
            setStatus(PaymentStatus.SDK_CLIENT_READY);
        } else {
            try {
                PaymentAPI.initialize(activity, Environment.getInstance().getCheckPaymentJar(), initializeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new receiver when an earlier unregisterReceiver nulled it. After onDestroy has
     * nulled mPromoFilter, nothing is registered again.
     */
    public void onStart() {

        Log.v(TAG, "onStart() mActivity: " + mActivity + ", mPromotionReceiver: "
                + mPromotionReceiver + ", mPromoFilter: " + mPromoFilter);

        if(Environment.getInstance().getStore() == AppConfig.Store.GOOGLE) {
            if (mActivity != null && mPromoFilter != null) {

                if (mPromotionReceiver == null) {
                    mPromotionReceiver = new PromotionReceiver();
                }

                mActivity.registerReceiver(mPromotionReceiver, mPromoFilter);
            }
        }
    }

    public void onResume() {
        Log.v(TAG, "onResume()");
    }

    /**
     * Starts the store chain of products, then inventory, then payment. Each exception thrown
     * while starting a step is only printed, which leaves the status at STORE_GET_PRODUCTS.
     */
    private void getProductsFromStore() {

        Log.v(TAG, "marketGetProducts()");
        setStatus(PaymentStatus.STORE_GET_PRODUCTS);

        try {
            PaymentAPI.getProducts(mActivity, getProductListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getProducts() {
        getProductsFromStore();
    }

    public void onPause() {
        Log.v(TAG, "onPause() mActivity: " + mActivity + ", mPromotionReceiver: "
                + mPromotionReceiver);
    }

    /**
     * The receiver is nulled only when unregistering succeeds. After a failure the same instance
     * is kept for the next onStart.
     */
    private void unregisterReceiver() {
        Log.v(TAG, "unregisterReceiver() mActivity: " + mActivity + ", mPromotionReceiver: "
                + mPromotionReceiver);
        if(Environment.getInstance().getStore() == AppConfig.Store.GOOGLE) {
            if (mActivity != null && mPromotionReceiver != null) {
                try {
                    mActivity.unregisterReceiver(mPromotionReceiver);
                    mPromotionReceiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onStop() {

        Log.v(TAG, "onStop() mActivity: " + mActivity + ", mPromotionReceiver: "
                + mPromotionReceiver);

        unregisterReceiver();
    }

    /**
     * Culture never started PaymentAPI, so only other stores dispose it. The filter is nulled so a
     * later onStart registers nothing.
     */
    public void onDestroy() {

        Log.v(TAG, "onDestroy()");

        if (Environment.getInstance().getStore() != AppConfig.Store.CULTURE)
            PaymentAPI.dispose();
        if (mPromotionReceiver != null) {
            unregisterReceiver();
            mPromotionReceiver = null;
        }
        mPromoFilter = null;

        if(getProductsCallback != null) {
            getProductsCallback = null;
        }
    }

    /**
     * Returns whether the result was consumed. Culture results go to onPaymentActivityResult, and
     * results for every other store go to the store library.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult()");

        return Environment.getInstance().getStore() == AppConfig.Store.CULTURE
                ? onPaymentActivityResult(requestCode, resultCode, data)
                : PaymentAPI.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only the request code that requestPaymentAtStore used to launch PaymentActivity, and
     * claims that code whatever the result. A result code other than OK or CANCELED is claimed but
     * reports nothing and leaves the status unchanged.
     */
    public boolean onPaymentActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;

        if (requestCode == NMRequestCode.PAYMENT_BRIDGE_REQUEST_CODE) {
            result = true;

            if (resultCode == Activity.RESULT_OK) {

                String message = data.getStringExtra("message");
                String jsonData = data.getStringExtra("jsonData");

                // The activity's jsonData is turned into a CultureLandResultPay and wrapped as a
                // PurchaseWrapper, so Culture success is reported in the same NMPurchase form as
                // other stores. The Culture path has no server purchase or consume steps.
                CultureLandResultPay cultureLandResultPay = new Gson().fromJson(jsonData, CultureLandResultPay.class);
                PurchaseWrapper purchaseWrapper = new PurchaseWrapper(cultureLandResultPay);

                // The success report is sent first, and the READY status set afterwards clears the
                // product IDs for the next purchase.
                returnSuccessOrPrevpayment(purchaseWrapper);
                setStatus(PaymentStatus.SDK_CLIENT_READY);

            } else if (resultCode == Activity.RESULT_CANCELED) {

                String message = data.getStringExtra("message");
                mOnPaymentListener.onFail(message);
                setStatus(PaymentStatus.SDK_CLIENT_READY);
            }
        }

        return result;
    }

    /**
     * Permission results are forwarded only to a store library that was initialized, so Culture is
     * skipped.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v(TAG, "onRequestPermissionsResult()");

        if (Environment.getInstance().getStore() != AppConfig.Store.CULTURE)
            PaymentAPI.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Culture has no store UI to dismiss, so it never claims the back press. Other stores let
     * PaymentAPI decide.
     */
    public boolean onBackPressed() {
        Log.v(TAG, "onBackPressed()");

        return Environment.getInstance().getStore() == AppConfig.Store.CULTURE
                ? false
                : PaymentAPI.handleBackPressed();
    }

    /// for payment start ///

    private boolean validUserData() {

        boolean result = true;
        // A missing session and a session without a user are treated the same way. The method
        // returns false at once, and onFail reaches the listener only when the dialog's OK button
        // is tapped.
        User user = TelsanorSDKCore.session == null ? null : TelsanorSDKCore.session.getUser();

        if(user == null) {
            result = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle("No user data")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mOnPaymentListener.onFail(
                                setFailString("99999", "No user info")
                            );
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return result;
    }

    private boolean isGuest() {

        boolean result = false;
        // Reads the session user with no null check, so it relies on validUserData having passed
        // first, as requestPayment does.
        User user = TelsanorSDKCore.session.getUser();

        // For a guest the method returns true and the purchase continues only from the dialog.
        // "Yes" requests the transaction ID and "No" reports a failure.
        if( user.isGuest() ) {
            result = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle("알림")
                    .setMessage("게스트 유저는 앱 삭제 시 구매 상품 등을 복구 할 수 없습니다.\n계속 진행 하시겠습니까?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestGetTransactionIDFromSDKServer();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mOnPaymentListener.onFail(
                                setFailString("99999", "Guest user click 'No'!!!")
                            );
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return result;
    }

    /**
     * The IDs are stored before the user checks, because the guest dialog and the later
     * asynchronous steps read them from the fields.
     */
    public void requestPayment(String nextmovePID, String storePID) {

        Log.v(TAG, "requestPayment() nextmovePID: [" + nextmovePID + "], storePID: ["
                + storePID + "]");

        mNextmovePID = nextmovePID;
        mStorePID = storePID;

        if( validUserData() ) {
            // Guests continue only after confirming the dialog.
            if( !isGuest() ) {
                requestGetTransactionIDFromSDKServer();
            }
        }
    }

    /**
     * Runs only after the server has issued a transaction ID. For Culture, PaymentActivity
     * receives the store product code and the check-jar setting, and its result comes back to
     * onPaymentActivityResult.
     */
    private void requestPaymentAtStore() {

        if (Environment.getInstance().getStore() == AppConfig.Store.CULTURE) {
            Intent intent = new Intent(mActivity, PaymentActivity.class);
            intent.putExtra("ProductCode", mStorePID);
            intent.putExtra("checkJar", Environment.getInstance().getCheckPaymentJar());
            mActivity.startActivityForResult(intent, NMRequestCode.PAYMENT_BRIDGE_REQUEST_CODE);
        } else {
            getProductsFromStore();
        }
    }

    /**
     * Reaching SDK_CLIENT_READY marks the end of a purchase. Clearing the IDs there stops a later
     * inventory callback from starting a payment for a product that was already handled.
     */
    private void setStatus(PaymentStatus paymentStatus) {

        Log.v(TAG, "setStatus() paymentStatus: " + paymentStatus);

        mPaymentStatus = paymentStatus;
        if (mPaymentStatus == PaymentStatus.SDK_CLIENT_READY) {
            mNextmovePID = null;
            mStorePID = null;
        }
    }

    /**
     * Both store branches make the same onSuccess call. The message carries the raw purchase JSON,
     * and the NMPurchase carries the parsed purchase plus the current transaction ID.
     */
    private void returnSuccessOrPrevpayment(PurchaseWrapper purchaseWrapper) {

        Log.v(TAG, "returnSuccessOrPrevpayment() getTransactionID(): ["
                + mPaymentTransaction.getTransactionID() + "], mStorePID: ["
                + mStorePID + "], mPaymentStatus: [" + mPaymentStatus.getString() + "]" +
                ", purchaseWrapper: [" + purchaseWrapper.getJsonData() + "]");

        // get purchase data from purchaseWrapper.
        String purchaseData = purchaseWrapper.getJsonData();
        Gson gson = new Gson();
        // The store's purchase JSON is parsed into an NMPurchase, which then gets a
        // "transactionId" entry with the transaction ID currently held in mPaymentTransaction.
        NMPurchase nmPurchase = gson.fromJson(purchaseData, NMPurchase.class);
        nmPurchase.put("transactionId", mPaymentTransaction.getTransactionID());
        String message = "success, purchaseWrapper: " + purchaseData;

        if (Environment.getInstance().getStore() == AppConfig.Store.CULTURE) {

            Log.v(TAG, "mOnPaymentListener.onSuccess() mPaymentStatus: " + mPaymentStatus);

            mOnPaymentListener.onSuccess(message, nmPurchase);

        } else {
            Log.v(TAG, "mOnPaymentListener.onSuccess() mPaymentStatus: " + mPaymentStatus );

            mOnPaymentListener.onSuccess(message, nmPurchase);
        }
    }

    /**
     * Builds a JSON string for listener failures. For example, ("99999", "No user info") gives an
     * object whose errCode is "99999" and whose errMsg is "No user info". A JSONException leaves
     * any keys not yet added out of the object.
     */
    private String setFailString(String errCode, String errMsg) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", errCode);
            jsonObject.put("errMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Used for all three server replies that carry a transaction. A server-side failure or a reply
     * with null result data reports onFail and ends the attempt. An accepted reply replaces
     * mPaymentTransaction, so later steps use the ID the server sent back last.
     */
    private boolean validResponseBody(JSONObject responseBody) {

        Log.v(TAG, "validResponseBody()");

        boolean result = true;
        PaymentTransactionJsonModel paymentPAPIPaymentJsonModel =
                PaymentTransactionJsonModel.fromJson(responseBody.toString());

        if (paymentPAPIPaymentJsonModel.isSuccess() == false) {
            result = false;

            Log.v(TAG, "if (!paymentPAPIPaymentJsonModel.isSuccess())");

            mOnPaymentListener.onFail(paymentPAPIPaymentJsonModel.getMessage());
            setStatus(PaymentStatus.SDK_CLIENT_READY);
        } else {
            mPaymentTransaction = paymentPAPIPaymentJsonModel.getResultData();
            if (mPaymentTransaction == null) {
                result = false;

                Log.v(TAG, "if( mPaymentTransaction == null )");

                mOnPaymentListener.onFail("validResponseBody() mPaymentTransaction == null");
                setStatus(PaymentStatus.SDK_CLIENT_READY);
            } else {

                Log.v(TAG, "validResponseBody() getTransactionID(): ["
                        + mPaymentTransaction.getTransactionID() + "]");

                result = true;
            }
        }

        return result;
    }

    /**
     * Sends a GET with the user token, store name, mNextmovePID as pid and the payment mode. Only
     * an accepted reply moves on to the store, and every failure path ends in SDK_CLIENT_READY.
     */
    private void requestGetTransactionIDFromSDKServer() {

        Log.v(TAG, "requestGetTransactionIDFromSDKServer()");
        setStatus(PaymentStatus.SDK_SERVER_GET_TRANSACTION_ID);

        // Reads the session user without a null check, relying on validUserData having passed
        // before this request.
        User user = TelsanorSDKCore.session.getUser();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParams.getTransactionID.token, user.getUserToken());
        params.put(RequestParams.getTransactionID.store, Environment.getInstance().getStore().getName());
        params.put(RequestParams.getTransactionID.pid, mNextmovePID);
        params.put(RequestParams.getTransactionID.mode, Environment.getInstance().getPaymentMode().getName());

        TelsanorHttpClient.getInstance().get(mActivity, Urls.PAYMENT_PAPI_PAYMENT, params,
                new ITelsanorResponse() {
                    @Override
                    public void onSuccess(JSONObject responseBody) {

                        Log.v(TAG, "requestGetTransactionIDFromSDKServer().onSuccess() responseBody: ["
                                + responseBody + "]");

                        if (validResponseBody(responseBody)) {
                            requestPaymentAtStore();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                        Log.v(TAG, "requestGetTransactionIDFromSDKServer().onFailure() errorMessage: ["
                                + errorMessage + "]");

                        mOnPaymentListener.onFail(errorMessage);
                        setStatus(PaymentStatus.SDK_CLIENT_READY);
                    }
                });
    }

    /**
     * Posts a cancel_purchase state for the current transaction. A successful reply is only
     * logged, and a failed one calls onFail even though onUserCanceled has already been delivered.
     * The status is not changed here.
     */
    private void requestUserCancelToSDKServer() {

        Log.v(TAG, "requestUserCancelToSDKServer()");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParams.completePurchase.transactionID, mPaymentTransaction.getTransactionID());
        params.put(RequestParams.completePurchase.state, "cancel_purchase");

        TelsanorHttpClient.getInstance().post(mActivity, Urls.PAYMENT_PAPI_PAYMENT, params,
                new ITelsanorResponse() {
                    @Override
                    public void onSuccess(JSONObject responseBody) {

                        Log.v(TAG, "requestUserCancelToSDKServer().onSuccess() responseBody: ["
                                + responseBody + "]");
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                        Log.v(TAG, "requestUserCancelToSDKServer().onFailure() errorMessage: ["
                                + errorMessage + "]");

                        mOnPaymentListener.onFail(errorMessage);
                    }
                });
    }

    /**
     * Tells the server the store charged the purchase, sending the purchase JSON under the current
     * transaction ID. Only an accepted reply goes on to consume the item at the store.
     */
    private void requestCompletePurchaseToSDKServer(final PurchaseWrapper purchaseWrapper) {

        Log.v(TAG, "requestCompletePurchaseToSDKServer()");

        mPurchaseWrapper = purchaseWrapper;
        setStatus(PaymentStatus.SDK_SERVER_COMPLETE_PURCHASE);

        if(Environment.getInstance().getStore() == AppConfig.Store.GOOGLE) {
            // For Google, the transaction ID is taken from the purchase's own "transactionId"
            // data. A leftover purchase found in the inventory is therefore completed under its
            // own transaction rather than the one just issued.
            mPaymentTransaction.setTransactionID((String)purchaseWrapper.getData().get("transactionId"));
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParams.completePurchase.transactionID, mPaymentTransaction.getTransactionID());
        params.put(RequestParams.completePurchase.state, "complete_purchase");
        params.put(RequestParams.completePurchase.purchaseData, purchaseWrapper.getJsonData());

        TelsanorHttpClient.getInstance().post(mActivity, Urls.PAYMENT_PAPI_PAYMENT, params,
                new ITelsanorResponse() {
                    @Override
                    public void onSuccess(JSONObject responseBody) {

                        Log.v(TAG, "requestCompletePurchaseToSDKServer().onSuccess() responseBody: ["
                                + responseBody + "]");

                        if (validResponseBody(responseBody)) {

                            setStatus(PaymentStatus.STORE_PAYMENT_CONSUME);

                            try {
                                // Consumes the stored mPurchaseWrapper, which is the purchase
                                // passed to this method. consumeListener carries the flow on to
                                // the consume-completion request.
                                PaymentAPI.consume(mPurchaseWrapper, consumeListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                        Log.v(TAG, "requestCompletePurchaseToSDKServer().onFailure() errorMessage: ["
                                + errorMessage + "]");

                        mOnPaymentListener.onFail(errorMessage);
                        setStatus(PaymentStatus.SDK_CLIENT_READY);
                    }
                });
    }

    /**
     * Last server step. An accepted reply reports success and ends the attempt. A reply that
     * validResponseBody rejects reports onFail instead, even though the item was already consumed.
     */
    private void requestCompleteConsumeToSDKServer(PurchaseWrapper purchaseWrapper) {

        Log.v(TAG, "requestCompleteConsumeToSDKServer()");

        mPurchaseWrapper = purchaseWrapper;
        setStatus(PaymentStatus.SDK_SERVER_COMPLETE_PAYMENT_CONSUME);

        if(Environment.getInstance().getStore() == AppConfig.Store.GOOGLE) {
            // Same Google override as in the purchase step, so the consume is recorded under the
            // transaction ID stored in the purchase.
            mPaymentTransaction.setTransactionID((String) purchaseWrapper.getData().get("transactionId"));
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParams.completeConsume.transactionID, mPaymentTransaction.getTransactionID());
        params.put(RequestParams.completeConsume.state, "complete_consume");

        TelsanorHttpClient.getInstance().post(mActivity, Urls.PAYMENT_PAPI_PAYMENT, params,
                new ITelsanorResponse() {
                    @Override
                    public void onSuccess(JSONObject responseBody) {

                        Log.v(TAG, "requestCompleteConsumeToSDKServer().onSuccess()");

                        if (validResponseBody(responseBody)) {

                            returnSuccessOrPrevpayment(mPurchaseWrapper);

                            setStatus(PaymentStatus.SDK_CLIENT_READY);

                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                        Log.v(TAG, "requestCompleteConsumeToSDKServer().onFailure()");

                        // The item is already consumed at the store, so success is still reported.
                        returnSuccessOrPrevpayment(mPurchaseWrapper);

                        setStatus(PaymentStatus.SDK_CLIENT_READY);
                    }
                });
    }

    /**
     * Returns the ID from the latest accepted server reply, or from the Google purchase data that
     * overwrote it. Before any reply, it is whatever the initial empty PaymentTransaction holds.
     */
    public String getTransactionID() {
        return mPaymentTransaction.getTransactionID();
    }
}
