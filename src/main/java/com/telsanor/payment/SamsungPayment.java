/*
 * Implements the Payment contract with the Samsung IAP helper. initialize picks the helper's mode,
 * obtains the helper and builds one payment listener that every requestPayment reuses. That
 * listener reports to whichever OnRequestPaymentListener the latest requestPayment stored. Product
 * listing, inventory and consumption answer at once without contacting the store. dispose releases
 * the helper and drops both listeners; after that, getProducts and requestPayment fail with
 * "mIapHelper == null".
 */
package com.telsanor.payment;

import android.app.Activity;
import android.content.Intent;

import com.telsanor.PaymentAPI;
import com.telsanor.platform.android.base.util.BaseLog;
import com.telsanor.platform.android.base.util.BaseTools;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPayment implements Payment {
    static final String TAG = SamsungPayment.class.getName();

    private Activity mActivity;
    private String mProductCode = null;
    /**
     * Null before initialize and after dispose.
     */
    private SamsungIapHelper mIapHelper = null;
    // 0: production, 1: test success, -1: test failure
    private int mIapMode = -1;

    /**
     * The config is neither stored nor read.
     */
    public SamsungPayment(PaymentConfig config) {

    }

    @Override
    public void initialize(Activity activity, final OnInitializeListener listener) {
        BaseLog.v(TAG, "initialize");

        mActivity = activity;
        // Release gives 0 and development gives 1. A development build whose fail-test metadata is
        // "yes" in any case switches to -1; release ignores that metadata.
        mIapMode = PaymentAPI.isDevelopmentMode() ? 1 : 0;

        if (mIapMode != 0) {
            String paymentFailTest = BaseTools.getMetadata(mActivity, "com.telsanor.sdk.samsung.payment.fail.test");
            if (paymentFailTest != null && paymentFailTest.equalsIgnoreCase("yes")) {
                mIapMode = -1;
            }
        }

        BaseLog.v(TAG, "Creating Samsung IapPlugin. mIapMode: " + mIapMode);
        // get the SamsungIapHelper instance.
        mIapHelper = SamsungIapHelper.getInstance(mActivity, mIapMode);

        // listener that processes the payment result
        mOnPaymentListener = new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
                // Both objects are dumped only for the log, and either may be null.
                String szPurchaseVO = (_purchaseVO == null) ? null : _purchaseVO.dump();
                String szErrorVO = (_errorVO == null) ? null : _errorVO.dump();
                BaseLog.v(TAG, "OnPaymentListener.onPayment() _errorVO: [" + szErrorVO + "], _purchaseVO: [" + szPurchaseVO + "]");

                // A missing error object counts as failure with code 99999, even when a purchase
                // object arrived.
                if (_errorVO == null) {
                    onRequestPaymentListener.onFail(setFailString("99999", "_errorVO == null"));
                } else if (_errorVO.getErrorCode() != 0) {
                    // The numeric code becomes text, so error code 7 with message "m" gives
                    // {"errCode":"7","errMsg":"m"}.
                    onRequestPaymentListener.onFail(setFailString(_errorVO.getErrorCode() + "", _errorVO.getErrorString()));
                } else {
                    // Only error code 0 is success; the PurchaseVo is wrapped, and
                    // PurchaseWrapper.getData later reads it.
                    PurchaseWrapper purchaseWrapper = new PurchaseWrapper(_purchaseVO);
                    onRequestPaymentListener.onSuccess(purchaseWrapper);
                }
            }
        };

        listener.onSuccess();
    }

    @Override
    public void getProducts(Activity activity, OnGetProductsListener listener) {
        BaseLog.v(TAG, "getProducts");

        if (mIapHelper == null) {
            listener.onFail("mIapHelper == null");

        } else {
            // mActivity is non-null here because mIapHelper is only set in initialize, after it.
            if (!mActivity.equals(activity)) {
                mActivity = activity;
            }

            // The product list is always empty; the helper is not queried.
            List<ProductWrapper> products = new ArrayList<ProductWrapper>();

            listener.onSuccess(products);
        }
    }

    private OnRequestPaymentListener onRequestPaymentListener = null;
    /**
     * Built in initialize and shared by every payment request; cleared in dispose.
     */
    private OnPaymentListener mOnPaymentListener = null;

    @Override
    public void requestPayment(Activity activity, String transactionID, String productCode, OnRequestPaymentListener listener) {
        BaseLog.v(TAG, "requestPayment() productCode: [" + productCode + "]");

        if (mIapHelper == null) {
            listener.onFail("mIapHelper == null");

        } else {
            mActivity = activity;
            mProductCode = productCode;
            // Stored so the shared payment listener can reach this caller; a new request replaces
            // the previous listener.
            onRequestPaymentListener = listener;

            // invoke the IAP UI with the product code and listener instance.
            boolean includeUnConsumeItem = true;
            // The result arrives through mOnPaymentListener.
            mIapHelper.startPayment(mProductCode, includeUnConsumeItem, mOnPaymentListener);
        }
    }

    /**
     * 가지고있는 상품 정보를 얻어옵니다.
     */
    @Override
    public void getInventory(OnGetInventoryListener listener) {
        BaseLog.v(TAG, "getInventory");

        // Reports an empty inventory without querying the helper, whether or not initialize ran.
        List<PurchaseWrapper> purchases = new ArrayList<PurchaseWrapper>();

        listener.onSuccess(purchases);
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

        // Hands back the same wrapper as consumed; nothing is sent to the store.
        listener.onSuccess(purchase);
    }

    /**
     * 사용 종료
     */
    @Override
    public void dispose() {
        BaseLog.v(TAG, "dispose");

        if (mIapHelper != null) {
            BaseLog.v(TAG, "release mIapHelper");
            mIapHelper.dispose();
            mIapHelper = null;
        }

        // Cleared together with the helper; a later initialize builds a new mOnPaymentListener.
        onRequestPaymentListener = null;
        mOnPaymentListener = null;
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
     * Uses the same JSON failure format as OnestorePayment, with keys errCode and errMsg; if put
     * fails, the partly built object is returned.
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
