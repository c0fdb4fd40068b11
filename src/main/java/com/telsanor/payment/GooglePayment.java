/*
 * Wraps the Google Play in-app billing IabHelper behind the same Payment interface. Every
 * operation is asynchronous and reports through a saved listener. initialize starts helper setup,
 * and getProducts queries SKU details in batches of ten, chaining each batch from the previous
 * callback and collecting the results in productWrappers. requestPayment launches the purchase
 * flow, whose result only arrives once the host forwards activity results to handleActivityResult.
 * Purchase, inventory and consume results are priced by looking up the SKU in productWrappers, so
 * getProducts must finish first, and every helper callback returns early once dispose has nulled
 * mHelper.
 */
package com.telsanor.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.iab.IabHelper;
import com.android.iab.IabResult;
import com.android.iab.Inventory;
import com.android.iab.Purchase;
import com.android.iab.SkuDetails;
import com.telsanor.PaymentAPI;
import com.telsanor.platform.android.base.NMRequestCode;
import com.telsanor.platform.android.base.util.BaseLog;

import java.util.ArrayList;
import java.util.List;

public class GooglePayment implements Payment {
    private final static String TAG = "Telsanor::" + GooglePayment.class.getName();

    private PaymentConfig config;

    public GooglePayment(PaymentConfig config)
    {
        this.config = config;
    }

    /**
     * Null before initialize and after dispose. Each public call and callback checks it.
     */
    private IabHelper mHelper;

    @Override
    public void initialize(Activity activity, OnInitializeListener initializeListener)
    {
        BaseLog.v(TAG, "initialize");
        if (TextUtils.isEmpty(config.getBase64PublicKey())) {
            throw new RuntimeException("Please put your app's public key.");
        }

        BaseLog.v(TAG, "Creating IAB helper.");

        // The helper uses the public key to check purchase signatures.
        mHelper = new IabHelper(activity, config.getBase64PublicKey());
        mHelper.enableDebugLogging(PaymentAPI.isDevelopmentMode());

        BaseLog.v(TAG, "Starting setup.");
        mOnInitializeListener = initializeListener;
        // The outcome reaches mOnIabSetupFinishedListener, which reads the listener saved on the
        // line above; that is why it is saved before setup starts.
        mHelper.startSetup(mOnIabSetupFinishedListener);
    }

    private OnInitializeListener mOnInitializeListener = null;
    private IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
    {
        @Override
        public void onIabSetupFinished(IabResult result)
        {
            BaseLog.v(TAG, "mHelper.startSetup.onIabSetupFinished");

            // A null helper means the object was disposed before setup finished, so nothing is
            // reported.
            if (mHelper == null) return;

            if (!result.isSuccess()) {
                mOnInitializeListener.onFail(result.toString());
            } else {
                BaseLog.v(TAG, "Setup finished.");
                mOnInitializeListener.onSuccess();
            }
        }
    };

    /**
     * The largest number of product IDs sent in one query. For example, 23 configured IDs go out
     * as batches of 10, 10 and 3.
     */
    private final int QUERY_LIST_MAX_CNT = 10;

    /**
     * Product IDs still to be queried. setQueryList drains this list as each batch is taken.
     */
    private ArrayList<String> startList = null;
    /**
     * The IDs of the batch in flight, read back when its result arrives.
     */
    private ArrayList<String> queryList = null;

    // sourceList 앞에서부터 최대 maxCnt개를 꺼내 destList로 옮긴다 (빈 값은 건너뜀)
    private void setQueryList(List<String> destList, List<String> sourceList, int maxCnt)
    {
        BaseLog.v(TAG, "setQueryList sourceList.size(): " + sourceList.size());
        for (int i = 0; i < maxCnt; i++) {
            // sourceList must not be empty on entry, because get(0) on an empty list throws. Null
            // or empty IDs are removed from the source but not copied.
            String node = sourceList.get(0);
            BaseLog.v(TAG, "setQueryList sourceList[" + i + "]: " + node + ", node.length(): " + node.length());
            if (node != null && node.length() != 0) {
                destList.add(node);
            }
            // Taking IDs off the front is what moves startList on between batches.
            sourceList.remove(0);
            if (sourceList.size() == 0) {
                break;
            }
        }
    }

