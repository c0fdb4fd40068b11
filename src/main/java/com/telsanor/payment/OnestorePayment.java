/*
 * Implements the Payment contract on top of the Onestore IapPlugin. initialize creates the plugin
 * and must run first: getProducts and requestPayment fail with "mPlugin == null" until it has, and
 * dispose sets the plugin back to null. Both of those calls are asynchronous. Each stores its
 * caller's listener in a field and hands a shared callback object to the plugin, which reports to
 * whichever listener is stored when the reply arrives. getProducts also caches the raw product
 * list, which requestPayment reads to fill the optional confirmation popup. Payment failures reach
 * the listener as JSON text built by setFailString.
 */
package com.telsanor.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.telsanor.PaymentAPI;
import com.telsanor.platform.android.base.util.BaseLog;
import com.telsanor.platform.android.base.util.BaseResUtils;
import com.telsanor.platform.android.base.util.BaseTools;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnestorePayment implements Payment {
    static final String TAG = OnestorePayment.class.getName();
    static final int REQUEST_CODE = 100001;
    private PaymentConfig config;
    /**
     * Listener of the latest getProducts call; the product callback reports to it.
     */
    private Payment.OnGetProductsListener onGetProductslistener;
    /**
     * Activity from the last initialize, getProducts or requestPayment; the popup and the metadata
     * lookup use it.
     */
    private Activity mActivity;
    /**
     * Raw products from the last successful product query, or null before one; requestPayment
     * searches it for the popup's name and price.
     */
    private List<Response.Product> mProducts = null;
    private String mProductCode = null;
    private String mTransactionID = null;

    /**
     * Created in initialize and cleared in dispose; while it is null, getProducts and
     * requestPayment fail at once.
     */
    private IapPlugin mPlugin;

    public OnestorePayment(PaymentConfig config) {
        BaseLog.v(TAG, "OnestorePayment()");

        this.config = config;
    }


    @Override
    public void initialize(Activity activity, final Payment.OnInitializeListener listener) {
        // The plugin is created in "development" mode when PaymentAPI reports development mode,
        // and in "release" mode otherwise.
        String mode = PaymentAPI.isDevelopmentMode() ? "development" : "release";

        BaseLog.v(TAG, "initialize config.getAppId(): " + config.getAppId() + ", mode: " + mode);

        // A null or empty app id stops initialization with an exception rather than a listener
        // failure, since both store requests send it.
        if (TextUtils.isEmpty(config.getAppId())) {
            throw new RuntimeException("Please put your app id.");
        }

        mActivity = activity;
        BaseLog.v(TAG, "Creating Onestore IapPlugin. config.getAppId(): " + config.getAppId());
        mPlugin = IapPlugin.getPlugin(activity, mode);

        // Success follows as soon as getPlugin returns; onFail is never called here.
        listener.onSuccess();
    }

    /**
     * 상품 정보 가져오기
     *
     * @param activity
     * @param listener
     */
    @Override
    public void getProducts(Activity activity, OnGetProductsListener listener) {
        BaseLog.v(TAG, "getProducts");
        if (mPlugin == null) {
            listener.onFail("mPlugin == null");
        } else {
            // mActivity is non-null here because mPlugin is only set in initialize, after
            // mActivity.
            if (!mActivity.equals(activity)) {
                mActivity = activity;
            }

            // Stored before the request so the shared callback can find it; a second call before
            // the first reply replaces it.
            onGetProductslistener = listener;
            mPlugin.sendCommandProductInfo(sendCommandProductInfoCallback, ProcessType.FOREGROUND_IF_NEEDED, config.getAppId());
        }
    }

    /**
     * Shared handler for all product queries: result code "0000" is success, and any other code
     * forwards the store's message to onFail.
     */
    private IapPlugin.AbsRequestCallback sendCommandProductInfoCallback = new IapPlugin.AbsRequestCallback() {
        @Override
        protected void onResponse(Response response) {
            BaseLog.v(TAG, "sendCommandProductInfoCallback.onResponse response: " + response);

            if (response == null) {
                onGetProductslistener.onFail("sendCommandProductInfo - onResponse() response is null");

            } else if (!"0000".equals(response.result.code)) {
                onGetProductslistener.onFail(response.result.message);

            } else {
                // The raw list is cached for requestPayment even when it is null; the wrappers
                // built below go only to the listener.
                mProducts = response.result.product;
                List<ProductWrapper> products = new ArrayList<ProductWrapper>();

                // A success without a product list yields an empty list rather than a failure.
                if (response.result.product != null) {
                    for (Response.Product product : response.result.product) {
                        ProductWrapper productWrapper = new ProductWrapper(product);
                        products.add(productWrapper);
                    }
                }

                onGetProductslistener.onSuccess(products);
            }
        }

        @Override
        public void onError(String reqid, String errcode, String errmsg) {
            BaseLog.v(TAG, "sendCommandProductInfoCallback.onError reqid: " + reqid + ", errcode: " + errcode + ", errmsg: " + errmsg);
            // Transport errors pass the plain message, not the JSON format used on the payment
            // path.
            onGetProductslistener.onFail(errmsg);
        }
    };

    /**
     * Listener of the latest requestPayment; both the payment callback and the popup's No button
     * read it.
     */
    private Payment.OnRequestPaymentListener onRequestPaymentListener = null;

    /**
     * Maps the plugin's payment reply onto the listener: a null reply fails with code 99999, a
     * code other than "0000" passes its code and message through setFailString, and anything else
     * is a success.
     */
    private IapPlugin.AbsRequestCallback snedPaymentRequestCallback = new IapPlugin.AbsRequestCallback() {
        @Override
        protected void onResponse(Response response) {
            BaseLog.v(TAG, "snedPaymentRequestCallback.onResponse response: " + response);

            if (response == null) {
                onRequestPaymentListener.onFail(setFailString("99999", "sendPaymentRequest - onResponse() response is null"));

            } else if (!"0000".equals(response.result.code)) {
                onRequestPaymentListener.onFail(setFailString(response.result.code, response.result.message));

            } else {
                // The whole Response.Result is wrapped; PurchaseWrapper.getData later reads its
                // receipt, its txid and its first product.
                PurchaseWrapper purchaseWrapper = new PurchaseWrapper(response.result);
                onRequestPaymentListener.onSuccess(purchaseWrapper);
            }
        }

        @Override
        public void onError(String reqid, String errcode, String errmsg) {
            BaseLog.v(TAG, "snedPaymentRequestCallback.onError errcode: " + errcode + ", errmsg: " + errmsg);
            onRequestPaymentListener.onFail(setFailString(errcode, errmsg));
        }
    };

    /**
     * 제품 구매
     *
     * @param activity
     * @param transactionID
     * @param productCode
     * @param listener
     */
    @Override
    public void requestPayment(Activity activity, String transactionID, String productCode, OnRequestPaymentListener listener) {
        BaseLog.v(TAG, "requestPayment() " + "config.getAppId(): [" + config.getAppId() + "], transactionID: [" + transactionID + "], productCode: [" + productCode + "]");

        if (mPlugin == null) {
            // Unlike the callbacks, this failure text is plain, not JSON.
            listener.onFail("mPlugin == null");

        } else {
            // Stored in fields because sendPaymentRequest may run later from the dialog's Yes button
            // and reads them from there.
            mActivity = activity;
            mProductCode = productCode;
            mTransactionID = transactionID;
            onRequestPaymentListener = listener;

            // The popup is opt-in through application metadata: only a value equal to "yes",
            // ignoring case, enables it, and a missing key leaves it off.
            String useOnestoreConfirmPopup = BaseTools.getMetadata(mActivity, "com.telsanor.sdk.useOnestoreConfirmPopup");
            BaseLog.v(TAG, "requestPayment() useOnestoreConfirmPopup: " + useOnestoreConfirmPopup);

            if (useOnestoreConfirmPopup != null && useOnestoreConfirmPopup.equalsIgnoreCase("yes")) {
                // These defaults show when the product was never cached: price 0 and an empty
                // name.
                Double price = 0.0;
                String name = null;
                if (mProducts != null) {
                    for (Response.Product product : mProducts) {
                        // Matching ignores case, so a cached id "Gem_1" matches productCode
                        // "gem_1"; the first match wins.
                        if (product.id.equalsIgnoreCase(mProductCode)) {
                            name = product.name;
                            price = product.price;
                            break;
                        }
                    }
                }

                // The confirmation text is looked up by resource name, and the id is checked
                // against 0 below before use.
                int idMessage = BaseResUtils.getStringId(mActivity, "telsanor_sdk_dialog_onestore_confirm_message");
                if (idMessage != 0) {
                    String message = mActivity.getString(idMessage);
                    // Placeholders are replaced literally; the price is truncated to an int, so
                    // 1100.0 prints as "1100" and 1100.9 also as "1100".
                    message = message.replace("{price}", "" + price.intValue());
                    message = message.replace("{name}", name == null ? "" : name);

                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle("알림")
                            .setMessage(message)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendPaymentRequest();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining reports code 99999, and no payment request is
                                    // sent.
                                    onRequestPaymentListener.onFail(setFailString("99999", "User click 'No' button!"));
                                }
                            })
                            .create();

                    dialog.show();
                } else {
                    // Without its message the popup cannot show, so it pays as with the popup off.
                    sendPaymentRequest();
                }

            } else {
                sendPaymentRequest();
            }
        }
    }

    private void sendPaymentRequest() {
        // Uses the product code and transaction id saved by requestPayment; the transaction id is
        // sent as the request's tid, and the reply comes back through snedPaymentRequestCallback.
        PaymentParams params = new PaymentParams.Builder(config.getAppId(), mProductCode)
                .addTid(mTransactionID)
                .build();

        mPlugin.sendPaymentRequest(snedPaymentRequestCallback, params);
    }

    /**
     * 가지고있는 상품 정보를 얻어옵니다.
     */
    @Override
    public void getInventory(OnGetInventoryListener listener) {
        BaseLog.v(TAG, "getInventory");

        if (mPlugin == null) {
        } else {
            // Reports an empty inventory; the plugin is not queried.
            List<PurchaseWrapper> purchaseWrappers = new ArrayList<PurchaseWrapper>();
            listener.onSuccess(purchaseWrappers);
        }
    }

    /**
     * 아이템 소비 처리
     *
     * @param purchase
     * @param listener
     */
    @Override
    public void consume(PurchaseWrapper purchase, OnConsumeListener listener) {
        BaseLog.v(TAG, "consume");

        if (mPlugin == null) {
        } else {
            // Hands the same purchase back as consumed, without contacting the store.
            listener.onSuccess(purchase);
        }
    }

    /**
     * 사용 종료
     */
    @Override
    public void dispose() {
        BaseLog.v(TAG, "dispose");

        // The null check makes repeated dispose calls harmless; clearing the field makes later
        // getProducts and requestPayment fail.
        if (mPlugin != null) {
            BaseLog.v(TAG, "release plugin");
            mPlugin.exit();
            mPlugin = null;
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        BaseLog.v(TAG, "handleActivityResult");
        boolean handled = false;

        // Every activity result is reported as not handled.
        return handled;
    }

    @Override
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseLog.v(TAG, "handleRequestPermissionsResult requestCode: " + requestCode);
    }

    @Override
    public boolean handleBackPressed() {
        BaseLog.v(TAG, "handleBackPressed");
        return false;
    }

    /**
     * Builds the JSON failure text for the payment path. For example, ("99999", "x") gives
     * {"errCode":"99999","errMsg":"x"}. A null message leaves errMsg out, and if put fails, the
     * partly filled object is still returned.
     */
    private String setFailString(String errCode, String errMsg){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", errCode);
            jsonObject.put("errMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
