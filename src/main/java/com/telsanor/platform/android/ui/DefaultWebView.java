package com.telsanor.platform.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.base.NMRequestCode;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.net.RequestHeader;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.util.Log;

/**
 * Webview가 로드할 수 있는 오류에 대해 처리
 */

@SuppressLint("SetJavaScriptEnabled")
public class DefaultWebView extends WebView {
	private static final String TAG = DefaultWebView.class.getName();

	private static final String JS_INTERFACE_NAME = "TelsanorSDK";

	/**
	 * Lets the owner watch and steer navigation once passed to setListener. Until one is set, page
	 * events are dropped and allowed URLs load straight into the view.
	 */
	public static interface DefaultWebViewListener {
		boolean shouldOverrideUrlLoading(WebView view, String url);

		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		void onReceivedSslError(WebView view, SslError error);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);
	}

	/**
	 * The activity this view was created on. Its client opens denied hosts outside the app from
	 * the same activity.
	 */
	private Activity mActivity = null;
	
	private DefaultWebViewClient defaultWebViewClient;
	private DefaultWebChromeClient defaultWebChromeClient;
	private DefaultJavascriptInterface defaultJavascriptInterface;

	// 파일 cutomize
	private static ValueCallback<Uri> filePathCallbackNormal;
	/**
	 * Static so the static onFileChooserResult can reach them. Only one pending pick of each kind
	 * exists at a time.
	 */
	private static ValueCallback<Uri[]> filePathCallbackLollipop;
	        
	public DefaultWebView(Activity activity) {
		super(activity);

		mActivity = activity;

		defaultWebViewClient = new DefaultWebViewClient(activity);
		defaultWebChromeClient = new DefaultWebChromeClient(activity);
		defaultJavascriptInterface = new DefaultJavascriptInterface();
		
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		setWebViewClient(defaultWebViewClient);
		setWebChromeClient(defaultWebChromeClient);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setSavePassword(false);

		// Page script sees this object as "TelsanorSDK". Only its @JavascriptInterface methods are
		// callable.
		addJavascriptInterface(defaultJavascriptInterface, JS_INTERFACE_NAME);
	}

	public DefaultWebViewListener getListener() {
		return defaultWebViewClient.getListener();
	}

	public void setListener(DefaultWebViewListener listener) {
		defaultWebViewClient.setListener(listener);
	}

	/**
	 * Null until the page first calls showModal or hideModal; after hideModal it is an empty
	 * string.
	 */
	public String getCustomState() {
		return defaultJavascriptInterface.getCustomState();
	}

	/**
	 * 이미지 첨부 기능이 있는 경우 반드시 호출해 줘야 한다.<br>
	 * 호출에 대한 처리를 (requestCode 4001～4002 까지 해당) 시킨 경우 true를 반환함.
	 * value가 true인 경우, Activity 쪽에서 super 호출을 하지 않아야 함.
	 */
	public static boolean onFileChooserResult(int requestCode, int resultCode, Intent data) {
		// 4001 answers the legacy chooser with one Uri, and 4002 answers the 5.0+ chooser with
		// Uri[]. Any non-OK result, whatever the requestCode, answers a pending callback of either
		// kind with null and returns false.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case NMRequestCode.DEFAULT_WEBVIEW_FILECHOOSER_NORMAL_REQ_CODE:
				if (filePathCallbackNormal == null) {
					return false;
				}

				// A null Intent still answers the callback, with null.
				Uri uri = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					uri = data.getData();
				}

				// The callback is cleared after its one answer, so a repeated result with the same
				// code finds null and returns false.
				filePathCallbackNormal.onReceiveValue(uri);
				filePathCallbackNormal = null;

				return true;
			case NMRequestCode.DEFAULT_WEBVIEW_FILECHOOSER_LOLLIPOP_REQ_CODE:
				if (filePathCallbackLollipop == null) {
					return false;
				}

				// parseResult builds the Uri array from the Intent the picker returned.
				filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				filePathCallbackLollipop = null;

				return true;
			}
		} else {
			if (filePathCallbackNormal != null) {
				filePathCallbackNormal.onReceiveValue(null);
				filePathCallbackNormal = null;
			}
			if (filePathCallbackLollipop != null) {
				filePathCallbackLollipop.onReceiveValue(null);
				filePathCallbackLollipop = null;
			}
		}

		// Reached for any non-OK result, and for an OK result under another request code, which
		// leaves both callbacks untouched.
		return false;
	}

	static class DefaultWebViewClient extends WebViewClient {
		private Context mContext;
		DefaultWebViewListener listener;

		public DefaultWebViewClient(Context context) {
			mContext = context;
		}

		public DefaultWebViewListener getListener() {
			return listener;
		}

		public void setListener(DefaultWebViewListener listener) {
			this.listener = listener;
		}

		/**
		 * True unless the scheme is telsanor or the host is in the app's allow list. With no App
		 * loaded, every non-telsanor URL is denied.
		 */
		private boolean isDenyHost(String url) {
			Uri uri = Uri.parse(url);
			App app = AppManager.getInstance().getApp();
			
			return uri.getScheme().equals("telsanor") == false && (app == null || app.getAllowHosts().contains(uri.getHost()) == false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			if (url.startsWith("telsanor://logout")) {
				TelsanorSDK.getInstance().helpUILogout();
			} else if (url.startsWith("telsanor://change-member")) {
				// When the member-change dialog reports success, the page that asked for it is
				// reloaded.
				new GuestToMemberWebViewDialog(mContext)
					.setOnSuccessListener(new GuestToMemberWebViewDialog.OnSuccessListener() {
						@Override
						public void onSuccess(DialogInterface dialog) {
							view.reload();
						}
					})
					.show();
			} else if (url.startsWith("telsanor://terms")) {
				// Terms and privacy open in a new dialog built from the base URL and the current
				// app's id; app id 7 gives BASE_URL + policies/terms?app_id=7.
				String termsUrl = Urls.BASE_URL + "policies/terms?app_id=" + AppManager.getInstance().getApp().getId();
				new DefaultWebViewDialog(mContext, termsUrl).show();
			} else if (url.startsWith("telsanor://privacy")) {
				String privacyUrl = Urls.BASE_URL + "policies/privacy?app_id=" + AppManager.getInstance().getApp().getId();
				new DefaultWebViewDialog(mContext, privacyUrl).show();
			} else if (isDenyHost(url)) {
				Log.w(TAG, "Deny Host - url: [" + url + "]");

				// Denied URLs go to whichever external app handles ACTION_VIEW, started from the
				// context given at construction.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
			} else {
				// The listener gets first say only for allowed URLs; if it returns true, nothing
				// is loaded here.
				if (listener != null && listener.shouldOverrideUrlLoading(view, url)) {
					return true;
				}

				// Loaded by hand so the SDK's default request headers go with the navigation.
				view.loadUrl(url, RequestHeader.getDefaultHeader());
			}

			// 우리가 처리했음
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (listener != null) {
				listener.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		/**
		 * The API 23+ variant is mapped onto the legacy signature, so the listener sees one form.
		 * It also reports subresources (images, scripts); only the page's own errors go on, as the
		 * legacy one reports.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
			if (req.isForMainFrame()) {
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), req.getUrl().toString());
			}
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// The load is aborted before the listener hears of it, and the listener gets no
			// handler, so it cannot resume the page.
			handler.cancel();

			if (listener != null) {
				listener.onReceivedSslError(view, error);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null) {
				listener.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onPageFinished(view, url);
			}
		}
	}

	static class DefaultWebChromeClient extends WebChromeClient {
		private Activity mActivity;

		public DefaultWebChromeClient(Activity activity) {
			mActivity = activity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The page's script waits until result is settled; with setCancelable(false), the OK
			// button is the only way to settle it.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("알림");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Same as onJsAlert, except that Cancel is reported through result.cancel(), so the
			// page's confirm() sees false.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("알림");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();

			return true;
		}
		
		// file chooser // ~ 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// These openFileChooser overloads are not in the public WebChromeClient API, so they
			// carry no @Override. Older WebView builds call them by signature, and all three end
			// in the two-argument form.
			Log.v(TAG, "setWebChromeClient.openFileChooser(ValueCallback<Uri> uploadMsg) - 3.0 <");
			openFileChooser(uploadMsg, "");
		}

		// file chooser // 3.0 ~ 4.0
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			Log.v(TAG, "setWebChromeClient.openFileChooser(ValueCallback uploadMsg, String acceptType) - 3.0+");

			// Answered by onFileChooserResult under request code 4001.
			filePathCallbackNormal = uploadMsg;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			mActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), NMRequestCode.DEFAULT_WEBVIEW_FILECHOOSER_NORMAL_REQ_CODE);
		}

		// file chooser // 4.1+
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			Log.v(TAG, "setWebChromeClient.openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) - 4.1+");

			openFileChooser(uploadMsg, acceptType);
		}

		// file chooser // 5.0+
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			Log.v(TAG, "setWebChromeClient.onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) - 5.0+");

			// A pick still pending from an earlier request is answered with null before it is
			// replaced, so that page is not left waiting.
			if (filePathCallbackLollipop != null) {
				filePathCallbackLollipop.onReceiveValue(null);
				filePathCallbackLollipop = null;
			}

			filePathCallbackLollipop = filePathCallback;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Answered by onFileChooserResult under request code 4002, and returning true tells
			// the WebView the callback will be called later. fileChooserParams is not consulted.
			mActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), NMRequestCode.DEFAULT_WEBVIEW_FILECHOOSER_LOLLIPOP_REQ_CODE);

			return true;
		}
	}

	static class DefaultJavascriptInterface {
		// Written on the JavaScript binder thread and read on the UI thread.
		private volatile String customState;

		public String getCustomState() {
			return customState;
		}

		@JavascriptInterface
		public void showModal(String scriptCntxt) {
			Log.d(TAG, "MyJavascriptInterface.showModal() <- " + scriptCntxt);

			// For example, showModal("abc") leaves customState as "showModal#abc".
			customState = "showModal#" + scriptCntxt;
		}

		@JavascriptInterface
		public void hideModal(String scriptCntxt) {
			Log.d(TAG, "MyJavascriptInterface.hideModal() <- " + scriptCntxt);

			customState = "";
		}
	}
}
