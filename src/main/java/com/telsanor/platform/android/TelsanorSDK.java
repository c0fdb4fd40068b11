/*
 * Acts as the Android singleton entry point that a host game, called directly or through
 * string-keyed Unity messages, uses to show login, policy, notice, exit, help, review, marquee,
 * video and promotion UI and to run the runtime permission flow. Most UI calls first check the
 * isInitialize flag from the base class, then post a one-off Handler message so the dialog is
 * built on the calling thread's Looper, and keep the dialog in a field so lifecycle callbacks can
 * dismiss it later. Notice and marquee data arrive through ITelsanorResponse callbacks that filter
 * the result and then post the same kind of Handler message. The permission flow loops through
 * initialize, checkSdkPermission, onRequestPermissionsResult and onResume until Unity is sent
 * "endPermission" success. initialize must run before the other calls, and finalize releases the
 * held dialogs, popups, views and the hook thread pool.
 */
package com.telsanor.platform.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.helper.NaverSDKHelper;
import com.telsanor.platform.android.helper.TrackingHelper;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.model.Marquee;
import com.telsanor.platform.android.model.MarqueeJsonModel;
import com.telsanor.platform.android.model.Notice;
import com.telsanor.platform.android.model.NoticeJsonModel;
import com.telsanor.platform.android.model.User;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.NetworkUtil;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.ui.AuthWebViewDialog;
import com.telsanor.platform.android.ui.CSWebViewDialog;
import com.telsanor.platform.android.ui.DefaultWebView;
import com.telsanor.platform.android.ui.ExitDialog;
import com.telsanor.platform.android.ui.LoginDialog;
import com.telsanor.platform.android.ui.MarqueeView;
import com.telsanor.platform.android.ui.NMHelpUIIconPopup;
import com.telsanor.platform.android.ui.NMPopupBackgroundManager;
import com.telsanor.platform.android.ui.NMPromotion;
import com.telsanor.platform.android.ui.NMReviewPopup;
import com.telsanor.platform.android.ui.NMYouTubeVideo;
import com.telsanor.platform.android.ui.TelsanorAuthType;
import com.telsanor.platform.android.ui.NoticeDialog;
import com.telsanor.platform.android.ui.NoticeWebViewDialog;
import com.telsanor.platform.android.ui.PermissionDialog;
import com.telsanor.platform.android.ui.PolicyDialog;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.Tools;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelsanorSDK extends TelsanorSDKCore {
	public static String TAG = TelsanorSDK.class.getName();
	public static final String VERSION = "1.2.45";

	/**
	 * Cached pool that runs eventHook tasks; created by the constructor, recreated by eventHook if
	 * finalize has cleared it, and shut down with shutdownNow in finalize.
	 */
	private ExecutorService threadPool = null;
	/**
	 * Version string taken from the Unity "login" message; stays null when the SDK is driven
	 * directly from Java.
	 */
	private String unityVersion = null;
	private AuthWebViewDialog authDialog;
	private ExitDialog exitDialog;
	private LoginDialog loginDialog;
	private PolicyDialog policyDialog;
	/**
	 * Help UI icon popup; null until showNextUI creates it, and set back to null whenever
	 * hideNextUI or finalize closes it.
	 */
	protected NMHelpUIIconPopup mNMHelpUIPopup = null;

	public String getUnityVersion() {
		return unityVersion;
	}

	private void newThreadPool() {
		Log.v(TAG, "newThreadPool()");
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * Lazily creates the single instance kept in the base class field sInstance; synchronized so
	 * two threads asking at once cannot build two instances, each starting its own thread pool.
	 */
	public static synchronized TelsanorSDK getInstance() {
		if (sInstance == null) {
			sInstance = new TelsanorSDK();
		}
		return (TelsanorSDK) sInstance;
	}

	/**
	 * Private so getInstance is the only way to get an instance; the hook pool exists from
	 * construction on.
	 */
	private TelsanorSDK() {
		newThreadPool();
	}

	@Override
	public void onResume() {
		Log.w(TAG, "onResume()");
		super.onResume();
		
		// Set by showInstalledAppDetails when the user was sent to system settings, so this runs
		// once on the return: if any permission is still missing the alert is shown again,
		// otherwise Unity gets endPermission success. The flag is cleared first so a later resume
		// does not repeat the check.
		if (checkPermissionOnResume) {
			checkPermissionOnResume = false;
			if (this.checkSelfPermission((Activity) mContext)) {
				showPermissionAlertDialog();
			} else {
				UnityProtocol.toUnitySet("success", "endPermission", null);
			}
		}
	}

	@Override
	public void onPause() {
		Log.w(TAG, "onPause()");
		super.onPause();
		
		// Pausing removes transient UI: the policy dialog is dropped and reported to Unity as a
		// failure, the login dialog only when no login is under way, and the exit dialog is
		// dismissed but kept in its field for reuse.
		if (mYouTubeVideo != null) {
			mYouTubeVideo.pauseVideo();
		}
		
		if (policyDialog != null && policyDialog.isShowing()) {
			policyDialog.dismiss();
			policyDialog = null;
			UnityProtocol.toUnitySet("failure", "onPause.policyDialog.dismiss()", null);
		}

		if (loginDialog != null && loginDialog.isShowing() && loginDialog.getDoingLogin() == false) {
			loginDialog.dismiss();
			loginDialog = null;
			UnityProtocol.toUnitySet("failure", "onPause.loginDialog.dismiss()", null);
		}

		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		
		if (mReviewPopup != null) {
			mReviewPopup.close();
		}
	}

	/**
	 * Releases everything this class holds and nulls each field, so a later show call builds fresh
	 * objects; shutdownNow tries to interrupt hook tasks that are still running.
	 */
	@Override
	public void finalize() {
		Log.v(TAG, "finalize()");
		super.finalize();

		if (mNMHelpUIPopup != null) {
			mNMHelpUIPopup.close();
			mNMHelpUIPopup = null;
		}
		if (policyDialog != null) {
			policyDialog.dismiss();
			policyDialog = null;
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
		if (authDialog != null) {
			authDialog.dismiss();
			authDialog = null;
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		if (noticeDialog != null) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
		if (permissionDialog != null) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}
		if (mReviewPopup != null) {
			mReviewPopup.close();
			mReviewPopup = null;
		}
		if (mMarqueeView != null) {
			mMarqueeView.hide();
			mMarqueeView = null;
		}
		
		EventHookHelper.release();

		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
		
		if ( mYouTubeVideo != null ) {
    		mYouTubeVideo.release();
    		mYouTubeVideo = null;
    	}
		
		if (mPromotion != null){
			mPromotion.release();
			mPromotion = null;
		}
		
		NMPopupBackgroundManager.getInstance(getActivity()).release();

		WindowVisibleDisplayFrame.release();
	}

	@Override
	public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
		Log.v(TAG, "onActivityResult() requestCode: " + requestCode + ", responseCode: " + responseCode + ", data: " + data);
		boolean result = true;

		if (!super.onActivityResult(requestCode, responseCode, data)) {
			if (loginDialog != null) {
				loginDialog.onActivityResult(requestCode, responseCode, data);
			}
			result = DefaultWebView.onFileChooserResult(requestCode, responseCode, data);
		}

		return result;
	}

	/**
	 * Creates the help popup on first use; isLive tells whether it has already been opened, so a
	 * live popup is only made visible again rather than opened a second time.
	 */
	public void showNextUI() {
		Log.v(TAG, "showNextUI()");

		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			if (mNMHelpUIPopup == null) {
				mNMHelpUIPopup = new NMHelpUIIconPopup(getActivity());
			}

			if (mNMHelpUIPopup.isLive() == false) {
				mNMHelpUIPopup.open();
			} else {
				mNMHelpUIPopup.show();
			}
		}
	}

	/**
	 * Closes and forgets the popup, so the next showNextUI builds a new one.
	 */
	public void hideNextUI() {
		Log.v(TAG, "hideNextUI()");

		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			if (mNMHelpUIPopup != null) {
				mNMHelpUIPopup.close();
				mNMHelpUIPopup = null;
			}
		}
	}

	@Override
	protected void afterCloseSession() {
		hideNextUI();
		if (mReviewPopup != null) {
			mReviewPopup.close();
			mReviewPopup = null;
		}
	}

	private void showPolicyDialog() {
		Log.v(TAG, "showPolicyDialog()");

		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			// A Handler built without a Looper binds to the calling thread's Looper, so this must
			// be called on a thread that has one; sending an empty message defers building and
			// showing the dialog to that thread's queue. A dialog that is already visible is left
			// alone, and one instance is reused across calls.
			Handler policyDialogHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Log.v(TAG, "showPolicyDialog.handleMessage()");
					if (policyDialog != null && policyDialog.isShowing()) {
						Log.v(TAG, "showPolicyDialog.handleMessage.policyDialog.isShowing()");
					} else {
						if (policyDialog == null) {
							policyDialog = new PolicyDialog(mContext, authListener);
						}
						policyDialog.show();
					}
					return true;
				}
			});
			policyDialogHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shows the login dialog only when the SDK is initialized and the network check passes. If the
	 * current policy has not been agreed, the policy dialog is shown instead and no login starts
	 * in this call. With no network nothing is shown and no reply is sent from here.
	 */
	public void showLoginDialog() {
		Log.v(TAG, "showLoginDialog()");

		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
			UnityProtocol.toUnityFailure();
		} else {
			if (NetworkUtil.okNetwork(getActivity())) {
				if (!isAgreePolicy()) {
					showPolicyDialog();
				} else {
					Handler loginDialogHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Log.v(TAG, "showLoginDialog.handleMessage()");
							if (loginDialog != null && loginDialog.isShowing()) {
								Log.v(TAG, "showLoginDialog.handleMessage.loginDialog.isShowing()");
							} else {
								if (loginDialog == null) {
									loginDialog = new LoginDialog(mContext, authListener);
								}
								loginDialog.show();
							}
							return true;
						}
					});
					loginDialogHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * When the app info carries a publish time, agreement counts only if it was stored strictly
	 * after publication: published at 1000 and agreed at 1500 gives true, agreed at 1000 or 900
	 * gives false. With no app info, or a publish time of zero or less, the stored flag must equal
	 * "Y".
	 */
	private boolean isAgreePolicy() {
		boolean result = false;

		App app = AppManager.getInstance().getApp();
		
		long policyPublishTime = (app == null) ? 0 : app.getPolicyPublishTime();
		
		if (policyPublishTime > 0) {
			long policyAgreeTime = PreferenceUtil.getInstance().getPolicyAgreeTime();
			result = (policyPublishTime < policyAgreeTime);
		} else {
			String agreePolicy = PreferenceUtil.getInstance().getAgreePolicy();
			result = ("Y".equals(agreePolicy)) ? true : false;
		}
		
		return result;
	}

	/**
	 * Shared by the policy, login and auth dialogs; a success or failure closes the auth and login
	 * dialogs whichever one was the source.
	 */
	private AuthListener authListener = new AuthListener() {

		@Override
		public void onSuccess(User user) {
			Log.v(TAG, "authListener.onSuccess()");

			if (authDialog != null) {
				authDialog.dismiss();
			}

			if (loginDialog != null) {
				loginDialog.dismiss();
			}

			// The session is opened first, then registrationGCM gets the same user, and the
			// product list is fetched only when a payment bridge is set.
			openedSession(user);
			registrationGCM(user);

			if (mPaymentBridge != null) {
				mPaymentBridge.getProducts();
			}
		}

		@Override
		public void onFailure(TelsanorException e) {
			Log.v(TAG, "authListener.onFailure()");

			// In development mode the error appears as a toast; in other modes it only goes to the
			// log. The session callback hears of the failure before the dialogs close.
			if (Environment.getInstance().getSDKMode() == AppConfig.Mode.DEVELOPMENT) {
				GlobalApplication.showToast(e.getMessage());
			} else {
				Log.v(TAG, e.getMessage());
			}
			
			mInSessionCallback.onFailure(e, null);
			
			if (authDialog != null) {
				authDialog.dismiss();
			}

			if (loginDialog != null) {
				loginDialog.dismiss();
			}
		}

		@Override
		public void onCancel() {
			Log.v(TAG, "authListener.onCancel()");
		}
	};

	@Deprecated
	public void showAuthDialog() {
		showAuthDialog(TelsanorAuthType.nextmove);
	}

	@Deprecated
	public void showAuthDialog(TelsanorAuthType authType) {
		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			Handler authDialogHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (authDialog != null) {
						authDialog = null;
					}
					authDialog = new AuthWebViewDialog(mContext, authType, authListener);
					authDialog.show();
					return true;
				}
			});
			authDialogHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The exit dialog is created once and reused; onPause dismisses it without clearing the field.
	 */
	public void showExitDialog() {
		Log.v(TAG, "showExitDialog() isInitialize: " + isInitialize);

		if (!isInitialize ) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			Handler exitDialogHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Log.v(TAG, "showExitDialog().handleMessage()");
					if (exitDialog == null) {
						exitDialog = new ExitDialog(mContext);
					}
					exitDialog.show();
					return true;
				}
			});
			exitDialogHandler.sendEmptyMessage(0);
		}
	}

	private NoticeDialog noticeDialog = null;
	/**
	 * Read later by the asynchronous notice callback, so when two requests overlap, the value from
	 * the last showNoticeDialog call applies to both responses.
	 */
	private boolean mShowNothingNoticeAlert = false;

	/**
	 * Each event runs as its own pool task so the caller returns at once; an exception during
	 * submission is printed and otherwise dropped.
	 */
	public void eventHook(String eventName) {
		Log.v(TAG, "eventHook(eventName: [" + eventName + "])");
    	try {
    		if (threadPool == null) {
    			newThreadPool();
    		}
    		threadPool.submit(new eventHookTask(eventName));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * Pool task that runs one named event through EventHookHelper.
	 */
	public class eventHookTask implements Runnable {
		String eventName;

		public eventHookTask(String eventName){
			this.eventName = eventName;
		}

		@Override
		public void run() {
			Log.v(TAG, "eventHookTask.run() eventName: [" + eventName + "])");
			// Looper.prepare gives the pool thread a message queue, which Handler-based code
			// needs; Looper.loop then runs that queue on this thread until the looper is quit, so
			// the thread stays busy and the cached pool starts new threads for later hooks.
			Looper.prepare();
			EventHookHelper.hook(eventName);
			Looper.loop();
		}
    }

	public void showNoticeDialog(boolean showNothingNoticeAlert) {
		// The flag is stored before the initialization check, so it is set even when the load is
		// skipped.
		mShowNothingNoticeAlert = showNothingNoticeAlert;

		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			loadNotice();
		}
	}
	
	public void showNoticeDialog() {
		showNoticeDialog(false);
	}

	/**
	 * Requests the notice list with the API key; loadNoticeCallback handles the reply.
	 */
	private void loadNotice() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(RequestParams.apiKey, GlobalApplication.getApiKey());
		TelsanorHttpClient.getInstance().get(mContext, Urls.API_GET_NOTICES_URL, params, loadNoticeCallback);
	}

	/**
	 * Keeps only notices whose id makes PreferenceUtil.isShowNotice return true, then shows them
	 * either in a web view dialog or as a chain of native dialogs.
	 */
	private ITelsanorResponse loadNoticeCallback = new ITelsanorResponse() {

		@Override
		public void onSuccess(JSONObject responseJSON) {
			try {
				NoticeJsonModel jsonModel = NoticeJsonModel.fromJson(responseJSON.toString());
				if (jsonModel.isSuccess() == false) {
					Log.e(jsonModel.getMessage());
				} else {
					final List<Notice> notices = new ArrayList<Notice>();
					if (jsonModel.getResultData() != null) {
						for (Notice notice : jsonModel.getResultData()) {
							if (PreferenceUtil.getInstance().isShowNotice(notice.getId())) {
								notices.add(notice);
							}
						}
					}

					// With nothing left to show, the alert appears only when the caller asked for
					// it through showNothingNoticeAlert.
					if (notices.size() == 0) {
						if (mShowNothingNoticeAlert) {
							new AlertDialog.Builder(mContext)
							.setTitle("알림")
							.setMessage("등록된 공지가 없습니다.")
							.setCancelable(false)
							.setPositiveButton("확인", null)
							.show();
						}
					} else {
						// Missing app info is reported through the session callback and nothing is
						// shown.
						if (AppManager.getInstance().getApp() == null) {
							mInSessionCallback.onFailure(new TelsanorException("app info don't exist."), null);
						} else {
							Handler noticeDialogHandler = new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									// In web view mode a NoticeWebViewDialog is built from the app
									// info alone; the filtered list is not used on that path.
									if (AppManager.getInstance().getApp().useNoticeWebview()) {
										NoticeWebViewDialog dlg = new NoticeWebViewDialog(mContext, AppManager.getInstance().getApp());
										dlg.show();
									} else {
										// A new native dialog is created unless one is already
										// showing, in which case that one is shown again.
										if (noticeDialog == null || !noticeDialog.isShowing()) {
											noticeDialog = new NoticeDialog(mContext, notices);
											noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss( DialogInterface dialog) {
													// Notices follow one another: each dismiss removes
													// the first entry from the list the dialog was built
													// with and shows the dialog again while more than
													// one remained. Three notices give three showings:
													// the list drops to two, then one, and the third
													// dismiss stops.
													if (notices.size() > 1) {
														notices.remove(0);
														noticeDialog.show();
													}
												}
											});
										}
										noticeDialog.show();
									}
									return true;
								}
							});
							noticeDialogHandler.sendEmptyMessage(0);
						}
					}
				}
			} catch (Exception e) {
				// Parse and UI errors are only logged; the caller is not told.
				Log.e(e.toString());
			}
		}

		@Override
		public void onFailure(String result) {
			Log.e(result);
		}
		
	};

	public void openCommunityHome() {
		openCommunitySite("home");
	}

	public void openCommunitySite() {
		openCommunitySite("menu");
	}

	/**
	 * With the Naver cafe option on, the type goes straight to NaverSDKHelper; otherwise "notice"
	 * opens the notice URL and any other type, "home" and "menu" included, opens the community URL
	 * through an ACTION_VIEW intent.
	 */
	public void openCommunitySite(String type) {
		if (TelsanorSDKOption.getInstance().getUseNaverCafeSDK()) {
			NaverSDKHelper.startCafe(type);
		} else {
			String url = ("notice".equals(type)) ? Urls.NEXTUI_NOTICE_URL : Urls.NEXTUI_COMMUNITY_URL;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		}
	}

	public void openMenuID(int menuID){
		// Goes through NaverSDKHelper with the current activity whatever the cafe option says.
		NaverSDKHelper.startMenuID(GlobalApplication.getCurrentActivity(), menuID);
	}

	public void invitaion(String target) {
		// Targets are matched exactly and case-sensitively.
		if ("sms".equals(target)) {
			Invitation.sms(mContext);
		} else if ("email".equals(target)) {
			Invitation.email(mContext);
		} else if ("facebook".equals(target)) {
			Invitation.facebook(mContext);
		} else {
			// Unknown targets throw. The inviteApp protocol catches this and answers a failure.
			throw new IllegalArgumentException();
		}
	}

	public void sendCS() {
		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			// A new support dialog is built on each call and not kept, so the lifecycle methods do
			// not dismiss it.
			CSWebViewDialog csDialog = new CSWebViewDialog(mContext);
			csDialog.show();
		}
	}

	private NMReviewPopup mReviewPopup = null;

	/**
	 * If the help popup is on screen the review opens inside it; otherwise a standalone popup is
	 * created, replacing any earlier reference, and that one is what onPause and afterCloseSession
	 * close. No initialization check is made here.
	 */
	public void showReviewDialog() {

		if (mNMHelpUIPopup != null && mNMHelpUIPopup.isShowing()) {
			mNMHelpUIPopup.openReviewPopup();
		} else {
			mReviewPopup = new NMReviewPopup(getActivity());
			mReviewPopup.open();
		}
	}

	/**
	 * Request code shared by checkSdkPermission and onRequestPermissionsResult to pick out this
	 * SDK's permission replies.
	 */
	protected static final int SDK_PERMISSION_REQUEST_CODE = 100;
	/**
	 * Combined list of the SDK defaults plus the game's extras, the game's own list, and the
	 * combined list as an array for requestPermissions; all stay null until
	 * initializePermissionValiable runs on API 23 or later.
	 */
	private ArrayList<String> mListNextmoveRequestPermissions = null;
	private ArrayList<String> mListGameRequestPermissions = null;
	private String[] mArrayNextmoveRequestPermissions = null;
	private PermissionDialog permissionDialog = null;
	/**
	 * Time of the last "settings" tap that requested permissions again; starts at 0, so the first
	 * tap requests.
	 */
	private long settingTouchTime = 0;
	private boolean checkPermissionOnResume = false;

	/**
	 * Puts the three SDK permissions first, then appends each game permission not already present.
	 * A game list of CAMERA and READ_PHONE_STATE gives four entries, since READ_PHONE_STATE is
	 * already there; a null game list leaves the three defaults.
	 */
	private void initializePermissionValiable(ArrayList<String> requestPermissions) {
		Log.v(TAG, "initializePermissionValiable");
		mListNextmoveRequestPermissions = new ArrayList<String>();
		mListNextmoveRequestPermissions.add(Manifest.permission.READ_PHONE_STATE);
		mListNextmoveRequestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		mListNextmoveRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		mListGameRequestPermissions = requestPermissions;
		// 게임에서 요청 권한 추가
		if (mListGameRequestPermissions != null) {
			for (String requestPermission : mListGameRequestPermissions) {
				if (mListNextmoveRequestPermissions.contains(requestPermission) == false) {
					mListNextmoveRequestPermissions.add(requestPermission);
				}
			}
		}

		mArrayNextmoveRequestPermissions = new String[mListNextmoveRequestPermissions.size()];
		mArrayNextmoveRequestPermissions = mListNextmoveRequestPermissions.toArray(mArrayNextmoveRequestPermissions);
	}

	/**
	 * Returns true when at least one listed permission is not granted, stopping at the first such
	 * one; before the list exists it returns false.
	 */
	private boolean checkSelfPermission(Activity activity) {
		Log.v(TAG, "checkSelfPermission activity: [" + activity + "], mListNextmoveRequestPermissions: [" + mListNextmoveRequestPermissions + "]");
		boolean result = false;

		if (mListNextmoveRequestPermissions != null) {
			for (String requestPermission : mListNextmoveRequestPermissions) {
				int requestPermission_CheckResult = ActivityCompat.checkSelfPermission(activity, requestPermission);
				if (requestPermission_CheckResult != PackageManager.PERMISSION_GRANTED) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The dialog's button starts the request flow through checkSdkPermission; the dialog is kept
	 * so finalize can dismiss it.
	 */
	private void showGuidePermission() {
		Log.v(TAG, "showGuidePermission");
		permissionDialog = new PermissionDialog(mContext, mListNextmoveRequestPermissions, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkSdkPermission((Activity)mContext);
			}
		});
		permissionDialog.show();
	}

	/**
	 * Runs the base initialization, display frame setup and Unity protocol registration, then on
	 * API 23 and later builds the permission lists. The guide dialog is shown from here only for
	 * non-Unity hosts missing a permission; Unity hosts ask for it with the "showGuidePermission"
	 * message. Below API 23 runtime permissions do not apply, so Unity is told at once that the
	 * step is done.
	 */
	public void initialize(TelsanorSDKInitParam initParam, ArrayList<String> requestPermissions) {
		super.initialize(initParam);
		WindowVisibleDisplayFrame.init(getActivity());
		addUnityProtocolsInTelsanorSDK();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			initializePermissionValiable(requestPermissions);
			if (checkSelfPermission((Activity)mContext) && !UnityProtocol.getUsedUnity()) {
				showGuidePermission();
			}
		} else {
			UnityProtocol.toUnitySet("success", "endPermission", null);
		}
	}

	/**
	 * On the very first run it records that a request has started and returns true, so the system
	 * prompt is tried. After that it returns false if any listed permission reports no rationale,
	 * and checkSdkPermission then opens the app's settings page instead of prompting.
	 */
	private boolean shouldShowRequestPermissionRationale(Activity activity) {
		boolean result = true;

		boolean permissionStart = PreferenceUtil.getInstance().getPermissionStart();
		if (permissionStart == false) {
			PreferenceUtil.getInstance().setPermissionStart(true);
		} else {
			if (mListNextmoveRequestPermissions != null) {
				for (String requestPermission : mListNextmoveRequestPermissions) {
					boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission);
					Log.v(TAG, "checkSelfPermission requestPermission: "+ requestPermission + ", shouldShowRequestPermissionRationale : " + shouldShowRequestPermissionRationale);
					if (!shouldShowRequestPermissionRationale) {
						result = false;
						break;
					}
				}
			}
		}

		return result;
	}

	private void showInstalledAppDetails(Context context) {
		// Opens the system details screen for the app and arms the re-check that onResume performs
		// on return.
		Tools.showInstalledAppDetails(mContext);
		checkPermissionOnResume = true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected boolean checkSdkPermission(Activity activity) {
		Log.v(TAG, "checkSdkPermission");
		boolean result = true;
		if (checkSelfPermission(activity)) {			
			if (shouldShowRequestPermissionRationale(activity)) {
				ActivityCompat.requestPermissions(activity, mArrayNextmoveRequestPermissions, SDK_PERMISSION_REQUEST_CODE);
			} else {
				showInstalledAppDetails(mContext);
			}
			result = false;
		}

		return result;
	}

	private void showPermissionAlertDialog() {
		// Captured when the alert is built, not when a button is tapped.
		final long currentTime = System.currentTimeMillis();
		new AlertDialog.Builder(mContext)
		.setTitle("알림")
		.setMessage("앱 실행에 필요한 권한을 활성화해주세요.")
		.setCancelable(false)
		.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A gap under 200 ms between building this alert and the previous settings tap
				// means the last request came back almost at once, so the button opens app
				// settings instead: tap at 5000, alert rebuilt at 5120, gap 120, settings. A gap
				// of 200 ms or more records the tap time and requests again.
				if ((currentTime - settingTouchTime) < 200) {
					showInstalledAppDetails(mContext);
				} else {
					settingTouchTime = System.currentTimeMillis();
					checkSdkPermission((Activity)mContext);
				}
			}
		})
		.setNegativeButton("종료", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Exit ends tracking, tells Unity the step failed and finishes the activity.
				TrackingHelper.endSession(mContext);
				UnityProtocol.toUnityFailure();
				Tools.activityFinish(getActivity());
			}
		}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v(TAG, "onRequestPermissionsResult");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Replies with other request codes are left to the base class. Results of GRANTED and
		// DENIED give false and reopen the alert; all granted ends the flow with endPermission
		// success.
		if (requestCode == SDK_PERMISSION_REQUEST_CODE) {
			// A null or empty grantResults (an interrupted request) counts as not granted.
			boolean checkPermissions = grantResults != null && grantResults.length > 0;

			if (grantResults != null) {
				for ( int grantResult : grantResults ) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						checkPermissions = false;
						break;
					}
				}
			}

			if (checkPermissions == false) {
				showPermissionAlertDialog();
			} else {
				UnityProtocol.toUnitySet("success", "endPermission", null);
			}
		}
	}

	/**
	 * Latest marquee view; replaced on each successful load and hidden by finalize.
	 */
	private MarqueeView mMarqueeView;

	public void showMarqueeNotice() {
		Log.v(TAG, "showMarqueeNotice() isInitialize: " + isInitialize);

		if (!isInitialize) {
			Log.w("SDK가 초기화되지 않았습니다.");
		} else {
			loadMarquee();
		}
	}

	/**
	 * Requests the marquee with the API key; loadMarqueeCallback handles the reply.
	 */
	private void loadMarquee() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(RequestParams.apiKey, GlobalApplication.getApiKey());
		TelsanorHttpClient.getInstance().get(mContext, Urls.API_GET_MARQUEE_URL, params, loadMarqueeCallback);
	}

	private ITelsanorResponse loadMarqueeCallback = new ITelsanorResponse() {

		@Override
		public void onSuccess(JSONObject responseJSON) {
			try {
				final MarqueeJsonModel jsonModel = MarqueeJsonModel.fromJson(responseJSON.toString());
				if (jsonModel.isSuccess() == false) {
					Log.e(jsonModel.getMessage());
				} else {
					// Each successful response builds a new MarqueeView and replaces the field, so
					// only the most recent one is reachable from finalize.
					Handler marqueeHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Log.v(TAG, "Handler.handleMessage()");
							Marquee marquee = jsonModel.getResultData();
							mMarqueeView = new MarqueeView(mContext, marquee);
							mMarqueeView.show();
							return true;
						}
					});
					marqueeHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				Log.e(e.toString());
			}
		}

		@Override
		public void onFailure(String result) {
			Log.e(result);
		}
	};

	private NMYouTubeVideo mYouTubeVideo = null;

	/**
	 * The player is created once and reused for later videos until hideYouTubeVideo drops it;
	 * onPause only pauses it.
	 */
	public void showYouTubeVideo(int width, int height, String videoID) {
		if (mYouTubeVideo == null) {
			mYouTubeVideo = new NMYouTubeVideo(getActivity());
		}
		mYouTubeVideo.show(width, height, videoID);
	}

	public void hideYouTubeVideo() {
		if (mYouTubeVideo != null) {
			mYouTubeVideo.hide();
			mYouTubeVideo = null;
		}
	}

	private NMPromotion mPromotion = null;

	/**
	 * The promotion view is created once and reused for later ids until hidePromotion drops it.
	 */
	public void showPromotion(String promotionID) {
		if ( mPromotion == null ) {
			mPromotion = new NMPromotion(getActivity());
		}
		mPromotion.show(promotionID);
	}

	public void hidePromotion() {
		if (mPromotion != null) {
			mPromotion.hide();
			mPromotion = null;
		}
	}

	/**
	 * Registers handlers keyed by message name. Messages that carry data are JSON objects with a
	 * "params" object, and a parse error or missing key makes the handler reply with
	 * toUnityFailure. Handlers without parameters call the method and then reply success under
	 * their own name, without waiting for any asynchronous work the call starts.
	 */
	public void addUnityProtocolsInTelsanorSDK() {
		UnityProtocol.initProtocols();
		UnityProtocol.addProtocol("initialize", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try
				{
					// Unity use is flagged before parsing so initialize skips the guide dialog; a
					// missing permissions array fails the whole message. The init param uses the
					// current activity with both other arguments null, and initialize registers
					// these handlers again starting from initProtocols.
					UnityProtocol.setUsedUnity(true);

					// JSON 객채 생성
					JSONObject json = new JSONObject(message);
					// JSON 에서 params으로 파라메터 가져오기
					JSONObject paramsJson = json.getJSONObject("params");
					// JSON에서 permissions으로 권한 가져오기
					JSONArray permissionsJson = paramsJson.getJSONArray("permissions");

					Activity activity = GlobalApplication.getCurrentActivity();
					TelsanorSDKInitParam initParam = new TelsanorSDKInitParam(activity, null, null);
					ArrayList<String> requestPermissions = new ArrayList<String>();
					
					for(int i=0; i<permissionsJson.length(); i++){
						requestPermissions.add(permissionsJson.getString(i));
					}

					TelsanorSDK.getInstance().initialize(initParam, requestPermissions);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}
			}
		});

		UnityProtocol.addProtocol("login", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try {
					JSONObject json = new JSONObject(message);
					JSONObject paramsJson = json.getJSONObject("params");
					// The version is saved before the dialog opens; no success reply is sent from
					// this handler.
					unityVersion = paramsJson.getString("version");
					showLoginDialog();
				} catch (Exception e) {
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}
			}
		});
		UnityProtocol.addProtocol("showNoticeDialog", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				showNoticeDialog();
				UnityProtocol.toUnitySet("success", "showNoticeDialog", null);
			}
		});
		UnityProtocol.addProtocol("showExitDialog", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				showExitDialog();
				UnityProtocol.toUnitySet("success", "showExitDialog", null);
			}
		});
		UnityProtocol.addProtocol("showNextUI", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				showNextUI();
				UnityProtocol.toUnitySet("success", "showNextUI", null);
			}
		});
		UnityProtocol.addProtocol("hideNextUI", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				hideNextUI();
				UnityProtocol.toUnitySet("success", "hideNextUI", null);
			}
		});
		UnityProtocol.addProtocol("showCafeDialog", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				openCommunityHome();
				UnityProtocol.toUnitySet("success", "showCafeDialog", null);
			}
		});
		UnityProtocol.addProtocol("showHelpDialog", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				sendCS();
				UnityProtocol.toUnitySet("success", "showHelpDialog", null);
			}
		});
		UnityProtocol.addProtocol("showReviewDialog", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				showReviewDialog();
				UnityProtocol.toUnitySet("success", "showReviewDialog", null);
			}
		});
		UnityProtocol.addProtocol("inviteApp", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try
				{
					JSONObject json = new JSONObject(message);
					JSONObject paramsJson = json.getJSONObject("params");
					String platform = paramsJson.getString("platform");

					invitaion(platform);
					UnityProtocol.toUnitySet("success", "inviteApp", null);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}

			}
		});

		UnityProtocol.addProtocol("eventHook", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try
				{
					JSONObject json = new JSONObject(message);
					JSONObject paramsJson = json.getJSONObject("params");
					String eventName = paramsJson.getString("eventName");
					// Only a parse failure is reported; a submitted hook gets no reply from this
					// handler.
					eventHook(eventName);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}
			}
		});

		UnityProtocol.addProtocol("showYouTubeVideo", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try
				{
					JSONObject json = new JSONObject(message);
					JSONObject paramsJson = json.getJSONObject("params");

					// getInt needs both sizes present as numbers, and they are passed straight to
					// showYouTubeVideo.
					int videoWidth = paramsJson.getInt("videoWidth");
					int videoHeight = paramsJson.getInt("videoHeight");
					String videoID = paramsJson.getString("videoID");

					showYouTubeVideo(videoWidth, videoHeight, videoID);
					UnityProtocol.toUnitySet("success", "showYouTubeVideo", null);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}
			}
		});

		UnityProtocol.addProtocol("hideYouTubeVideo", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				hideYouTubeVideo();
				UnityProtocol.toUnitySet("success", "hideYouTubeVideo", null);
			}
		});

		UnityProtocol.addProtocol("showPromotion", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try
		    	{
					JSONObject json = new JSONObject(message);
					JSONObject paramsJson = json.getJSONObject("params");
					String promotionID = paramsJson.getString("promotionID");
					getInstance().showPromotion(promotionID);
					UnityProtocol.toUnitySet("success", "showPromotion", null);
		    	}
				catch(Exception e)
				{
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}
			}
		});


		UnityProtocol.addProtocol("showGuidePermission", new UnityProtocol.IProtocol() {
			@Override
			public void fromUnity(String message) {
				try {
					// Repeats the permission branch of initialize for Unity hosts: on API 23 and
					// later with a missing permission the guide dialog opens; otherwise the
					// permission step is reported done.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission((Activity) mContext)) {
						showGuidePermission();
					} else {
						UnityProtocol.toUnitySet("success", "endPermission", null);
					}
				} catch(Exception e) {
					e.printStackTrace();
					UnityProtocol.toUnityFailure();
				}
			}
		});
	}
}
