package com.telsanor;

import android.app.Activity;
import android.content.Intent;

import com.telsanor.payment.CultureLandPayment;
import com.telsanor.payment.GooglePayment;
import com.telsanor.payment.OnestorePayment;
import com.telsanor.payment.Payment;
import com.telsanor.payment.PaymentConfig;
import com.telsanor.payment.PurchaseWrapper;
import com.telsanor.payment.SamsungPayment;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.util.BaseLog;

import java.util.ArrayList;

/**
 * Static facade over one store-specific Payment. Configure the store and keys first, then call
 * initialize. Every other call is skipped, or returns false, while payment is null, which is
 * before initialize and after dispose.
 */
@SuppressWarnings("unused")
public class PaymentAPI {	
	static final String Version = "1.2.12";	
	
	static final String TAG = PaymentAPI.class.getName();
	
	private static final PaymentConfig config = new PaymentConfig();
	private static Payment payment = null;
	
	private PaymentAPI() {}

	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 결제 모듈을 설정합니다. 
	 * @param store
	 */
	public static void setStore(AppConfig.Store store) {
		config.setStore(store);
	}
	
	public static AppConfig.Store getStore() {
		return config.getStore();
	}

	/**
	 * 현재 모드를 설정합니다.
	 * @param mode
	 */
	public static void setMode(AppConfig.Mode mode) {
		config.setMode(mode);
	}

	public static AppConfig.Mode getMode() {
		return config.getMode();
	}

	public static boolean isDevelopmentMode() {
		return config.getMode() == AppConfig.Mode.DEVELOPMENT;
	}

	/**
	 * Base64PublicKey 를 설정합니다.
	 * @param base64PublicKey
	 */
	public static void setBase64PublicKey(String base64PublicKey) {
		config.setBase64PublicKey(base64PublicKey);
	}

	public static String getBase64PublicKey() {
		return config.getBase64PublicKey();
	}

	/**
	 * App ID 를 설정합니다.
	 * @param appId
	 */
	public static void setAppId(String appId) {
		config.setAppId(appId);
	}
	
	public static String getAppId() {
		return config.getAppId();
	}

	/**
	 * AppCode 를 설정합니다.
	 * @param appCode
	 */
	public static void setAppCode(String appCode) {
		config.setAppCode(appCode);
	}

	public static String getAppCode() {
		return config.getAppCode();
	}

	/**
	 * 적용할 상품 항목들을 설정합니다.
	 * @param products
	 */
	public static void setProducts(String... products) {
		config.setProducts(products);
	}

	public static void setProducts(ArrayList<String> products) {
		config.setProducts(products);
	}

	/**
	 * @return 적용된 상품 항목 목록을 반환합니다.
	 */
	public static ArrayList<String> getProducts() {
		return config.getProducts();
	}

	/**
	 * @param index 상품 index
	 * @return index 로 지정한 상품 중에서 상품정보를 반환합니다.
	 */
	public static String getProduct(int index) {
		return config.getProduct(index);
	}

	/**
	 * SDK 결제 모듈을 초기화합니다. 성공여부는 콜백 함수로 확인해야 합니다.
	 * @param activity onCreate() 시점의 activity
	 */
	public static void initialize(Activity activity, Payment.OnInitializeListener listener) {
		initialize(activity, true, listener);
	}

	/**
	 * SDK 결제 모듈을 초기화합니다. 성공여부는 콜백 함수로 확인해야 합니다.
	 * @param activity onCreate() 시점의 activity
	 */
	public static void initialize(Activity activity, boolean checkJar, Payment.OnInitializeListener listener) {

		// The store must be set before initialization, because it decides both the class check and
		// the implementation.
		if (config.getStore() == null)
			throw new RuntimeException("Please set store.");

		// A second initialize without dispose keeps the existing payment and reports failure
		// through the listener.
		if (payment != null) {
			BaseLog.w(TAG, "Already initialized.");
			listener.onFail("initialize() payment != null");
			return;
		}

		// JAR 파일 체크
		if (checkJar && !checkJarFile(listener)) {
			return;
		}

		BaseLog.v(TAG, "Create Payment wrapper");


		if (config.getStore() == AppConfig.Store.GOOGLE) {
			payment = new GooglePayment(config);
		} else if (config.getStore() == AppConfig.Store.ONESTORE) {
			payment = new OnestorePayment(config);
		} else if (config.getStore() == AppConfig.Store.CULTURE) {
			payment = new CultureLandPayment(config);
		}  else if (config.getStore() == AppConfig.Store.SAMSUNG) {
			payment = new SamsungPayment(config);
		}

		BaseLog.v(TAG, "Start initialize payment: [" + payment + "]");
		// The outcome arrives through the listener. payment is assigned before that, so after a
		// failed initialization dispose must run before initialize can be retried.
		payment.initialize(activity, listener);
	}

	/**
	 * @param activity onCreate() 시점의 activity
	 * @param listener
	 */
	public static void getProducts(Activity activity, Payment.OnGetProductsListener listener) {
		if (payment == null) {
			BaseLog.w(TAG, "payment object is null");
			return;
		}
		BaseLog.v(TAG, "getProducts");
		payment.getProducts(activity, listener);
	}


