/*
 * Shows a splash sequence while app information is fetched from the server, then opens the main
 * activity once both are finished. If a raw video named after the store exists, it plays on the
 * SurfaceView first. Its completion, or its absence, leads to startNextmoveCI, which either marks
 * the logo phase done at once (skip option) or fades a logo image in and out through a
 * Handler-posted runnable. The server callback sets mIsGetAppInfoDone and the logo path sets
 * mIsCIDone. Both paths call startMainActivity, which launches only when both flags are true and
 * otherwise, once the logo phase is done, offers a retry dialog. init builds the callbacks and
 * handler before the layout is set, and onDestroy releases the player, handler posts, dialogs and
 * network state.
 */
package com.telsanor.platform.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorSDKOption;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.Environment;
import com.telsanor.platform.android.base.util.BaseLog;
import com.telsanor.platform.android.base.util.BaseTools;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.model.AppJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.NetworkUtil;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;

import org.json.JSONObject;

public class SplashActivity extends Activity {

	private final static String TAG = SplashActivity.class.getName();

	private AppConfig.Store mStore = null;
	private String mMainActivityName = null;

	private int mResourceId = 0;

	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	private RelativeLayout mTelsanorCIImageLayout = null;
	private ImageView mTelsanorCIImageView = null;

	private boolean mIsCIDone = false;
	private boolean mIsGetAppInfoDone = false;

	private AlertDialog mUpdateDialog = null;

	// 넥스무브 API callback
	private ITelsanorResponse getAppCallback = null;

	private boolean mSkipTelsanorCI = false;

	/**
	 * Resolves the store lazily: a value already set (init copies Environment's) is kept,
	 * otherwise manifest metadata via setStoreFormMeta, otherwise the package name. The package
	 * checks run in order and each match overwrites the previous one, so the last matching check
	 * wins; with no match, the default assigned first stays.
	 */
	private AppConfig.Store getStore() {
		Log.v(TAG, "getStore()");

		if (mStore == null) {
			mStore = Environment.getInstance().setStoreFormMeta(this);
		}

		if (mStore == null) {
			mStore = AppConfig.Store.GOOGLE;

			String packageName = getPackageName();

			if (packageName.contains(".one"))
				mStore = AppConfig.Store.ONESTORE;

			if (packageName.contains(".culture"))
				mStore = AppConfig.Store.CULTURE;

			if (packageName.contains(".samsung"))
				mStore = AppConfig.Store.SAMSUNG;
		}

		Log.v(TAG, "getStore() mStore: " + mStore);
		return mStore;
	}

	private String getStoreName() {
		return getStore().getName();
	}

	/**
	 * Must run before the layout and surface setup in onCreate, because it builds the callbacks
	 * and handler those use and sets the skip flag and the video resource id.
	 */
	public void init(Context context) {
		Log.v(TAG, "init()");

		newPrivateVariable();

		newTelsanorCIImageHandler();

		Environment.getInstance().setVariable(this);
		TelsanorSDKOption.getInstance().setVariableFromMeta(this);

		mStore = Environment.getInstance().getStore();

		mMainActivityName = Environment.getInstance().getMainActivityName();

		// Only the metadata value "yes", in any letter case, turns skipping on; a missing entry or
		// any other text leaves it false.
		String szSkipTelsanorCI = BaseTools.getMetadata(this, "com.telsanor.sdk.skipTelsanorCI");
		if (szSkipTelsanorCI != null) {
			mSkipTelsanorCI = szSkipTelsanorCI.equalsIgnoreCase("yes");
		}

		// Looks up a raw resource named splash_ plus the store name; onCreate treats 0 as "no
		// video" and goes straight to the logo step.
		mResourceId = ResUtils.getRawId(context, "splash_" + getStoreName());
		Log.v(TAG, "init() mResourceId: " + mResourceId);
	}

