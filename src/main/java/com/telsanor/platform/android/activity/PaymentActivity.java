/*
 * Runs one purchase for the product code passed in the launching intent and hands the outcome back
 * to the caller as an activity result. Three listener fields chain the steps: onCreate initializes
 * PaymentAPI, a successful initialize fetches products, and a successful fetch requests payment
 * for that code. Every failure, and the final success, goes to finishedActivity. finishedActivity
 * stores its arguments in the m-fields, then on the UI thread adds a message extra, plus the
 * purchase as Gson JSON on success, and finishes. Activity-result, permission and back-key events
 * go to PaymentAPI first.
 */
package com.telsanor.platform.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telsanor.PaymentAPI;
import com.telsanor.payment.CultureLandResultPay;
import com.telsanor.payment.Payment;
import com.telsanor.payment.ProductWrapper;
import com.telsanor.payment.PurchaseWrapper;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.util.Log;

import java.util.List;

/**
 * 결제 안내 창 입니다.
 */
public class PaymentActivity extends Activity {
	private final static String TAG = "PaymentActivity";

	/**
	 * Written by finishedActivity and read back by the runnable it posts to the UI thread; with
	 * mMessage and mPurchaseWrapper it holds the outcome to return.
	 */
	PaymentResult mPaymentResult;
	String mMessage;
	PurchaseWrapper mPurchaseWrapper;

	/**
	 * Replaced by the ProductCode extra in onCreate; if that extra is missing, the activity ends
	 * before any payment call uses this field.
	 */
	private String mProductCode = "productCode";
	/**
	 * Read from the checkJar extra, defaulting to true when absent, and passed to
	 * PaymentAPI.initialize.
	 */
	private boolean mCheckJar = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		// Without extras there is no product code, so the activity ends at once with FAIL;
		// onCreate already runs on the UI thread, so finishedActivity's runnable executes
		// immediately.
		if(extra == null) {
			finishedActivity(PaymentResult.FAIL, "Extras(Bundle) is null", null);
		} else {
			mProductCode = extra.getString("ProductCode");
			if (mProductCode == null) {

                finishedActivity(PaymentResult.FAIL, "ProductCode is null", null);
            } else {
				mCheckJar = extra.getBoolean("checkJar", true);
				// initializeListener is an instance field set during construction, so it is ready
				// here though declared below; the rest of the flow continues from its callbacks.
				PaymentAPI.initialize(this, mCheckJar, initializeListener);
            }
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy()");
		super.onDestroy();
		
		// Runs on every destroy, whether or not onCreate got as far as PaymentAPI.initialize.
		PaymentAPI.dispose();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult()");
		
		// PaymentAPI sees the result first; the base class only gets results for which it returns
		// false.
		if(PaymentAPI.handleActivityResult(requestCode, resultCode, data)) {
			Log.v(TAG, "PaymentAPI handles onActivityResult");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v(TAG, "onRequestPermissionsResult()");
		PaymentAPI.handleRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed()");
		// When PaymentAPI consumes the back key by returning true, the activity stays open.
		if(PaymentAPI.handleBackPressed() == false) {
			super.onBackPressed();
		}
	}
	
	/**
	 * PaymentAPI 모듈 초기화시 리스너
	 */
	Payment.OnInitializeListener initializeListener = new Payment.OnInitializeListener() {
		@Override
		public void onSuccess() {
			Log.v(TAG, "OnInitializeListener.onSuccess()");
			/* PaymentAPI 초기화가 성공시에만 getProduct를 할 수 있다. */
			PaymentAPI.getProducts(PaymentActivity.this, getProductListener);
		}

		@Override
		public void onFail(String message) {
			Log.v(TAG, "OnInitializeListener.onFail() message: " + message);
			showToast(message);
			finishedActivity(PaymentResult.FAIL, message, null);
		}
	};
	
	/**
	 * 판매 상품 정보를 가져온 뒤 결제를 요청한다.
	 */
	Payment.OnGetProductsListener getProductListener = new Payment.OnGetProductsListener() {
		@Override
		public void onSuccess(List<ProductWrapper> productWrappers) {
			Log.v(TAG, "OnGetProductsListener -> onSuccess");

			PaymentAPI.requestPayment(PaymentActivity.this, null, mProductCode,
					requestPaymentListener);
		}

		@Override
		public void onFail(String message) {
			Log.v(TAG, "OnGetProductsListener -> onFail :: " + message);
			showToast(message);
			finishedActivity(PaymentResult.FAIL, "OnGetProductsListener -> onFail :: " + message, null);
		}
	};

	Payment.OnRequestPaymentListener requestPaymentListener = new Payment.OnRequestPaymentListener() {
		@Override
		public void onSuccess(PurchaseWrapper purchaseWrapper) {
			Log.v(TAG, "OnRequestPaymentListener.onSuccess() purchaseWrapper: " + purchaseWrapper.getJsonData());
			finishedActivity(PaymentResult.SUCCESS, "success", purchaseWrapper);
		}
		@Override
		public void onFail(String message) {
			Log.v(TAG, "OnRequestPaymentListener.onFail() message: " + message);
			// Payment failures show a toast only in DEVELOPMENT mode; otherwise the message is
			// only logged, though it still goes back in the message extra.
			if(Environment.getInstance().getSDKMode() == AppConfig.Mode.DEVELOPMENT) {
				showToast(message);
			} else {
				Log.v(TAG, message);
			}
			finishedActivity(PaymentResult.FAIL, message, null);
		}
	};
	
	/**
	 * Toast를 출력한다.
	 * @param message 출력할 메시지
	 */
	private void showToast(final String message) {
		// Posting through runOnUiThread lets listener callbacks call this method from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 결제를 종료한다.
	 * 
	 * @param paymentResult
	 *            결제 결과(성공, 실패)
	 * @param message
	 *            결제 결과 설명
	 * @param purchaseWrapper
	 *            결제 정보(실패시 null)
	 */
	private void finishedActivity(PaymentResult paymentResult, String message, PurchaseWrapper purchaseWrapper) {
		Log.v(TAG, "finishedActivity paymentResult: " + paymentResult.getString() + 
				", message: " + message + 
				", purchaseWrapper: " + (purchaseWrapper == null ? null : purchaseWrapper.getJsonData()));
		mPaymentResult = paymentResult;
		mMessage = message;
		mPurchaseWrapper = purchaseWrapper;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The launching intent is reused as the result, so its ProductCode and checkJar
				// extras go back together with message and jsonData.
				Intent intent = getIntent();
				intent.putExtra("message", mMessage);

				CultureLandResultPay purchase = null;
				if(mPurchaseWrapper != null) {
					// Only a success carries a wrapper; its purchase is cast to
					// CultureLandResultPay and serialized with Gson into the jsonData extra.
					purchase = (CultureLandResultPay) mPurchaseWrapper.getPurchase();
					Gson gson = new Gson();
					String jsonData = gson.toJson(purchase);
					intent.putExtra("jsonData", jsonData);
				}

				// FAIL maps to RESULT_CANCELED and SUCCESS to RESULT_OK; finish then delivers the
				// intent to the caller.
				setResult(mPaymentResult == PaymentResult.FAIL ? RESULT_CANCELED : RESULT_OK, intent);
				finish();
			}
		});
	}
	
}