	/**
	 * 결제 요청을 합니다. 결과값은 리스너로 제공합니다.
	 * @param activity				요청 시점의 activity
	 * @param transactionID			게임 서버와 연결을 위한 ID 값입니다.
	 * @param productCode			상품 코드 값입니다.
	 * @param listener				결제 결과 리스너
	 */
	public static void requestPayment(Activity activity, String
		transactionID, String productCode, Payment.OnRequestPaymentListener listener) {

		// activity must be non-null even when not initialized, because it is used here before the
		// payment check.
		BaseLog.v(TAG, "requestPayment() activity: [" + activity.getLocalClassName() +
			"], transactionID: [" + transactionID +
			"], productCode: [" + productCode +
			"], listener: [" + listener + "]");


		// Before initialization the request is only logged. The listener is never called.
		if (payment == null) {
			BaseLog.w(TAG, "payment object is null");
			return;
		}

		payment.requestPayment(activity, transactionID, productCode, listener);
	}

	/**
	 * 모든 결제 목록을 요청합니다.
	 */
	public static void getInventory(Payment.OnGetInventoryListener listener) {
		if (payment == null) {
			BaseLog.w(TAG, "payment object is null");
			return;
		}

		BaseLog.v(TAG, "getInventory");
		payment.getInventory(listener);
	}

	/**
	 * 소모성 아이템 처리를 위한 API 입니다.
	 * @param purchaseWrapper 상품 구매 객체
	 * @param listener 리스너
	 */
	public static void consume(PurchaseWrapper purchaseWrapper, Payment.OnConsumeListener listener) {
		if (payment == null) {
			BaseLog.w(TAG, "payment object is null");
			return;
		}

		BaseLog.v(TAG, "consume");
		payment.consume(purchaseWrapper, listener);
	}

	/**
	 * 리소스를 해제합니다.
	 */
	public static void dispose() {
		BaseLog.v(TAG, "dispose");
		// Repeated calls do nothing. Afterwards initialize may run again.
		if (payment != null) {
			payment.dispose();
			payment = null;
		}
	}

	/**
	 * Activity 에서 onActivityResult() 를 처리합니다.
	 * @return onActivityResult 를 처리했다면 true, 아니라면 false
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		BaseLog.v(TAG, "handleActivityResult");
		// false tells the Activity that the result was not consumed here.
		if (payment == null) {
			return false;
		}

		return payment.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Activity 에서 onRequestPermissionsResult() 를 처리합니다.
	 */
	public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		BaseLog.v(TAG, "handleRequestPermissionsResult");
		if (payment == null) {
			return;
		}

		payment.handleRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * [컬쳐랜드 전용]
	 * 백키 처리를 알리는 함수
	 * @return this method is handled if the back button is clicked
	 */
	public static boolean handleBackPressed() {
		// Only the Culture Land store handles back presses. Other stores return false so that
		// default back handling runs.
		if (payment == null || config.getStore() != AppConfig.Store.CULTURE) {
			return false;
		}

		return payment.handleBackPressed();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Checks whether a class is present; reports failMessage when its presence equals failCondition.
	 */
	public static boolean checkClass(String classFilename, String failMessage, boolean failCondition, Payment.OnInitializeListener listener) {
		BaseLog.w(TAG, "checkClass classFilename: " + classFilename);
		try {
			Class.forName(classFilename);
			if (failCondition) {
				listener.onFail(failMessage);
				return false;
			}
		} catch (ClassNotFoundException exception) {
			if (!failCondition) {
				listener.onFail(failMessage);
				return false;
			}
		}
		return true;
	}

	/**
	 * Each store requires its own SDK class and forbids the other store's. Google and Samsung
	 * require neither. Checking stops at the first failure, so the listener gets at most one
	 * onFail. An unset or unlisted store passes.
	 */
	public static boolean checkJarFile(Payment.OnInitializeListener listener) {
		BaseLog.w(TAG, "checkJarFile");
		boolean success = true;
		String onestore_className = "com.skplanet.dodo.IapPlugin";
		String culture_className = "com.culturelandstore.android.payment.Payment";

		if (config.getStore() == AppConfig.Store.GOOGLE) {
			success = checkClass(onestore_className, "You must to delete iap_plugin_v~~~.jar", true, listener);
			if (success) {
				success = checkClass(culture_className, "You must to delete culturelandstore.jar", true, listener);
			}
		} else if (config.getStore() == AppConfig.Store.ONESTORE) {
			success = checkClass(onestore_className, "You must to need iap_plugin_v~~~.jar", false, listener);
			if (success) {
				success = checkClass(culture_className, "You must to delete culturelandstore.jar", true, listener);
			}
		} else if (config.getStore() == AppConfig.Store.CULTURE) {
			success = checkClass(onestore_className, "You must to delete iap_plugin_v~~~.jar", true, listener);
			if (success) {
				success = checkClass(culture_className, "You must to need culturelandstore.jar", false, listener);
			}
		} else if (config.getStore() == AppConfig.Store.SAMSUNG) {
			success = checkClass(onestore_className, "You must to delete iap_plugin_v~~~.jar", true, listener);
			if (success) {
				success = checkClass(culture_className, "You must to delete culturelandstore.jar", true, listener);
			}
		}

		return success;
	}
}
