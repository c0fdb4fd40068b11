/*
 * Bridges the generic Payment interface to the CultureLand store SDK, which returns every result
 * as a JSON string through one callBackListener. initialize creates the SDK object and registers
 * that listener. getProducts and requestPayment each save the caller's listener in a field and
 * then call the SDK. The matching callback later parses the reply, reports to the saved listener
 * and clears it. Prices loaded by getProducts stay in mProducts so that a later payment result can
 * carry the price of the bought code. Inventory and consume are answered locally without any SDK
 * call, and dispose finishes the SDK object so later calls stop at its null check.
 */
package com.telsanor.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.culturelandstore.android.payment.callBackListener;
import com.telsanor.PaymentAPI;
import com.telsanor.platform.android.base.util.BaseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CultureLandPayment implements Payment {
	private final static String TAG = "Telsanor::CultureLandPayment";

	private Activity mActivity = null;
	/**
	 * The SDK instance. It is null before initialize and after dispose, and most methods test it
	 * first.
	 */
	private com.culturelandstore.android.payment.Payment payment = null;
	/**
	 * Filled by productsCallBack and read by paymentCallBack to find the price of the product
	 * being bought. It stays null until a product query succeeds.
	 */
	List<ProductWrapper> mProducts = null;

	private PaymentConfig config;

	/**
	 * Set by handleRequestPermissionsResult. It is true only when no entry in the grant results
	 * was denied.
	 */
	boolean READ_PHONE_STATE_PERMISSION;

	/**
	 * The single listener registered with the SDK. Each reply goes to whichever pending listener
	 * field is set for that kind of request.
	 */
	callBackListener mCallBackListener = new callBackListener() {

		@Override
		public void signInCallBack(String auth_result) {
			BaseLog.v(TAG, "mCallBackListener.signInCallBack auth result : " + auth_result );
		}

		@Override
		public void productsCallBack(String products_result) {
			BaseLog.v(TAG, "mCallBackListener.productsCallBack products result : " + products_result);

			try {
				JSONObject joResult = new JSONObject(products_result);
				// A retCode of "0000", compared without regard to case, marks success; any other
				// code reports the reply's errorMessage.
				if(joResult.getString("retCode").equalsIgnoreCase("0000") ) {
					JSONArray jaDatas = joResult.getJSONArray("data");
					// A fresh list replaces any earlier one, so paymentCallBack only sees the
					// latest product set.
					mProducts = new ArrayList<ProductWrapper>();
					for(int i = 0; i < jaDatas.length(); i++) {
						JSONObject joData = jaDatas.getJSONObject(i);
						// Every data entry must carry code, name, price and activated as strings.
						// A missing key throws JSONException, and the whole query is then reported
						// as failed.
						CultureLandResultProduct product = new CultureLandResultProduct(
								joData.getString("code"),
								joData.getString("name"),
								joData.getString("price"),
								joData.getString("activated")
						);
						ProductWrapper productWrapper = new ProductWrapper(product);
						mProducts.add(productWrapper);
					}
					mGetProductsListener.onSuccess(mProducts);
				} else {
					mGetProductsListener.onFail(joResult.getString("errorMessage"));
				}
			} catch (JSONException e) {
				mGetProductsListener.onFail("JSONException e: " + e.getMessage());
				e.printStackTrace();
			}

			// Clearing the pending listener after it has been told the outcome keeps closeCallBack
			// from reporting a second outcome for the same query.
			mGetProductsListener = null;
		}

		@Override
		public void paymentCallBack(String payment_result) {
			BaseLog.v(TAG, "mCallBackListener.paymentCallBack payment result : " + payment_result);
			try {
				JSONObject joResult = new JSONObject(payment_result);
				if(joResult.getString("retCode").equalsIgnoreCase("0000") ) {
					String price = null;
					// If no product query has succeeded, or the bought code is not in the list,
					// price stays null in the result.
					if(mProducts != null) {
						for (ProductWrapper productWrapper : mProducts) {
							CultureLandResultProduct product = (CultureLandResultProduct) productWrapper.getProduct();

							// mProductCode is the code saved by requestPayment, and the match
							// ignores case.
							if(product.code.equalsIgnoreCase(mProductCode)) {
								price = product.price;
								break;
							}
						}
					}
					JSONObject joData = joResult.getJSONObject("data");
					CultureLandResultPay pay = new CultureLandResultPay(
							joData.getString("controlCode"),
							joData.getString("cashAmount"),
							joData.getString("safeAmount"),

							mProductCode,
							price
					);
					PurchaseWrapper purchaseWrapper = new PurchaseWrapper(pay);
					mRequestPaymentListener.onSuccess(purchaseWrapper);
				} else {
					mRequestPaymentListener.onFail(joResult.getString("errorMessage"));
				}
			} catch (JSONException e) {
				mRequestPaymentListener.onFail("JSONException e: " + e.getMessage());
				e.printStackTrace();
			}

			// Cleared so that a later closeCallBack does not fail a payment that has already
			// reported.
			mRequestPaymentListener = null;
		}

		@Override
		public void openCallBack() {
			BaseLog.v(TAG, "mCallBackListener.openCallBack");
		}

		@Override
		public void closeCallBack(String close_result) {
			BaseLog.v(TAG, "mCallBackListener.closeCallBack result: " + close_result);
			String message = "close result : " + close_result;
			BaseLog.v(TAG, message);

			// Closing the SDK screen fails any request that is still pending. The products
			// listener gets the prefixed message, while the payment listener gets the raw close
			// result.
			if(mGetProductsListener != null)
				mGetProductsListener.onFail(message);

			if(mRequestPaymentListener != null)
				mRequestPaymentListener.onFail(close_result);
		}

		@Override
		public void alertStatusCallBack(String alert_result) {
			BaseLog.v(TAG, "mCallBackListener.alertStatusCallBack alert result : " + alert_result);
		}

		@Override
		public void historyCallBack(String history_result) {
			BaseLog.v(TAG, "mCallBackListener.historyCallBack history result : " + history_result);
		}
	};

	public CultureLandPayment(PaymentConfig config) {
		this.config = config;
	}

	@Override
	public void initialize(Activity activity, OnInitializeListener initializeListener) {
		BaseLog.v(TAG, "initialize config.getAppCode(): " + config.getAppCode());

		// A null or empty app code stops initialization with an exception rather than a listener
		// failure.
		if (TextUtils.isEmpty(config.getAppCode())) {
			throw new RuntimeException("Please put your app id.");
		}

		mActivity = activity;

		// Development mode switches the SDK into its test mode.
		final boolean TEST_OR_REAL = PaymentAPI.isDevelopmentMode();
		BaseLog.v(TAG, "Creating CultureLand Payment.");
		payment = new com.culturelandstore.android.payment.Payment(this.mActivity);
		payment.setTestMode(TEST_OR_REAL);

		payment.addcallBackListener(mCallBackListener);
		// Success is reported at once, without waiting for any SDK callback.
		initializeListener.onSuccess();
	}

	private Payment.OnGetProductsListener mGetProductsListener = null;

	@Override
	public void getProducts(Activity activity, OnGetProductsListener getProductsListener) {
		BaseLog.v(TAG, "getProducts config.getAppCode(): " + config.getAppCode());

		if(payment == null) {
			getProductsListener.onFail("getProducts payment == null");
			return;
		}

		// Later calls that need a Context, such as the phone number and customer code lookups, use
		// mActivity, so it follows the activity passed here.
		if (!this.mActivity.equals(activity)) {
			this.mActivity = activity;
		}
		// Only one products request can be pending; a second call replaces the listener of the
		// first.
		mGetProductsListener = getProductsListener;
		payment.getProducts(config.getAppCode());
	}

	private String getPhoneNumber() {
		BaseLog.v(TAG, "getPhoneNumber");
		TelephonyManager telManager = (TelephonyManager) this.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String TEL_NUM = telManager.getLine1Number();

		// When getLine1Number returns null, the fixed string below is sent instead.
		if (TEL_NUM == null) {
			TEL_NUM = "010-0000-0000";
		}else if (TEL_NUM.contains("+82")) {
			// A number containing "+82" loses its first three characters and gains a leading "0",
			// so "+8210..." becomes "010...". This is only right when "+82" is at the start.
			TEL_NUM = "0" + TEL_NUM.substring(3, TEL_NUM.length());
		}

		return TEL_NUM;
	}

	private String getMemberControlCode() {
		BaseLog.v(TAG, "getMemberControlCode");
		Context context = this.mActivity;
		// 컬쳐랜드 고객번호 생성 (패키지명.초.난수, 최대 39자)
		String strPackage = context.getPackageName();
		// currentTimeMillis modulo 86400 gives a value from 0 to 86399, which "%05d" pads to at
		// least five digits.
		long time = System.currentTimeMillis();
		long s = time % (24 * 3600);

		Random oRand = new Random();
		// nextInt(100000) yields 0 to 99999, which is padded to exactly five digits.
		int rand = oRand.nextInt(1000 * 100);
		String ret = strPackage + "." + String.format("%05d", s) + "." + String.format("%05d", rand);

		// With a 15-character package name the result is 15 + 1 + 5 + 1 + 5 = 27 characters. Only
		// package names longer than 27 characters reach the 39-character cut, and the cut trims
		// the random tail first.
		if (ret.length() > 39) {
			ret = ret.substring(0, 39);
		}

		return ret;
	}

	private Payment.OnRequestPaymentListener mRequestPaymentListener = null;
	/**
	 * Saved by requestPayment so that paymentCallBack can look up the price and fill in the
	 * product code of the result.
	 */
	private String mProductCode = null;

	//  컬쳐랜드 API 연동
	@Override
	public void requestPayment(Activity activity, String transactionID, String productCode, OnRequestPaymentListener requestPaymentListener) {
		BaseLog.v(TAG, "requestPayment productCode: [" + productCode + "]");

		if(payment == null) {
			requestPaymentListener.onFail("requestPayment payment == null");
			return;
		}

		// The result arrives later in mCallBackListener.paymentCallBack, which reads these two
		// fields.
		mRequestPaymentListener = requestPaymentListener;
		mProductCode = productCode;
		String member_id = (PaymentAPI.isDevelopmentMode()) ? "YOUR_CULTURELAND_TEST_MEMBER_ID" : "YOUR_CULTURELAND_MEMBER_ID";
		String goods_no = "null";
		String goods_code = mProductCode;              // 구매할 상품의 코드
		String android_id = config.getAppCode();     // 앱 코드
		String ios_id = "P";                       // IOS가 아닌 경우 - "P" 로 전달
		String phone_no = getPhoneNumber();               // 핸드폰 번호
		String customer_id = getMemberControlCode();      // 고객번호
		// This uses mActivity, not the activity argument, so the package name and phone number
		// come from the activity set by initialize or getProducts.
		String market_type = mActivity.getPackageName();   // 앱 패키지명

		// The SDK takes these eight strings in this order. The outcome, or a close of its screen,
		// comes back through mCallBackListener.
		payment.Login_to_pay(member_id, goods_no, goods_code, android_id, ios_id, phone_no, customer_id, market_type);
	}

	@Override
	public void getInventory(OnGetInventoryListener getInventoryListener) {
		BaseLog.v(TAG, "getInventory");

		// Before initialize or after dispose, this returns without calling the listener.
		if(payment == null) {
			return;
		}

		// No owned-item list is kept for this store, so success is always reported with an empty
		// list.
		List<PurchaseWrapper> purchaseWrappers = new ArrayList<PurchaseWrapper>(); // 빈 값 리턴
		getInventoryListener.onSuccess(purchaseWrappers);
	}

	@Override
	public void consume(PurchaseWrapper purchaseWrapper, OnConsumeListener consumeListener) {
		BaseLog.v(TAG, "consume");

		if(payment == null) {
			return;
		}
		// Consumption is reported as successful with the same wrapper and no SDK call.
		consumeListener.onSuccess(purchaseWrapper); // 그냥 완료 처리
	}

	@Override
	public void dispose() {
		BaseLog.v(TAG, "dispose");
		if (payment != null) {
			BaseLog.v(TAG, "release plugin");
			// finish releases the SDK object, and nulling it sends the other methods down their
			// null-check paths.
			payment.finish();
			payment = null;
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		BaseLog.v(TAG, "handleActivityResult");
		// Always false, so activity results are never treated as handled by this payment.
		return false;
	}

	@Override
	public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		BaseLog.v(TAG, "onRequestPermissionsResult");
		// Starts true and turns false on any denied entry, so an empty grant array leaves it true.
		READ_PHONE_STATE_PERMISSION = true;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				READ_PHONE_STATE_PERMISSION = false;
			}
		}
		// 거부된 권한이 있으면 컬쳐랜드 권한 요청을 다시 한다
		if(READ_PHONE_STATE_PERMISSION == false) {
			// When any permission was denied, the SDK is asked to request its permission again.
			payment.requestREADPermission();
			READ_PHONE_STATE_PERMISSION = false;
		}
	}

	@Override
	public boolean handleBackPressed() {
		BaseLog.v(TAG, "handleBackPressed");
		// While the SDK reports an active status, back moves one SDK page back and the press is
		// consumed; otherwise the host handles it.
		if( payment.status() == true) {
			payment.pageBack();
			return true;
		}

		return false;
	}
}
