/*
 * Wraps the Facebook SDK for login, logout, app invites and link or photo sharing, all through
 * static state. init must run first: it initializes the SDK with the application context and
 * creates the CallbackManager that login and the share dialogs register with. The host Activity
 * must pass its results to onActivityResult so that this manager can deliver them. Login keeps the
 * caller's callback in a static field, and one shared FacebookCallback reports success as the
 * access token string, a cancel, or an error wrapped in TelsanorException.
 */
package com.telsanor.platform.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorException;
import com.telsanor.platform.android.model.ViralMessage;
import com.telsanor.platform.android.util.Log;

import java.util.Arrays;
import java.util.List;

public class FacebookSDKHelper {
	
	public static final String TAG = FacebookSDKHelper.class.getName();
	public static void init() {
		FacebookSdk.sdkInitialize(GlobalApplication.getGlobalApplicationContext());
        callbackManager = CallbackManager.Factory.create();
	}
	
	/**
	 * Stays null until init runs; onActivityResult returns false until then.
	 */
	private static CallbackManager callbackManager;
	/**
	 * Read permissions requested at every login.
	 */
	private static final List<String> permissions = Arrays.asList("public_profile", "email");
	/**
	 * Holds only one pending login callback; a later login call replaces it, so only the latest
	 * caller is notified.
	 */
	private static SDKCallback<String> mLoginCallback;
	/**
	 * Shared by every login; it forwards results to whatever mLoginCallback holds when the result
	 * arrives.
	 */
	private static FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
			// Only the access token string is handed on; the rest of the LoginResult is dropped.
			mLoginCallback.onSuccess(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
			mLoginCallback.onCancel();
        }

        @Override
        public void onError(FacebookException exception) {
			// SDK errors reach the caller as a TelsanorException carrying the localized message.
			mLoginCallback.onFailure(new TelsanorException(exception.getLocalizedMessage()));
        }
    };
	
	/**
	 * Registers the shared callback on each call, asks for friends-level audience, and tries the
	 * native app before falling back to web login, starting from GlobalApplication's current
	 * activity.
	 */
	public static void login(SDKCallback<String> callback) {
		mLoginCallback = callback;
		LoginManager mgr = LoginManager.getInstance();
        mgr.registerCallback(callbackManager, fbCallback);
        mgr.setDefaultAudience(DefaultAudience.FRIENDS);
        mgr.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        mgr.logInWithReadPermissions(GlobalApplication.getCurrentActivity(), permissions);
	}
	
	public static void logout() {
		LoginManager.getInstance().logOut();
	}
	
	public static void activateApp() {
	}
	
	public static void deactivateApp() {
	}
	
	/**
	 * Returns true only when the callback manager handled the result.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		if( callbackManager != null )
			ret = callbackManager.onActivityResult(requestCode, resultCode, data);
		return ret;
	}

	/**
	 * Builds an invite from the ViralMessage's app link and preview image and shows it over the
	 * current activity; when the SDK reports the dialog cannot be shown, a toast is shown instead.
	 */
	public static void invite(ViralMessage viralMessage) {
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(viralMessage.getLinkUrl())
					.setPreviewImageUrl(viralMessage.getImageUrl())
					.build();
			AppInviteDialog.show(GlobalApplication.getCurrentActivity(), content);
		} else {
			GlobalApplication.showToast("페이스북 앱 초대를 사용할 수 없습니다."); 
		}
	}
	
	/**
	 * AUTOMATIC mode lets the SDK choose how to present the dialog. Success and cancel need no
	 * action, and errors are shown as a toast and logged with an "[Error]" prefix.
	 */
	public static void shareLinkURL(Activity activity, Uri linkURL) {
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentUrl(linkURL)
		            .build();
			ShareDialog shareDialog = new ShareDialog(activity);
			shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
			
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                	
                }

                @Override
                public void onError(FacebookException error) {
        			String errorMsg = "[Error] " + error.getLocalizedMessage();
        			GlobalApplication.showToast(errorMsg);
        			Log.e(errorMsg);
                }
            });
		} else {
			GlobalApplication.showToast("페이스북 공유를 사용할 수 없습니다.");
		}
	}
	
	/**
	 * Wraps the bitmap in single-photo content and shares it in the same way as a link, with the
	 * same error handling.
	 */
	public static void shareImage(Activity activity, Bitmap image) {
		if (ShareDialog.canShow(SharePhotoContent.class)) {
		    SharePhoto photo = new SharePhoto.Builder()
		            .setBitmap(image)
		            .build();
		    SharePhotoContent content = new SharePhotoContent.Builder()
		            .addPhoto(photo)
		            .build();
			ShareDialog shareDialog = new ShareDialog(activity);
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {
                }

                @Override
                public void onCancel() {
                	
                }

                @Override
                public void onError(FacebookException error) {
        			String errorMsg = "[Error] " + error.getLocalizedMessage();
        			GlobalApplication.showToast(errorMsg);
        			Log.e(errorMsg);
                }
            });
		}
		else
		{
			GlobalApplication.showToast("페이스북 앱이 설치되어 있지 않습니다.");
		}
	}
}
