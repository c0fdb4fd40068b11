/*
 * Wraps a purchase result from any supported store as an untyped object and flattens it into a
 * string-keyed map for callers. getData chooses the store by the exact runtime class name and
 * copies that store's fields under the public key constants. An object of any other class yields
 * an empty map. getJsonData serializes that map with Gson, and wrap turns a raw list into
 * wrappers.
 */
package com.telsanor.payment;

import com.android.iab.Purchase;
import com.google.gson.Gson;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseWrapper {
    public final static String REQUEST_PRODUCT_CODE = "REQUEST_PRODUCT_CODE";
    public final static String PREV_PRODUCT_CODE = "PREV_PRODUCT_CODE";

    /**
     * Price keys: only the google key reads this wrapper's optional price field, while the other
     * stores take the price from the purchase object itself.
     */
    public final static String GOOGLE_PRICE = "google_price";
    public final static String ONESTORE_PRICE = "onestore_price";
    public final static String CULTURE_LAND_PRICE = "culture_price";

    /**
     * Filled from the Google purchase's developer payload, the same value also stored under
     * developerPayload.
     */
    public final static String NEXTMOVE_TRANSACTION_ID = "transactionId";

    public final static String GOOGLE_PLAY_ORDER_ID = "orderId";
    public final static String GOOGLE_PLAY_SKU = "sku";
    public final static String GOOGLE_PLAY_PURCHASE_TIME = "purchaseTime";
    public final static String GOOGLE_PLAY_PURCHASE_STATE = "purchaseState";
    public final static String GOOGLE_PLAY_DEVELOPER_PAYLOAD = "developerPayload";
    public final static String GOOGLE_PLAY_TOKEN = "token";
    public final static String GOOGLE_PLAY_SIGNATURE = "signature";

    public final static String ONESTORE_RECEIPT = "receipt";
    public final static String ONESTORE_TXID = "txid";
    public final static String ONESTORE_PRODUCT_ID = "productId";
    public final static String ONESTORE_NAME = "name";

    public final static String CULTURE_LAND_PRODUCT_CODE = "cultureLandProductCode";
    public final static String CULTURE_LAND_CONTROL_CODE = "controlCode";
    public final static String CULTURE_LAND_CASH_AMOUNT = "cashAmount";
    public final static String CULTURE_LAND_SAFE_AMOUNT = "safeAmount";

    public final static String SAMSUNG_PAYMENT_ID = "mPaymentId";
    public final static String SAMSUNG_PURCHASE_ID = "mPurchaseId";
    public final static String SAMSUNG_PURCHASE_DATE = "mPurchaseDate";
    public final static String SAMSUNG_VERIFY_URL = "mVerifyUrl";
    public final static String SAMSUNG_JSON_STRING = "mJsonString";

    /**
     * Compared exactly with getClass().getName(), so a subclass of these types matches no branch
     * and gets an empty map; the $ form is the runtime name of the nested Response.Result.
     */
    private static final String GOOGLE_PLAY_CLASS_NAME = "com.android.iab.Purchase";
    private static final String ONESTORE_CLASS_NAME = "com.skplanet.dodo.pdu.Response$Result";
    private static final String CULTURE_LAND_CLASS_NAME = "com.telsanor.payment.CultureLandResultPay";
    private static final String SAMSUNG_CLASS_NAME = "com.samsung.android.sdk.iap.lib.vo.PurchaseVo";

    /**
     * Must be non-null, since getData calls getClass() on it.
     */
    private Object purchase = null;
    /**
     * Set only by the two-argument constructor; otherwise it is null, and the Google branch stores
     * that null.
     */
    private String price;

    public PurchaseWrapper(Object purchase) {
        this.purchase = purchase;
    }

    public PurchaseWrapper(Object purchase, String price) {
        this.purchase = purchase;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public Object getPurchase() {
        return purchase;
    }

    /**
     * Builds a new map on each call, and its keys depend on the branch taken; a Response.Result,
     * for example, yields receipt, txid, productId, name and onestore_price.
     */
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<String, Object>();
        String className = purchase.getClass().getName();
        if (GOOGLE_PLAY_CLASS_NAME.equals(className)) {
            Purchase p = ( Purchase ) purchase;
            data.put(PurchaseWrapper.GOOGLE_PLAY_ORDER_ID, p.getOrderId());
            data.put(PurchaseWrapper.GOOGLE_PLAY_SKU, p.getSku());
            data.put(PurchaseWrapper.GOOGLE_PLAY_PURCHASE_TIME, p.getPurchaseTime());
            data.put(PurchaseWrapper.GOOGLE_PLAY_PURCHASE_STATE, p.getPurchaseState());
            data.put(PurchaseWrapper.GOOGLE_PLAY_DEVELOPER_PAYLOAD, p.getDeveloperPayload());
            data.put(PurchaseWrapper.GOOGLE_PLAY_TOKEN, p.getToken());
            data.put(PurchaseWrapper.GOOGLE_PLAY_SIGNATURE, p.getSignature());
            data.put(PurchaseWrapper.GOOGLE_PRICE, price);
            data.put(NEXTMOVE_TRANSACTION_ID, p.getDeveloperPayload());

        } else if (ONESTORE_CLASS_NAME.equals(className)) {
            Response.Result result = ( Response.Result ) purchase;
            // Only the first product of the result is read.
            Response.Product product = result.product.get(0);

            data.put(PurchaseWrapper.ONESTORE_RECEIPT, result.receipt);
            data.put(PurchaseWrapper.ONESTORE_TXID, result.txid);
            data.put(PurchaseWrapper.ONESTORE_PRODUCT_ID, product.id);
            data.put(PurchaseWrapper.ONESTORE_NAME, product.name);

            // The price becomes text, so a price of 1100.0 gives "1100.0", unlike the Onestore
            // popup, which truncates it.
            data.put(PurchaseWrapper.ONESTORE_PRICE, "" + String.valueOf(product.price));

        } else if (CULTURE_LAND_CLASS_NAME.equals(className)) {
            CultureLandResultPay product = ( CultureLandResultPay ) purchase;
            data.put(PurchaseWrapper.CULTURE_LAND_CONTROL_CODE, product.controlCode);
            data.put(PurchaseWrapper.CULTURE_LAND_CASH_AMOUNT, product.cashAmount);
            data.put(PurchaseWrapper.CULTURE_LAND_SAFE_AMOUNT, product.safeAmount);
            data.put(PurchaseWrapper.CULTURE_LAND_PRODUCT_CODE, product.productCode);
            data.put(PurchaseWrapper.CULTURE_LAND_PRICE, product.price);

        } else if (SAMSUNG_CLASS_NAME.equals(className)) {
            PurchaseVo product = ( PurchaseVo ) purchase;
            // This branch stores no price key.
            data.put(PurchaseWrapper.SAMSUNG_PAYMENT_ID, product.getPaymentId());
            data.put(PurchaseWrapper.SAMSUNG_PURCHASE_ID, product.getPurchaseId());
            data.put(PurchaseWrapper.SAMSUNG_PURCHASE_DATE, product.getPurchaseDate());
            data.put(PurchaseWrapper.SAMSUNG_VERIFY_URL, product.getVerifyUrl());
            data.put(PurchaseWrapper.SAMSUNG_JSON_STRING, product.getJsonString());
        }

        return data;
    }

    public String getJsonData() {
        // A new Gson is made per call; the JSON keys are the same constants getData uses.
        return new Gson().toJson(getData());
    }

    /**
     * A null list gives an empty list; otherwise each element is wrapped in order, without a
     * price.
     */
    public static List<PurchaseWrapper> wrap(List<?> purchases) {
        List<PurchaseWrapper> list = new ArrayList<PurchaseWrapper>();
        if (purchases != null) {
            for(Object purchase : purchases) {
                list.add(new PurchaseWrapper(purchase));
            }
            return list;
        } else {
            return list;
        }
    }
}