	/**
	 * Each callback is created once and reused; the null checks keep a second call from replacing
	 * objects already registered with the surface or player.
	 */
	private void newPrivateVariable() {
		Log.v(TAG, "newPrivateVarible()");
		if (mSurfaceHolderCallback == null) {
			mSurfaceHolderCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// The video starts only once the surface exists. A surface made anew after the
					// app returns keeps the player, so the video goes on where it paused.
					if (mMediaPlayer == null) {
						mMediaPlayer = MediaPlayer.create(SplashActivity.this, mResourceId);
						mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
					}
					mMediaPlayer.setDisplay(mSurfaceHolder);
					mMediaPlayer.start();
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}
			};
		}
		if (mOnCompletionListener == null) {
			mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					startNextmoveCI();
				}
			};
		}
		if (mTelsanorCIImageRunnable == null) {
			mTelsanorCIImageRunnable = new Runnable() {

				@Override
				public void run() {
					// One tick every 100 ms. INIT only switches to ALPHA_UP. Alpha then grows by
					// 0.1 per tick, taking about 10 ticks to reach 1. NORMAL holds until count ×
					// 100 ≥ 1000, which is 10 ticks. ALPHA_DOWN fades out over about 10 ticks, and
					// END waits until count × 100 ≥ 300, which is 3 ticks. The logo therefore runs
					// roughly 3.4 s before mIsCIDone is set.
					if (telsanorImagestatus == TelsanorImageStatus.INIT) {
						telsanorImagestatus = TelsanorImageStatus.ALPHA_UP;
					} else if (telsanorImagestatus == TelsanorImageStatus.ALPHA_UP) {
						mTelsanorCIImageViewAlpha = mTelsanorCIImageViewAlpha + mTelsanorCIImageViewAlphaGap;
						mTelsanorCIImageView.setAlpha(mTelsanorCIImageViewAlpha);
						if (mTelsanorCIImageViewAlpha >= 1) {
							// The counter is reset on entering NORMAL and END so that each hold
							// phase counts from zero.
							telsanorCILogoTimeCnt = 0;
							telsanorImagestatus = TelsanorImageStatus.NORMAL;
						}
					} else if (telsanorImagestatus == TelsanorImageStatus.NORMAL) {
						telsanorCILogoTimeCnt = telsanorCILogoTimeCnt + 1;
						if (telsanorCILogoTimeCnt * telsanorCILogoLoopTime >= telsanorCILogoNormalTime) {
							telsanorImagestatus = TelsanorImageStatus.ALPHA_DOWN;
						}
					} else if (telsanorImagestatus == TelsanorImageStatus.ALPHA_DOWN) {
						mTelsanorCIImageViewAlpha = mTelsanorCIImageViewAlpha - mTelsanorCIImageViewAlphaGap;
						mTelsanorCIImageView.setAlpha(mTelsanorCIImageViewAlpha);
						if (mTelsanorCIImageViewAlpha <= 0) {
							telsanorCILogoTimeCnt = 0;
							telsanorImagestatus = TelsanorImageStatus.END;
						}
					} else if (telsanorImagestatus == TelsanorImageStatus.END) {
						telsanorCILogoTimeCnt = telsanorCILogoTimeCnt + 1;
						if (telsanorCILogoTimeCnt * telsanorCILogoLoopTime >= telsanorCILogoEndTime) {
							// Sets the logo flag, tries the main activity, and returns without
							// reposting, which ends the tick chain.
							mIsCIDone = true;
							startMainActivity();
							return;
						}
					}

					// Every other branch reschedules the runnable, so ticks continue until END
					// completes or onDestroy removes the callback.
					mTelsanorCIImageHandler.postDelayed(mTelsanorCIImageRunnable, telsanorCILogoLoopTime);
				}
			};
		}
	}

	/**
	 * Drops the surface and completion callbacks; onDestroy clears the logo runnable and handler
	 * separately.
	 */
	private void nullPrivateVariable() {
		Log.v(TAG, "nullPrivateVariable()");
		if (mSurfaceHolderCallback != null) {
			mSurfaceHolderCallback = null;
		}
		if (mOnCompletionListener != null) {
			mOnCompletionListener = null;
		}
	}

	SurfaceHolder.Callback mSurfaceHolderCallback = null;

	MediaPlayer.OnCompletionListener mOnCompletionListener = null;

	private void newTelsanorCIImageHandler() {
		Log.v(TAG, "newTelsanorCIImageHandler()");
		if (mTelsanorCIImageHandler == null) {
			mTelsanorCIImageHandler = new Handler();
		}
	}

	private void startNextmoveCI() {
		Log.v(TAG, "startNextmoveCI()");
		// Skipping sets the CI flag and posts no logo runnable; if the app info has already
		// arrived (a store video ended after it), the main activity starts from here.
		if (mSkipTelsanorCI) {
			// 넥스무브 SPLASH를 Skip 하는 옵션이라면
			mIsCIDone = true;
			if (mIsGetAppInfoDone) {
				startMainActivity();
			}
		} else {
			// 넥스무브 스플래쉬를 Skip하지 않고 띄워주는 옵션이라면...
			mSurfaceView.setVisibility(View.GONE);
			// The surface is hidden and the player released before the logo shows, so onResume and
			// onPause find no movie afterwards.
			mSurfaceHolder = null;

			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			mTelsanorCIImageLayout.setVisibility(View.VISIBLE);

			// Recreates the handler only if it is null; the first tick is posted one 100 ms loop
			// interval later.
			newTelsanorCIImageHandler();

			if (mTelsanorCIImageHandler != null) {
				mTelsanorCIImageHandler.postDelayed(mTelsanorCIImageRunnable, telsanorCILogoLoopTime);
			}
		}
	}

	/**
	 * Only registers the surface callback; playback starts in surfaceCreated once the surface
	 * exists.
	 */
	private void startVenderCI() {
		mSurfaceView.setVisibility(View.VISIBLE);
		mTelsanorCIImageLayout.setVisibility(View.GONE);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
	}

	/**
	 * Logo fade state for the runnable: alpha starts at 0 and moves 0.1 per 100 ms tick, and the
	 * hold times are milliseconds compared against tick count × loop time.
	 */
	private TelsanorImageStatus telsanorImagestatus = TelsanorImageStatus.INIT;
	private float mTelsanorCIImageViewAlpha = 0f;
	private float mTelsanorCIImageViewAlphaGap = 0.1f;
	private int telsanorCILogoLoopTime = 100;
	private int telsanorCILogoTimeCnt = 0;
	private int telsanorCILogoNormalTime = 1000;
	private int telsanorCILogoEndTime = 300;

	private Handler mTelsanorCIImageHandler = null;
	private Runnable mTelsanorCIImageRunnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		init(this);

		setContentView(ResUtils.getLayoutId(this, "activity_splash"));

		mSurfaceView = findViewById(ResUtils.getIdId(this, "com_telsanor_activity_splash_surfaceview"));
		mTelsanorCIImageLayout = findViewById(ResUtils.getIdId(this,
				"com_telsanor_activity_splash_telsanor_ci_layout"));
		mTelsanorCIImageView = findViewById(ResUtils.getIdId(this,
				"com_telsanor_activity_splash_telsanor_ci_image"));
		// The logo starts fully transparent and only becomes visible through the ALPHA_UP ticks.
		mTelsanorCIImageView.setAlpha(mTelsanorCIImageViewAlpha);

		// With no video the logo step starts right away; otherwise the video plays first and its
		// completion listener starts the logo.
		if (mResourceId == 0) {
			// 리소스가 없으면
			Log.v(TAG, String.format("splash_%s 리소스가 없습니다.", getStoreName()));
			startNextmoveCI();
		} else {
			// 리소스가 있으면
			startVenderCI();
		}

		// Created after the splash step starts; the logo's first tick is 100 ms away, so the
		// callback exists before any path that passes it to the retry dialog.
		getAppCallback = new ITelsanorResponse() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.v(TAG, "getAppCallback.onSuccess()");
				AppManager.getInstance().stopProgress();

				AppJsonModel jsonModel = AppJsonModel.fromJson(jsonObject.toString());

				// A reply that is not a success, or one without result data, only passes a message
				// to BaseLog.showLog; the info flag stays false, so a later end of the logo phase
				// offers the retry dialog.
				if (!jsonModel.isSuccess()) {
					BaseLog.showLog(SplashActivity.this, jsonModel.getMessage());
				} else {
					App app = jsonModel.getResultData();
					if (app == null) {
						BaseLog.showLog(SplashActivity.this, "앱 정보를 가져오지 못했습니다.");
					} else {
						// 넥스무브 API를 통해 읽어온 App 정보를 AppManager에 설정
						AppManager.getInstance().setApp(app);
						// 앱 별칭과 구글 프로젝트 넘버를 설정
						PreferenceUtil.getInstance().setAppInfo(app.getAlias(), app.getGoogleProjNumber());

						// Set before startMainActivity is called; if the logo is still running
						// nothing opens yet, and the logo's END tick opens the main activity
						// later.
						mIsGetAppInfoDone = true;

						// 홈스크린을 띄운다.
						startMainActivity();
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				Log.v(TAG, "getAppCallback.onFailure()");
				AppManager.getInstance().stopProgress();

				// Before the logo ends, a failure only stops the progress; when the logo ends it
				// finds no app info and shows the retry dialog itself.
				if (mIsCIDone) {
					// CI가 이미 끝났고, 읽기 실패라면
					AppManager.getInstance().showRetryDialog(SplashActivity.this, errorMessage, getAppCallback);
				}
			}
		};

		// Only the skip option shows a progress message; stopProgress in both callbacks and in
		// startMainActivity dismisses it.
		if (mSkipTelsanorCI) {
			AppManager.getInstance().showProgress(this, "", "앱 정보를 받아오는 중입니다...");
		}
		AppManager.getInstance().getAppFromServer(this, GlobalApplication.getApiKey(), getAppCallback);
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();

		// Resumes the video only while a player exists and the surface is visible; once the logo
		// step has released the player, this does nothing.
		if (isShowMovie()) {
			mMediaPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause()");

		if (isShowMovie()) {
			mMediaPlayer.pause();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy()");

		nullPrivateVariable();

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		AppManager.getInstance().stopProgress();
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
			mUpdateDialog = null;
		}

		// The pending tick is removed before the references are dropped, so no logo tick runs
		// after destroy.
		if (mTelsanorCIImageHandler != null && mTelsanorCIImageRunnable != null) {
			mTelsanorCIImageHandler.removeCallbacks(mTelsanorCIImageRunnable);
			mTelsanorCIImageHandler = null;
			mTelsanorCIImageRunnable = null;
		}

		if (getAppCallback != null) {
			getAppCallback = null;
		}

		NetworkUtil.destroy();
		AppManager.getInstance().stopRetryDialog();

		super.onDestroy();
	}

	/**
	 * The back key is ignored during the splash because super is not called.
	 */
	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed()");
	}

	/**
	 * True only when a player exists and the surface is VISIBLE, meaning neither GONE nor
	 * INVISIBLE.
	 */
	private boolean isShowMovie() {
		Log.v(TAG, "isShowMovie()");
		
		if (mMediaPlayer != null && mSurfaceView != null) {
			int visibility = mSurfaceView.getVisibility();
			if (visibility != View.GONE && visibility != View.INVISIBLE) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 홈스크린을 띄운다.
	 */
	private void startMainActivity() {
		Log.v(TAG, "startMainActiviy() mIsCIDone: " + mIsCIDone + ", mIsGetAppInfoDone: " + mIsGetAppInfoDone);
		
		// Both the logo flag and the app-info flag must be set, so whichever path finishes second
		// opens the main activity.
		if (mIsCIDone && mIsGetAppInfoDone) {
			// Splash화면이 끝나고, 읽기 성공이면

			if (!Environment.getInstance().okEnvironment(this)) {
				return;
			}

			// 클라이언트 버전을 체크한다.
			if (!AppManager.getInstance().okClientVersion(this)) {
				// A failed environment or version check leaves the splash open; progress is
				// stopped only after both checks pass.
				return;
			}

			AppManager.getInstance().stopProgress();
			
			// 홈 스크린을 띄운다.
			Class<?> activityClass = Tools.getClass(mMainActivityName);
			if (activityClass != null) {
				Intent intent = new Intent(this, activityClass);
				// On success the splash finishes after starting the main activity; if the named
				// class is not found, a message goes to BaseLog.showLog and the splash stays.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				BaseLog.showLog(this, mMainActivityName + " class가 없습니다.");
			}
		}
		// Logo done but no app info yet: for example, the fade ends at about 3.4 s while the
		// request is still pending or has already failed, so the retry dialog opens with a null
		// message and getAppCallback.
		if (mIsCIDone && !mIsGetAppInfoDone) {
			// Splash 화면이 끝났지만, 읽기 실패라면
			NetworkUtil.getConnectivityStatus(this);
			if (mIsCIDone) {
				// CI가 이미 끝났고, 읽기 실패라면
				AppManager.getInstance().showRetryDialog(this, null, getAppCallback);
			}
		}
	}
}