    private void queryInventoryAsync()
    {
        BaseLog.v(TAG, "queryInventoryAsync");

        queryList = new ArrayList<>();
        setQueryList(queryList, startList, QUERY_LIST_MAX_CNT);

        try {
            // Passing true asks the helper for SKU details of the listed IDs as well.
            mHelper.queryInventoryAsync(true, queryList, queryInventoryFinishedListener);
        } catch (Exception e) {
            // A query that throws is reported as a failure, and no further batches are sent.
            onGetProductsListener.onFail("Failed to query inventory: " + e);
        }

    }
    private OnGetProductsListener onGetProductsListener = null;
    /**
     * Products found by every batch so far. generatePurchaseWrapper and the inventory callback
     * also read this list.
     */
    private List<ProductWrapper> productWrappers = new ArrayList<>();
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            BaseLog.v(TAG, "queryInventoryFinishedListener.onQueryInventoryFinished() result: [" + result + "], inventory: [" + inventory + "]");
            if (mHelper == null) return;

            if (result.isFailure())
            {
                // On failure the failed batch is logged, and the IDs left in startList are not
                // queried.
                if (queryList != null) {
                    for (String node : queryList) {
                        BaseLog.v(TAG, "queryList node: " + node);
                    }
                }
                onGetProductsListener.onFail("" + result);
            }
            else
            {
                if (queryList != null) {
                    for (String productId : queryList) {
                        // IDs the store does not know return null details and are left out.
                        SkuDetails skuDetails = inventory.getSkuDetails(productId);
                        if (skuDetails != null) {
                            ProductWrapper productWrapper = new ProductWrapper(skuDetails);
                            productWrappers.add(productWrapper);
                        }
                    }
                }

                // Each successful batch starts the next one from this callback until startList is
                // empty, and only then is the full list reported.
                if (startList.size() != 0) {
                    queryInventoryAsync();
                } else {
                    onGetProductsListener.onSuccess(productWrappers);
                }
            }
        }
    };

    @Override
    public void getProducts(Activity activity, OnGetProductsListener getProductsListener)
    {
        BaseLog.v(TAG, "getProducts");

        // Before initialize or after dispose, this returns without calling the listener.
        if (mHelper == null) return;

        onGetProductsListener = getProductsListener;
        // A clone is drained, so the configured product list keeps all its IDs for later calls.
        startList = (ArrayList<String>) config.getProducts().clone();
        queryInventoryAsync();
    }

    /*
        구매 결과의 가격 정보는 getProducts로 받아 둔 상품 목록에서 찾으므로, requestPayment는 getProducts 이후에 호출해야 한다.
     */
    private OnRequestPaymentListener mOnRequestPaymentListener = null;
    @Override
    public void requestPayment(Activity activity, String transactionID, String productCode, OnRequestPaymentListener requestPaymentListener)
    {
        BaseLog.v(TAG, "requestPayment activity: [" + activity.getLocalClassName() + "], transactionID: [" + transactionID + "], productCode: [" + productCode + "], listener: [" + requestPaymentListener + "]");

        if (mHelper == null) return;

        // The transaction ID is sent as the developer payload and comes back inside the purchase.
        String payload = transactionID;
        mOnRequestPaymentListener = requestPaymentListener;
        try
        {
            // The request code must match the one the host forwards to handleActivityResult. That
            // is where the helper finishes the flow and calls mOnIabPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(activity, productCode, NMRequestCode.GOOGLE_PAYMENT_REQUEST_CODE, mOnIabPurchaseFinishedListener, payload);
        }
        catch (Exception e)
        {
            // An exception while launching is turned into a listener failure.
            mOnRequestPaymentListener.onFail("mHelper.launchPurchaseFlow Exception : " + e.getMessage());
        }
    }
    private IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            BaseLog.v(TAG, "mHelper.launchPurchaseFlow.onIabPurchaseFinished() Purchase finished - result: [" + result + "], purchase: [" + purchase + "]");

            if (mHelper == null) return;

            if (result.isFailure()) {
                mOnRequestPaymentListener.onFail(result.getMessage());
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                mOnRequestPaymentListener.onFail("Error purchasing. Authenticity verification failed.");
                return;
            }

            BaseLog.v(TAG, "Purchase successful.");
            // If the SKU was not loaded by getProducts, the wrapper is null and onSuccess receives
            // null.
            PurchaseWrapper purchaseWrapper = generatePurchaseWrapper(purchase);
            mOnRequestPaymentListener.onSuccess(purchaseWrapper);
        }
    };

    private PurchaseWrapper generatePurchaseWrapper(Purchase purchase)
    {
        PurchaseWrapper purchaseWrapper = null;

        BaseLog.v(TAG, "generatePurchaseWrapper() purchase: " + purchase + ", productWrappers: " + productWrappers);
        if (productWrappers != null) {
            // A linear search by SKU, in which the first product with the same SKU wins.
            for (ProductWrapper productWrapper : productWrappers) {
                SkuDetails skuDetails = (SkuDetails) productWrapper.getProduct();
                BaseLog.v(TAG, "skuDetails: " + skuDetails);
                if (purchase.getSku().equals(skuDetails.getSku())) {
                    Double priceAmountMicros = skuDetails.getPriceAmountMicros();
                    // Micros are millionths of the currency unit, so 1,200,000,000 micros gives
                    // 1200.0, stored as the string "1200.0".
                    Double price = priceAmountMicros / 1000000.0;
                    purchaseWrapper = new PurchaseWrapper(purchase, price + "");
                    break;
                }
            }
        }

        BaseLog.v(TAG, "purchaseWrapper: " + purchaseWrapper);

        // Null when the purchased SKU is not among the loaded products.
        return purchaseWrapper;
    }

    private OnGetInventoryListener mOnGetInventoryListener = null;
    @Override
    public void getInventory(OnGetInventoryListener getInventoryListener)
    {
        BaseLog.v(TAG, "getInventory");

        if (mHelper == null) return;

        mOnGetInventoryListener = getInventoryListener;
        mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
    }

    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            BaseLog.v(TAG, "mHelper.queryInventoryAsync.onQueryInventoryFinished() Query inventory finished. result: [" + result + "], inventory: [" + inventory + "]");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                mOnGetInventoryListener.onFail("" + result);
                return;
            }

            BaseLog.v(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload. See verifyDeveloperPayload().
             */
            List<PurchaseWrapper> purchaseWrappers = new ArrayList<PurchaseWrapper>();
            // Only SKUs already in productWrappers are checked, so owned purchases of products not
            // loaded by getProducts are left out.
            if(productWrappers != null) {
                for(ProductWrapper productWrapper : productWrappers)
                {
                    SkuDetails skuDetails = (SkuDetails) productWrapper.getProduct();
                    String sku = skuDetails.getSku();
                    // First find if we own this sku, then gets its purchase info (state, time and etc).
                    Purchase purchase = inventory.getPurchase(sku);

                    // Check purchase if we owned it already.
                    if (purchase != null) {
                        // If developer payload is invalid, don't add the purchase to purchaseWrappers.
                        if (!verifyDeveloperPayload(purchase)) {
                            // A purchase that fails the payload check is skipped rather than
                            // failing the whole query.
                            continue;
                        }

                        PurchaseWrapper purchaseWrapper = generatePurchaseWrapper(purchase);
                        purchaseWrappers.add(purchaseWrapper);
                    }
                }
            }

            mOnGetInventoryListener.onSuccess(purchaseWrappers);
        }
    };

    private OnConsumeListener mOnConsumeListener = null;
    @Override
    public void consume(PurchaseWrapper purchaseWrapper, OnConsumeListener consumeListener)
    {
        BaseLog.v(TAG, "consume");
        if (mHelper == null) return;

        // The wrapper must hold a Google Purchase, as the ones built by this class do; any other
        // content fails the cast.
        Purchase purchase = (Purchase) purchaseWrapper.getPurchase();
        mOnConsumeListener = consumeListener;
        mHelper.consumeAsync(purchase, mOnConsumeFinishedListener);
    }

    private IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            BaseLog.v(TAG, "mHelper.consumeAsync.onConsumeFinished Consumption finished. Purchase: [" + purchase + "], result: [" + result + "]");

            if (result.isFailure()) {
                mOnConsumeListener.onFail("" + result);
            }
            else {
                // The consumed purchase is wrapped again so the listener gets it together with its
                // price.
                mOnConsumeListener.onSuccess(generatePurchaseWrapper(purchase));
            }
        }
    };

    @Override
    public void dispose()
    {
        BaseLog.v(TAG, "dispose");
        if (mHelper != null)
        {
            BaseLog.v(TAG, "release helper");

            mHelper.dispose();
            // With the helper nulled, pending callbacks return without reporting and public calls
            // return early.
            mHelper = null;
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        BaseLog.v(TAG, "handleActivityResult");

        // The helper returns whether it recognised the request code and handled the result.
        // Without a helper, nothing is handled.
        return (mHelper == null) ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        BaseLog.v(TAG, "handleRequestPermissionsResult");
    }

    /**
     * Called by the purchase-finished and inventory callbacks before a purchase is wrapped.
     */
    private boolean verifyDeveloperPayload(Purchase purchase)
    {
        BaseLog.v(TAG, "verifyDeveloperPayload");
        String payload = purchase.getDeveloperPayload();

        // payload 내용은 검증하지 않고 항상 통과시킨다.
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        BaseLog.v(TAG, "handleBackPressed");
        // Back presses are never consumed here.
        return false;
    }
}
