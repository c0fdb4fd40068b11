/*
 * Holds process-wide SDK state as a lazily created singleton: the App record from the server and
 * the dialogs shown around fetching it and checking the client version. A caller requests the
 * record with getAppFromServer and, on failure, shows the retry dialog, whose Yes button shows
 * progress and repeats the request with the same callback. The caller stores the result with
 * setApp before calling okClientVersion. Declining any dialog finishes the remembered activity and
 * calls release, which clears the singleton and every field, so the next getInstance starts empty.
 */
package com.telsanor.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;
import com.telsanor.platform.android.util.VersionComprator;

import java.util.HashMap;

public class AppManager {
	private static final String TAG = AppManager.class.getName();
	
	protected static AppManager sInstance = null;
	private App mApp = null;
	/**
	 * Activity the dialogs are built on and later finished; only showRetryDialog and
	 * showUpdateAlert set it, so the no-argument showProgress and activityFinish rely on one of
	 * them having run first.
	 */
	private Activity mActivity = null;
	
	private AlertDialog mRetryDialog = null;
	private String mErrorMessage = null;
	/**
	 * Kept so the retry button can resend the request to the same listener that got the first
	 * failure.
	 */
	private ITelsanorResponse mITelsanorResponseCallback = null;
	
	private ProgressDialog mProgressDialog = null;
	
	private AlertDialog mUpdateDialog = null;
	
	public synchronized static AppManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		
		return sInstance;
	}
	
	public void release() {
		Log.v(TAG, "release()");
		sInstance = null;
		mApp = null;
		mActivity = null;
		mRetryDialog = null;
		mErrorMessage = null;
		mITelsanorResponseCallback = null;
		mProgressDialog = null;
		mUpdateDialog = null;
	}
	
	public void setApp(App app) {
		Log.v(TAG, "setApp");
		mApp = app;
	}
	
	public App getApp() {
		Log.v(TAG, "getApp()");
		return mApp;
	}
	
	/**
	 * Sends the key as the only parameter of a GET; the response goes to callback and is not
	 * stored, so the caller must pass the parsed App to setApp.
	 */
	public void getAppFromServer(Context context, String apiKey, ITelsanorResponse callback) {
		Log.v(TAG, "getAppFromServer()");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(RequestParams.GetUser.apiKey, apiKey);
		TelsanorHttpClient.getInstance().get(context, Urls.API_GET_APP_URL, params, callback);
	}
	
	public void showRetryDialog(Activity activity, String errorMessage, ITelsanorResponse callback) {
	
		// 활성화된 activity를 설정한다.
		mActivity = activity;
		
		mErrorMessage = errorMessage;
		
		mITelsanorResponseCallback = callback;
		
		// 재시도 여부 팝업을 생성한다.
		mRetryDialog = new AlertDialog.Builder(mActivity)
						.setTitle("알림")
						.setMessage("앱정보를 받지 못했습니다. 다시 요청할까요?\n[errorMessage: " + mErrorMessage + "]")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// API 호출을 다시 한다. 
								showProgress();
								// The key is read at click time and getApiKey throws
								// IllegalStateException if none was loaded.
								getAppFromServer(mActivity, GlobalApplication.getApiKey(), mITelsanorResponseCallback);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Activity 종료한다.
								activityFinish();
							}
						}).setCancelable(false).create();

		mRetryDialog.show();
	}

	public void stopRetryDialog() {
		if (mRetryDialog != null && mRetryDialog.isShowing()) {
			mRetryDialog.dismiss();
			mRetryDialog = null;
		}
	}

	public void showProgress() {
		showProgress(mActivity, "", "앱 정보를 받아오는 중입니다...");
	}

	public void showProgress(Context context, String title, String message) {
		mProgressDialog = ProgressDialog.show(context, title, message, true);
	}
	
	public void stopProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Needs setApp to have run first, since mApp is read without a null check. Returns true when
	 * the server gives no required version or lessThen does not report the installed version name
	 * as lower; otherwise shows the update alert and returns false.
	 */
	public boolean okClientVersion(Activity activity) {
		Log.v(TAG, "okClientVersion()");
		
		boolean ret = true;
		String requiredVersion = mApp.getRequiredVersion();
		String currentVersion = Tools.getAppVersionName(activity);
		if (requiredVersion != null) {
			if (VersionComprator.lessThen(currentVersion,  requiredVersion)) {
				showUpdateAlert(activity);
				ret = false;
			}
		}
		
		return ret;
	}

	private void showUpdateAlert(final Activity activity) {
		Log.v(TAG, "showUpdateAlert() mUpdateDialog: " + mUpdateDialog);
		
		mActivity = activity;
		
		// A dialog built by an earlier call is shown again as is; only when none exists is one
		// built, inside a Runnable posted to the UI thread.
		if (mUpdateDialog != null) {
			mUpdateDialog.show();
		}else {
			Log.v(TAG, "showUpdateAlert() call activity.runOnUiThread()");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.v(TAG, "showUpdateAlert().runOnUiThread().run()");

					// 필요한 버전보다 낮으면 업데이트 URL로 이동시키는 팝업을 생성한다.
					mUpdateDialog = new AlertDialog.Builder(mActivity)
						.setTitle("알림").setMessage("게임을 진행하시려면\n새로운 버전으로 업데이트 해주세요.")
						.setCancelable(false)
						.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String alias = AppManager.getInstance().getApp().getAlias(); // 앱 별칭을 읽는다.
								String packageName = mActivity.getPackageName();		// 패키지명을 읽는다.
								// The store name is the last dot-separated part of the package
								// name: "com.example.game.google" gives "google", while
								// "com.example.game.google.cbt" enters the branch below and also
								// gives "google".
								String store = packageName.substring(packageName.lastIndexOf('.') + 1);	// AppStore명을 읽는다.
								// 패키지명이 cbt로 끝나면 그 앞 부분을 AppStore명으로 사용한다.
								if (store.equalsIgnoreCase("cbt")) {
									String subPackageName = packageName.substring(0, packageName.lastIndexOf('.'));
									Log.v(TAG, "subPackageName: [" + subPackageName + "]");
			                        store = subPackageName.substring(subPackageName.lastIndexOf('.') + 1);
								}
								String url = String.format("http://%s.platform.example/update/%s", alias, store);
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								mActivity.startActivity(intent);
								
								// activity 종료!
								activityFinish();
							}
						}).setNegativeButton("종료", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// activity 종료!
								activityFinish();
							}
						}).create();
					mUpdateDialog.show();
				}
			});
			Log.v(TAG, "showUpdateAlert() end");
		}
	}

	/**
	 * Finishes the remembered activity if there is one, then clears the whole manager, so later
	 * use must start again from getInstance and setApp.
	 */
	private void activityFinish() {
		if (mActivity != null) {
			Tools.activityFinish(mActivity);
		}
		release();
	}
	
}
